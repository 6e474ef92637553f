package com.elrivia.corelib.commexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.commexpert.intrf.IExpertInitListener;
import com.elrivia.corelib.commexpert.intrf.IExpertLoginListener;
import com.elrivia.corelib.commexpert.job.JobProcessManager;
import com.elrivia.corelib.shared.SimulationAccount;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.shared.data.SimulationAccountInfo;
import com.elrivia.corelib.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInGateway;
import standin.StandInHttpFiles;
import standin.StandInUpdateTrs;

/** Simulation (MOTU) mode: login and account list through CommBaseExpertMng, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class SimulationLoginTest {
	private StandInGateway m_gateway;
	private StandInHttpFiles m_http;
	private final List<String> m_events = Collections.synchronizedList(new ArrayList<String>());

	private final IExpertInitListener m_init = new IExpertInitListener() {
		public void onSessionConnecting() { }
		public void onSessionConnected(boolean b, String s) { }
		public void onAppVersionState(boolean b) { }
		public void onMasterDownState(boolean b) { }
		public void onMasterLoadState(boolean b) { }
		public void onInitFinished() { m_events.add("initFinished"); }
		public void onRequiredRefresh() { }
	};

	private final IExpertLoginListener m_login = new IExpertLoginListener() {
		public void onLoginResult(boolean b, String s) { m_events.add("login " + b + " " + s); }
		public void onAccListResult(boolean b, String s) { m_events.add("accList " + b); }
		public void onPublicCertResult(boolean b) { }
		public void onLoginFinished() { m_events.add("loginFinished"); }
	};

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_gateway = new StandInGateway();
		StandInUpdateTrs.registerAll(m_gateway, StandInUpdateTrs.DEFAULT_DATA);
		m_http = new StandInHttpFiles();
		SessionInfo.ms_nServerPort = m_gateway.start(0);
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ConfigUtil.initConfig(activity);
		ConfigUtil.setString(ConfigUtil.SERVER_MOTU_IP, "127.0.0.1");
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + m_http.start(0) + "/");
		CommBaseExpertMng.InitActivity(activity);
		CommBaseExpertMng.getInstance().SetDevSetting("1");
		CommBaseExpertMng.getInstance().SetInitListener(m_init);
		CommBaseExpertMng.InitCommExpert(activity);
		CommBaseExpertMng.getInstance().SetLoginListener(m_login);
		waitFor(() -> m_events.contains("initFinished"));
	}

	@After
	public void tearDown() {
		CommBaseExpertMng.getInstance().Close();
		ConfigUtil.setMotu(false);
		m_gateway.stop();
		m_http.stop();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// the looper's clock follows the real one, so the library's timeouts last as long as on a device
		long last = System.currentTimeMillis(), end = last + 60000;
		while (!done.call() && last < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
		}
		assertTrue("events: " + m_events, done.call());
	}

	@Test
	public void simulationLoginListsTheUsersContestAccountsAndAWrongPasswordIsRefused() throws Exception {
		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();
		mng.StartLogin("demo01", "wrong-pw");
		waitFor(() -> m_events.stream().anyMatch(e -> e.startsWith("login false")));
		assertTrue(m_events.toString(), m_events.contains("login false 비밀번호가 일치하지 않습니다."));
		waitFor(() -> !JobProcessManager.getInstance().isProcessing());

		m_events.clear();
		mng.StartLogin("demo01", "demo1234");
		waitFor(() -> m_events.contains("loginFinished"));
		assertEquals(List.of("login true null", "accList true", "loginFinished"), m_events);
		assertEquals(2, mng.GetAccountSize());
		assertEquals("50012345", mng.GetAccountNo(1));
		assertEquals("11", mng.GetAccountCode(1));
		assertEquals("홍길동 대회계좌", mng.GetAccountName(1));
		SimulationAccountInfo contest = SimulationAccount.getInstance().getAccount(1);
		assertEquals("002", contest.contestNum);
		assertEquals("2025 실전투자대회", contest.contestName);
		assertEquals("5001234531", contest.getFutureAccountNo());

		// another user's login lists only that user's accounts
		m_events.clear();
		mng.StartLogin("corp02", "corp5678");
		waitFor(() -> m_events.contains("loginFinished"));
		assertEquals(1, mng.GetAccountSize());
		assertEquals("60023456", mng.GetAccountNo(0));
	}
}
