/*
 * Runs startup and reconnect sequences as ordered lists of jobs. beginProcess picks a row of
 * procList by process ID, builds a JobHandler holding those jobs by looking up each job ID's class
 * in m_jobClasses, and starts it. As the handler's IJobHandleStateListener, this object forwards
 * job state changes to the IProcessListener as PROCESSING, a FAIL job result as a process failure,
 * and the handler's end as OK. Jobs that need a round trip through the message loop post to
 * m_handlerProc, which passes the message to the current job only when that job's ID equals
 * message.what.
 */
package com.elrivia.corelib.commexpert.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.IJobHandleStateListener;
import com.elrivia.corelib.commexpert.job.base.IProcessListener;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.commexpert.job.base.JobHandler;
import com.elrivia.corelib.commexpert.job.base.JobProcessState;
import com.elrivia.corelib.commexpert.job.base.JobState;
import com.elrivia.corelib.util.TRACE;

public class JobProcessManager implements IJobHandleStateListener {

    /**
     * True from a successful beginProcess until stopProcess, a FAIL job result or the handler's
     * finish sets it back to false.
     */
    public boolean m_isProcessing = false;

    private static JobProcessManager ms_instance = null;
    private JobHandler m_oJobHandler;
    /**
     * Process ID of the most recent beginProcess or beginNoStopProcess; -1 until one is called,
     * and again after initProcessInfo.
     */
    private int m_nProcessId;

    private Context m_oContext;

    private IProcessListener m_oListener;

    // 프로세스 ID
    // 서버목록,접속,버전,마스터,메인 실행 등 접속후 절차
    public static final int PROC_CONNECT = 0;
    // 자동로그인,계좌 조회 등 접속후 절차
    public static final int PROC_CONNECT_AUTO = 1;
    public static final int PROC_RECONNECT = 2; // 재접속
    public static final int PROC_RECONNECT_ONLY_QUERY = 3; // 재접속
    // 공동인증재접속
    public static final int PROC_RECONNECT_CERT = 4;
    // 로그인, 계좌 조회만 진행하는 프로세스
    public static final int PROC_CONNECT_ONLY_QUERY = 5;
    // 로그인, 계좌 조회만 진행하는 프로세스
    public static final int PROC_CONNECT_CERT = 6;
    public static final int PROC_CONNECT_AFTER_LOGOUT = 7; // 로그 아웃하고 바로 커넥션 만들 때.

    // Job 식별자
    public static final int JOB_GET_SERVER_IP = 0;
    public static final int JOB_CONNECT_SERVER = 1;
    public static final int JOB_APP_OBFUSCATION = 2;
    public static final int JOB_APP_VERSION = 3;
    public static final int JOB_VERSION_CHECK = 4;
    public static final int JOB_MASTER_DATA = 5;
    public static final int JOB_SETUP_MAIN = 6;
    public static final int JOB_LOGIN = 7;
    public static final int JOB_ACCT_LIST = 8;
    public static final int JOB_RUN_MAIN = 9;
    public static final int JOB_GONGJI = 10;
    public static final int JOB_REFRESH_SESSION = 11;// 세션 유지만 갱신
    public static final int JOB_ORDER_NEGATIVE_PROCESS = 12;

    /**
     * Row index is the process ID and each row lists job IDs in run order; for example
     * PROC_CONNECT_ONLY_QUERY (5) selects {JOB_LOGIN, JOB_ACCT_LIST}, and PROC_RECONNECT (2)
     * starts at JOB_CONNECT_SERVER.
     */
    final int[][] procList = new int[][]{
            {
                    JOB_GET_SERVER_IP,
                    JOB_CONNECT_SERVER,
                    JOB_APP_VERSION,
                    JOB_VERSION_CHECK,
                    JOB_MASTER_DATA,
                    JOB_RUN_MAIN
            },
            {
                    JOB_GET_SERVER_IP,
                    JOB_CONNECT_SERVER,
                    JOB_APP_VERSION,
                    JOB_VERSION_CHECK,
                    JOB_MASTER_DATA,
                    JOB_LOGIN,
                    JOB_ACCT_LIST,
                    JOB_REFRESH_SESSION // 세션 유지만 갱신
            },
            {
                    JOB_CONNECT_SERVER,
                    JOB_APP_VERSION,
                    JOB_VERSION_CHECK,
                    JOB_MASTER_DATA,
                    JOB_REFRESH_SESSION // 세션 유지만 갱신
            },
            {
                    JOB_GET_SERVER_IP,
                    JOB_CONNECT_SERVER,
                    JOB_APP_VERSION,
                    JOB_VERSION_CHECK,
                    JOB_MASTER_DATA,
                    JOB_LOGIN,
                    JOB_ACCT_LIST,
                    JOB_REFRESH_SESSION // 세션 유지만 갱신
            },
            {
                    JOB_GET_SERVER_IP,
                    JOB_CONNECT_SERVER,
                    JOB_APP_VERSION,
                    JOB_VERSION_CHECK,
                    JOB_MASTER_DATA,
                    JOB_LOGIN,
                    JOB_ACCT_LIST,
                    JOB_REFRESH_SESSION // 세션 유지만 갱신
            },
            {
                    JOB_LOGIN,
                    JOB_ACCT_LIST
            },
            {
                    JOB_LOGIN,
                    JOB_ACCT_LIST
            },
            // 로그 아웃하고 바로 커넥션 만들 때.
            {
                    JOB_GET_SERVER_IP,
                    JOB_CONNECT_SERVER,
                    JOB_APP_VERSION,
                    JOB_VERSION_CHECK,
                    JOB_MASTER_DATA,
                    JOB_RUN_MAIN
            }
    };

    /**
     * Maps each job ID used in procList to the JobBase subclass that getJobHandler hands to
     * JobHandler.addJob; filled once by the static block below.
     */
    static SparseArray<Class<? extends JobBase>> m_jobClasses;

    private JobProcessManager() {
        m_nProcessId = -1;
    }

    /**
     * Stores the context returned by getContext and drops the current handler reference without
     * calling stopJobs on it.
     */
    public void initProcessInfo(Context context) {
        m_oContext = context;
        m_nProcessId = -1;
        m_oJobHandler = null;
        JobTransaction.initInstance(context);
    }

    /**
     * Discards the singleton, so the next getInstance builds a fresh manager with no handler,
     * listener or running flag, and also clears the JobTransaction instance.
     */
    public static void initInstance() {
        ms_instance = null;
        JobTransaction.cleanInstance();
    }

    // 싱글톤 객체 얻기
    public static JobProcessManager getInstance() {
        if (ms_instance == null) {
            ms_instance = new JobProcessManager();
        }

        return ms_instance;
    }

    /**
     * Unlike initInstance, this leaves JobTransaction untouched.
     */
    public static void cleanInstance() {
        if (ms_instance != null) {
            ms_instance.m_oJobHandler = null;
            ms_instance = null;
        }
    }

    // 현재 프로세스 ID
    public int getCurrentProcessID() {
        return m_nProcessId;
    }

    public Context getContext() {
        return m_oContext;
    }

    // 프로세스 리스너 설정
    public void setListener(IProcessListener listener) {
        m_oListener = listener;
    }

    // Job 핸들러 반환
    public JobHandler getJobHandler(int nProcessId) {
        // Builds a new handler filled with the jobs of one procList row, in row order; an
        // out-of-range process ID throws inside the try, so the method returns null.
        try {

            // Job 핸들러 객체 생성 및 현재 프로세스 작업 설정
            JobHandler oHandler = new JobHandler(this);
            oHandler.setProcessManager(this);
            // 현재 프로세스 작업 설정 (수행할 작업 설정)
            for (int i = 0; i < procList[nProcessId].length; i++) {
                int nJobID = procList[nProcessId][i];
                oHandler.addJob(JobProcessManager.m_jobClasses.get(nJobID), nJobID);
            }

            // Job 핸들러 반환
            return oHandler;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // 기존 JobHandler에 새로 시작하는 프로세스 추가하기 위함
    public void addJobHandler(int nProcessId) {
        // Appends a row's jobs to the existing handler without restarting it; does nothing when no
        // handler exists, and a bad process ID is caught and printed.
        try {
            if (m_oJobHandler != null) {
                for (int i = 0; i < procList[nProcessId].length; i++) {
                    int nJobID = procList[nProcessId][i];
                    m_oJobHandler.addJob(JobProcessManager.m_jobClasses.get(nJobID), nJobID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getData() {

    }

    public void addData() {

    }

    // 프로세스 종료
    public void stopProcess() {
        // 작업핸들러 종료
        if (null != m_oJobHandler) {
            // Stops the jobs, but the handler object stays in m_oJobHandler until beginProcess
            // replaces it.
            m_oJobHandler.stopJobs();
        }

        // 프로세스 종료 상태로 설정
        m_isProcessing = false;
    }

    // 프로세스 시작
    public void beginProcess(int nProcId, IProcessListener listener) {
        // Clears pending transactions first, then stops any running process, so only one handler
        // runs at a time.
        JobTransaction.getInstance().clearTransaction();

        // 이미 프로세스가 실행중
        if (m_isProcessing) {
            // 프로세스를 종료함
            stopProcess();
        }

        // 현재 프로세스 ID 설정
        m_nProcessId = nProcId;

        // Job 핸들러 생성: 내부적으로 프로세스 ID에 따라 실행할 작업의 리스트가 생성됨
        m_oJobHandler = getJobHandler(nProcId);

        // 리스너 설정
        m_oListener = listener;

        // 작업시작
        if (null != m_oJobHandler) {
            // The running flag is set only when a handler was built; if getJobHandler returned
            // null, the new listener is still stored but no job runs and the flag stays false.
            m_isProcessing = true;
            m_oJobHandler.beginHandler();
        }
    }

    // 기존 작업을 중단하지 않고 프로세스의 작업을 추가
    public void beginNoStopProcess(int nProcId) {
        // Changes the reported process ID at once, so later state reports carry the new ID even
        // while jobs of the earlier process are still queued ahead; the listener is not replaced.
        m_nProcessId = nProcId;

        addJobHandler(nProcId);
    }

    public Handler getHandler() {
        return m_handlerProc;
    }

    // 프로세스 메시지 전송
    public void sendMessage(int nMsg, int nArg1, int nArg2) {
        if (m_handlerProc == null) {
            return;
        }

        // what carries the target job ID and arg1/arg2 the payload; JobRunMain, for example, sends
        // (JOB_RUN_MAIN, 0, 0).
        Message msg = m_handlerProc.obtainMessage(nMsg, nArg1, nArg2);
        m_handlerProc.sendMessage(msg);
    }

    // 프로세스 메시지 전송 (일정시간 후 메시지 전송)
    public void sendDelayedMessage(int nMsg, int nArg1, int nArg2, long delayMillis) {
        if (m_handlerProc == null) {
            return;
        }

        Message msg = m_handlerProc.obtainMessage(nMsg, nArg1, nArg2);
        m_handlerProc.sendMessageDelayed(msg, delayMillis);
    }

    // 현재 Job의 ID와 일치하는 메시지를 현재 Job에 전달
    @SuppressLint("HandlerLeak")
    private final Handler m_handlerProc = new Handler() {
        // A message whose what differs from the current job's ID, such as a delayed message
        // arriving after that job has ended, is dropped without notice; the no-argument Handler
        // runs on the Looper of the thread that created the manager.
        public void handleMessage(Message message) {
            if (m_oJobHandler == null)
                return;

            if (null != m_oJobHandler.getCurrentJob() && m_oJobHandler.getCurrentJob().getJobID() == message.what) {
                m_oJobHandler.getCurrentJob().procMsgFromHandler(message.arg1, message.arg2);
            }
        }
    };

    static {
        if (m_jobClasses == null) {
            m_jobClasses = new SparseArray<>();
        } else {
            m_jobClasses.clear();
        }

        // ID에 따른 Job 객체 클래스 등록하면 됨
        m_jobClasses.put(JOB_GET_SERVER_IP, JobGetServerIP.class);
        // Registering a new job means putting its class here under the same JOB_ ID used in
        // procList.
        m_jobClasses.put(JOB_CONNECT_SERVER, JobConnectServer.class);

        m_jobClasses.put(JOB_APP_VERSION, JobAppVersion.class);
        m_jobClasses.put(JOB_VERSION_CHECK, JobVersionCheck.class);

        m_jobClasses.put(JOB_MASTER_DATA, JobMasterData.class);

        m_jobClasses.put(JOB_SETUP_MAIN, JobSetupMain.class);

        m_jobClasses.put(JOB_LOGIN, JobLogin.class);
        m_jobClasses.put(JOB_ACCT_LIST, JobAcctList.class);

        m_jobClasses.put(JOB_RUN_MAIN, JobRunMain.class);

        m_jobClasses.put(JOB_REFRESH_SESSION, JobRefreshSession.class);

        m_jobClasses.put(JOB_ORDER_NEGATIVE_PROCESS, JobOrderNegativeProcess.class);
    }

    // Job 상태변경 이벤트 발생용
    @Override
    public void onJobStateChanged(JobState jobState) {
        // Every job state change is reported as still PROCESSING; only onJobFinished and
        // onHandleFinished report an end result.
        if (null != m_oListener) {
            m_oListener.onNotifyJobState(createProcessState(Const.PROCESS_RESULT.PROCESSING, jobState));
        }
    }

    public JobProcessState createProcessState(int procResult, JobState oState) {
        JobProcessState pState = new JobProcessState();

        pState.oJobData = oState;
        // Stamps the manager's current process ID, not the ID the handler was built for, so after
        // beginNoStopProcess every report carries the new ID.
        pState.nProcessId = m_nProcessId;
        pState.nProcessResult = procResult;

        return pState;
    }

    // Job 종료 이벤트 발생용
    @Override
    public int onJobFinished(JobState jobState) {
        // 작업 실패
        if (jobState.nResult == Const.JOB_RESULT.FAIL) // 작업 에러 할때만 실패를 시키자.
        {
            // 실패 통지 발생
            if (null != m_oListener) {
                // Only a FAIL result is reported; the method still returns 0 and does not stop the
                // handler itself, it only clears the running flag.
                m_oListener.onNotifyResult(createProcessState(Const.PROCESS_RESULT.FAIL, jobState));
            }

            // 프로세스 종료 상태로 설정
            m_isProcessing = false;
        }

        // 다음 Job 수행 요구
        return 0;
    }

    // Job Handler로부터 이벤트 발생용
    @Override
    public void onHandleStarted(JobHandler handler) {
    }

    @Override
    public void onHandleFinished(JobHandler handler) {
        // 작업 수행 결과 통지
        if (null != m_oListener) {
            // Reads the handler's current job, taken here as the last one run, and reports its
            // state as the process result.
            JobBase jobBase = handler.getCurrentJob();
            TRACE.d(getClass().getSimpleName(), String.format("onHandleFinished from %s with PROCESS_RESULT.OK", jobBase.getClass().getSimpleName()));
            m_oListener.onNotifyResult(createProcessState(Const.PROCESS_RESULT.OK, handler.getCurrentJob().getState()));
        }

        // 프로세스 종료 상태로 설정
        m_isProcessing = false;
    }

    /**
     * Read by callers to know whether a process is still running; beginProcess uses the field
     * directly.
     */
    public boolean isProcessing() {
        return m_isProcessing;
    }
}
