/*
 * Holds the login session as one lazily created instance, plus static server and connection
 * settings. Callers use static methods that read or write the current instance, and each one does
 * nothing, or returns "", false or 0, when no instance exists, so calls made before
 * getInstance()/initSession() or after releaseSession() have no effect. Several secret values go
 * through SecManager encoding on the way in and decoding on the way out, while the user ID and
 * encrypted password are read back from ConfigUtil. Login, logout and certificate-failure methods
 * each change several flags together, and some values are copied into LinkData under "&" keys.
 * setLoginResult() also manages a static Timer that schedules the automatic logout after a
 * certificate login.
 */
package com.elrivia.corelib.shared.data;

import com.elrivia.corelib.security.SecManager;
import com.elrivia.corelib.shared.LinkData;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SessionInfo
{
	/**
	 * Null until getInstance() or initSession() runs, and null again after releaseSession(); every
	 * static accessor below checks it first. Replacing it discards all instance fields but leaves
	 * the static fields of the class untouched.
	 */
	private static SessionInfo ms_instance = null;

	public boolean m_isLoginUser = false;						// 로그인 여부

	public boolean m_isUserPwdEnc = false;						// 사용자 비밀번호 암호화 여부

	/**
	 * Holds the SecManager-encoded text from setUserPwd(). The field is public, so a direct read
	 * returns the encoded form, while getUserPwd() decodes it.
	 */
	public String m_strPassword = "";			// 사용자 비밀번호
    /**
     * Written by setUserEncPwd() together with ConfigUtil, but getUserEncPwd() returns the
     * ConfigUtil copy, not this field.
     */
    public String m_strEncPassword	= "";		// 사용자 비밀번호 Enc

	public String m_strUserName = "";			// 사용자 이름

    public String	m_strSessionKey	= "";		// 세션키
    public String	m_strAutoKey	= "";		// 자동 키

    public boolean m_isCertLogin = false;          				 // 공인 로그인
    public boolean m_isCertSkipped = false;						// 공인인증서 로그인(Skip)
	public boolean m_isCertSignKorea = false;					// 공인인증서여부(한국증권전산)

	public String m_strJuminNo = "";			// 주민번호
	public String m_strCustomNo = "";			// 고객번호

	public int m_nUserPermission = 0;							// 사용자 권한

	public boolean m_isDuplicateExec = false;
	public String m_strConnectID = "";

	public boolean m_isDuplicateConn = false;
	public String m_strClientUniqID = "";

	public boolean m_isSiseOnly = false;						// 시세전용여부
	public boolean m_isSemiCust = false;

	/**
	 * Must be empty or a decimal integer, because _getMenuLevel() parses it.
	 */
	public String m_strCustType = "0";							// 고객유형(메뉴 권한 확인용)

	public String m_strSecMedia = "";			// 보안매체

	public String m_strOrderPwd = "";			// 주문비밀번호
	public String m_strOrderPwdDigit = "";		// 주문비밀번호 표시(보여주는 식)

	public int m_nWrongPwdTryCount = 0;
	public int m_nWrongCertPwdTryCount = 0;
	public int m_nAccountCount = 0;
	public int m_nCertType = 0;

	public boolean m_isUseCA = false;
	public byte m_bErrorState = 0;

	public String m_strUserNumber = "";
	public String m_strBranchNo = "";			// 상담사 등록번호
	public String m_strBPDateTime = "";

	// 로그인 결과
	public int m_nLoginResult = 0;

	public String m_strCertDN = "";				// 공인인증정보(DISTINGUISH)
	public String m_strCertPassword = "";		// 공인인증 비밀번호
	public String m_strCertStatusIssued = "";	// 공인인증 발급 상태
	public String m_strCertStatus = "";			// 공인인증 상태
	public String m_strCertTCount = "";			// 공인인증서 비밀번호 실패회수

	public String m_strKakaoProfilePath = "";	// 카카오 사용자 프로파일 경로

	public String m_strServerName = "";
	public String m_strRecentLoginDate = "";	//최근로그인일자
	public String m_strRecentLoginTime = "";	//최근로그인시간
	/**
	 * Static, like the server settings below, so initSession() and releaseSession() leave these
	 * values in place.
	 */
	public static String ms_strServerText = "";

	public static String  ms_strLBSServerIP		= "203.0.113.1";
	public static int     ms_nLBSServerPort		= 2001;

	public static String  ms_strServerIP		= "";
	public static int     ms_nServerPortOld		= 2001;
	public static int     ms_nServerPort		= 9600;

	public static ArrayList<String> ms_arrServerIP = new ArrayList<String>();
	// 펀드앱 IP 목록
	public static ArrayList<String> m_arrFundappIP = new ArrayList<String>();

	public static String  ms_strFormServerIP		= "203.0.113.2";
	public static int     ms_nFormServerPort			= 9010;
	public static int     ms_nConnectTimeout	= 10000;

	public static boolean ms_isSessionHandShake = true;

	public String m_strPubIPAddress = "";

	/**
	 * Creates the instance only on the first call. Later calls return the same object until
	 * initSession() replaces it or releaseSession() clears it.
	 */
	public static SessionInfo getInstance()
	{
		if(ms_instance != null) return ms_instance;

		ms_instance = new SessionInfo();

		return ms_instance;
	}

	/**
	 * Builds a fresh session object, so every instance field of the previous one is dropped.
	 */
	public static void initSession()
	{
		ms_instance = null;

		ms_instance = new SessionInfo();

		// 펀드앱 IP 목록
		m_arrFundappIP.add("203.0.113.10");
		// m_arrFundappIP is static and is not cleared here, so each further call to initSession()
		// appends the same addresses again; after a second call every address appears twice.
		m_arrFundappIP.add("203.0.113.11");
		m_arrFundappIP.add("203.0.113.12");
		m_arrFundappIP.add("203.0.113.13");
		m_arrFundappIP.add("203.0.113.14");
		m_arrFundappIP.add("203.0.113.15");
		m_arrFundappIP.add("203.0.113.16");
		m_arrFundappIP.add("203.0.113.17");
		m_arrFundappIP.add("203.0.113.18");
		m_arrFundappIP.add("203.0.113.19");
		m_arrFundappIP.add("203.0.113.20");
		m_arrFundappIP.add("203.0.113.21");
		m_arrFundappIP.add("203.0.113.22");
		m_arrFundappIP.add("203.0.113.23");
		m_arrFundappIP.add("203.0.113.24");
		m_arrFundappIP.add("203.0.113.25");
		m_arrFundappIP.add("203.0.113.26");
		m_arrFundappIP.add("203.0.113.27");
		m_arrFundappIP.add("203.0.113.28");
		m_arrFundappIP.add("203.0.113.29");
		m_arrFundappIP.add("203.0.113.30");
		m_arrFundappIP.add("203.0.113.31");
		m_arrFundappIP.add("203.0.113.32");
		m_arrFundappIP.add("203.0.113.33");
		m_arrFundappIP.add("203.0.113.34");
		m_arrFundappIP.add("203.0.113.35");
		m_arrFundappIP.add("203.0.113.36");
		m_arrFundappIP.add("203.0.113.37");
		m_arrFundappIP.add("203.0.113.38");
		m_arrFundappIP.add("203.0.113.39");
		m_arrFundappIP.add("203.0.113.40");
		m_arrFundappIP.add("203.0.113.41");
		m_arrFundappIP.add("203.0.113.42");
		m_arrFundappIP.add("203.0.113.43");
		m_arrFundappIP.add("203.0.113.44");
		m_arrFundappIP.add("203.0.113.45");
		m_arrFundappIP.add("203.0.113.46");
		m_arrFundappIP.add("203.0.113.47");
		m_arrFundappIP.add("203.0.113.48");
		m_arrFundappIP.add("203.0.113.49");
		m_arrFundappIP.add("203.0.113.50");
		m_arrFundappIP.add("203.0.113.51");
	}

	/**
	 * After this, the static setters ignore their arguments and the getters return defaults until
	 * a new instance exists.
	 */
	public static void releaseSession()
	{
		ms_instance = null;
	}

	/**
	 * Resets user and certificate fields in place without replacing the instance, so the session
	 * key, auto key, m_strSecMedia, server name, recent login date and time, and public IP all
	 * remain. m_nLoginResult is assigned directly rather than through setLoginResult(), so
	 * "&LOGIN_TYPE" is not updated and a running logout timer keeps going.
	 */
	public static void initUserInfo()
	{
		if(null == ms_instance) return;

		ms_instance.m_isLoginUser = false;

		ms_instance.m_isUserPwdEnc = false;

		ms_instance.m_strPassword = "";
		ms_instance.m_strEncPassword = "";

		ms_instance.m_strUserName = "";

		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;

		ms_instance.m_strJuminNo = "";
		ms_instance.m_strCustomNo = "";

		ms_instance.m_nUserPermission = 0;

		ms_instance.m_isDuplicateExec = false;
		ms_instance.m_strConnectID = "";

		ms_instance.m_isDuplicateConn = false;
		ms_instance.m_strClientUniqID = "";

		ms_instance.m_isCertSignKorea = false;
		ms_instance.m_strCertDN = "";
		ms_instance.m_strCertPassword = "";
		ms_instance.m_strCertStatusIssued = "";
		ms_instance.m_strCertStatus = "";
		ms_instance.m_strCertTCount = "";

		ms_instance.m_isSiseOnly = false;
		ms_instance.m_isSemiCust = false;
		ms_instance.m_strCustType = "0";

		ms_instance.m_strOrderPwd = "";
		ms_instance.m_strOrderPwdDigit = "";

		ms_instance.m_nWrongPwdTryCount = 0;
		ms_instance.m_nWrongCertPwdTryCount = 0;
		ms_instance.m_nAccountCount = 0;
		ms_instance.m_nCertType = 0;
		ms_instance.m_isUseCA = false;
		ms_instance.m_bErrorState = 0;

		ms_instance.m_strUserNumber = "";
		ms_instance.m_strBranchNo = "";
		ms_instance.m_strBPDateTime = "";

		ms_instance.m_nLoginResult = 0;

		ms_instance.m_strKakaoProfilePath = "";
	}

	/**
	 * After a failed login, clears the login flag, both password fields and all certificate data.
	 * The user name, customer numbers and customer type remain.
	 */
	public static void setLoginFailed()
	{
		if(null == ms_instance) return;

		ms_instance.m_isLoginUser = false;

		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;

		ms_instance.m_strPassword = "";
		ms_instance.m_strEncPassword = "";

		ms_instance.m_strCertDN = "";
		ms_instance.m_strCertPassword = "";
		ms_instance.m_strCertStatusIssued = "";
		ms_instance.m_strCertStatus = "";
		ms_instance.m_strCertTCount = "";
	}

	/**
	 * Unlike setLoginFailed(), this keeps m_isLoginUser and the login passwords and clears only
	 * the certificate state.
	 */
	public static void setCertLoginFailed()
	{
		if(null == ms_instance) return;

		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;

		ms_instance.m_strCertDN = "";
		ms_instance.m_strCertPassword = "";
		ms_instance.m_strCertStatusIssued = "";
		ms_instance.m_strCertStatus = "";
		ms_instance.m_strCertTCount = "";
	}

	/**
	 * setLoginResult(0) runs first. It publishes "0" as "&LOGIN_TYPE" and, because 0 is not 5,
	 * cancels any pending auto-logout timer. m_strEncPassword and the ConfigUtil copy are not
	 * cleared here.
	 */
	public static void setLogoutUser()
	{
		if(null == ms_instance) return;

		// 로그인 결과 초기화
		setLoginResult(0);

		ms_instance.m_isLoginUser = false;

		ms_instance.m_isUserPwdEnc = false;

		ms_instance.m_strPassword = "";

		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;

		ms_instance.m_strCertDN = "";
		ms_instance.m_strCertPassword = "";
		ms_instance.m_strCertStatusIssued = "";
		ms_instance.m_strCertStatus = "";
		ms_instance.m_strCertTCount = "";

		ms_instance.m_isSiseOnly = false;
		ms_instance.m_isSemiCust = false;
		ms_instance.m_strOrderPwd = "";

		// Assigned directly rather than through setCustType(), so LinkData's "&CUST_TYPE" keeps
		// its old value. With "0", getMenuLevel() returns 0.
		ms_instance.m_strCustType = "0";
	}

	/**
	 * Leaves m_strCustType unchanged. With type "5", this state (m_isSiseOnly true) gives menu
	 * level 4.
	 */
	public static void setSiseLoginSuccess()
	{
		if(null == ms_instance) return;

		ms_instance.m_isLoginUser = true;

		ms_instance.m_isSemiCust = false;
		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;
		ms_instance.m_strCertPassword = "";
		ms_instance.m_strCertStatusIssued = "";
		ms_instance.m_isSiseOnly = true;
	}

	/**
	 * Sets both m_isCertLogin and m_isCertSkipped, so isCertLogin() reports true even though the
	 * certificate step was skipped. With type "5" and m_isSiseOnly false, the menu level is 5.
	 */
	public static void setCertLoginSkipped()
	{
		if(null == ms_instance) return;

		ms_instance.m_isLoginUser = true;

		ms_instance.m_isCertLogin = true;
		ms_instance.m_isCertSkipped = true;
		ms_instance.m_isSiseOnly = false;
	}

	/**
	 * @Method Name  : setCertLoginSuccess
	 * @Method 설명 : 공인인증서 로그인 성공 설정
	 */
	public static void setCertLoginSuccess()
	{
		if(null == ms_instance) return;

		ms_instance.m_isLoginUser = true;
		ms_instance.m_isCertLogin = true;
		ms_instance.m_isCertSkipped = false;
		ms_instance.m_isSiseOnly = false;

		// Set directly, which skips the LinkData update in setCustType(). Type "2" maps to menu
		// level 3.
		ms_instance.m_strCustType = "2";
	}

	/**
	 * @Method Name  : setSimulationLoginSuccess
	 * @Method 설명 : 모의투자 로그인 성공 설정
	 */
	public static void setSimulationLoginSuccess()
	{
		if(null == ms_instance) return;

		ms_instance.m_isLoginUser = true;
		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;
		ms_instance.m_isSiseOnly = false;

		// 8 is not a case in _getMenuLevel(), so this session gets menu level 0.
		ms_instance.m_strCustType = "8";
	}

	/**
	 * Unlike setCertLoginFailed(), this keeps m_strCertDN, m_strCertStatus and m_strCertTCount.
	 */
	public static void setCertLoginClear()
	{
		if(null == ms_instance) return;

		ms_instance.m_isCertLogin = false;
		ms_instance.m_isCertSkipped = false;

		ms_instance.m_strCertPassword = "";
		ms_instance.m_strCertStatusIssued = "";
	}

	public static int getMenuLevel()
	{
		if(null == ms_instance) return 0;

		return ms_instance._getMenuLevel();

	}

	/**
	 * Maps the customer type to a menu level. 0 gives 0, and 1 to 3 give 3. For 5, the result is 4
	 * when m_isSiseOnly is set, otherwise 5 when it is a certificate login, otherwise 0. Every
	 * other number gives 0. Example: type "5" after setCertLoginSkipped() gives 5.
	 */
	public int _getMenuLevel()
	{
		int nLevel;

		// Empty text counts as 0. Any other non-numeric text makes Integer.parseInt throw
		// NumberFormatException, which this method does not catch.
		nLevel = m_strCustType.equals("") ? 0 : Integer.parseInt(m_strCustType);

		switch(nLevel)
		{
			case 0: return 0;
			case 1:
			case 2:
			case 3: return 3;
			case 5:
				// isSiseOnly() and isCertLogin() are the static accessors, so they read the flags
				// of ms_instance rather than those of this object.
				if(isSiseOnly())
				{
					return 4;
				}
				else if(isCertLogin())
				{
					return 5;
				}
				break;
			default: break;
		}

		return 0;

	}

	public static void setBPDateTime(String dateTime)
	{
		if(null == ms_instance) return;

		ms_instance.m_strBPDateTime = dateTime;
	}

	public static boolean isLoginUser()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isLoginUser;

	}

	/**
	 * @Method Name  : setUserID
	 * @Method 설명 : 사용자의 ID를 저장
	 */
	public static void setUserID(String strID)
	{
		if(null == ms_instance) return;

		   // The ID is kept in ConfigUtil rather than in this object, but it is written only while
		   // an instance exists.
		   ConfigUtil.setSessionUserId(strID);
	}

	/**
	 * @Method Name  : getUserID
	 * @Method 설명 : 사용자의 ID를 리턴
	 */
	public static String getUserID()
	{
		if(null == ms_instance) return "";

		// Read from ConfigUtil, so a value set earlier remains after initSession() replaces the
		// instance, yet this returns "" while no instance exists.
		return ConfigUtil.getSessionUserId();
	}

	public static void setUserPwdEnc(boolean isEncPwd)
	{
		if(null == ms_instance) return;

		ms_instance.m_isUserPwdEnc = isEncPwd;
	}

	public static boolean isUserPwdEnc()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isUserPwdEnc;
	}

	public static void setUserPwd(String strPwd)
	{
		if(null == ms_instance) return;
		// Stores SecManager-encoded text, and getUserPwd() decodes it. The setters for
		// m_strJuminNo, m_strCustomNo, m_strOrderPwd and m_strCertPassword follow the same
		// pattern.
		ms_instance.m_strPassword = SecManager.getEncodeText(strPwd);
	}

	public static String getUserPwd()
	{
		if(null == ms_instance) return "";
		return SecManager.getDecodeText(ms_instance.m_strPassword);
	}

	public static void setUserEncPwd(String strPwd)
	{
		if(null == ms_instance) return;
		ms_instance.m_strEncPassword = strPwd;
		// Also written to ConfigUtil, which is where getUserEncPwd() reads it from.
		ConfigUtil.setSessionUserPW(strPwd);
	}

	public static String getUserEncPwd()
	{
		if(null == ms_instance) return "";
		return ConfigUtil.getSessionUserPW();
	}

	public static void setUserName(String strName)
	{
		if(null == ms_instance) return;
		ms_instance.m_strUserName = strName;
	}

	/**
	 * @Method Name  : getSessionKey
	 * @Method 설명 : 세션키를 리턴
	 */
	public static String getSessionKey()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strSessionKey;
	}

	/**
	 * @Method Name  : setSessionKey
	 * @Method 설명 : 세션키를 저장
	 */
	public static void setSessionKey(String strSessionKey)
	{
		if(null == ms_instance) return;
		ms_instance.m_strSessionKey = strSessionKey;
	}

	/**
	 * @Method Name  : getAutoKey
	 * @Method 설명 : 자동 키를 리턴한다
	 */
	public static String getAutoKey()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strAutoKey;
	}

	/**
	 * @Method Name  : setAutoKey
	 * @Method 설명 : 자동 키를 저장한다
	 */
	public static void setAutoKey(String strAutoKey)
	{
		if(null == ms_instance) return;
		ms_instance.m_strAutoKey = strAutoKey;
	}

	public static String getUserName()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strUserName;
	}

	public static void setJuminNo(String strNo)
	{
		if(null == ms_instance) return;
		ms_instance.m_strJuminNo = SecManager.getEncodeText(strNo);
	}

	public static String getJuminNo()
	{
		if(null == ms_instance) return "";
		return SecManager.getDecodeText(ms_instance.m_strJuminNo);
	}

	public static void setCustomNo(String strNo)
	{
		if(null == ms_instance) return;
		ms_instance.m_strCustomNo = SecManager.getEncodeText(strNo);
	}

	public static String getCustomNo()
	{
		if(null == ms_instance) return "";
		return SecManager.getDecodeText(ms_instance.m_strCustomNo);
	}

	public static void setUserPermission(String strNo)
	{
		if(null == ms_instance) return;
		// Any text that Integer.parseInt rejects, including "" and null, falls back to 1 rather
		// than 0. For example, "3" stores 3 and "abc" stores 1.
		try {
			ms_instance.m_nUserPermission = Integer.parseInt(strNo);
		} catch(Exception e) {
			ms_instance.m_nUserPermission = 1;
		}
	}

	public static int getUserPermission()
	{
		if(null == ms_instance) return 0;
		return ms_instance.m_nUserPermission;
	}

	public static void setDuplicateExec(String strData)
	{
		if(null == ms_instance) return;
		// Only the exact text "1" sets the flag, and "0", " 1" or any other value clears it. A
		// null argument throws NullPointerException.
		if(strData.equals("1"))
		{
			ms_instance.m_isDuplicateExec = true;
		}
		else
		{
			ms_instance.m_isDuplicateExec = false;
		}
	}

	public static boolean isDuplicateExec()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isDuplicateExec;
	}

	public static void setConnectID(String strID)
	{
		if(null == ms_instance) return;
		ms_instance.m_strConnectID = strID;
	}

	public static String getConnectID()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strConnectID;
	}

	public static void setDuplicateConn(String strData)
	{
		if(null == ms_instance) return;
		// Same rule as setDuplicateExec(): only "1" sets the flag, and a null argument throws.
		if(strData.equals("1"))
		{
			ms_instance.m_isDuplicateConn = true;
		}
		else
		{
			ms_instance.m_isDuplicateConn = false;
		}
	}

	public static boolean isDuplicateConn()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isDuplicateConn;
	}

	public static void setClientUniqID(String strID)
	{
		if(null == ms_instance) return;
		ms_instance.m_strClientUniqID = strID;
	}

	public static String getClientUniqID()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strClientUniqID;
	}

	/**
	 * @Method Name  : setCustType
	 * @Method 설명 : 투자자 유형 저장
	 */
	public static void setCustType(String strType)
	{
		if(null == ms_instance) return;

		// Keep the value numeric or empty, because getMenuLevel() parses it. The login-state
		// methods that assign m_strCustType directly skip the LinkData copy made below.
		ms_instance.m_strCustType = strType;

		// LinkData에 넣어주기
		LinkData.setData("&CUST_TYPE", strType);
	}

	/**
	 * @Method Name  : getCustType
	 * @Method 설명 : 투자자 유형 값을 리턴
	 */
	public static String getCustType()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strCustType;
	}

	public static void setOrderPwd(String strPwd)
	{
		if(null == ms_instance) return;
		ms_instance.m_strOrderPwd = SecManager.getEncodeText(strPwd);
	}

	public static String getOrderPwd()
	{
		if(null == ms_instance) return "";
		return SecManager.getDecodeText(ms_instance.m_strOrderPwd);
	}

	/**
	 * @Method Name  : setBranchNo
	 * @Method 설명 : 상담사 번호
	 */
	public static void setBranchNo(String strValue)
	{
		if(null == ms_instance) return;
		ms_instance.m_strBranchNo = strValue;
	}

	/**
	 * @Method Name  : getBranchNo
	 * @Method 설명 : 상담사 번호
	 */
	public static String getBranchNo()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strBranchNo;
	}


	/**
	 * Sets the sign flag together with the DN but does not publish "&USER_CERT_DN". The
	 * one-argument overload publishes the DN and leaves the flag unchanged.
	 */
	public static void setCertDN(String strDN, boolean isSignKorea)
	{
		if(null == ms_instance) return;
		ms_instance.m_strCertDN = strDN;
		ms_instance.m_isCertSignKorea = isSignKorea;
	}

	public static String getCertDN()	// (@CertDN - 공인인증 정보)
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strCertDN;
	}

	// m_isCertSignKorea 는 변경하지 않음
	public static void setCertDN(String strDN)
	{
		if(null == ms_instance) return;
		ms_instance.m_strCertDN = strDN;

		// LinkData에 넣어주기
		LinkData.setData("&USER_CERT_DN", strDN);
	}

	/**
	 * @Method Name  : setCertStatus
	 * @Method 설명 : 공인인증상태
	 */
	public static void setCertStatus(String strCertStatus)
	{
		if(null == ms_instance) return;
		ms_instance.m_strCertStatus = strCertStatus;
	}

	/**
	 * @Method Name  : getCertStatus
	 * @Method 설명 : 공인인증상태
	 */
	public static String getCertStatus()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strCertStatus;
	}

	/**
	 * @Method Name  : setCertTCount
	 * @Method 설명 : 공인인증서 비밀번호 실패회수
	 */
	public static void setCertTCount(String strCertTCount)
	{
		if(null == ms_instance) return;
		ms_instance.m_strCertTCount = strCertTCount;
	}

	/**
	 * @Method Name  : getCertTCount
	 * @Method 설명 : 공인인증서 비밀번호 실패회수
	 */
	public static String getCertTCount()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strCertTCount;
	}

	public static void setCertDNIssuedStatus(String strStatus)
	{
		if(null == ms_instance) return;
		ms_instance.m_strCertStatusIssued = strStatus;
	}

	public static String getCertDNIssuedStatus()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strCertStatusIssued;
	}

	// 공인인증서 SignKorea 여부
	public static boolean isCertSignKorea()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isCertSignKorea;
	}

	// 공인인증서 비밀번호를 Session 내에 저장
	public static void setCertPwd(String strPwd)
	{
		if(null == ms_instance) return;
		// Stored encoded and decoded by getCertPwd(), like the other secret fields.
		ms_instance.m_strCertPassword = SecManager.getEncodeText(strPwd);
	}

	public static String getCertPwd()
	{
		if(null == ms_instance) return "";
		return SecManager.getDecodeText(ms_instance.m_strCertPassword);
	}

	// 공인인증서 로그인
	public static void setCertLogin(boolean bCert)
	{
		if(null == ms_instance) return;
		ms_instance.m_isCertLogin = bCert;
	}

	public static boolean isCertLogin()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isCertLogin;
	}

	public static void setCertSkipped(boolean bSkipped)
	{
		if(null == ms_instance) return;
		ms_instance.m_isCertSkipped = bSkipped;
	}

	public static boolean isCertSkipped()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isCertSkipped;
	}

	public static boolean isSiseOnly()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isSiseOnly;
	}

	public static void setSemiCust(boolean isSemiCust)
	{
		if(null == ms_instance) return;
		ms_instance.m_isSemiCust = isSemiCust;
	}

	public static boolean getSemiCust()
	{
		if(null == ms_instance) return false;
		return ms_instance.m_isSemiCust;
	}

	public static void setSecMedia(String strMedia)
	{
		if(null == ms_instance) return;
		ms_instance.m_strSecMedia = strMedia;
	}

	public static String getSecMedia()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strSecMedia;
	}

	// 공인인증서 자동로그아웃 타이머
	static public Timer m_oLogoutTimer = null;
	/**
	 * The runnable posts nothing to the UI thread yet; every timer built in setLoginResult() runs
	 * this task from a task of its own.
	 */
	static public TimerTask m_oLogoutTask = new TimerTask()
	{
	    @Override
	    public void run()
	    {
			// run() is called on the Timer's own thread, so anything placed in this Runnable would
			// execute on the UI thread instead.
			Util.getMainActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
	};

	/**
	 * Stores the result and publishes it as "&LOGIN_TYPE". A result of 5 together with the
	 * auto-logout setting "1" starts the logout timer again, and any other combination stops it.
	 * Each new call with 5 restarts the countdown from zero.
	 */
	public static void setLoginResult(int nResult)
	{
		if(null == ms_instance) return;
		ms_instance.m_nLoginResult = nResult;

		// LinkData에 넣어주기
		LinkData.setData("&LOGIN_TYPE", String.valueOf(ms_instance.m_nLoginResult));

		// 공인인증서 로그인이고 자동로그아웃이 설정된 경우 타이머 시작
		if ( ms_instance.m_nLoginResult == 5 && ConfigUtil.getAutoCertLogout().equals("1") )
		{
			// The configured minutes must be a decimal integer, or parseInt throws before any
			// timer is changed. The delay is computed in int, so values above 35791 minutes
			// overflow to a negative number, and schedule() then throws IllegalArgumentException.
			int nMinute = Integer.parseInt(ConfigUtil.getAutoCertLogoutTime());

			// Cancelling the previous Timer ends its thread and drops its pending task, so only
			// one countdown runs at a time.
			if (m_oLogoutTimer != null)
			{
				m_oLogoutTimer.cancel();
				m_oLogoutTimer = null;
			}

			m_oLogoutTimer = new Timer();
			// The delay is in milliseconds; for example, a setting of "30" gives 30 * 60 * 1000 =
			// 1,800,000 ms. A TimerTask can be scheduled only once, so each timer gets its own task
			// that runs the shared one.
			m_oLogoutTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					m_oLogoutTask.run();
				}
			}, nMinute * 60 * 1000);
		}
		else
		{
			// Cancelling the shared task does not block a direct run() call, which is how each
			// per-timer wrapper invokes it; cancelling the Timer is what drops a pending wrapper.
			if (m_oLogoutTask != null)
			{
				m_oLogoutTask.cancel();
			}
			if (m_oLogoutTimer != null)
			{
				m_oLogoutTimer.cancel();
			}
			m_oLogoutTimer = null;
		}
	}

	public static int getLoginResult()
	{
		if(null == ms_instance) return 0;
		return ms_instance.m_nLoginResult;
	}

	public static void setErrorState(byte bValue)
	{
		if(null == ms_instance) return;
		ms_instance.m_bErrorState = bValue;
	}

	public static void setServerName(String strServerName)
	{
		if(null == ms_instance) return;
		ms_instance.m_strServerName = strServerName;
	}

	public static String getServerName()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strServerName;
	}

	public static void setRecentLoginDate(String strDate)
	{
		if(null == ms_instance) return;
		ms_instance.m_strRecentLoginDate = strDate;
	}

	public static void setRecentLoginTime(String strTime)
	{
		if(null == ms_instance) return;
		ms_instance.m_strRecentLoginTime = strTime;
	}


	/**
	 * Returns "" when there is no instance, otherwise the instance's toString() result.
	 */
	public static String toString2()
	{
		if(null == ms_instance) return "";
		return ms_instance.toString();
	}


	// 공인IP set/get 함수
	public static void setPubIPAddress(String strIP)
	{
		if(null == ms_instance) return;
		// An instance field, so it is lost when the instance is replaced. It is also published to
		// LinkData as "&PUBLIC_IP".
		ms_instance.m_strPubIPAddress = strIP;

		LinkData.setData("&PUBLIC_IP",ms_instance.m_strPubIPAddress);
	}

	public static String getPubIPAddress()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strPubIPAddress;
	}

	public static void setKakaoProfile(String sPath)
	{
		if(null == ms_instance) return;
		ms_instance.m_strKakaoProfilePath = sPath;
	}

	/**
	 * Returns the path stored by setKakaoProfile(), or "" when no instance exists.
	 */
	public static String getKakoProfile()
	{
		if(null == ms_instance) return "";
		return ms_instance.m_strKakaoProfilePath;
	}

}
