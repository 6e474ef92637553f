/*
 * Drives one full client session from a single activity through the library's callback chain.
 * onCreate points the configuration and SessionInfo ports at the local servers and starts the
 * library. onInitFinished starts the login, and onLoginFinished prints the accounts and sends a
 * QT0101 request. onTranDataReceived prints the rows and subscribes QR0101 for the first row's
 * code, and the third real-time tick releases it and closes the manager. Each step starts the
 * next, so the calls only happen in that order, and m_done is the one piece of state that isDone
 * exposes to a host polling from outside.
 */
package example;

import android.os.Bundle;

import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.commexpert.CommBaseExpertMng;
import com.elrivia.corelib.commexpert.ExpertBaseRealProc;
import com.elrivia.corelib.commexpert.ExpertBaseTranProc;
import com.elrivia.corelib.commexpert.intrf.IExpertInitListener;
import com.elrivia.corelib.commexpert.intrf.IExpertLoginListener;
import com.elrivia.corelib.commexpert.intrf.IRealDataListener;
import com.elrivia.corelib.commexpert.intrf.ITranDataListener;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;

/**
 * The app's part: starts the library against the servers on 127.0.0.1, logs in, lists the accounts, requests one
 * quote list (QT0101), shows a few real-time quotes (QR0101) and closes.
 */
public class ExampleActivity extends BaseActivity
		implements IExpertInitListener, IExpertLoginListener, ITranDataListener, IRealDataListener {
	private static final String USER = "corp02", PASSWORD = "corp5678";
	/**
	 * The manager singleton, kept after onCreate so the callbacks can start the login, read the
	 * account list and close the session.
	 */
	private CommBaseExpertMng m_mng;
	/**
	 * Created only in onLoginFinished; onTranDataReceived reads its reply, so it is set before any
	 * TR callback can arrive.
	 */
	private ExpertBaseTranProc m_tran;
	/**
	 * Created only in onTranDataReceived; onRealDataReceived reads every tick from it.
	 */
	private ExpertBaseRealProc m_real;
	/**
	 * Counts real-time ticks; the third one ends the session.
	 */
	private int m_ticks = 0;
	/**
	 * Set only by onTranTimeout and by the third tick; a failed connect or login only prints, so
	 * it stays false then.
	 */
	private boolean m_done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initConfig comes first so the following setString calls have a store to write to.
		ConfigUtil.initConfig(this);
		ConfigUtil.setString(ConfigUtil.SERVER_LBS_IP, "127.0.0.1");
		// The port comes from the example.http.port system property, which the host sets before it
		// builds this activity.
		ConfigUtil.setString(ConfigUtil.UPDATE_HTTP_URL, "http://127.0.0.1:" + System.getProperty("example.http.port") + "/");
		// Both ports are set before InitCommExpert, which starts the connect with them.
		SessionInfo.ms_nLBSServerPort = Integer.getInteger("example.lbs.port");
		SessionInfo.ms_nServerPort = Integer.getInteger("example.gateway.port");

		CommBaseExpertMng.InitActivity(this);
		CommBaseExpertMng.InitCommExpert(this);
		m_mng = CommBaseExpertMng.getInstance();
		// Listeners go on the instance that InitCommExpert set up; the init callbacks below report
		// each connect step, and onInitFinished ends the start-up.
		m_mng.SetInitListener(this);
		m_mng.SetLoginListener(this);
	}

	public boolean isDone() {
		return m_done;
	}

	/**
	 * Every line gets a prefix so the example's output can be told apart from the library's log.
	 */
	private static void print(String text) {
		System.out.println("[example] " + text);
	}

	public void onSessionConnecting() { print("onSessionConnecting"); }
	public void onSessionConnected(boolean bConnected, String sMessage) { print("onSessionConnected " + bConnected + " " + sMessage); }
	public void onAppVersionState(boolean bState) { print("onAppVersionState " + bState); }
	public void onMasterDownState(boolean bState) { print("onMasterDownState " + bState); }
	public void onMasterLoadState(boolean bState) { print("onMasterLoadState " + bState); }
	public void onRequiredRefresh() { print("onRequiredRefresh"); }

	/**
	 * The login starts only here, once the connect, version check and master load have finished.
	 */
	public void onInitFinished() {
		print("onInitFinished; logging in as " + USER);
		m_mng.StartLogin(USER, PASSWORD);
	}

	public void onLoginResult(boolean bSuccess, String sMessage) { print("onLoginResult " + bSuccess + " " + sMessage); }
	public void onAccListResult(boolean bSuccess, String sMessage) { print("onAccListResult " + bSuccess); }
	public void onPublicCertResult(boolean bSuccess) { print("onPublicCertResult " + bSuccess); }

	/**
	 * Accounts are read by index from 0 to GetAccountSize() - 1; the TR object is made here so the
	 * quote request goes out only after a finished login.
	 */
	public void onLoginFinished() {
		print("onLoginFinished; user " + m_mng.GetLoginUserID() + ", " + m_mng.GetAccountSize() + " account(s)");
		for (int i = 0; i < m_mng.GetAccountSize(); i++)
			print("  account " + m_mng.GetAccountNo(i) + "-" + m_mng.GetAccountCode(i) + " " + m_mng.GetAccountName(i));

		m_tran = new ExpertBaseTranProc(this);
		m_tran.InitInstance(this);
		m_tran.SetSingleData(0, 0, "1");	// market 1
		m_tran.SetSingleData(0, 2, "3");	// three rows
		// RequestData returns the request id that onTranDataReceived later receives as nRqId.
		print("RequestData QT0101 -> " + m_tran.RequestData("QT0101"));
	}

	public void onTranDataReceived(String sTrCode, int nRqId) {
		// Block 1 holds the reply rows, and GetValidCount(1) is the number received, at most the
		// three asked for above.
		print("onTranDataReceived " + sTrCode + " " + nRqId + ", " + m_tran.GetValidCount(1) + " row(s)");
		for (int i = 0; i < m_tran.GetValidCount(1); i++)
			print("  " + m_tran.GetMultiData(1, 0, i) + " " + m_tran.GetMultiData(1, 1, i).trim() + " "
					+ m_tran.GetMultiData(1, 2, i) + " " + m_tran.GetMultiData(1, 3, i));

		m_real = new ExpertBaseRealProc(this);
		m_real.InitInstance(this);
		// The real-time request takes field 0 of the first reply row as its code.
		m_real.RequestReal("QR0101", m_tran.GetMultiData(1, 0, 0));
		print("RequestReal QR0101 " + m_tran.GetMultiData(1, 0, 0));
	}

	public void onTranMessageReceived(int nMsgType, String sTrCode, String sMessageCode, String sMessage) {
		print("onTranMessageReceived " + nMsgType + " " + sTrCode + " " + sMessageCode + " " + sMessage);
	}

	/**
	 * A timed-out request also ends the run, so the host stops polling instead of waiting out its
	 * limit.
	 */
	public void onTranTimeout(int nRqId) {
		print("onTranTimeout " + nRqId);
		m_done = true;
	}

	public void onRealDataReceived(String sRealType) {
		// Record 0 of a tick holds code, price, volume and time in fields 0 to 3.
		print("onRealDataReceived " + sRealType + " code " + m_real.GetRealData(0, 0) + " price " + m_real.GetRealData(0, 1)
				+ " volume " + m_real.GetRealData(0, 2) + " time " + m_real.GetRealData(0, 3));
		// Pre-increment: the first tick makes m_ticks 1, so the release happens on the third tick,
		// when it reaches 3, and only then.
		if (++m_ticks == 3) {
			// The release names the current tick's code, the only one subscribed, before Close
			// ends the session.
			m_real.ReleaseReal("QR0101", m_real.GetRealData(0, 0));
			print("ReleaseReal; Close()");
			m_mng.Close();
			m_done = true;
		}
	}
}
