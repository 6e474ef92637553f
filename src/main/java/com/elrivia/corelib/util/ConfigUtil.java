/*
 * Wraps one private SharedPreferences file named PREF_MAIN_NAME behind static getters and setters
 * for strings, booleans, ints and longs, with named accessors for login, certificate-logout and
 * MOTU settings built on them. initConfig must run first: until it does, every setter does nothing
 * and every getter returns its default. Setters write synchronously with commit. The boolean, int
 * and long getters fall back to reading a stored string and parsing it when the stored type
 * differs, so a value saved as text can still be read as a flag or a number.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtil
{
	private final static String LOG_TAG = "환경설정";
	public final static String PREF_MAIN_NAME = "main_config";
	public static final String LOGIN_ID_SESSION = "login.session.userid";
	public static final String LOGIN_PW_SESSION = "login.session.userpw";
	public static final String LOGIN_CERT_PW = "login.cert.password";
	public static final String AUTO_CERT_LOGOUT = "autologin.certlogout";
	public static final String AUTO_CERT_LOGOUT_TIME = "autologin.certlogouttime";
	public static final String ETC_LOGIN_CERT_DN = "etc.cert.cert.dn";
	public static final String MAIN_COMMON_MOTU = "common.motu";
	// LBS 서버 목록, MOTU 서버 목록 (쉼표 구분), 개발계 서버 주소 (없으면 JobGetServerIP 의 기본값)
	public static final String SERVER_LBS_IP = "server.lbs.ip", SERVER_MOTU_IP = "server.motu.ip", SERVER_DEV_IP = "server.dev.ip";
	// 마스터 HTTP 다운로드 주소 (없으면 UpdateProcess 의 기본값)
	public static final String UPDATE_HTTP_URL = "update.http.url";
	// 인증서 중계/발급 서버 주소 (없으면 CertManager 의 기본값)
	public static final String CERT_RELAY_IP = "cert.relay.ip", CERT_RELAY_PORT = "cert.relay.port", CERT_CA_IP = "cert.ca.ip", CERT_CA_PORT = "cert.ca.port";
	
	/**
	 * Opened once by initConfig; null means not initialised, and every accessor checks for it.
	 */
	private static SharedPreferences m_prefMainConfig = null;
	public static boolean ms_isPassEncrypt = false;
	/**
	 * Replaced on every initConfig call, even when the preferences are already open.
	 */
	public static Context m_oContext = null;
	public static String m_sConfigFileName = "user/Config.dat";
	
	
	public static String SERVER_CONN_IP_AUTO = "server.connip.auto"; 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 환경설정 핵심로직
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void initConfig(Context context)
	{
		m_oContext = context;
		// Later calls keep the first preferences handle; only the context field is updated.
		if (m_prefMainConfig != null)
			return;
		m_prefMainConfig = context.getSharedPreferences(ConfigUtil.PREF_MAIN_NAME, Context.MODE_PRIVATE);
	}
	
	/*
	 * 공동인증서 비밀번호 저장하기
	 */
	public static void setCertPassword(String sPass)
	{
		ConfigUtil.setString(LOGIN_CERT_PW, sPass);
	}
	
	/*
	 * 저장한 공동인증서 비밀번호 가져오기
	 */
	public static String getCertPassword()
	{
		return ConfigUtil.getString(LOGIN_CERT_PW, "");
	}
	
	/*
	 * 공동인증서 자동 로그아웃 설정
	 */	
	public static void setAutoCertLogout(String sLogout)
	{
		ConfigUtil.setString(AUTO_CERT_LOGOUT, sLogout);
	}
	
	/*
	 * 공동인증서 자동 로그아웃 설정 조회
	 */	
	public static String getAutoCertLogout()
	{
		return ConfigUtil.getString(AUTO_CERT_LOGOUT, "0");
	}
	
	/*
	 * 공동인증서 로그아웃 시간함수
	 */
	public static void setAutoCertLogoutTime(String sTime)
	{
		ConfigUtil.setString(AUTO_CERT_LOGOUT_TIME, sTime);
	}
	
	/*
	 * 공동인증서 로그아웃 시간함수
	 */
	public static String getAutoCertLogoutTime()
	{
		return ConfigUtil.getString(AUTO_CERT_LOGOUT_TIME, "30");
	}
	
	/*
	 * 세션 사용자 id 설정
	 */
	public static void setSessionUserId(String strId)
	{
		ConfigUtil.setString(LOGIN_ID_SESSION, strId);
	}
	
	/*
	 * 세션 사용자 id 가져오기
	 */
	public static String getSessionUserId()
	{
		String strUID = ConfigUtil.getString(LOGIN_ID_SESSION, "");
		// A missing key and an empty stored id both give an empty string.
		if(strUID.length() <= 0)
			return("");
		return strUID;
	}
	
	/*
	 * 세션 사용자 비번 설정
	 */
	public static void setSessionUserPW(String strPW)
	{
		ConfigUtil.setString(LOGIN_PW_SESSION, strPW);
	}
	
	/*
	 * 세션 사용자 비번 가져오기
	 */
	public static String getSessionUserPW()
	{
		return ConfigUtil.getString(LOGIN_PW_SESSION, "");
	}

	// 레퍼런스 리턴
	public static SharedPreferences getPreference() 
	{
		return m_prefMainConfig;
	}
	
	public static void removeKey(String strKey)
	{
		if (m_prefMainConfig == null)
			return;
		SharedPreferences.Editor editConfig = m_prefMainConfig.edit();
		editConfig.remove(strKey);
		// commit writes to disk synchronously, and its boolean result is ignored here and in the
		// other setters.
		editConfig.commit();
	}
	
	public static void setString(String strKey, String strValue)
	{
		if (m_prefMainConfig == null)
			return;
		SharedPreferences.Editor editConfig = m_prefMainConfig.edit();
		
		editConfig.putString(strKey, strValue);
		editConfig.commit();
	}
	
	/**
     * 인터페이스 환경이 설정되어 있는 preference에서 값을 가져와 문자열로 리턴합니다.
     * @param strKey 가져올 preference key
     * @param strDefault 가져오는 Preference 데이터가 없을 때 기본값
     * @return strKey로 가져온 preference데이터 값 문자열 or strDefault
     */
	public static String getEnvData(String strKey, String strDefault)
	{
		if (m_prefMainConfig == null)
			return strDefault;
		try
		{
			// Reads the raw map so any stored type can be turned into text: a Boolean true gives
			// "1" and false gives "0", an Integer gives its decimal digits, and a String is
			// returned as is; Long, Float and string-set values return strDefault.
			Object objValue = m_prefMainConfig.getAll().get(strKey);
			if (objValue == null)
				return strDefault;
			if (objValue instanceof Boolean)
			{
				return (Boolean)objValue ? "1" : "0";
			}
			if (objValue instanceof Integer)
			{
				return ((Integer)objValue).toString();
			}
			if (objValue instanceof String)
			{
				return (String)objValue;
			}
			return strDefault;
		}
		catch (Exception e)
		{
			// Any exception while reading also yields strDefault.
			return strDefault;
		}
	}
	
	public static String getString(String strKey, String strDefault)
	{
		if (m_prefMainConfig == null)
			return strDefault;
		// A missing key returns strDefault before getString is called; a key holding a non-string
		// value makes getString throw ClassCastException to the caller.
		if (!m_prefMainConfig.contains(strKey))
			return strDefault;

		return m_prefMainConfig.getString(strKey, strDefault);
	}
	
	public static void setBoolean(String strKey, boolean isValue)
	{
		if (m_prefMainConfig == null)
			return;
		SharedPreferences.Editor editConfig = m_prefMainConfig.edit();
		editConfig.putBoolean(strKey, isValue);
		editConfig.commit();
	}
	
	public static boolean getBoolean(String strKey, boolean isDefault) 
	{
		if (m_prefMainConfig == null)
			return isDefault;
		try
		{
			// If the key holds something other than a boolean, getBoolean throws and the stored
			// string is tried instead. For example, " TRUE " trims to TRUE and yields true, any
			// other non-empty text yields false, and empty text gives the default.
			return m_prefMainConfig.getBoolean(strKey, isDefault);
		}
		catch(Exception e)
		{
			try
			{
				String strValue = m_prefMainConfig.getString(strKey, "").trim();
				if (strValue.equals(""))
					return isDefault;
				return (strValue.compareToIgnoreCase("true") == 0);
			}
			catch (ClassCastException exCC)
			{
				// When the value is neither a boolean nor a string, such as an int, the second
				// read also throws and isDefault is returned.
				exCC.printStackTrace();
			}
		}
		return isDefault;
	}
	
	public static void setInt(String strKey, int nValue) 
	{
		if (m_prefMainConfig == null)
			return;
		SharedPreferences.Editor editConfig = m_prefMainConfig.edit();
		editConfig.putInt(strKey, nValue);
		editConfig.commit();
	}
	
	public static int getInt(String strKey, int nDefault) 
	{
		if (m_prefMainConfig == null)
			return nDefault;
		try
		{
			// A stored int is returned directly; otherwise the stored string is trimmed and
			// parsed, so "42 " gives 42.
			return m_prefMainConfig.getInt(strKey, nDefault);
		}
		catch (Exception e)
		{
		}
		try
		{
			String strValue = m_prefMainConfig.getString(strKey, "").trim();
			if (strValue.equals(""))
				return nDefault;
			// A non-numeric string throws NumberFormatException, which the ClassCastException
			// handler does not catch, so it reaches the caller.
			return Integer.parseInt(strValue);
		}
		catch (ClassCastException exCC)
		{
			exCC.printStackTrace();
		}
		return nDefault;
	}
	
	public static void setLong(String strKey, long nValue) 
	{
		if (m_prefMainConfig == null)
			return;
		SharedPreferences.Editor editConfig = m_prefMainConfig.edit();
		editConfig.putLong(strKey, nValue);
		editConfig.commit();
	}
	
	public static long getLong(String strKey, long nDefault) 
	{
		if (m_prefMainConfig == null)
			return nDefault;
		try
		{
			// A value stored as an int rather than a long also takes the string path, where
			// getString throws ClassCastException and nDefault is returned.
			return m_prefMainConfig.getLong(strKey, nDefault);
		}
		catch (Exception e)
		{
		}
		try
		{
			String strValue = m_prefMainConfig.getString(strKey, "").trim();
			if (strValue.equals(""))
				return nDefault;
			return Long.parseLong(strValue);
		}
		catch (ClassCastException exCC)
		{
			exCC.printStackTrace();
		}
		return nDefault;
	}
	
	/**
	 * 모투설정 저장
	 *
	 * @param  bSet
	 */
	public static void setMotu(boolean bSet)
	{
		// Stored as a boolean under MAIN_COMMON_MOTU; getMotu reads it back with false as the
		// default.
		ConfigUtil.setBoolean(MAIN_COMMON_MOTU, bSet);
	}
	
	/**
	 * 모투설정 조회
	 *
	 * @return 모투설정 값
	 */
	public static boolean getMotu()
	{
		return ConfigUtil.getBoolean(MAIN_COMMON_MOTU, false);
	}
}
