/*
 * Tests the TR and real-time classes over a real session. setUp copies the query layouts into the
 * app's update folder, connects NetSessionStandAlone to a local gateway and runs the library's
 * login process, so every test begins logged in. Replies and pushes come from the gateway's
 * registered handlers, and a test swaps in a handler that returns null to get a request with no
 * answer. pass and timeOutScans move the main looper's clock along with real time so the packet
 * thread's timeout scan runs. tearDown undoes the session, the job manager and the stored user.
 */
package com.elrivia.corelib.commexpert;

import static com.elrivia.corelib.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.elrivia.corelib.baseintrf.IMainViewInterface;
import com.elrivia.corelib.commexpert.intrf.ITranDataListener;
import com.elrivia.corelib.commexpert.job.JobTransaction;
import com.elrivia.corelib.commexpert.job.JobProcessManager;
import com.elrivia.corelib.commexpert.job.LoginInfo;
import com.elrivia.corelib.commexpert.job.base.IJobTranListener;
import com.elrivia.corelib.commexpert.job.base.IProcessListener;
import com.elrivia.corelib.commexpert.job.base.JobProcessState;
import com.elrivia.corelib.commexpert.utill.ExpertUtill;
import com.elrivia.corelib.net.MainRealProc;
import com.elrivia.corelib.net.packet.PacketManager;
import com.elrivia.corelib.net.session.NetSession;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.session.SessionNotifier;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInExpertTrs;
import standin.StandInGateway;

/** The Expert TR and real-time jobs against the stand-in gateway, after the library's own connect and login. */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest {
	private Context m_ctx;
	private StandInGateway m_gateway;
	private StandInExpertTrs m_trs;
	private int m_port;
	/**
	 * Filled by the listener; waitCalls polls its size.
	 */
	private final List<String> m_calls = new ArrayList<String>();

	private final ITranDataListener m_tranListener = new ITranDataListener() {
		public void onTranDataReceived(String sTrCode, int nRqId) { m_calls.add("data " + sTrCode + " " + nRqId); }
		public void onTranMessageReceived(int nMsgType, String sTrCode, String sMessageCode, String sMessage) {
			// Trailing spaces are removed so tests can compare the text as a whole.
			m_calls.add("message " + nMsgType + " " + sTrCode + " " + sMessageCode + " " + sMessage.trim());
		}
		public void onTranTimeout(int nRqId) { m_calls.add("timeout " + nRqId); }
	};

	@Before
	public void setUp() throws Exception {
		m_ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIOUtil.initialize(m_ctx);
		// the layouts the gateway answers from, where MVFileIO reads them (screen/qry/ in the update folder)
		File qry = new File(m_ctx.getExternalFilesDir(null), FileIOUtil.FOLDER_QUERY);
		qry.mkdirs();
		for (File f : StandInExpertTrs.QRY_DIR.listFiles())
			Files.copy(f.toPath(), new File(qry, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		ConfigUtil.initConfig(m_ctx);
		SessionInfo.getInstance();
		m_gateway = new StandInGateway();
		m_trs = StandInExpertTrs.registerAll(m_gateway);

		// Integer.MIN_VALUE marks that no callback has come yet, since any result code, 0
		// included, differs from it.
		final int[] connected = { Integer.MIN_VALUE };
		NetSessionStandAlone.initInstance();	// drops a session that an earlier Close() exited
		NetSessionStandAlone.initNetSession(null, true, false);
		m_port = m_gateway.start(0);
		NetSessionStandAlone.connectSession("127.0.0.1", m_port, new SessionNotifier() {
			@Override
			public void onConnected(int nErrorCode) {
				connected[0] = nErrorCode;
			}
		});
		// 0 means the connect succeeded.
		waitFor(() -> connected[0] != Integer.MIN_VALUE);
		assertEquals(0, connected[0]);

		// the library's login: JobLogin and JobAcctList with the stored id and password digest (as StartLogin stores them)
		final JobProcessState[] result = { null };
		ConfigUtil.setSessionUserId("demo01");
		ConfigUtil.setSessionUserPW(ExpertUtill.getEncryptPasswordSHA("demo1234"));
		JobProcessManager.initInstance();
		JobProcessManager.getInstance().initProcessInfo(m_ctx);
		JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT_ONLY_QUERY, new IProcessListener() {
			public void onNotifyResult(JobProcessState oState) { result[0] = oState; }
			public void onNotifyJobState(JobProcessState oState) { }
		});
		// result is set when the process ends; the assertion then checks both login flags.
		waitFor(() -> result[0] != null);
		assertTrue(SessionInfo.isLoginUser() && LoginInfo.isLoginUser());
	}

	/**
	 * Undoes set-up in reverse: close and exit the session, reset its instance, stop the gateway,
	 * then clear the job manager, the session data and the stored credentials.
	 */
	@After
	public void tearDown() throws Exception {
		if (m_trs != null)
			m_trs.stop();
		NetSessionStandAlone.closeSession();
		NetSessionStandAlone.exitNetSession();
		NetSessionStandAlone.initInstance();
		m_gateway.stop();
		JobProcessManager.cleanInstance();
		SessionInfo.releaseSession();
		ConfigUtil.setSessionUserId("");
		ConfigUtil.setSessionUserPW("");
	}

	private void waitCalls(int n) throws Exception {
		// Waits for at least n listener calls, not exactly n; tests then compare the whole list.
		waitFor(() -> m_calls.size() >= n);
	}

	/** Lets real time pass while the looper clock (the packet thread's 10 s timeout scan) moves on as well. */
	private static void pass(int nMillis) throws Exception {
		// Runs nMillis / 100 rounds of 100 ms, so pass(1100) is 11 rounds, about 1.1 s, and any
		// remainder below 100 ms is dropped.
		for (int i = 0; i < nMillis / 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs the packet thread's timeout scan n times, each after a second of real time (requests of 1 s time out). */
	private static void timeOutScans(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Per round: 1.1 s of real time so a 1 s request is past due, a 10 s looper jump to
			// run the scan, then 0.3 s for the callback; two rounds take about 2.8 s of real time.
			pass(1100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			pass(300);
		}
	}

	/** Quote ticks by code: "price attribute-of-change change" as the listener read them. */
	private static ExpertBaseRealProc quoteTicks(Context ctx, Map<String, String> ticks) {
		final ExpertBaseRealProc proc = new ExpertBaseRealProc(ctx);
		// The lambda reads proc, hence final; each tick overwrites the entry for its type and
		// code.
		proc.InitInstance(sRealType -> ticks.put(sRealType + " " + proc.GetRealData(0, 0),
				proc.GetRealData(0, 1) + " " + proc.GetAttrRealData(1, 0) + " " + proc.GetRealData(1, 0)));
		return proc;
	}

	@Test
	public void aTrRequestReadsTheComputedReplyAndPagesOn() throws Exception {
		ExpertBaseTranProc proc = new ExpertBaseTranProc(m_ctx);
		proc.InitInstance(m_tranListener);
		// items set out of order: rows a page before the market
		proc.SetSingleData(0, 2, "3");
		proc.SetSingleData(0, 0, "1");

		int rqId = proc.RequestData("QT0101");
		waitCalls(2);

		assertTrue(rqId > 0);
		// A reply with more pages brings a message with code 00000001 before the data callback,
		// and the data callback carries the id RequestData returned.
		assertEquals("[message 0 QT0101 00000001 다음 자료가 있습니다., data QT0101 " + rqId + "]", m_calls.toString());
		assertEquals("0005", proc.GetSingleData(0, 0));
		assertEquals("0002", proc.GetSingleData(0, 2));
		assertEquals(3, proc.GetValidCount(1));
		assertEquals("000660", proc.GetMultiData(1, 0, 0));
		assertEquals("SK하이닉스", proc.GetMultiData(1, 1, 0).trim());
		assertEquals("-001500", proc.GetMultiData(1, 3, 0));
		// Attribute 1 goes with the negative change in row 0, and 4 in row 2.
		assertEquals(1, proc.GetAttrMultiData(1, 3, 0));
		assertEquals("005930", proc.GetMultiData(1, 0, 2));
		assertEquals(4, proc.GetAttrMultiData(1, 3, 2));

		m_calls.clear();
		// The next page uses the same TR object; the last page brings message code 00000000, and
		// one more call returns -1.
		int rqNext = proc.RequestNextData("QT0101");
		waitCalls(2);

		assertEquals("[message 0 QT0101 00000000 조회가 완료되었습니다., data QT0101 " + rqNext + "]", m_calls.toString());
		assertEquals(2, proc.GetValidCount(1));
		assertEquals("035420", proc.GetMultiData(1, 0, 0));
		assertEquals(5, proc.GetAttrMultiData(1, 3, 0));
		assertEquals("051910", proc.GetMultiData(1, 0, 1));
		assertEquals(-1, proc.RequestNextData("QT0101"));
	}

	@Test
	public void aStringFidRequestCarriesItsKoreanInputWhole() throws Exception {
		ExpertBaseTranProc proc = new ExpertBaseTranProc(m_ctx);
		proc.InitInstance(m_tranListener);
		// Multi-byte input must reach the server whole, which the reply's code and name show.
		proc.SetSingleData(0, 0, "삼성전자");

		int rqId = proc.RequestData("QF0101");
		waitCalls(1);

		assertEquals("[data QF0101 " + rqId + "]", m_calls.toString());
		assertEquals("005930", proc.GetSingleData(0, 0));
		assertEquals("삼성전자", proc.GetSingleData(0, 1).trim());
		assertEquals("00071000", proc.GetSingleData(0, 2));
		assertEquals(4, proc.GetAttrSingleData(0, 3));
	}

	@Test
	public void aSystemErrorIsAnErrorMessageAndAnUnansweredRequestTimesOutOnce() throws Exception {
		ExpertBaseTranProc proc = new ExpertBaseTranProc(m_ctx);
		proc.InitInstance(m_tranListener);
		// Market 9 makes the server answer with an error.
		proc.SetSingleData(0, 0, "9");

		int rqId = proc.RequestData("QT0101");
		// Three calls: the error message of type 1, the reply's message, then the data callback
		// with the request id.
		waitCalls(3);

		// the error first, then the reply's message and (empty) data as for any reply
		assertEquals("message 1 QT0101 E0101001 시장구분 오류: [9]", m_calls.get(0));
		assertEquals("data QT0101 " + rqId, m_calls.get(m_calls.size() - 1));

		m_calls.clear();
		// A handler that returns null leaves the request unanswered.
		m_gateway.register("QT0101", r -> null);
		// The request's timeout drops to 1 s so two scans are enough, and exactly one timeout call
		// is expected.
		proc.m_oInfoReq.setTimeOutInterval(1);
		rqId = proc.RequestData("QT0101");
		timeOutScans(2);

		assertEquals("[timeout " + rqId + "]", m_calls.toString());
	}

	@Test
	public void indexesOutOfRangeGiveTheEmptyResult() throws Exception {
		ExpertBaseTranProc tran = new ExpertBaseTranProc(m_ctx);
		tran.InitInstance(m_tranListener);
		// Market 2 gives a two-row reply, so row 2 lies past the end.
		tran.SetSingleData(0, 0, "2");
		tran.RequestData("QT0101");
		Map<String, String> ticks = new TreeMap<String, String>();
		ExpertBaseRealProc real = quoteTicks(m_ctx, ticks);
		real.RequestReal("QR0101", "035720");
		// Waits for both the TR reply and a first tick.
		waitFor(() -> m_calls.size() >= 2 && !ticks.isEmpty());

		assertEquals(2, tran.GetValidCount(1));
		// An out-of-range block, field or row gives "" for data, -1 for attributes and 0 for a
		// count.
		assertEquals("", tran.GetSingleData(2, 0));
		assertEquals("", tran.GetMultiData(2, 0, 0));
		assertEquals("", tran.GetMultiData(1, 5, 0));
		assertEquals("", tran.GetMultiData(1, 0, 2));
		assertEquals(-1, tran.GetAttrSingleData(2, 0));
		assertEquals(-1, tran.GetAttrMultiData(2, 3, 0));
		assertEquals(0, tran.GetValidCount(2));
		assertEquals("035720", real.GetRealData(0, 0));
		assertEquals("", real.GetRealData(2, 0));
		assertEquals("", real.GetRealData(0, 9));
		assertEquals(-1, real.GetAttrRealData(2, 0));
		real.ReleaseReal("QR0101", "035720");
	}

	@Test
	public void aProcessStoppedAfterItsJobsFinishedAndWereCleanedUpStopsQuietly() {
		// the set-up's login process has ended; its handler's clean-up runs next
		shadowOf(Looper.getMainLooper()).idle();

		// Stopping a process whose jobs are already gone must leave isProcessing false without
		// failing.
		JobProcessManager.getInstance().stopProcess();

		assertFalse(JobProcessManager.getInstance().isProcessing());
	}

	@Test
	public void passwordHelpersGiveTheDigestTheGatewayKeepsAndAPaddedEncryption() {
		ExpertBaseTranProc proc = new ExpertBaseTranProc(m_ctx);

		// The digest must equal the one the gateway keeps for the user, so a login with it is
		// accepted.
		assertEquals(m_gateway.getData().user("demo01").passwordDigest, proc.GetEncryptPasswordSHA("demo1234"));
		String enc = proc.GetEncryptPassword("demo1234");
		// The encrypted form ends with 20 spaces, is not blank and does not contain the plain
		// password.
		assertTrue(enc.endsWith("                    ") && enc.trim().length() > 0 && !enc.contains("demo1234"));
	}

	@Test
	public void realTimePushesOfTwoCodesReachTheListenerUntilReleased() throws Exception {
		Map<String, String> ticks = new TreeMap<String, String>();
		ExpertBaseRealProc proc = quoteTicks(m_ctx, ticks);
		proc.RequestReal("QR0101", "005930");
		// Two codes on one proc; the map keeps the latest value per type and code.
		proc.RequestReal("QR0101", "000660");
		// one push carries both records
		waitFor(() -> ticks.size() >= 2);

		assertEquals("[QR0101 000660, QR0101 005930]", ticks.keySet().toString());
		String[] down = ticks.get("QR0101 000660").split(" "), up = ticks.get("QR0101 005930").split(" ");
		// Prices must lie within about a thousandth of the base: 128 of 128500 and 71 of 71000.
		// The first code has attribute 1 and a negative change, the second attribute 4.
		assertTrue(Math.abs(Long.parseLong(down[0]) - 128500) <= 128 && down[1].equals("1") && down[2].startsWith("-"));
		assertTrue(Math.abs(Long.parseLong(up[0]) - 71000) <= 71 && up[1].equals("4"));

		proc.RequestReal("QX9999", "005930");	// an unknown code: the releases still send QR0101
		proc.ReleaseReal("QR0101", "005930");
		proc.ReleaseReal("QR0101", "000660");
		// The server session's registrations empty only after both releases; pass(500) lets pushes
		// already sent arrive before the map is cleared, and one more second must bring none.
		waitFor(() -> m_gateway.sessions().get(0).registrations().isEmpty());
		pass(500);
		ticks.clear();
		pass(1000);

		assertEquals("{}", ticks.toString());
	}

	@Test
	public void jobTransactionRepliesErrorsAndTimeoutsReachTheListener() throws Exception {
		final List<String> got = new ArrayList<String>();
		IJobTranListener.NetSessionListener listener = new IJobTranListener.NetSessionListener() {
			public void onReceivedData(int nRqId, byte[] oData, int nDataLen) {
				// At most the first 31 bytes of each reply are recorded.
				got.add("data " + nRqId + " " + new String(oData, 0, Math.min(nDataLen, 31)));
			}
			public void onReceivedError(int nRqId, int nErrType, String sErrCode, String sErrMsg) {
				got.add("error " + nRqId + " " + nErrType + " " + sErrCode + " " + sErrMsg.trim());
			}
		};
		// the InBlock of QT0101: market, start code, rows a page, next code
		byte[] body = "1      02      ".getBytes();
		JobTransaction jobs = JobTransaction.getInstance();

		int rqId = jobs.requestTranData("QT0101", body, listener);
		waitFor(() -> got.size() >= 1);
		int rqError = jobs.requestTranData("QT0101", "9".getBytes(), listener);
		waitFor(() -> got.size() >= 3);

		// The error comes with type 2 here and is followed by a data callback for the same id.
		assertEquals("[data " + rqId + " 1      020059300005000200020002, error " + rqError + " 2 E0101001 시장구분 오류: [9], data "
				+ rqError + " ]", got.toString());

		got.clear();
		m_gateway.register("QT0101", r -> null);
		int rqLost = jobs.requestTranData("QT0101", body, listener);
		// requestTranData keeps the 30 s default; the test shortens the slot's interval to 1 s
		Field manager = NetSession.class.getDeclaredField("packetManager");
		manager.setAccessible(true);
		((PacketManager) manager.get(NetSessionStandAlone.getInstance())).getRequestTranItem(rqLost).setTimeOutInterval(1);
		timeOutScans(2);

		// A lost request reaches onReceivedError with RECV_TIMEOUT and an empty code and message.
		assertEquals("[error " + rqLost + " " + JobTransaction.RECV_TIMEOUT + "  ]", got.toString());
		// A command request on this session is expected to return a negative value.
		assertTrue(jobs.requestCommandData((byte) 1, body, listener) < 0);
	}

	@Test
	public void aLoginOfTheSameUserElsewhereReachesTheMainViewWhileTheAlarmIsSet() throws Exception {
		final List<String> shown = new ArrayList<String>();
		// A dynamic proxy implements IMainViewInterface and records the arguments of each
		// sendMessage call.
		Util.setIMainView((IMainViewInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMainViewInterface.class }, (p, m, args) -> {
					if (m.getName().equals("sendMessage"))
						shown.add(Arrays.toString(args));
					return null;
				}));
		MainRealProc.initInstance(m_ctx);
		// Two more connections make three gateway sessions; index 0 is the library's own from
		// setUp.
		try (Socket second = new Socket("127.0.0.1", m_port); Socket third = new Socket("127.0.0.1", m_port)) {
			MainRealProc.getInstance().setRealAlarm(true);
			waitFor(() -> m_gateway.sessions().size() == 3);
			// the same user logs in on another device (the gateway's login sets this)
			m_gateway.sessions().get(1).setUserId("demo01");
			waitFor(() -> !shown.isEmpty());

			// With the alarm on, the library passes [400, 2] to sendMessage.
			assertEquals("[[400, 2]]", shown.toString());

			// With the alarm off, another login by the same user must add nothing.
			MainRealProc.getInstance().setRealAlarm(false);
			m_gateway.sessions().get(2).setUserId("demo01");
			pass(1000);

			assertEquals("[[400, 2]]", shown.toString());
		} finally {
			// Cleared in finally so later tests see no main view and no real-time instance.
			MainRealProc.cleanInstance();
			Util.setIMainView(null);
		}
	}
}
