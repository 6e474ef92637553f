// Stand-in replacement of the outside device-id library: com.raonsecure.ksdevice.KSDevice, device
// identifiers and keyed (HMAC) ids derived from them; stores nothing.
package com.raonsecure.ksdevice;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KSDevice {
	private final Context m_ctx;
	private final String m_macAlg;

	/** ctx may be null (then only getId works); alg "sha1" (HmacSHA1) or "sha256" (HmacSHA256). */
	public KSDevice(Context ctx, String alg) {
		m_ctx = ctx;
		m_macAlg = "sha256".equalsIgnoreCase(alg) ? "HmacSHA256" : "HmacSHA1";
	}

	/** Upper-case hex of HMAC(key, input UTF-8); null input counts as "". */
	public String getId(String input, byte[] key) throws KSDException {
		if (key == null || key.length == 0)
			throw new KSDException("no key");
		try {
			Mac mac = Mac.getInstance(m_macAlg);
			mac.init(new SecretKeySpec(key, m_macAlg));
			return hex(mac.doFinal((input == null ? "" : input).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new KSDException("id failed: " + e);
		}
	}

	/** Build serial; unavailable to apps on Android 8+ ("unknown"), then KSDException. */
	@SuppressWarnings("deprecation")
	public String getSerialNo(boolean isHex) throws KSDException {
		String s = Build.SERIAL;
		if (s == null || s.length() == 0 || Build.UNKNOWN.equals(s))
			throw new KSDException("serial number unavailable");
		return form(s, isHex);
	}

	public String getAndroidId(boolean isHex) throws KSDException {
		if (m_ctx == null)
			throw new KSDException("no context");
		String id = Settings.Secure.getString(m_ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0)
			throw new KSDException("ANDROID_ID unavailable");
		return form(id, isHex);
	}

	/** SIM serial (ICCID); "" when there is none or it is not permitted (Android 10+). Never null. */
	public String getSimSerialNo(boolean isHex) throws KSDException {
		String s = null;
		try {
			TelephonyManager tm = m_ctx == null ? null : (TelephonyManager) m_ctx.getSystemService(Context.TELEPHONY_SERVICE);
			s = tm == null ? null : tm.getSimSerialNumber();
		} catch (Exception e) {
			s = null;
		}
		return s == null ? "" : form(s, isHex);
	}

	/** Wi-Fi MAC as reported by the platform (02:00:00:00:00:00 on Android 6+). */
	@SuppressWarnings("deprecation")
	public String getWifiMac(boolean isHex) throws KSDException {
		try {
			WifiManager wm = m_ctx == null ? null : (WifiManager) m_ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
			if (mac == null || mac.length() == 0)
				throw new KSDException("Wi-Fi MAC unavailable");
			return form(mac, isHex);
		} catch (KSDException e) {
			throw e;
		} catch (Exception e) {
			throw new KSDException("Wi-Fi MAC unavailable: " + e);
		}
	}

	private static String form(String s, boolean isHex) {
		return isHex ? hex(s.getBytes(StandardCharsets.UTF_8)) : s;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format(Locale.US, "%02X", x & 0xFF));
		return sb.toString();
	}
}
