/*
 * Exercises CommBaseExpertMng end to end against local servers started in setUp. Each test starts
 * the library through startUp, records every init and login callback as one string in m_events,
 * and asserts on their order and on the manager's getters. Ports go into SessionInfo and
 * ConfigUtil before any start-up. tearDown closes the shared singleton and resets the mode so each
 * test starts clean. The waits follow the real clock because connect, login and reconnect run on
 * the library's own timeouts.
 */
package com.elrivia.corelib.commexpert;

import static com.elrivia.corelib.Waits.waitOnRealClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.commexpert.intrf.IExpertInitListener;
import com.elrivia.corelib.commexpert.intrf.IExpertLoginListener;
import com.elrivia.corelib.commexpert.job.JobProcessManager;
import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.shared.ItemMaster.ItemMaster;
import com.elrivia.corelib.shared.SimulationAccount;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.shared.data.SimulationAccountInfo;
import com.elrivia.corelib.update.UpdateProcessor;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInGateway;
import standin.StandInHttpFiles;
import standin.StandInLbs;
import standin.StandInUpdateTrs;

/** The app's start-up, login, account, mode, reconnect and close jobs through CommBaseExpertMng, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CommBaseExpertMngTest {
	private StandInGateway m_gateway;
	private StandInLbs m_lbs;
	private StandInHttpFiles m_http;
	private BaseActivity m_activity;
	/**
	 * A synchronized list, as both the callbacks and the test thread touch it.
	 */
	private final List<String> m_events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each callback becomes one string with its flag and message, so a test can compare the
	 * sequence as a list.
	 */
	private final IExpertInitListener m_init = new IExpertInitListener() {
		public void onSessionConnecting() { m_events.add("connecting"); }
		public void onSessionConnected(boolean b, String s) { m_events.add("connected " + b + " " + s); }
		public void onAppVersionState(boolean b) { m_events.add("appVersion " + b); }
		public void onMasterDownState(boolean b) { m_events.add("masterDown " + b); }
		public void onMasterLoadState(boolean b) { m_events.add("masterLoad " + b); }
		public void onInitFinished() { m_events.add("initFinished"); }
		public void onRequiredRefresh() { m_events.add("refresh"); }
	};

	private final IExpertLoginListener m_login = new IExpertLoginListener() {
		public void onLoginResult(boolean b, String s) { m_events.add("login " + b + " " + s); }
		public void onAccListResult(boolean b, String s) { m_events.add("accList " + b); }
		public void onPublicCertResult(boolean b) { m_events.add("publicCert " + b); }
		public void onLoginFinished() { m_events.add("loginFinished"); }
	};

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_gateway = new StandInGateway();
		StandInUpdateTrs.registerAll(m_gateway, StandInUpdateTrs.DEFAULT_DATA);
		m_lbs = new StandInLbs();
		m_http = new StandInHttpFiles();
		// Ports go into SessionInfo before the activity is built and before any start-up reads
		// them.
		SessionInfo.ms_nServerPort = m_gateway.start(0);
		SessionInfo.ms_nLBSServerPort = m_lbs.start(0);
		m_activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// initConfig must come before the setString and setMotu calls below, which reset the
		// server index and mode for each test.
		ConfigUtil.initConfig(m_activity);
		ConfigUtil.setString("server.index.key", "0");
		ConfigUtil.setMotu(false);
		ConfigUtil.setString(ConfigUtil.SERVER_LBS_IP, "127.0.0.1");
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + m_http.start(0) + "/");
	}

	@After
	public void tearDown() {
		// The manager is a singleton shared by all tests, so it is closed after each one, and the
		// MOTU flag is reset for the same reason.
		CommBaseExpertMng.getInstance().Close();
		ConfigUtil.setMotu(false);
		m_gateway.stop();
		m_lbs.stop();
		m_http.stop();
	}

	private void startUp() throws Exception {
		CommBaseExpertMng.InitActivity(m_activity);
		// the listener set on getInstance() before InitCommExpert, as an app naturally writes it
		CommBaseExpertMng.getInstance().SetInitListener(m_init);
		CommBaseExpertMng.InitCommExpert(m_activity);
		CommBaseExpertMng.getInstance().SetLoginListener(m_login);
		// the fall-back list of the library's own addresses is pointed at this machine
		SessionInfo.m_arrFundappIP.clear();
		SessionInfo.m_arrFundappIP.add("127.0.0.1");
		// Returns once initFinished has been recorded, or fails after 60 s.
		waitOnRealClock(() -> m_events.contains("initFinished"), m_events);
	}

	@Test
	public void startUpRunsTheConnectProcessInOrderAndLoadsTheMasters() throws Exception {
		startUp();

		// Asserted order: connecting, the LBS connect, the gateway connect, then version, master
		// download, master load and initFinished at indices 3 to 6.
		assertEquals("connecting", m_events.get(0));
		assertEquals("connected true LBS 서버 접속 성공", m_events.get(1));
		assertEquals("connected true 서버 접속 성공", m_events.get(2));
		assertEquals(List.of("appVersion true", "masterDown true", "masterLoad true", "initFinished"), m_events.subList(3, 7));
		assertTrue(NetSessionStandAlone.isConnected());
	}

	@Test
	public void aGatewayThatDoesNotAnswerEndsInConnectedFalse() throws Exception {
		// takes the connection and never answers the handshake
		ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		SessionInfo.ms_nServerPort = silent.getLocalPort();
		try {
			CommBaseExpertMng.InitActivity(m_activity);
			CommBaseExpertMng.InitCommExpert(m_activity);
			// Set after InitCommExpert here; the test waits only for the later connected false
			// event, which still reaches it.
			CommBaseExpertMng.getInstance().SetInitListener(m_init);

			waitOnRealClock(() -> m_events.stream().anyMatch(e -> e.startsWith("connected false")), m_events);
			// A failed connect must stop the start-up before initFinished.
			assertFalse(m_events.contains("initFinished"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void loginListsAccountsOfSeveralPagesAndFinishes() throws Exception {
		startUp();

		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();
		mng.StartLogin("corp02", "corp5678");
		waitOnRealClock(() -> m_events.contains("loginFinished"), m_events);

		// Only the events after initFinished are compared, so the start-up's own events do not
		// matter.
		assertEquals(List.of("login true null", "accList true", "publicCert true", "loginFinished"),
				m_events.subList(m_events.indexOf("initFinished") + 1, m_events.size()));
		assertEquals("corp02", mng.GetLoginUserID());
		assertEquals(1, mng.GetAccountSize());

		// three accounts, two a page
		m_events.clear();
		// The three-argument StartLogin with an empty third value; this user's accounts come in
		// two pages, and both are read.
		mng.StartLogin("demo01", "demo1234", "");
		waitOnRealClock(() -> m_events.contains("accList true"), m_events);
		assertEquals(3, mng.GetAccountSize());
		assertEquals("12345678", mng.GetAccountNo(2));
		assertEquals("21", mng.GetAccountCode(2));
		// An index past the list gives "".
		assertEquals("", mng.GetAccountNo(3));
	}

	@Test
	public void simulationLoginListsTheUsersContestAccountsAndAWrongPasswordIsRefused() throws Exception {
		// The simulation server address and SetDevSetting("1") are set before startUp so the
		// start-up already runs in that mode.
		ConfigUtil.setString(ConfigUtil.SERVER_MOTU_IP, "127.0.0.1");
		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();
		mng.SetDevSetting("1");
		startUp();

		mng.StartLogin("demo01", "wrong-pw");
		waitOnRealClock(() -> m_events.stream().anyMatch(e -> e.startsWith("login false")), m_events);
		assertTrue(m_events.toString(), m_events.contains("login false 비밀번호가 일치하지 않습니다."));
		// Waits until the failed login's process has ended before the next StartLogin.
		waitOnRealClock(() -> !JobProcessManager.getInstance().isProcessing(), m_events);

		m_events.clear();
		mng.StartLogin("demo01", "demo1234");
		waitOnRealClock(() -> m_events.contains("loginFinished"), m_events);
		assertEquals(List.of("login true null", "accList true", "publicCert true", "loginFinished"), m_events);
		assertEquals(2, mng.GetAccountSize());
		assertEquals("50012345", mng.GetAccountNo(1));
		assertEquals("11", mng.GetAccountCode(1));
		assertEquals("홍길동 대회계좌", mng.GetAccountName(1));
		// The contest details come from the SimulationAccount singleton at the same index as the
		// manager's account list.
		SimulationAccountInfo contest = SimulationAccount.getInstance().getAccount(1);
		assertEquals("002", contest.contestNum);
		assertEquals("2025 실전투자대회", contest.contestName);
		assertEquals("5001234531", contest.getFutureAccountNo());

		// another user's login lists only that user's accounts
		m_events.clear();
		mng.StartLogin("corp02", "corp5678");
		waitOnRealClock(() -> m_events.contains("loginFinished"), m_events);
		// The account list is rebuilt rather than appended: 1 account after a user with 2.
		assertEquals(1, mng.GetAccountSize());
		assertEquals("60023456", mng.GetAccountNo(0));
	}

	@Test
	public void aWrongOrEmptyPasswordEndsTheLoginWithoutStallingIt() throws Exception {
		startUp();
		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();

		mng.StartLogin("corp02", "wrong-pw");
		waitOnRealClock(() -> m_events.stream().anyMatch(e -> e.startsWith("login false")), m_events);
		String result = m_events.stream().filter(e -> e.startsWith("login false")).findFirst().get();
		// The failure message must be non-empty and not null.
		assertTrue(result, result.length() > "login false ".length() && !result.endsWith("null"));
		waitOnRealClock(() -> !JobProcessManager.getInstance().isProcessing(), m_events);

		m_events.clear();
		// An empty id and password must also end in login false, and no account list may follow.
		mng.StartLogin("", "");
		waitOnRealClock(() -> m_events.stream().anyMatch(e -> e.startsWith("login false")), m_events);
		waitOnRealClock(() -> !JobProcessManager.getInstance().isProcessing(), m_events);
		assertFalse(m_events.contains("accList true"));
	}

	@Test
	public void theModeSettingsShareOneKeyWithDevDefine() {
		ConfigUtil.initConfig(m_activity);
		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();

		// "2" turns the dev setting on, and setDomainSetting(0) through DevDefine turns it off as
		// the manager sees it; "1" sets MOTU.
		mng.SetDevSetting("2");
		assertTrue(DevDefine.isDevSetting());
		assertEquals(DevDefine.getLocalDomain(), DevDefine.getDomain());
		DevDefine.setDomainSetting(0);
		assertFalse(DevDefine.isDevSetting());
		assertFalse(mng.GetMotu());
		mng.SetDevSetting("1");
		assertTrue(mng.GetMotu());
		ConfigUtil.setMotu(false);
	}

	@Test
	public void aNetworkChangeOrALostConnectionReconnectsAndAsksForARefresh() throws Exception {
		startUp();
		m_events.clear();

		// the library last saw Wi-Fi; the network is now mobile only, and the system says Wi-Fi went away
		NetEnv envWifi = new NetEnv();
		envWifi.m_isConnectionWifi = true;
		envWifi.m_strWifiBSSID = "00:11:22:33:44:55";
		// The stored snapshot says Wi-Fi with a BSSID, so the state the broadcast reports, Wi-Fi
		// disconnected, differs from it.
		SystemUtil.ms_envNet = envWifi;
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		m_activity.sendBroadcast(intent);

		// The reconnect ends with a gateway connect event and a refresh request.
		waitOnRealClock(() -> m_events.contains("refresh"), m_events);
		assertTrue(m_events.contains("connected true 서버 접속 성공"));
		assertTrue(NetSessionStandAlone.isConnected());

		// the gateway drops the connection
		m_events.clear();
		// Closing the newest server session drops the library's current connection; the first
		// event must be connected false, after which the library reconnects and asks for a
		// refresh.
		m_gateway.sessions().get(m_gateway.sessions().size() - 1).close();
		waitOnRealClock(() -> m_events.contains("refresh"), m_events);
		assertTrue(m_events.toString(), m_events.get(0).startsWith("connected false"));
		assertTrue(NetSessionStandAlone.isConnected());
	}

	@Test
	public void theFirstStartLoadsTheMastersItDownloadsAndCloseStopsEverything() throws Exception {
		startUp();
		// a fresh install holds no master: at onInitFinished the lists hold the server's
		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();
		assertEquals(4, mng.GetKospiCodeList().size());
		assertEquals(3, mng.GetKosdaqCodeList().size());
		assertEquals("가람은행", ItemMaster.getItemName("150040"));

		// Close must also end the network session.
		mng.Close();
		assertFalse(NetSessionStandAlone.isConnected());
	}

	@Test
	public void aStartUpAfterTheGatewayUpdateStillEnds() throws Exception {
		startUp();
		// The flag is cleared first so the wait sees only this update's completion.
		UpdateProcessor.m_isUpdateCompleted = false;
		UpdateProcessor.getInstance(m_activity).startUpdate();
		waitOnRealClock(() -> UpdateProcessor.m_isUpdateCompleted, m_events);
		// Released and closed so the next startUp builds everything anew and must again reach
		// initFinished.
		UpdateProcessor.releaseInstance();
		CommBaseExpertMng.getInstance().Close();
		m_events.clear();

		// the next start reads the master list of its own HTTP update, not the gateway's
		startUp();
	}
}
