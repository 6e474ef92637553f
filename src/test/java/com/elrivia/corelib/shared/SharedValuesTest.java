/*
 * Runs ConfigUtil, LinkData and SessionInfo in one sequence because they share static state.
 * SessionInfo publishes its values as LinkData entries and keeps the user ID in ConfigUtil, and
 * LinkData's host clock depends on the default time zone. Each step relies on the state the
 * earlier ones left, and the time zone is restored in finally.
 */
package com.elrivia.corelib.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SharedValuesTest
{
	@Test
	public void settingsSessionAndLinkDataShareTheirValues()
	{
		// ConfigUtil keeps the first SharedPreferences of the JVM, so keys are removed before use
		ConfigUtil.initConfig(RuntimeEnvironment.getApplication());
		ConfigUtil.removeKey(ConfigUtil.AUTO_CERT_LOGOUT_TIME);
		// With the key removed, the default auto-logout time "30" is returned.
		assertEquals("30", ConfigUtil.getAutoCertLogoutTime());
		ConfigUtil.setString("test.flag", "true");
		assertTrue(ConfigUtil.getBoolean("test.flag", false));
		// Values are stored as strings and parsed on read, so " 7 " is read as 7 and "true" as a
		// boolean.
		ConfigUtil.setString("test.count", " 7 ");
		assertEquals(7, ConfigUtil.getInt("test.count", 0));
		ConfigUtil.setMotu(true);
		assertEquals("1", ConfigUtil.getEnvData(ConfigUtil.MAIN_COMMON_MOTU, ""));
		ConfigUtil.setMotu(false);

		// While LinkData is released, setData is dropped and getData returns an empty string until
		// initLinkData runs again.
		LinkData.releaseLinkData();
		LinkData.setData("&X", "lost");
		assertEquals("", LinkData.getData("&X"));
		LinkData.initLinkData();
		LinkData.setSystemInfo();
		assertEquals("1", LinkData.getData("&OS_TYPE"));

		// SessionInfo publishes into LinkData and keeps the user ID in ConfigUtil
		SessionInfo.initSession();
		SessionInfo.setUserID("user01");
		assertEquals("user01", ConfigUtil.getSessionUserId());
		assertEquals("user01", SessionInfo.getUserID());
		SessionInfo.setLoginResult(3);
		SessionInfo.setPubIPAddress("127.0.0.1");
		SessionInfo.setCustType("2");
		// getDataClear with true returns the value and removes it, so the plain read after it
		// gives an empty string.
		assertEquals("3", LinkData.getDataClear("&LOGIN_TYPE", true));
		assertEquals("", LinkData.getData("&LOGIN_TYPE"));
		assertEquals("127.0.0.1", LinkData.getData("&PUBLIC_IP"));
		assertEquals(3, SessionInfo.getMenuLevel());

		// the auto-logout timer is armed again after a logout and a second login
		ConfigUtil.setAutoCertLogout("1");
		// The results 5, 0, 5 are a login, a logout and a second login, and the timer must exist
		// after the last one. Afterwards auto logout is turned off and a logout result sent.
		SessionInfo.setLoginResult(5);
		SessionInfo.setLoginResult(0);
		SessionInfo.setLoginResult(5);
		assertTrue(SessionInfo.m_oLogoutTimer != null);
		ConfigUtil.setAutoCertLogout("0");
		SessionInfo.setLoginResult(0);

		// the host clock (Seoul time) runs on from setHostTime with the monotonic clock
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		try
		{
			LinkData.setHostTime("20240102093000");
			// Advancing the clock by 90 seconds moves the stored 09:30:00 to 09:31:30, in the full
			// string and in the &HOST_DATE and &HOST_TIME entries alike.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
			assertEquals("20240102093130", LinkData.getHostDateTimeStr());
			assertEquals("20240102", LinkData.getData("&HOST_DATE"));
			assertEquals("093130", LinkData.getData("&HOST_TIME"));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}
}
