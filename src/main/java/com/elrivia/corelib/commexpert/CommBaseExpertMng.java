/*
 * Acts as the single entry point that starts the app's configuration, network session, certificate
 * and item-master services, and then drives server connection and login through JobProcessManager
 * processes. InitActivity must run before InitCommExpert. initInstance then posts
 * MESSAGE_INIT_APP, whose handler starts the first connect. Job notifications arrive in
 * m_oProcessListener and are turned into calls on the init and login listeners; the certificate
 * status and error-count transactions return through this class's own ITranDataLink callbacks.
 * Session drops are funnelled into m_handlerProc as MESSAGE_DISCONNECT_SESSION, which closes the
 * session, may show a retry dialog and schedules a reconnect one second later. The static context,
 * activity and instance, plus SessionInfo's server IP lists, are shared across all of these paths.
 */
package com.elrivia.corelib.commexpert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.net.util.DataBuilder;
import com.elrivia.corelib.commexpert.intrf.IExpertInitListener;
import com.elrivia.corelib.commexpert.intrf.IExpertLoginListener;
import com.elrivia.corelib.commexpert.job.JobError;
import com.elrivia.corelib.commexpert.job.JobProcessManager;
import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.IProcessListener;
import com.elrivia.corelib.commexpert.job.base.JobProcessState;
import com.elrivia.corelib.commexpert.utill.ExpertUtill;
import com.elrivia.corelib.net.session.LBSSession;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.session.NetStateReceiver;
import com.elrivia.corelib.net.session.SessionNotifier;
import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.security.CertManager;
import com.elrivia.corelib.shared.AccntManager;
import com.elrivia.corelib.shared.ItemMaster.ItemCode;
import com.elrivia.corelib.shared.ItemMaster.ItemMaster;
import com.elrivia.corelib.shared.SimulationAccount;
import com.elrivia.corelib.shared.data.AccountInfo;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.shared.data.SimulationAccountInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

import java.util.ArrayList;

/**
 * Implements ITranDataLink so that it can register itself as the data link of the transactions it
 * sends; onRequestData routes each response by comparing its request id with the ids saved when
 * the requests were made.
 */
public class CommBaseExpertMng implements ITranDataLink
{
	/**
	 * Singleton; getInstance or InitCommExpert creates it lazily, and Close sets it back to null.
	 */
	private static CommBaseExpertMng ms_instance = null;
	/**
	 * Static and set only in initInstance; every dialog in this class is built on it, so dialogs
	 * need a context that can show windows.
	 */
	private static Context m_oContext = null;
	/**
	 * Null until initProcessManager runs. InitCommExpert uses that null to decide whether
	 * initialisation is still needed, and every beginProcess call in this class passes this
	 * listener.
	 */
	public IProcessListener m_oProcessListener = null;
	/**
	 * Stays true until JOB_RUN_MAIN arrives. While true, connectSession starts the first-connect
	 * processes and the retry dialog switches server IP; afterwards connectSession starts
	 * reconnect processes.
	 */
	private boolean m_isInitMode = true;	//처음 시작인지 백그라운드에서 다시 시작인지 여부를 위함.
	/**
	 * The "종료" buttons and the failure dialogs of login, app version and SD card finish this
	 * activity.
	 */
	private static Activity m_actMain = null;

	/**
	 * Request ids returned by NetSessionStandAlone.requestData; -1 means no request of that kind
	 * is being tracked. onReleaseData puts them back to -1.
	 */
	private int m_nRqID_PUBLICCERT = -1; 	// 공인인증서 정보
	private int m_nRqID_ERRORCOUNT = -1; 	// 공인인증 오류횟수

	/**
	 * Both listeners are optional. Every callback is null-checked, so events that arrive before a
	 * listener is set are dropped.
	 */
	private IExpertInitListener m_listenerInit = null;
	private IExpertLoginListener m_listenerLogin = null;


	/**
	 * 	Activity 초기화<br>
	 * @param activity Activity 입력
	 */
	public static void InitActivity(Activity activity)
	{
		// Must be called before InitCommExpert; otherwise that call shows a toast and returns
		// without creating anything.
		m_actMain = activity;
		Util.setMainActivity(activity);
	}

	/**
	 * 초기 생성자 함수로 Singleton을 생성한다.<br>
	 * @param context Context 
	 */
	public static void InitCommExpert(Context context)
	{	
		// A null context only logs and returns, leaving any existing instance untouched.
		if(context == null)
		{
			Log.e("InitCommExpert" , "Context 초기화 실패. Context가 null 입니다.");
			return;
		}
		
		if(m_actMain == null)
		{
			Toast.makeText(context, "Activity 초기화를 먼저 하세요.", Toast.LENGTH_LONG).show();
			return;
		}
				
		// Repeated calls keep the first instance and its context. An instance that getInstance()
		// made before this call is initialised here.
		if(ms_instance == null)
		{	
			ms_instance = new CommBaseExpertMng();
		}
		// m_oProcessListener is used as the "already initialised" marker because
		// initProcessManager is the only place that assigns it.
		if(ms_instance.m_oProcessListener == null)
		{
			ms_instance.initInstance(context);
		}
	}

	/**
	 * 	초기 설정 Listener <br>
	 * @param listener
	 */
	public void SetInitListener(IExpertInitListener listener)
	{
		// May be called on an instance from getInstance before InitCommExpert, so the listener is
		// already present when the MESSAGE_INIT_APP connect starts reporting.
		m_listenerInit = listener;
	}
	
	/**
	 * 	Login Listener 설정<br>
	 * @param listener
	 */
	public void SetLoginListener(IExpertLoginListener listener)
	{
		m_listenerLogin = listener;
	}

	/**
	 * CommBaseExpertMng 인스턴스 생성<br>
	 * 
	 * @return ms_instance
	 */
	public static CommBaseExpertMng getInstance()
	{
		// Creates an uninitialised instance: no context and no process listener until
		// InitCommExpert runs. The Handler field binds to the looper of the constructing thread,
		// so the first call should come from a looper thread such as the main thread.
		if(ms_instance == null)
		{
			ms_instance = new CommBaseExpertMng();
		}
		
		return ms_instance;
	}
    

	/**
	 * Login 시작(공인인증서 자동서명시)<br>
	 *
	 * @param strUserId String
	 * @param strUserPW String
	 * @param strCertPW String
	 */
	public void StartLogin(String strUserId , String strUserPW , String strCertPW)
	{
		// Stores the user ID, the value ExpertUtill.getEncryptPasswordSHA returns for the
		// password, and the certificate password in ConfigUtil. It then starts PROC_CONNECT_CERT.
		// processPublicCert later reads the certificate password stored here to validate it and
		// sign.
		ConfigUtil.setSessionUserId(strUserId);
		ConfigUtil.setSessionUserPW(ExpertUtill.getEncryptPasswordSHA(strUserPW));
		ConfigUtil.setCertPassword(strCertPW);
		JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT_CERT, m_oProcessListener);
	}

	/**
	 * Login 시작(공인인증서 직접서명시)<br>
	 *
	 * @param strUserId String
	 * @param strUserPW String
	 */
	public void StartLogin(String strUserId , String strUserPW)
	{
		// Leaves the certificate password in ConfigUtil unchanged, so processPublicCert uses
		// whatever value is already stored; if that value is null or empty, it sends an error
		// count of 1 instead of signing.
		ConfigUtil.setSessionUserId(strUserId);
		ConfigUtil.setSessionUserPW(ExpertUtill.getEncryptPasswordSHA(strUserPW));
		JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT_CERT, m_oProcessListener);
	}

	/**
	 * 	프로세스 종료<br>
	 */
	public void Close()
	{
		// m_oContext and m_actMain are static and are not cleared here, so a later InitCommExpert
		// call passes the activity check and re-initialises the new instance with its own context.
		NetStateReceiver.stopNetStateReceiver(m_oContext);
		JobProcessManager.cleanInstance();
		
		exitSession();
		
		ItemMaster.releaseItemMaser();
		// Every pending message (reconnects, logout-session messages) is dropped so none can fire
		// after shutdown. Clearing ms_instance lets InitCommExpert build a fresh instance.
		m_handlerProc.removeCallbacksAndMessages(null);
		
		if(ms_instance != null)
		{
			ms_instance = null;
		}
	}
	
	/**
	 * 초기설정 프로세스 시작
	 *
	 * @param context Context
	 */
	private void initInstance(Context context)
	{
		// The context is stored first because ConfigUtil, FileIOUtil, the job manager,
		// AccntManager and ItemMaster are all initialised from it. The connection itself starts
		// only when the posted MESSAGE_INIT_APP is handled, after this method returns.
		m_oContext = context;
		ConfigUtil.initConfig(m_oContext);	// 환경설정값 불러오기
		FileIOUtil.initialize(m_oContext);	// 파일IO 초기화
		
		initProcessManager();
		SessionInfo.initSession();
	    SystemUtil.initSystemInfo(context, "FM");
	  	NetSessionStandAlone.initInstance();
	    AccntManager.initManager(m_oContext);
	    ItemMaster.initInstance(m_oContext);
		
	    NetStateReceiver.startNetStateReceiver(context);	// 네트워크 상태 감지 브로드캐스트 등록

		// A failed native certificate library load only shows a toast; initialisation continues,
		// and later certificate calls depend on CertManager's own handling.
		if (!CertManager.initializeLib(m_oContext))			// 공인인증 네이티브 라이브러리 로드
		{
			Toast.makeText(context, "공인인증 네이티브 경로지정 실패", Toast.LENGTH_LONG).show();
		}
		
		// arg1 0 is the only MESSAGE_INIT_APP value the handler acts on: it calls
		// networkConnect(false) and then checks the SD card.
		sendMessage(MESSAGE_INIT_APP, 0, 0);
	}

	/**
	 * Job 프로세서 생성<br>
	 */
	private void initProcessManager()
	{
		// The job manager must exist and hold process info before the listener is created, because
		// later beginProcess calls go through JobProcessManager.getInstance().
		JobProcessManager.initInstance();
		JobProcessManager.getInstance().initProcessInfo(m_oContext);
		m_oProcessListener = new IProcessListener()
		{
			@Override
			public void onNotifyResult(JobProcessState procState)
			{
				// Reacts only to OK results of the three reconnect processes, asking the init
				// listener to refresh its data. Failed results and other processes are not handled
				// here.
				if (procState.nProcessResult == Const.PROCESS_RESULT.OK)
				{
					switch (procState.nProcessId)
					{
		                case JobProcessManager.PROC_RECONNECT:
		                case JobProcessManager.PROC_RECONNECT_ONLY_QUERY:
		                case JobProcessManager.PROC_RECONNECT_CERT:
		                	if (m_listenerInit != null)
							{
		                		m_listenerInit.onRequiredRefresh();
							}
		                    break;

		                default:
		                	break;
		            }
				}
			}
			
			@Override
			public void onNotifyJobState(JobProcessState procState)
			{
				// Notifications without job data are ignored; otherwise the job id selects the
				// handler, and each handler receives the job's result code and error message.
				if (procState.oJobData == null)
				{
					return;
				}

				TRACE.e("SmartBaseActivity", "onNotifyJobState() : ID = " + procState.oJobData.nId + ", Result = " + procState.oJobData.nResult);
				
				switch (procState.oJobData.nId)
				{
				   // LBS 서버 접속 결과
				   case JobProcessManager.JOB_GET_SERVER_IP:
					   onConnectLBSJobHandler(procState.oJobData.nResult);
		                break;

		            // UCS 서버 접속 결과
		            case JobProcessManager.JOB_CONNECT_SERVER:
		            	onConnectJobHandler(procState.oJobData.nResult);
		                break;
		                
		            case JobProcessManager.JOB_APP_VERSION:	// app 최신버전 조회
		            	onAppVersionHandler(procState.oJobData.nResult, procState.oJobData.sErrorMsg);
		                break;

		            case JobProcessManager.JOB_VERSION_CHECK:		// 종목파일 다운로드
		            	if (m_listenerInit != null)
						{
		            		// A message code of 0 is reported as success, both for the master
		            		// download here and for the master load below.
		            		m_listenerInit.onMasterDownState(procState.oJobData.nMsgCode == 0);
						}
		                break;

		            case JobProcessManager.JOB_MASTER_DATA:		// 종목파일 로드
		            	if (m_listenerInit != null)
						{
		            		m_listenerInit.onMasterLoadState(procState.oJobData.nMsgCode == 0);
						}
		                break;
	
	            	// 일반로그인
		            case JobProcessManager.JOB_LOGIN:
		            	// Job 7 with job error code 8 goes to onLoginUserHandler, which ends the
		            	// activity on failure instead of reporting to the login listener.
		            	if (JobError.ERR_LOGIN_USER == procState.oJobData.nJobErrorCode)
		            	{
		            		onLoginUserHandler(procState.oJobData.nResult, procState.oJobData.sErrorMsg);            		
		            	}
		            	else
		            	{
		            		onLoginHandler(procState.oJobData.nResult, procState.oJobData.sErrorMsg);
		            	}
		                break;

	            	// 계좌조회
		            case JobProcessManager.JOB_ACCT_LIST:
		            	onAccListHandler(procState.oJobData.nResult, procState.oJobData.sErrorMsg);
		                break;
		                
		            case JobProcessManager.JOB_RUN_MAIN:
		            	// Ends init mode before onInitFinished, so any reconnect triggered from
		            	// then on uses the PROC_RECONNECT family in connectSession.
		            	setInitMode(false);
		            	
		            	if (m_listenerInit != null)
						{
		            		m_listenerInit.onInitFinished();
						}
		            	
		            	break;

	                default :
	                	break;
				}
			}
		};
	}
	
	public String GetLoginUserID()
	{
		return ConfigUtil.getSessionUserId();
	}
	
	public int GetAccountSize()
	{
		// ConfigUtil.getMotu chooses the simulation account store or AccntManager. All account
		// getters here make the same choice, so an index must be valid for the store that is
		// currently active.
		if (ConfigUtil.getMotu())
		{
			return SimulationAccount.getInstance().getAccountCount();
		}
		else
		{
			return AccntManager.getInstance().getAccountCount();
		}
	}
	
	public String GetAccountNo(int nIndex)
	{
		String strRet = "";
		
		if (ConfigUtil.getMotu())
		{
			SimulationAccount account = SimulationAccount.getInstance();
			// An index at or beyond the count returns the empty string.
			if (account.getAccountCount() <= nIndex) return strRet;
			
			SimulationAccountInfo accInfo = SimulationAccount.getInstance().getAccount(nIndex);
			
			// Simulation numbers keep their first 8 characters: "1234567801" gives "12345678". A
			// number shorter than 8 gives "".
			if (accInfo.getStockAccountNo().length() >= 8)
			{
				strRet = accInfo.getStockAccountNo().substring(0, 8);
			}
		}
		else
		{
			AccntManager mgrAccount = AccntManager.getInstance();
			if (mgrAccount.getAccountCount() <= nIndex) return strRet;
			
			AccountInfo accInfo = mgrAccount.getAccount(nIndex);
			
			// Real accounts return the stored number field as it is, with no slicing.
			strRet = accInfo.m_sAccCANo;
		}
		
		return strRet;
	}

	public String GetAccountCode(int nIndex)
	{
		String strRet = "";
		
		if (ConfigUtil.getMotu())
		{
			SimulationAccount account = SimulationAccount.getInstance();
			if (account.getAccountCount() <= nIndex) return strRet;
			
			SimulationAccountInfo accInfo = SimulationAccount.getInstance().getAccount(nIndex);
			
			if (accInfo.getStockAccountNo().length() >= 10)
			{
				// The code is characters 8 and 9 of the simulation number: "1234567801" gives
				// "01". Numbers shorter than 10 characters give "".
				strRet = accInfo.getStockAccountNo().substring(8, 10);
			}
		}
		else
		{
			AccntManager mgrAccount = AccntManager.getInstance();
			if (mgrAccount.getAccountCount() <= nIndex) return strRet;
			
			AccountInfo accInfo = mgrAccount.getAccount(nIndex);
			
			strRet = accInfo.m_sAccPRCD;
		}
		
		return strRet;
	}
	
	/**
	 * Same store choice and index bound as the other getters; the name is returned as stored.
	 */
	public String GetAccountName(int nIndex)
	{
		String strRet = "";
		
		if (ConfigUtil.getMotu())
		{
			SimulationAccount account = SimulationAccount.getInstance();
			if (account.getAccountCount() <= nIndex) return strRet;
			
			SimulationAccountInfo accInfo = SimulationAccount.getInstance().getAccount(nIndex);
			
			strRet = accInfo.getStockAccountName();
		}
		else
		{
			AccntManager mgrAccount = AccntManager.getInstance();
			if (mgrAccount.getAccountCount() <= nIndex) return strRet;
			
			AccountInfo accInfo = mgrAccount.getAccount(nIndex);
			
			strRet = accInfo.m_sAccCAName;
		}
		
		return strRet;
	}
	
	/**
	 * Searches only AccntManager, whatever the Motu setting. The first account whose number
	 * appears inside strAccount and whose product code appears inside strAccountCode becomes
	 * current; e.g. strAccount "12345678-01" matches number "12345678". When nothing matches, the
	 * current account is left unchanged.
	 */
	public void SetCurrAccountInfo(String strAccount, String strAccountCode)
	{
		AccountInfo infoAccount = null;
		
		AccntManager mgrAccount = AccntManager.getInstance();
		
		int nCount = mgrAccount.getAccountCount();
		
		for (int i = 0; i < nCount; ++i)
		{
			infoAccount = mgrAccount.getAccount(i);
			
			// The & evaluates both contains calls; the boolean result is the same as with &&.
			if (strAccount.contains(infoAccount.m_sAccCANo) & strAccountCode.contains(infoAccount.m_sAccPRCD))
			{
				mgrAccount.setCurrAccountInfo(infoAccount);
				
				break;
			}
		}
	}
	
	public ArrayList<ItemCode> GetKospiCodeList()
	{
		return ItemMaster.getKospiCodeList();
	}
	
	public ArrayList<ItemCode> GetKosdaqCodeList()
	{
		return ItemMaster.getKosdaqCodeList();
	}
	
	public void SetDevSetting(String strDev)
	{
		// "1" switches Motu on. Any other value is stored under "server.index.key" and leaves the
		// Motu flag as it was, so this method never turns Motu off.
		if (strDev.equals("1"))
		{
			ConfigUtil.setMotu(true);
		}
		else
		{
			ConfigUtil.setString("server.index.key", strDev);
		}
	}
	
	public boolean GetMotu()
	{
		return ConfigUtil.getMotu();
	}
	
	/**
	 * 프로그램 시작시 접속과정까지만 수행하고, 서비스 동작시에는 OFF됨.	
	 * @param isInitMode
	 */
	private void setInitMode(boolean isInitMode)
	{
		// The only call in this class passes false, and nothing here sets it back to true; a fresh
		// instance after Close starts in init mode again.
		m_isInitMode = isInitMode;
	}
	
	private boolean isInitMode()
	{
		return m_isInitMode;
	}
	
	/**
	 * 세션 끊김 통지 처리<br>
	 */
	private SessionNotifier m_sessionNotifier = new SessionNotifier()
	{
        // Registered in onConnectJobHandler only after a successful server connect. Error 0 is a
        // normal close and is posted as reason 0. Any other error is posted as reason 1, unless a
        // connect is already in progress, in which case it is ignored.
        @Override
        public void onDisconnected(int nError)
        {
            if (nError == 0)
            {	
                if (m_listenerInit != null)
				{
                	m_listenerInit.onSessionConnected(false , "통신 종료됨");
				}
                
                // Posting to m_handlerProc instead of reconnecting here moves the
                // close-and-reconnect work onto the handler's looper thread, in order with other
                // queued messages.
                CommBaseExpertMng.this.sendMessage(MESSAGE_DISCONNECT_SESSION, nError , 0);
            }
            else
            {	
                TRACE.d("통신", "오류로 종료됨("+nError+")");
                // 연결 중이라면 네트워크 끊김 처리를 따로 하지 않는다.
                if (NetEnv.isConnecting())
                {
                    return;
                }
                
                NetStateReceiver.setNetStateDisconnected();
                
                if (m_listenerInit != null)
				{
                	m_listenerInit.onSessionConnected(false , "오류로 통신 종료됨");
				}
                
                CommBaseExpertMng.this.sendMessage(MESSAGE_DISCONNECT_SESSION, 1 , 0);
            }
        }

		@Override
		public void onLostConnection()
		{
            // A lost connection takes the same handler path as an error disconnect, with reason 1.
            CommBaseExpertMng.this.sendMessage(MESSAGE_DISCONNECT_SESSION, 1 , 0);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// NetStateReceiver's reconnect request (procReconnectRequired) arrives here as
			// MESSAGE_DISCONNECT_SESSION with the reason in arg1.
			if (msg.what == MESSAGE_DISCONNECT_SESSION)
				CommBaseExpertMng.this.sendMessage(MESSAGE_DISCONNECT_SESSION, msg.arg1, 0);
			else
				super.handleMessage(msg);
		}
    };
    
    /**
     * UCS 서버 접속 결과 처리
     *
     * @param nResult int
     */
    private void onConnectJobHandler(int nResult)
    {
        // On success the session notifier is attached, so later drops reach m_sessionNotifier. On
        // failure, a dialog appears only after NetSessionStandAlone reports that the retries are
        // used up; before that, the init listener may receive the current attempt number.
        String strMessage = "";

        if (nResult == 0)
        {
        	if (m_listenerInit != null)
			{
        		strMessage = "서버 접속 성공";
        		
            	m_listenerInit.onSessionConnected(true , strMessage);
			}
        	
            NetSessionStandAlone.setSessionNotifier(m_sessionNotifier);
        }
        else
        {
            if (NetSessionStandAlone.isOverConnectRetry())
            {
                // Both the standalone and the LBS retry counters are reset before the dialog, so
                // pressing retry starts counting from scratch.
                NetSessionStandAlone.resetConnectRetry();
                LBSSession.getInstance().resetConnectRetry();
                
                strMessage = getLConnectFailMessage(NetEnv.getConnectReason());

                try
                {
                    if (m_oContext != null)
                    {
                        AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
                        builderDlg.setTitle("서버 재접속 실패");
                        builderDlg.setMessage(String.format("네트워크 상태가 원할하지 않습니다. \n잠시 후 다시 접속하여 주시기 바랍니다."));
                        builderDlg.setPositiveButton("재접속", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 초기설정 동작시 다른 접속Ip로 변경하여 접속함
                                if (isInitMode())
                                {
                                	// Init-mode retry picks another server. First the current IP
                                	// is removed from ms_arrServerIP, then from m_arrFundappIP
                                	// unless it is that list's last entry. A current IP equal to
                                	// an IP found in both lists wins, the last match found.
                                	// Example: servers [A,B,C], fundapp [A,C], current A gives
                                	// servers [B,C], fundapp [C], current C. With fundapp [A]
                                	// only, A stays in fundapp and the random pick returns A.
                                	String sIP;
                                	boolean bFindIP = false;
                                	// Starting with bFindIP true when the fundapp list is null or
                                	// empty skips the random fallback below, which reads that
                                	// list.
                                	if (SessionInfo.m_arrFundappIP == null ||
                                			SessionInfo.m_arrFundappIP.size() == 0)
                                	{
                                		bFindIP = true;
                                	}

                                	for (int i = 0; i < SessionInfo.ms_arrServerIP.size(); i++)
                                	{
                                		sIP = SessionInfo.ms_arrServerIP.get(i);
                                		if (sIP.equals(SessionInfo.ms_strServerIP))
                                		{
                                			SessionInfo.ms_arrServerIP.remove(i);
                                			break;
                                		}
                                	}
                                	// 실패한 접속 IP가 있으면 삭제
                                	for (int i = 0; SessionInfo.m_arrFundappIP != null && i < SessionInfo.m_arrFundappIP.size(); i++)
                                	{
                                		sIP = SessionInfo.m_arrFundappIP.get(i);
                                		if (sIP.equals(SessionInfo.ms_strServerIP))
                                		{
                                			if (SessionInfo.m_arrFundappIP.size() > 1)
											{
                                				SessionInfo.m_arrFundappIP.remove(i);
                                				break;
											}
                                		}
                                	}
                                	
                                	// 서버 IP 목록과 접속 IP 목록에 모두 있는 다른 IP를 선택함
                                	for (int i = 0; i <SessionInfo.ms_arrServerIP.size(); i++)
                                	{
                                		sIP = SessionInfo.ms_arrServerIP.get(i);
                                		if (sIP != null){
                                			for (int j = 0; SessionInfo.m_arrFundappIP != null && j < SessionInfo.m_arrFundappIP.size(); j++)
                                			{
                                				if (sIP.equals(SessionInfo.m_arrFundappIP.get(j)))
                                				{
                                					if (!sIP.equals(SessionInfo.ms_strServerIP))
                                					{
                                						SessionInfo.ms_strServerIP = sIP;
                                						bFindIP = true;
                                					}
                                				}
                                			}
                                		}
                                	}
                                	if (bFindIP == false)
                                    {
                                   		// Math.random() is below 1, so the index always lies
                                   		// between 0 and size - 1; for size 1 the explicit branch
                                   		// also gives 0.
                                   		int nRandomIndex = (int)(Math.random() * SessionInfo.m_arrFundappIP.size());
                                   		if (SessionInfo.m_arrFundappIP.size() == 1)
                                        {
                                        	nRandomIndex = 0;
                                        }
                                   		SessionInfo.ms_strServerIP = SessionInfo.m_arrFundappIP.get(nRandomIndex);
                                    }

                                    // Resets the retry count and increments it once, sets reason 0
                                    // and starts PROC_RECONNECT directly; the return skips the
                                    // handler disconnect path used outside init mode.
                                    disconnectSession();
                                    NetSessionStandAlone.resetConnectRetry();
                                    NetSessionStandAlone.incConnectRetry();
                                    NetEnv.setConnectReason(0);
                                    JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_RECONNECT, m_oProcessListener);
                                    return;
                                }

                                // Outside init mode, the retry goes through
                                // MESSAGE_DISCONNECT_SESSION with reason 1: close, then a
                                // reconnect attempt one second later.
                                ms_instance.sendMessage(MESSAGE_DISCONNECT_SESSION, 1, 0);
                            }
                        });
                        builderDlg.setNegativeButton("종료", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (m_actMain != null)
                                {
                                	m_actMain.finish();
                                }
                            }
                        });
                        builderDlg.create().show();
                    }
                }
                catch (Exception e)
                {
                    Log.e("builderDlg exception", "서버 재접속 실패");
                }
            }
            else if (NetSessionStandAlone.isConnectRetryShow())
            {
                strMessage = String.format("접속을 다시 시도합니다. (%d)", NetSessionStandAlone.getConnectRetry(0));

                if (m_listenerInit != null)
				{
                	m_listenerInit.onSessionConnected(false , strMessage);
				}
            }
        }
    }

    /**
     * Mirrors onConnectJobHandler for the LBS session, but resets only the LBS retry counter. Its
     * retry button posts MESSAGE_DISCONNECT_SESSION_LBS, which closes LBS and restarts a connect
     * process chosen by customer type.
     */
    private void onConnectLBSJobHandler(int nResult)
	{
		String strMessage = "";

		if (nResult == 0)
		{
			strMessage = "LBS 서버 접속 성공";
			
			if (m_listenerInit != null)
			{
            	m_listenerInit.onSessionConnected(true , strMessage);
			}
		}
		else
		{
			// Failure handling needs the LBS singleton; when getInstance returns null, a failed
			// LBS connect reports nothing.
			if (LBSSession.getInstance() != null)
			{
                
				if (LBSSession.getInstance().isOverConnectRetry())
                {
					LBSSession.getInstance().resetConnectRetry();
                    
                    strMessage = getLConnectFailMessage(NetEnv.getConnectReason());

                    try
                    {
                        if (m_oContext != null)
                        {
                            AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
                            builderDlg.setTitle("LBS 서버 재접속 실패");
                            builderDlg.setMessage(String.format("네트워크 상태가 원할하지 않습니다. \n잠시 후 다시 접속하여 주시기 바랍니다."));
                            builderDlg.setPositiveButton("재접속", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
								{
                                    ms_instance.sendMessage(MESSAGE_DISCONNECT_SESSION_LBS, 0, 0);
                                }
                            });
                            builderDlg.setNegativeButton("종료", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (m_actMain != null)
                                    {
                                    	m_actMain.finish();
                                    }
                                }
                            });
                            builderDlg.create().show();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("builderDlg exception", "LBS 서버 재접속 실패");
                    }
                }
                else if (LBSSession.getInstance().isConnectRetryShow())
                {
                    strMessage = String.format("접속을 다시 시도합니다. (%d)", LBSSession.getInstance().getConnectRetry(0));
                    
                    if (m_listenerInit != null)
    				{
                    	m_listenerInit.onSessionConnected(false , strMessage);
    				}
                }
            }
		}
	}

    
    /**
     * Success does nothing here. On failure the server's message is shown, and dismissing it by
     * button or by cancel both finish the main activity.
     */
    private void onLoginUserHandler(int nResult, String sErrorMsg)
    {
        if (nResult != 0)
        {
            try
            {		
                AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
                builderDlg.setTitle("알림");
                builderDlg.setMessage(sErrorMsg);
                builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        if (m_actMain != null)
                        {
                        	m_actMain.finish();
                        }
                    }
                });
                
                // AlertDialogs are cancelable by default, so the back key would close the dialog
                // without the button; this listener makes that route finish the activity too.
                builderDlg.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						if (m_actMain != null)
                        {
                        	m_actMain.finish();
                        }
					}
				});
                builderDlg.create().show();
            }
            catch (Exception e)
            {
                Log.e("builderDlg exception", "onLoginUserHandler");
            }

        }
    }
    
    /**
     * 일반로그인(ID/Password) 결과처리<br>
     *
     * @param nResult int
     */
    private void onLoginHandler(int nResult, String sErrorMsg)
    {
        // Passes the job's result and error message to the login listener; success and failure
        // differ only in the boolean.
        if (nResult == 0)
        {	
        	if (m_listenerLogin != null)
			{
        		m_listenerLogin.onLoginResult(true , sErrorMsg);
			}
        }
        else
        {
           if (m_listenerLogin != null)
		   {
        	   m_listenerLogin.onLoginResult(false , sErrorMsg);
		   }
        }
    }

    /**
     * Account-list success continues the login. In Motu mode, certificate success and login
     * completion are reported at once. Otherwise requestPublicCert starts the server query, whose
     * reply reaches processPublicCert through onRequestData.
     */
    private void onAccListHandler(int nResult, String sErrorMsg)
	{
		if (nResult == 0)
		{	
			if (m_listenerLogin != null)
			{
				m_listenerLogin.onAccListResult(true , sErrorMsg);
			}
			
			
			if (ConfigUtil.getMotu())
			{
				if (m_listenerLogin != null)
				{
					m_listenerLogin.onPublicCertResult(true);
					m_listenerLogin.onLoginFinished();
				}
			}
			else
			{
	            // 공인인증 회원 사용자 정보 질의.
				requestPublicCert();
			}
		}
		else
		{
			if (m_listenerLogin != null)
		   {
				m_listenerLogin.onAccListResult(false , sErrorMsg);
		   }
		}
	}
    
    /**
     * A failed version check notifies the init listener and then shows the server message;
     * confirming or cancelling finishes the main activity.
     */
    private void onAppVersionHandler(int nResult, String sErrorMsg)
    {
        if (nResult == 0)
        {	
        	if (m_listenerInit != null)
			{
        		m_listenerInit.onAppVersionState(true);
			}
        }
        else
        {
        	if (m_listenerInit != null)
			{
        		m_listenerInit.onAppVersionState(false);
			}
        	
            AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
            builderDlg.setTitle("알림");
            builderDlg.setMessage(sErrorMsg);
            builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    if (m_actMain != null)
                    {
                    	m_actMain.finish();
                    }
                }
            });
            
            builderDlg.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					if (m_actMain != null)
					{
						m_actMain.finish();
					}
				}
			});
            builderDlg.create().show();

        }
    }

    /**
     * 서버접속 LBS 접속시 실패 사유 메시지 설정<br>
     *
     * @param nReason int
     * @return String
     */
    private String getLConnectFailMessage(int nReason)
    {
    	// Maps the connect reason stored in NetEnv to a user message. 0, 1 and any unlisted value
    	// share the general text; 2 and 6 share a mobile-network text; 3 to 5 share a WiFi text; 7
    	// asks the user to restart.
    	switch (nReason)
        {
            case 0:
            case 1:
                return "네트워크 상태가 원활하지 않습니다.\n잠시 후 다시 접속하여 주시기 바랍니다.";
            case 2:
            case 6:
                return "4G, 3G 네트워크 상태가 원활하지 않습니다.\n잠시 후 다시 접속하여 주시거나 와이파이(WiFi)로 접속하여 주시기 바랍니다.";
            case 3:
            case 4:
            case 5:
                // The bracketed access point name is the fixed literal "__WIFI_AP__", inserted as
                // it is without looking anything up.
                return "접속중인 [" + "__WIFI_AP__" + "] 와이파이(WiFi) 네트워크 상태가 원활하지 않습니다.\n잠시 후 다시 접속하여 주시거나 3G로 접속하여 주시기 바랍니다.";
            case 7:
            	return "네트워크 접속이 불가능한 상태입니다.\n네트워크 접속 가능 상태인지 확인하신 후 프로그램을 재실행 하시기 바랍니다.";
            default :
                return "네트워크 상태가 원활하지 않습니다.\n잠시 후 다시 접속하여 주시기 바랍니다.";
        }
    }
    
    private void requestPublicCert()
    {
        // Builds a 13-byte request holding the session user ID in a 12-byte field and sends
        // transaction "HMCM100013S0" encrypted to destination "H" in ".func" mode. Saving the
        // returned id lets onRequestData route the reply to processPublicCert.
        DataBuilder buildReqData = new DataBuilder(13);
        buildReqData.setAttrUse(true);
        buildReqData.setString(ConfigUtil.getSessionUserId(), 12);
        byte [] szReqData = buildReqData.getBuffer();

        RequestTranInfo infoReq = new RequestTranInfo();
        infoReq.setTranDataLink(this);
        infoReq.setTrCode("HMCM100013S0");
        infoReq.setEncrypt(true);
        infoReq.setServerDest("H");
        infoReq.setDataMode(".func");
        infoReq.setReqData(szReqData);
        m_nRqID_PUBLICCERT = NetSessionStandAlone.requestData(infoReq);
    }
    
    /**
     * Receives CertManager.requestSignData results. For the "RetSignData" key, "Success" completes
     * login; any other result reports failure and shows a message. Results under other keys are
     * only reported as failure when they are not "Success".
     */
    private CertManager.ICertInterface m_oCertInterface = new CertManager.ICertInterface()
    {
		@Override
		public void onCertResult(String sKey, String sResult)
		{
			if (sKey.equals("RetSignData"))
			{
				if (sResult.equals("Success"))
				{
					if (m_listenerLogin != null)
					{
						m_listenerLogin.onPublicCertResult(true);
						m_listenerLogin.onLoginFinished();
					}
				}
				else
				{
					if (m_listenerLogin != null)
					{
						m_listenerLogin.onPublicCertResult(false);
					}

					// 오류메시지 출력 "Failed`오류메시지"
					String strMsg = "";
					// The message is taken from a "Failed`text" result: "Failed`bad password"
					// shows "bad password". A result without a backtick, or with a different first
					// part, shows the default signing-failure text.
					String[] sMessage = sResult.split("`");
					if (sMessage.length > 1 && sMessage[0].equals("Failed"))
					{
						strMsg = sMessage[1];
					}
					else
					{
						strMsg = "공인인증 전자서명에 실패하였습니다.";
					}

					try
					{
						AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
						builderDlg.setTitle("공인인증서");
						builderDlg.setMessage(strMsg);
						builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
							}

						});
						builderDlg.create().show();
					}
					catch (Exception e)
					{
						Log.e("builderDlg exception", "onLoginHandler");
					}
				}
			}
			else
			{
				if (!sResult.equals("Success"))
				{
					if (m_listenerLogin != null)
					{
						m_listenerLogin.onPublicCertResult(false);
					}
				}
			}
		}
    };
    
    /**
	 * 공인인증서 정보 수신.
	 *
	 * @param szRecvData
	 * @param nRecvLength
	 */
	private void processPublicCert(byte[] szRecvData, int nRecvLength)
	{
		// Empty or missing reply data is ignored, which leaves the login listener waiting. The
		// reply is read with fixed widths: past 13 bytes, then a 200-character DN (trimmed), a
		// 1-character status and a 2-character count, each separated by a one-byte seek.
		if (szRecvData == null || nRecvLength <= 0)
		{
			return;
		}

		DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);
		buildRspData.seek(13, 1);
		String sLoginDN = buildRspData.getString(200).trim();
		buildRspData.seek(1, 1);
		String sCertStatus = buildRspData.getString(1);
		buildRspData.seek(1, 1);
		String sTCount = buildRspData.getString(2);
		buildRspData.seek(1, 1);

		// Status "0" stores the DN, status and count in SessionInfo and the DN in config, then
		// signs only when the certificate exists on the device and its password validates. Status
		// "A" completes login immediately. Every other status reports failure with a
		// status-specific message.
		if (sCertStatus.equals("0"))		// 인증서 유효
		{
			SessionInfo.setCertDN(sLoginDN);
			SessionInfo.setCertStatus(sCertStatus);
			SessionInfo.setCertTCount(sTCount);
			ConfigUtil.setString(ConfigUtil.ETC_LOGIN_CERT_DN, sLoginDN);

			// 인증서가 존재하는 경우만 서명 요청
			if (!CertManager.isExistPublicCert(m_oContext, sLoginDN))
			{
				if (m_listenerLogin != null)
				{
					m_listenerLogin.onPublicCertResult(false);
				}
				
				try
				{
					AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
					builderDlg.setTitle("공인인증서");
					builderDlg.setMessage(String.format("인증서가 존재하지 않습니다."));
					builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
						}

					});
					builderDlg.create().show();
				}
				catch (Exception e)
				{
					Log.e("builderDlg exception", "processPublicCert");
				}
				
				return;
			}
			else
			{
				String sCertPW = ConfigUtil.getCertPassword();
				if (sCertPW == null || sCertPW.equals(""))
				{
					// A missing or empty certificate password is reported as one failed attempt,
					// and no signing is tried.
					requestPublicCertErrorCount(1);
				}
				else
				{
					if(CertManager.requestValidPassword(sLoginDN, sCertPW))	// 공인인증 비밀번호 검증
					{
						// With a valid password, an error count of 0 is sent before signing
						// starts, so the count reply and the signing result arrive independently.
						requestPublicCertErrorCount(0);
						CertManager.requestSignData(m_oContext, sLoginDN, sCertPW, m_oCertInterface);	// 전자서명
					}
					else
					{
						// A wrong password sends an error count of 1 and skips signing.
						requestPublicCertErrorCount(1);
					}
				}
			}
		}
		else if (sCertStatus.equals("A"))		//	인증서 정상
		{
			if (m_listenerLogin != null)
			{
				m_listenerLogin.onPublicCertResult(true);
				m_listenerLogin.onLoginFinished();
			}
		}
		else
		{
			if (m_listenerLogin != null)
			{
				m_listenerLogin.onPublicCertResult(false);
			}
			
			// A status not listed below leaves strMsg empty, so the dialog appears with no message
			// text.
			String strMsg = "";
			if (sCertStatus.equals("1"))
			{
				strMsg = "인증서가 폐지 되었습니다.";
			}
			else if (sCertStatus.equals("2"))
			{
				strMsg = "인증서가 정지 되었습니다.";
			}
			else if (sCertStatus.equals("3"))
			{
				strMsg = "인증서가 만료 되었습니다.";
			}
			else if (sCertStatus.equals("4"))
			{
				strMsg = "인증서가 미등록 되었습니다.";
			}
			else if (sCertStatus.equals("6"))
			{
				strMsg = "공인인증서 7회 오류 고객 입니다.";
			}
			else if (sCertStatus.equals("8"))
			{
				strMsg = "공인인증서 7회 오류 락 고객 입니다.";
			}
			else if (sCertStatus.equals("B"))
			{
				strMsg = "공인인증서 7회 오류 해지 고객 입니다.";
			}
			else if (sCertStatus.equals("C"))
			{
				strMsg = "미발급 뱅키스 고객 입니다.";
			}
			
			try
            {
                AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
                builderDlg.setTitle("공인인증서");
                builderDlg.setMessage(strMsg);
                builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                    }

                });
                builderDlg.create().show();
            }
            catch (Exception e)
            {
                Log.e("builderDlg exception", "processPublicCert2");
            }
		}
	}

    private void requestPublicCertErrorCount(int nCount)
    {
        // Builds a 34-byte request from fixed fields: 12-byte user ID, the literal "L" in 1 byte,
        // the local IP in 15 bytes and the count in 2 bytes, e.g. "1". It is sent as transaction
        // "HMCM100012S0", and the id is saved for routing to processPublicCertErrorCount.
        DataBuilder buildReqData = new DataBuilder(34);
        buildReqData.setAttrUse(true);
        buildReqData.setString(ConfigUtil.getSessionUserId(), 12);
        buildReqData.setString("L", 1);
        buildReqData.setString(SystemUtil.ms_strLocalIp, 15);
        buildReqData.setString(String.valueOf(nCount), 2);
        byte [] szReqData = buildReqData.getBuffer();

        RequestTranInfo infoReq = new RequestTranInfo();
        infoReq.setTranDataLink(this);
        infoReq.setTrCode("HMCM100012S0");
        infoReq.setEncrypt(true);
        infoReq.setServerDest("H");
        infoReq.setDataMode(".func");
        infoReq.setReqData(szReqData);
        m_nRqID_ERRORCOUNT = NetSessionStandAlone.requestData(infoReq);
    }
    
    /**
	 * 공인인증서 오류 회수
	 * @param szRecvData
	 * @param nRecvLength
	 */
	private void processPublicCertErrorCount(byte [] szRecvData, int nRecvLength)
	{
		if (szRecvData == null || nRecvLength <= 0)
		{
			return;
		}

		// Reads a 2-character count after seeking past 34 bytes. Null or empty becomes "0"; a
		// value that is not a number makes Integer.parseInt throw NumberFormatException.
		DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);
		buildRspData.seek(34, 1);
		String sTCount = buildRspData.getString(2);
		
		if (sTCount == null || sTCount.equals(""))
			sTCount = "0";
		
		// A positive count, e.g. "3", reports certificate failure and shows it in the message. A
		// count of 0 reports nothing, leaving the signing result to decide the login.
		if (Integer.parseInt(sTCount) > 0)
		{
			if (m_listenerLogin != null)
			{
				m_listenerLogin.onPublicCertResult(false);
			}
			
			try
			{
				AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
				builderDlg.setTitle("공인인증서");
				builderDlg.setMessage(String.format("공인인증 로그인 오류 횟수가 %s회 입니다.", sTCount));
				builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
					}

				});
				builderDlg.create().show();
			}
			catch (Exception e)
			{
				Log.e("builderDlg exception", "processPublicCertErrorCount");
			}
		}
	}
    
    /**
     * 메세지 처리 
     *
     * @param nMsg int
     * @param nArg1 int
     * @param nArg2 int
     */
    public void sendMessage(int nMsg, int nArg1, int nArg2)
    {
        // Queues the message on m_handlerProc, so it runs later on the handler's looper thread,
        // after messages already queued.
        if(m_handlerProc == null)
        {
            return;
        }
        Message msg = m_handlerProc.obtainMessage(nMsg, nArg1, nArg2);
        m_handlerProc.sendMessage(msg);
    }

    /**
     * The same as above with a payload object; handler cases such as MESSAGE_NETWORK_CONNECT and
     * MESSAGE_COMMAND_LOGIN inspect msg.obj.
     */
    public void sendMessage(int nMsg, int nArg1, int nArg2, Object obj)
    {
        if(m_handlerProc == null)
        {
            return;
        }
        Message msg = m_handlerProc.obtainMessage(nMsg, nArg1, nArg2, obj);
        m_handlerProc.sendMessage(msg);
    }

    /**
     * 메세지 처리(지연)
     *
     * @param nMsg int
     * @param nArg1 int
     * @param nArg2 int
     * @param delayMillis long
     */
    public void sendDelayedMessage(int nMsg, int nArg1, int nArg2, long delayMillis)
    {
        // Used by the disconnect path to schedule MESSAGE_NETWORK_CHANGE 1000 ms later; Close
        // removes such pending messages.
        if(m_handlerProc == null)
        {
            return;
        }
        Message msg = m_handlerProc.obtainMessage(nMsg, nArg1, nArg2);
        m_handlerProc.sendMessageDelayed(msg, delayMillis);
    }

	// 프로세스에서 처리할 메시지
	static final int MESSAGE_NETWORK_CHANGE = 11;	// 네트워크 변경 됨.
	/**
	 * These codes and MESSAGE_NETWORK_CHANGE above are package-visible, so other classes in this
	 * package can name them; the private codes below are only used inside this class.
	 */
	static final int MESSAGE_NETWORK_CONNECT = 16;
	static final int MESSAGE_DISCONNECT_SESSION = 18;
	static final int MESSAGE_DISCONNECT_SESSION_LBS = 19;
	private static final int MESSAGE_INIT_APP = 1;
	private static final int MESSAGE_REQUEST_OPIX = 73;
	private static final int MESSAGE_COMMAND_LOGIN = 90;
	/**
	 * The two login codes forward JOB_LOGIN to the job manager with arg1 0 and 1 respectively.
	 */
	private static final int MESSAGE_LOGIN_FORCE = 190;
	private static final int MESSAGE_LOGIN_HOLD = 199;
	private static final int MESSAGE_DISCONNECT_SESSION_LOGIN = 310;
	
	
	/**
	 * The anonymous Handler holds a reference to this instance, which HandlerLeak warns about;
	 * Close removes all of its pending messages before the instance is released.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler m_handlerProc = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 앱 초기화
                case MESSAGE_INIT_APP:
                    // The connect starts before the SD card check, so when the card is unusable
                    // the error dialog appears while the connect process is already running.
                    if (msg.arg1 == 0)
                    {
                        // 서버 접속 시작.
                        networkConnect(false);

                        FileIOUtil utilIO = FileIOUtil.getInstance(m_oContext);
                        if (!utilIO.isSDCardReadWritable())
                        {
                            try
                            {
                                AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
                                builderDlg.setTitle("프로그램 실행 오류");
                                builderDlg.setMessage("단말기 출시시에 장착한 SD카드가 존재하지 않거나, 마운트되어 있지 않아 실행할 수 없습니다.");
                                builderDlg.setNeutralButton("확인", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if (m_actMain != null)
                                        {
                                        	m_actMain.finish();
                                        }
                                    }
                                });
                                builderDlg.create().show();
                            }
                            catch (Exception e)
                            {
                                Log.e("builderDlg exception", "MESSAGE_INIT_APP");
                            }
                            return;
                        }
                    }
                    break;
				
				case MESSAGE_NETWORK_CHANGE:
				{
					// A nonzero arg1 marks a retry, in which networkConnect keeps the retry
					// counter and reason set by the disconnect path instead of resetting them.
					boolean isRetry = (msg.arg1 != 0) ? true : false;
					networkConnect(isRetry);
					break;
				}

				case MESSAGE_NETWORK_CONNECT:
				{
					int nValue = 0;
					if (msg.obj != null && msg.obj instanceof Integer)
					{
						nValue = (Integer) msg.obj;
					}
					break;
				}

				case MESSAGE_LOGIN_FORCE:
					JobProcessManager.getInstance().sendMessage(JobProcessManager.JOB_LOGIN, 0, 0);
					break;

				case MESSAGE_LOGIN_HOLD:
					JobProcessManager.getInstance().sendMessage(JobProcessManager.JOB_LOGIN, 1, 0);
					break;
					
				case MESSAGE_COMMAND_LOGIN:
					if (msg.obj != null && msg.obj instanceof String)
					{
					}
					
					break;
					
				case MESSAGE_REQUEST_OPIX:
                	// arg1 is passed on as the job manager's message code and arg2 as its first
                	// argument.
                	JobProcessManager.getInstance().sendMessage(msg.arg1, msg.arg2, 0);
					break;

					
				case MESSAGE_DISCONNECT_SESSION:
					// Closes the session, resets and increments the retry counter and records the
					// reason from arg1. A retry dialog is shown only when isConnectRetryShow
					// allows it. The delayed MESSAGE_NETWORK_CHANGE is always scheduled, so the
					// automatic reconnect runs even while the dialog is open. Example:
					// onLostConnection posts reason 1, and one second later networkConnect(true)
					// calls connectSession if the session is not connected.
					disconnectSession();
					NetSessionStandAlone.resetConnectRetry();
					NetSessionStandAlone.incConnectRetry();
					NetEnv.setConnectReason(msg.arg1);
					
					if (NetSessionStandAlone.isConnectRetryShow() &&
							m_oContext != null)
					{
						try
						{
							AlertDialog.Builder builderDlg = new AlertDialog.Builder(m_oContext);
							builderDlg.setTitle("재접속 실패");
							builderDlg.setMessage(String.format("네트워크 상태가 원할하지 않습니다. \n"
									+ "잠시 후 다시 접속하여 주시기 바랍니다."));
							builderDlg.setPositiveButton("재접속", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Retry posts another disconnect with reason 1, repeating the
									// close, counter reset and one-second reconnect.
									ms_instance.sendMessage(MESSAGE_DISCONNECT_SESSION, 1, 0);
								}
							});
							builderDlg.setNegativeButton("종료", new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int which)
								{
									if (m_actMain != null)
									{
										m_actMain.finish();
									}
								}

							});
							builderDlg.create().show();
						}
						catch (Exception e)
						{
							Log.e("builderDlg exception", "MESSAGE_NETWORK_RECONNECT");
						}
					}
					
					// 1초 후 재접속 시도
					if (ms_instance != null)
					{
						ms_instance.sendDelayedMessage(MESSAGE_NETWORK_CHANGE, 1, 0, 1000);
					}
					
					// 연결 상태 정보를 다시 설정한다.
					SystemUtil.initConnectionInfo(m_oContext);
					break;

				case MESSAGE_DISCONNECT_SESSION_LBS:
					// Closing LBS may throw; the exception is printed and the counter reset and
					// reconnect still follow.
					if (LBSSession.getInstance() != null)
					{					
						try
						{
							LBSSession.getInstance().closeSession();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						LBSSession.getInstance().resetConnectRetry();
						LBSSession.getInstance().incConnectRetry();
						NetEnv.setConnectReason(msg.arg1);

						
						boolean isConnected = LBSSession.getInstance().isConnected();
						if (false == isConnected)
						{
							// An empty customer type counts as level 0 (PROC_CONNECT); any other
							// numeric value uses PROC_CONNECT_AUTO. A non-numeric type makes
							// Integer.parseInt throw.
							String sCustType = SessionInfo.getCustType();
							int nLevel = sCustType.equals("") ? 0 : Integer.parseInt(sCustType);
							
							switch (nLevel)
							{
							case 0:
								JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT, m_oProcessListener);
								break;

							default:
								JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT_AUTO, m_oProcessListener);
								break;
							}
						}
						else
						{
							TRACE.d(getClass(), "true == isConnected");
						}
					}
					break;

				case MESSAGE_DISCONNECT_SESSION_LOGIN:
					// Only closes the session; unlike MESSAGE_DISCONNECT_SESSION, no reconnect is
					// scheduled.
					disconnectSession();
					break;

				default:
					break;
			}
		}
	};
	
	protected void networkConnect(boolean retry)
	{
		// A fresh connect (retry false) restarts the retry counter and sets reason 0. In both
		// cases connectSession runs only when the session is not already connected, so repeated
		// change messages while connected do nothing.
		if (false == retry) 
		{
			NetSessionStandAlone.resetConnectRetry();
			NetSessionStandAlone.incConnectRetry();
			NetEnv.setConnectReason(0);
		}
		
		boolean isConnected = NetSessionStandAlone.isConnected();
		if (false == isConnected)
		{
			connectSession();
		}
	}

	/**
	 * 고객 유형에 따라 접속 프로세스를 다르게 시작한다.
	 */
	protected void connectSession()
	{
		// The customer type selects the process; "" is level 0, so "5" becomes 5. In init mode,
		// level 0 gets PROC_CONNECT and every other level gets PROC_CONNECT_AUTO. After init, 8
		// gets PROC_RECONNECT_CERT, 5 depends on session flags, and every other level gets
		// PROC_RECONNECT.
		String sCustType = SessionInfo.getCustType();
		int nLevel = sCustType.equals("") ? 0 : Integer.parseInt(sCustType);
		
		if (isInitMode())
		{
			TRACE.i("ConnectSession", "connectSession level : " + nLevel);

			if (m_listenerInit != null)
			{
				m_listenerInit.onSessionConnecting();
			}

			switch (nLevel)
			{
				case 0:
					JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT, m_oProcessListener);
					break;

				default:
					JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_CONNECT_AUTO, m_oProcessListener);
					break;
			}
		}
		else
		{
			switch (nLevel)
			{
				case 0:
				case 1:
			    case 2:
				case 3:
					JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_RECONNECT, m_oProcessListener);
					break;

				case 5:
					if (SessionInfo.isSiseOnly())
					{
						JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_RECONNECT_ONLY_QUERY, m_oProcessListener);
					}
					else if (SessionInfo.isCertLogin())
					{
						JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_RECONNECT_CERT, m_oProcessListener);
					}
					break;

				case 8:
					JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_RECONNECT_CERT, m_oProcessListener);
					break;
				default:
					JobProcessManager.getInstance().beginProcess(JobProcessManager.PROC_RECONNECT, m_oProcessListener);
					break;
			}
		}
	}

	/**
	 * 세션을 종료한다.<br>
	 */
	protected void disconnectSession()
	{
		// Close errors are printed and swallowed, so callers always go on to reset counters or
		// reconnect.
		TRACE.e("SmartBaseActivity", "disconnectSession()");

		try
		{
			NetSessionStandAlone.closeSession();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void exitSession()
	{
		// A single try block covers all three steps, so an exception in the first two stops the
		// LBS session exit.
		try
		{
			disconnectSession();
			NetSessionStandAlone.exitNetSession();
			
			if (LBSSession.getInstance() != null)
			{
				LBSSession.getInstance().exitLBSSession();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMessageData(MessageDataInfo msgInfo)
	{

	}

	@Override
	public void onReleaseData(int rqId)
	{
		// Clearing the matching id means later data carrying that id no longer reaches the
		// certificate handlers.
		if (rqId == m_nRqID_PUBLICCERT)
		{
			m_nRqID_PUBLICCERT = -1;
		}
		else if (rqId == m_nRqID_ERRORCOUNT)
		{
			m_nRqID_ERRORCOUNT = -1;
		}
	}

	@Override
	public void onRequestData(RequestTranData recvData)
	{
		// Only the latest request of each kind is routed, because each new request overwrites its
		// saved id; replies whose id matches neither are ignored.
		int nRqID = recvData.getRqID();
		if (nRqID == m_nRqID_PUBLICCERT)
		{
			processPublicCert(recvData.getData(), recvData.getDataLength());
		}
		else if (nRqID == m_nRqID_ERRORCOUNT)
		{
			processPublicCertErrorCount(recvData.getData(), recvData.getDataLength());
		}
	}

	@Override
	public void onRequestTimeout(int rqId)
	{

	}

	@Override
	public void onSystemError(MessageDataInfo msgInfo)
	{
	
	}

	@Override
	public void onSystemWarning(MessageDataInfo msgInfo)
	{
	
	}
}
