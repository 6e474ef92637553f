/*
 * Chooses the main server address before the session is opened and stores it in
 * SessionInfo.ms_strServerIP. In MOTU mode it picks a random entry of the simulation list and
 * finishes at once. Otherwise it connects to a randomly chosen load-balancing server and requests
 * the server list from it. A connect failure retries after 640 ms with the tried address removed.
 * When retries run out or the list request fails, it stores a fallback address instead. Every path
 * that does not retry finishes the job with 0.
 */
package com.elrivia.corelib.commexpert.job;

import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.net.session.LBSSession;
import com.elrivia.corelib.net.session.LBSSessionNotifier;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class JobGetServerIP extends JobBase {
    private LBSSession m_oLBSSession = null;

    /**
     * Static, so the lists outlive the job instance. The LBS list is rebuilt in each onBegin and
     * shrinks as connect attempts remove addresses.
     */
    public static ArrayList<String> ms_arrLBSServerIP = new ArrayList<String>();
    public static ArrayList<String> ms_arrSimulationIP = new ArrayList<String>();

    @Override
    public void onCreate() {
        // nothing
    }

    @Override
    public void onBegin() {
        if (ms_arrLBSServerIP == null) {
            ms_arrLBSServerIP = new ArrayList<String>();
        }

        ms_arrLBSServerIP.clear();
        ms_arrLBSServerIP.add("203.0.113.1");
        ms_arrLBSServerIP.add("203.0.113.2");
        ms_arrLBSServerIP.add("203.0.113.3");
        ms_arrLBSServerIP.add("203.0.113.4");
        applyServerListSetting(ms_arrLBSServerIP, ConfigUtil.SERVER_LBS_IP);

        // MOTU 용 서버 IP 들
        ms_arrSimulationIP.add("203.0.113.5");
        ms_arrSimulationIP.add("203.0.113.6");
        applyServerListSetting(ms_arrSimulationIP, ConfigUtil.SERVER_MOTU_IP);

        // default Server IP 지정
        if (ConfigUtil.getMotu()) {
            getSimulationServer();

        // MOTU 가 아닐 경우 MCA Server List 수신
        } else {
            connectToLBSServer();
        }
    }

    // A server list setting ("server.lbs.ip", "server.motu.ip": comma-separated) replaces the built-in list.
    private static void applyServerListSetting(ArrayList<String> arrList, String sKey) {
        // An empty or missing setting keeps the list as it was built. Otherwise the list is
        // replaced by the comma-split entries, which are not trimmed, so spaces around commas stay
        // part of an address.
        String sList = ConfigUtil.getString(sKey, "");
        if (sList.length() > 0) {
            arrList.clear();
            arrList.addAll(Arrays.asList(sList.split(",")));
        }
    }

    @Override
    public void onEnd() {
        // nothing
    }

    /**
     * MOTU 용 Server IP 설정
     * MCA 서버에서 수신한 값을 선택하는 것이 아닌 임의로 설정 (로그인 서버 전용)
     */
    private void getSimulationServer() {
        if (m_oLBSSession == null) {
            m_oLBSSession = new LBSSession(Util.getMainActivity());
        }

        // Math.random is below 1, so the index falls in 0..size-1; for example, size 2 and 0.73
        // give 1. The list must not be empty, because get(0) throws on an empty list.
        int randomIndex = (int) (Math.random() * ms_arrSimulationIP.size());
        if (ms_arrSimulationIP.size() == 1 || ms_arrSimulationIP.size() <= randomIndex) {
            randomIndex = 0;
        }
        SessionInfo.ms_strServerIP = ms_arrSimulationIP.get(randomIndex);
        notifyJobFinished(0);
    }

    private void connectToLBSServer() {
        if (m_oLBSSession == null) {
            m_oLBSSession = new LBSSession(Util.getMainActivity());
            m_oLBSSession.initLBSSession(m_oLBSSession);
        }

        int nIndex = m_oLBSSession.getConnectRetry(0);
        if (nIndex >= ms_arrLBSServerIP.size()) {
            nIndex = 0;
        }

        // 현재는 Random 하게 서버를 골라서 접속을 하는 형태
        int randomIndex = (int) (Math.random() * ms_arrLBSServerIP.size());
        if (ms_arrLBSServerIP.size() == 1 || ms_arrLBSServerIP.size() <= randomIndex) {
            randomIndex = 0;
        }
        SessionInfo.ms_strLBSServerIP = ms_arrLBSServerIP.get(randomIndex);

        String strServerIP = SessionInfo.ms_strLBSServerIP;
        int nServerPort = SessionInfo.ms_nLBSServerPort;

        // 현재 시도한 IP 를 리스트에서 제거 (연결시도를 했기 때문에 재시도를 할 필요가 없는 IP 제거)
        if (ms_arrLBSServerIP.size() > 1) {
            for (int i = 0; i < ms_arrLBSServerIP.size(); i++)
            {
                if (strServerIP.contains(ms_arrLBSServerIP.get(i))) {
                    ms_arrLBSServerIP.remove(i);
                    break;
                }
            }
        }

        try {
            m_oLBSSession.connectSession(strServerIP, nServerPort, m_sessionNotifier);
        } catch (Exception e) {
            e.printStackTrace();
            // A session that cannot be opened is a failed connect: retry or fall back.
            m_sessionNotifier.onConnected(LBSSession.SOCKET_CONNECT_ERROR);
        }
    }

    private final LBSSessionNotifier m_sessionNotifier = new LBSSessionNotifier() {
        @Override
        public void onConnected(int nError) {
            // After a connect, the list request is sent; its result comes back through
            // onGetMCAServerList, which ends the job.
            if (nError == 0) {
                // MOTU가 아닐 때만 MCA Server List 를 수신
                m_oLBSSession.procGetMCAServerList();
            } else {
                TRACE.e("JobGetServerIP", "onConnected() : " + nError);

                try {
                    m_oLBSSession.closeSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isRetry = m_oLBSSession.incConnectRetry();
                TRACE.e("JobGetServerIP", "onConnected() : isRetry = " + isRetry);

                // When retries are exhausted, a fallback address is stored and the job still
                // finishes with 0, so the sequence continues without the list.
                if (!isRetry) {
                    // 개발계 관련 설정
                    if (DevDefine.isDevSetting()) {
                        SessionInfo.ms_strServerIP = ConfigUtil.getString(ConfigUtil.SERVER_DEV_IP, "203.0.113.7"); // 개발계
                    } else {
                        SessionInfo.ms_strServerIP = m_oLBSSession.getFundappIP();
                    }

                    notifyJobFinished(0);

                } else {
                    // A retry only reports the error as a state; the job stays open until a later
                    // attempt ends it.
                    m_oState.nResult = Const.JOB_RESULT.FAIL;
                    notifyJobState(JobError.ERR_CONNECT_SERVER);

                    if (isRetry) {
                        m_sessionNotifier.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToLBSServer();
                            }
                        }, 640L);
                    }
                }
            }
        }

        @Override
        public void onDisconnected(int nError) {
            // Only logged; a disconnect neither retries nor finishes the job.
            TRACE.e("JobGetServerIP", "onDisconnected( " + nError  + " )");
        }

        @Override
        public void onGetMCAServerList(int nError) {
            // On error the fallback is the development address; otherwise a non-empty configured
            // connect address, else the session's fundapp address. On success,
            // SessionInfo.ms_strServerIP is not set here.
            if (nError != 0) {
                // 개발계 관련 설정
                if (DevDefine.isDevSetting()) {
                    SessionInfo.ms_strServerIP = ConfigUtil.getString(ConfigUtil.SERVER_DEV_IP, "203.0.113.7"); // 개발계
                }
                else {
                    String sServerIP = ConfigUtil.getString("server.connect.ip", "");
                    if (sServerIP.equals("")) {
                        SessionInfo.ms_strServerIP = m_oLBSSession.getFundappIP();
                    } else {
                        SessionInfo.ms_strServerIP = sServerIP;
                    }
                }
            }

            // The job finishes before the session is closed, whatever the list result.
            notifyJobFinished(0);

            try {
                m_oLBSSession.closeSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                m_oLBSSession.closeSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
