package com.elrivia.corelib.security;

import static com.elrivia.corelib.Waits.waitOnRealClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.commexpert.CommBaseExpertMng;
import com.elrivia.corelib.commexpert.intrf.IExpertInitListener;
import com.elrivia.corelib.commexpert.intrf.IExpertLoginListener;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.session.SessionNotifier;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.lumensoft.ks.KSStore;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInGateway;
import standin.StandInHttpFiles;
import standin.StandInLbs;
import standin.StandInUpdateTrs;
import standin.TrHandler;
import standin.TrReply;
import standin.TrRequest;

/** Issue 8: signatures the stand-in gateway verifies: ReqSignData, ReqRegPublicCert, and the order signature after login. */
@RunWith(RobolectricTestRunner.class)
public class CertSignJobsTest {
	private static final String PW = "sign-pw123";

	private Context ctx;
	private StandInGateway gateway;
	private final List<String> replies = new ArrayList<String>();
	/**
	 * Written by listener callbacks and read by the waiting test thread, hence the synchronized
	 * list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ConfigUtil.initConfig(ctx);
		gateway = new StandInGateway();
		// Reuses CertJobsTest's filter for message 85 replies.
		handler = CertJobsTest.replyHandler(replies);
	}

	@After
	public void tearDown() throws Exception {
		gateway.stop();
	}

	/**
	 * Unlike CertJobsTest, there is no progress dialog check, and the wait runs on the real clock
	 * instead of idling a fixed number of rounds.
	 */
	private String command(String cmd, String p1, String p2) throws Exception {
		replies.clear();
		CertManager.RequestCertCommand(ctx, cmd, p1, p2, null, handler);
		waitOnRealClock(() -> !replies.isEmpty());
		return replies.get(0);
	}

	@Test
	public void signatureAndRegistrationAreCheckedByTheGateway() throws Exception {
		assertTrue(CertManager.initializeLib(ctx));
		// The registration string is colon-separated with a trailing colon; each call below
		// appends a name to it as the last field.
		String dn = "CN=new03,OU=personal,O=StandIn CA,C=KR", user = "new03:test0000:3456789001:0000:9512121000003:";
		CertJobsTest.makeCert(ctx, dn, 365, PW);
		SessionInfo.getInstance();
		SessionInfo.setUserID("new03");
		// MIN_VALUE marks "not called yet", because 0 is the success code the wait looks for.
		final int[] connected = { Integer.MIN_VALUE };
		// a session that an earlier CommBaseExpertMng.Close() exited is dropped first, as InitCommExpert does
		NetSessionStandAlone.initInstance();
		NetSessionStandAlone.initNetSession(null, true, false);
		// The gateway's free port, chosen at start, is passed straight to the session.
		NetSessionStandAlone.connectSession("127.0.0.1", gateway.start(0), new SessionNotifier() {
			@Override
			public void onConnected(int nErrorCode) {
				connected[0] = nErrorCode;
			}
		});
		try {
			waitOnRealClock(() -> connected[0] == 0);

			// new03 has no certificate registered yet: the gateway refuses the signature
			assertTrue(command("ReqSignData", dn, PW).startsWith("RetSignData`Failed`"));
			// A wrong certificate password produces exactly "Failed" followed by a single space.
			assertEquals("RetSignData`Failed` ", command("ReqSignData", dn, "wrong-pw12"));
			// The first parameter joins the DN and the certificate password with ":", not with
			// SEP.
			assertEquals("RetRegPublicCert`Failed` ", command("ReqRegPublicCert", dn + ":wrong-pw12", user + "김신규"));
			assertTrue(command("ReqRegPublicCert", "CN=Nobody,O=TestCA,C=KR:" + PW, user + "김신규").startsWith("RetRegPublicCert`Failed`"));
			// With a different name in the last field, the gateway answers Failed`0. With the
			// registered name it answers Success`1, and only after that does ReqSignData succeed.
			assertEquals("RetRegPublicCert`Failed`0", command("ReqRegPublicCert", dn + ":" + PW, user + "홍길동"));
			assertEquals("RetRegPublicCert`Success`1", command("ReqRegPublicCert", dn + ":" + PW, user + "김신규"));
			assertEquals("RetSignData`Success` ", command("ReqSignData", dn, PW));
		} finally {
			// The session is closed, exited and then re-created, so later tests start from a fresh
			// instance.
			NetSessionStandAlone.closeSession();
			NetSessionStandAlone.exitNetSession();
			NetSessionStandAlone.initInstance();
		}
	}

	@Test
	public void ordersAfterLoginCarryTheBriefSignature() throws Exception {
		// Only the DER certificate is kept; the gateway handler verifies signatures against it.
		final byte[] cert = CertJobsTest.makeCert(ctx, "CN=demo01,OU=personal,O=StandIn CA,C=KR", 365, PW)[0];
		gateway.register("ZZORDER01", new TrHandler() {
			public TrReply handle(TrRequest r) throws Exception {
				// If the request carries no brief signature, the reply is UNSIGNED. Otherwise the
				// signature is checked as a detached CMS over the request body, giving SIGNED or
				// BAD.
				byte[] sig = r.briefSignature();
				String state = "UNSIGNED";
				if (sig != null) {
					CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(r.body()), sig);
					state = signed.getSignerInfos().getSigners().iterator().next()
							.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(KSStore.BC).build(KSStore.parseCert(cert))) ? "SIGNED" : "BAD";
				}
				// The verdict is written as an 8-character text field, which order() reads back
				// from the first 8 bytes.
				return TrReply.of(new TrReply.Writer().text(state, 8).toBytes());
			}
		});
		// the library's own start-up against the stand-ins (as CommBaseExpertMngTest does)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The update TRs are registered before the gateway starts, so the library's start-up finds
		// every TR it asks for.
		StandInUpdateTrs.registerAll(gateway, StandInUpdateTrs.DEFAULT_DATA);
		StandInLbs lbs = new StandInLbs();
		StandInHttpFiles http = new StandInHttpFiles();
		// Ports are set in the static SessionInfo fields before the activity and config exist, for
		// the start-up to pick up.
		SessionInfo.ms_nServerPort = gateway.start(0);
		SessionInfo.ms_nLBSServerPort = lbs.start(0);
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ConfigUtil.initConfig(activity);
		ConfigUtil.setString("server.index.key", "0");
		ConfigUtil.setMotu(false);
		ConfigUtil.setString(ConfigUtil.SERVER_LBS_IP, "127.0.0.1");
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + http.start(0) + "/");
		// The init listener is set between InitActivity and InitCommExpert, so onInitFinished
		// cannot fire before the listener is there.
		CommBaseExpertMng.InitActivity(activity);
		CommBaseExpertMng.getInstance().SetInitListener(new IExpertInitListener() {
			public void onSessionConnecting() { }
			public void onSessionConnected(boolean b, String s) { }
			public void onAppVersionState(boolean b) { }
			public void onMasterDownState(boolean b) { }
			public void onMasterLoadState(boolean b) { }
			public void onInitFinished() { events.add("initFinished"); }
			public void onRequiredRefresh() { }
		});
		CommBaseExpertMng.InitCommExpert(activity);
		CommBaseExpertMng mng = CommBaseExpertMng.getInstance();
		try {
			mng.SetLoginListener(new IExpertLoginListener() {
				public void onLoginResult(boolean bSuccess, String sMessage) { events.add("login " + bSuccess); }
				public void onAccListResult(boolean bSuccess, String sMessage) { events.add("accounts " + bSuccess); }
				public void onPublicCertResult(boolean bSuccess) { events.add("cert " + bSuccess); }
				public void onLoginFinished() { events.add("finished"); }
			});
			waitOnRealClock(() -> events.contains("initFinished"));
			// Before any login, orders go out without a signature.
			assertEquals("UNSIGNED", order());

			// a wrong certificate password: logged in, but orders cannot be signed
			mng.StartLogin("demo01", "demo1234", "wrong-pw12");
			waitOnRealClock(() -> events.contains("cert false"));
			assertEquals("UNSIGNED", order());

			// Cleared so that "finished" and "cert true" can only come from the second login.
			events.clear();
			mng.StartLogin("demo01", "demo1234", PW);
			waitOnRealClock(() -> events.contains("finished"));
			assertTrue(events.toString(), events.contains("cert true"));
			assertEquals("SIGNED", order());
		} finally {
			// Close exits the net session, which is why the other test drops any earlier session
			// before connecting.
			mng.Close();
			lbs.stop();
			http.stop();
		}
	}

	/** A certificate-flagged order TR as the Expert layer sends it; returns what the gateway saw. */
	private String order() throws Exception {
		// Null until a callback fires. A timeout or system error also sets it, so the wait ends
		// and the assertion shows what happened.
		final String[] got = { null };
		RequestTranInfo info = new RequestTranInfo();
		info.setTranDataLink(new ITranDataLink() {
			// The reply's first 8 bytes, trimmed, hold the handler's verdict.
			public void onRequestData(RequestTranData d) { got[0] = new String(d.getData(), 0, 8).trim(); }
			public void onMessageData(MessageDataInfo m) { }
			public void onReleaseData(int n) { }
			public void onRequestTimeout(int n) { got[0] = "timeout"; }
			public void onSystemError(MessageDataInfo m) { got[0] = "error " + m.getMessage(); }
			public void onSystemWarning(MessageDataInfo m) { }
		});
		info.setTrCode("ZZORDER01");
		info.setServerDest("H");
		info.setEncrypt(true);
		// Together with encryption, this certificate flag is what marks the order as one that
		// carries the brief signature.
		info.setCertify(1);
		info.setReqData("1234567801005930 0000010000000071000".getBytes());
		// requestData returns a positive value when the request is sent; the answer arrives later
		// through the data link.
		assertTrue(NetSessionStandAlone.requestData(info) > 0);
		waitOnRealClock(() -> got[0] != null);
		return got[0];
	}
}
