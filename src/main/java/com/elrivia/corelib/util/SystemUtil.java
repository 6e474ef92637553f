/*
 * Holds a process-wide snapshot of the device, app and network state in static fields, taken once
 * at start-up by initSystemInfo and read back through the getters. initSystemInfo fills the media
 * code bytes, OS and model, app version, MAC address and phone number. Each read sits in its own
 * try, so one failure leaves the others set. It then stores a NetEnv connection snapshot and lets
 * LinkData copy the values. The stored NetEnv is the baseline against which getRequiredReconnect
 * compares later snapshots.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.shared.LinkData;

import java.util.Arrays;

/**
 * Device, app and network snapshot that the packet headers, the update requests and LinkData read.
 */
public class SystemUtil
{
	private final static String LOG_TAG = "시스템정보";

	// User header codes, at the lengths of PacketHeaderHanKook.PACKET_USER_HEADER (space padded)
	public static byte[] MTS_HANKOOK_MEDIA_CD1 = blankBytes(2);
	/**
	 * In this class only MEDIA_CD1 is rewritten; these stay all spaces.
	 */
	public static byte[] MTS_HANKOOK_MEDIA_CD2 = blankBytes(5);
	public static byte[] MTS_HANKOOK_MEDIA_CD_MOTU = blankBytes(5);
	public static byte[] MTS_HANKOOK_EMP_DEPT = blankBytes(5);
	public static byte[] MTS_HANKOOK_EMP_ID = blankBytes(6);

	/**
	 * Null before initConnectionInfo or when the state could not be read; getRequiredReconnect
	 * then returns -1 and getNetEnvText returns "".
	 */
	public static NetEnv ms_envNet = null;
	public static String ms_strLocalIp = "";		// "%03d.%03d.%03d.%03d", set by NetSession on connect
	public static String ms_strOsVersion = "";
	public static String ms_strDeviceModel = "";
	/**
	 * Filled only by initSystemInfo; until then the getters return "" or 0.
	 */
	private static String ms_strMacAddress = "";
	private static String ms_strPhoneNo = "";
	private static String ms_strAppVersionName = "";
	private static int ms_nAppVersionCode = 0;

	private static byte[] blankBytes(int nLength)
	{
		byte[] arr = new byte[nLength];
		Arrays.fill(arr, (byte)' ');
		return arr;
	}

	/**
	 * Takes the device and app snapshot once at start-up; strMediaCode is the media code of the user header.
	 */
	public static void initSystemInfo(Context context, String strMediaCode)
	{
		// A fresh array on each call, so a shorter code keeps no bytes of an earlier one. Only the
		// first two bytes are copied and the rest stays spaces: "A" gives 'A',' '. strMediaCode
		// must not be null.
		MTS_HANKOOK_MEDIA_CD1 = blankBytes(2);
		byte[] arrCode = strMediaCode.getBytes();
		System.arraycopy(arrCode, 0, MTS_HANKOOK_MEDIA_CD1, 0, Math.min(arrCode.length, 2));

		// String.valueOf keeps these non-null even when a Build field is null.
		ms_strOsVersion = String.valueOf(Build.VERSION.RELEASE);
		ms_strDeviceModel = String.valueOf(Build.MODEL);
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing version name becomes "" so getAppVersion2 can split it.
			ms_strAppVersionName = info.versionName == null ? "" : info.versionName;
			ms_nAppVersionCode = info.versionCode;
		}
		catch (Exception e)
		{
			TRACE.e(LOG_TAG, "package info : " + e.getMessage());
		}
		try
		{
			WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
			// Stored without colons and in upper case; nothing is stored when Wi-Fi gives no
			// address.
			if (wi != null && wi.getMacAddress() != null)
				ms_strMacAddress = wi.getMacAddress().replace(":", "").toUpperCase();
		}
		catch (Exception e)
		{
			TRACE.e(LOG_TAG, "mac address : " + e.getMessage());
		}
		try
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String strNo = tm == null ? null : tm.getLine1Number();
			// Keeps only digits after turning "+82" into "0". No number, a null service or a
			// refused permission gives "", which isPhoneNoValid rejects.
			ms_strPhoneNo = strNo == null ? "" : strNo.replace("+82", "0").replaceAll("[^0-9]", "");
		}
		catch (Exception e)	// no READ_PHONE_STATE permission
		{
			ms_strPhoneNo = "";
		}
		// The connection snapshot and LinkData run last, after every field above is set.
		initConnectionInfo(context);
		LinkData.setSystemInfo();
	}

	public static void initConnectionInfo(Context context)
	{
		ms_envNet = getConnectionState(context);
	}

	/**
	 * A new snapshot of the mobile and Wi-Fi connections, or null when the state cannot be read.
	 */
	public static NetEnv getConnectionState(Context context)
	{
		// Null for a null context, a missing ConnectivityManager or any exception while reading.
		if (context == null)
			return null;
		try
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return null;
			NetEnv env = new NetEnv();
			NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Each flag is false when the manager knows no such network type (null info) or it is
			// not connected.
			env.m_isConnection3G = infoMobile != null && infoMobile.isConnected();
			env.m_isConnectionWifi = infoWifi != null && infoWifi.isConnected();
			// SSID and BSSID are read only while Wi-Fi is connected; otherwise they keep NetEnv's
			// defaults.
			if (env.m_isConnectionWifi)
			{
				WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
				if (wi != null)
				{
					env.m_strWifiSSID = wi.getSSID();
					env.m_strWifiBSSID = wi.getBSSID();
				}
			}
			return env;
		}
		catch (Exception e)
		{
			TRACE.e(LOG_TAG, "connection state : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns -1 when no snapshot is stored; otherwise the stored NetEnv decides from the new
	 * snapshot and whether a timeout occurred.
	 */
	public static int getRequiredReconnect(NetEnv envNew, boolean isTimeout)
	{
		if (ms_envNet == null)
			return -1;
		return ms_envNet.getRequiredReconnect(envNew, isTimeout);
	}

	public static String getNetEnvText()
	{
		return ms_envNet == null ? "" : ms_envNet.getNetStateText();
	}

	/**
	 * The local address as 12 digits without dots, "" before the first connect.
	 */
	public static String getLocalIP()
	{
		// Each of the four parts has three digits, so the result has 12.
		return ms_strLocalIp.replace(".", "");
	}

	public static String getDeviceModel()
	{
		return ms_strDeviceModel;
	}

	public static String getOSVersion()
	{
		return ms_strOsVersion;
	}

	public static String getMacAddress()
	{
		return ms_strMacAddress;
	}

	public static int getAppVersionCode()
	{
		return ms_nAppVersionCode;
	}

	/**
	 * The version name a.b.c as six digits "aabbcc".
	 */
	public static String getAppVersion2()
	{
		// Worked example: "1.2.3" gives 010203 and "2.5" gives 020500, since missing parts stay 0.
		// "1.0-beta" keeps only the digits of each part and gives 010000. A part of 123 keeps 123
		// % 100 = 23. An empty name splits into one empty part and gives 000000.
		String[] arrPart = ms_strAppVersionName.split("\\.");
		int[] arrNum = new int[3];
		for (int i = 0; i < 3 && i < arrPart.length; i++)
		{
			String strNum = arrPart[i].replaceAll("[^0-9]", "");
			arrNum[i] = strNum.length() == 0 ? 0 : Integer.parseInt(strNum) % 100;
		}
		return String.format("%02d%02d%02d", arrNum[0], arrNum[1], arrNum[2]);
	}

	public static boolean isPhoneNoValid()
	{
		// Between 10 and 12 digits inclusive; "" before initSystemInfo is invalid.
		return ms_strPhoneNo.length() >= 10 && ms_strPhoneNo.length() <= 12;
	}

	public static String getPhoneNoToPacket()
	{
		return ms_strPhoneNo;
	}
}
