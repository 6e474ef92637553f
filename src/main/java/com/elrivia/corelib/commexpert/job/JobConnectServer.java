/*
 * Opens the main session to the address and port held in SessionInfo, and arms a timer that turns
 * a stalled handshake into a timeout error. Every outcome arrives through
 * m_sessionNotifier.onConnected, which first cancels that timer. On success it finishes the job.
 * On failure it closes the session, then either retries after 640 ms or ends the job with
 * ERR_CONNECT_SERVER once the retry counter refuses.
 */
package com.elrivia.corelib.commexpert.job;

import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.net.session.NetSession;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.session.SessionNotifier;
import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.Util;

/**
 * JOB: [ 서버 연결 ]
 * <p>
 * <ul>
 * <li> 개발계 설정 준수
 * <li> Retry 관련 처리
 * </ul>
 */
public class JobConnectServer extends JobBase {

    private String m_strConnectType = "0";

    @Override
    public void onCreate() {
        // nothing
    }

    @Override
    public void onBegin() {
        connectToServer();
    }

    @Override
    public void onEnd() {
        // nothing
    }

    private void connectToServer() {
        String strServerIP = SessionInfo.ms_strServerIP;
        int nServerPort = SessionInfo.ms_nServerPort;

        // 개발계 관련 설정
        if (DevDefine.isDevSetting()) {
            // Development settings keep the stored address but switch to the older port.
            nServerPort = SessionInfo.ms_nServerPortOld;
        }

        // Runs before every connect attempt, retries from onConnected included.
        NetSessionStandAlone.initNetSession(Util.getMainActivity(), true, false);

        try {
            NetSessionStandAlone.connectSession(strServerIP, nServerPort, m_sessionNotifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_sessionNotifier.postDelayed(m_runHandshakeTimeout, SessionInfo.ms_nConnectTimeout);
    }

    // A server that takes the socket but never completes the handshake counts as a connect timeout.
    private final Runnable m_runHandshakeTimeout = new Runnable() {
        @Override
        public void run() {
            m_sessionNotifier.onConnected(NetSession.SOCKET_CONNECT_TIMEOUT_ERROR);
        }
    };

    private final SessionNotifier m_sessionNotifier = new SessionNotifier() {
        @Override
        public void onConnected(int nError) {
            // Removing the timer first stops a late timeout from reporting a second result for the
            // same attempt.
            removeCallbacks(m_runHandshakeTimeout);
            if (nError == 0) {
                NetEnv.resetConnectReason();

                SystemUtil.initConnectionInfo(getContext().getApplicationContext());
                notifyJobFinished(0);
            } else {
                // 연결실패에 대한 처리.
                try {
                    NetSessionStandAlone.closeSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The session's retry counter decides: false ends the job with ERR_CONNECT_SERVER,
                // true reports the error as a state and schedules another full attempt, which
                // re-initialises the session and re-arms the timeout.
                boolean isRetry = NetSessionStandAlone.incConnectRetry();
                if (!isRetry) {
                    notifyJobErrorFinished(JobError.ERR_CONNECT_SERVER);
                } else {
                    m_oState.nResult = Const.JOB_RESULT.FAIL;

                    notifyJobState(JobError.ERR_CONNECT_SERVER);
                    if (isRetry) {
                        m_sessionNotifier.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToServer();
                            }
                        }, 640L);
                    }
                }
            }
        }

    };


}
