/*
 * Watches the device network and asks the shared NetSession to reconnect when the link seems to
 * have changed, dropped or timed out. One instance, created by startNetStateReceiver and guarded
 * by a lock on LOG_TAG, registers for Wi-Fi signal and connectivity broadcasts plus a phone signal
 * listener, and stores signal readings in NetEnv. Broadcasts and the static setters only arm a
 * countdown and flags. A background thread named NSRV wakes every second and, while the countdown
 * is positive, checks the connection up to that many times, 100 ms apart, through SystemUtil. The
 * first check that finds a reconnect reason, or a pending disconnect, calls procReconnectRequired
 * and ends the countdown.
 */
package com.elrivia.corelib.net.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;

import java.util.Iterator;

/**
 * <PRE>
 * DESC 	: 네트워크 세션 상태 감지
 * </PRE>
 *
 */
public class NetStateReceiver extends BroadcastReceiver implements Runnable {

    /**
     * Besides tagging log lines, this constant string is the lock object for the static start,
     * stop and set methods.
     */
    public static final String LOG_TAG = "네트워크";

    /**
     * The one receiver instance, created by startNetStateReceiver and set back to null when
     * stopNetStateReceiver unregisters it.
     */
    private static NetStateReceiver ms_instance = null;

    /**
     * True between start and stop; the static setters ignore events while it is false.
     */
    private boolean m_isConnected = false;
    private boolean m_isRegistered = false;

    private Thread m_threadCheck = null;
    /**
     * Set true by run() when the thread starts and false by unregister; the set methods ignore
     * events while it is false, so events that arrive before the thread runs are dropped.
     */
    private volatile boolean m_isThreadSwitch = false;


    // 남은 네트웍 연결 확인 회수
    private volatile int m_nNetConnectCheckCount = 0;
    // 소켓 끊어짐 이벤트 발생 여부
    private volatile boolean m_isNetDisconnected = false;
    // 네트웍 타임아웃 발생 여부
    private volatile boolean m_isNetTimeout = false;

    // 연결 변경 또는 타임아웃 후 재접속 여부 체크 횟수
    private static int NET_CONNECT_CHECK_COUNT = 30;
    // 연결 끊어짐 후 재접속 여부 체크 횟수
    private static int NET_CONNECT_CHECK_COUNT2 = 50;
    // 재접속 여부 체크 주기 (ms)
    private static int NET_CHECK_INTERVAL = 1000;
    // 체크 루틴 반복 주기 (ms)
    private static int NET_CONNCHECK_INTERVAL = 100;

    /**
     * Context the check thread uses to read the connection state; it is set on register and
     * cleared on unregister.
     */
    private Context m_context = null;


    /**
     * 네트워크 상태 감지 시작
     *
     * @param context
     */
    public static void startNetStateReceiver(Context context) {

        synchronized (LOG_TAG) {

            if (null == ms_instance) {
                ms_instance = new NetStateReceiver();
            }

            ms_instance.registerNetStateReceiver(context);
            // Marked connected even when registration was already in place, so a repeated start
            // re-enables the static setters.
            ms_instance.m_isConnected = true;
        }
    }

    /**
     * 네트워크 상태 감지 종료
     */
    public static void stopNetStateReceiver(Context context) {

        synchronized (LOG_TAG) {

            if (null == ms_instance) {
                return;
            }
            ms_instance.m_isConnected = false;

            if (true == ms_instance.isConnectionExist()) {
                return;
            }

            // Unregisters and drops the instance, so the next start builds a fresh receiver and a
            // fresh check thread.
            ms_instance.unregisterNetStateReceiver(context);

            ms_instance = null;
        }
    }

    /**
     * 네트워크 상태 감지 설정 : 연결해어짐
     */
    public static boolean setNetStateDisconnected() {

        synchronized (LOG_TAG) {
            if (null == ms_instance) {
                return false;
            }

            if (false == ms_instance.m_isConnected) {
                return false;
            }

            // Returns true whenever the receiver is started, even if the check thread is not yet
            // running and the disconnect was therefore not recorded.
            ms_instance.setNetworkConnectionDisconnected();
            return true;
        }
    }

    /**
     * 네트워크 상태 감지 설정 : Transaction Timeout 설정
     */
    public static void setNetStateTimeout() {

        synchronized (LOG_TAG) {
            if (null == ms_instance) {
                return;
            }

            if (false == ms_instance.m_isConnected) {
                return;
            }

            ms_instance.setNetworkTransactionTimeout();
        }

    }


    public boolean isConnectionExist() {
        return m_isConnected;
    }

    public void registerNetStateReceiver(Context context) {

        if (m_isRegistered) {
            return;
        }
        // Resets the shared connect reason to normal each time registration starts.
        NetEnv.ms_nConnectReason = NetEnv.NET_CONNECT_REASON_NORMAL;

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both actions are delivered to onReceive on the app's main thread.
        context.registerReceiver(this, filter);

        // 통신망 signal strength
        TelephonyManager mgrTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mgrTelephony.listen(m_listenerPhoneState, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Wi-Fi Rssi
        WifiManager mgrWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mgrWifi != null) {

            // Seeds NetEnv with the current Wi-Fi RSSI, because RSSI_CHANGED_ACTION only arrives
            // when the value changes.
            WifiInfo infoWifi = mgrWifi.getConnectionInfo();
            if (infoWifi != null) {
                NetEnv.setWifiStrength(infoWifi.getRssi());
            }
        }

        m_context = context;
        // The thread only sets m_isThreadSwitch once it runs, so events in the short gap after
        // start() are ignored by the set methods.
        m_threadCheck = new Thread(this);
        m_threadCheck.setName("NSRV");
        m_threadCheck.start();

        // 상태 설정 : 등록됨
        m_isRegistered = true;

        return;
    }

    public void unregisterNetStateReceiver(Context context) {

        if (false == m_isRegistered) {
            return;
        }

        m_context = null;

        if (m_threadCheck != null) {
            // Clearing the switch lets run() leave its loop after the current sleep (up to
            // NET_CHECK_INTERVAL) or the current inner check; the thread is neither joined nor
            // interrupted.
            m_isThreadSwitch = false;
            m_threadCheck = null;
        }

        // BroadcastReceiver
        try {
            context.unregisterReceiver(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 전화신호 여부
        TelephonyManager mgrTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE removes the signal listener that registerNetStateReceiver attached.
        mgrTelephony.listen(m_listenerPhoneState, PhoneStateListener.LISTEN_NONE);

        // 상태 설정 : 해제됨
        m_isRegistered = false;

        return;
    }


    public void onReceive(Context context, Intent intent) {

        String strAction = intent.getAction();

        // wifi 신호 강도 변화
        if (strAction.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            handleWifiRSSIChanged(context, intent);
            return;
        }

        // 네트워크 연결 변화
        if (strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            handleConnectivityChanged(context, intent);
            return;
        }
    }

    private void handleWifiRSSIChanged(Context context, Intent intent) {

        // A missing extra reads as 0, and that 0 is stored as the Wi-Fi strength.
        int nRssiLevel = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
        NetEnv.setWifiStrength(nRssiLevel);
    }

    private void handleConnectivityChanged(Context context, Intent intent) {

        NetworkInfo infoNet = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Only the CONNECTED and DISCONNECTED states of mobile and Wi-Fi networks arm a check;
        // intermediate states and other network types are ignored.
        if (ConnectivityManager.TYPE_MOBILE == infoNet.getType()) {
            if (NetworkInfo.State.CONNECTED == infoNet.getState() ||
                    NetworkInfo.State.DISCONNECTED == infoNet.getState()) {
                // A mobile network going DISCONNECTED while NetEnv still records 3G as connected
                // is treated as a dropped link (50 checks plus the disconnect flag); every other
                // mobile transition is a plain change (30 checks).
                if ((null != SystemUtil.ms_envNet) &&
                        true == SystemUtil.ms_envNet.is3GConnected() &&
                        NetworkInfo.State.DISCONNECTED == infoNet.getState()) {
                    setNetworkConnectionDisconnected();

                } else {
                    setNetworkConnectionChanged();
                }
            }

        } else if (ConnectivityManager.TYPE_WIFI == infoNet.getType()) {
            if (NetworkInfo.State.CONNECTED == infoNet.getState() ||
                    NetworkInfo.State.DISCONNECTED == infoNet.getState()) {

                setNetworkConnectionChanged();
            }
        }
    }

    private PhoneStateListener m_listenerPhoneState = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {

            // GSM strength is stored exactly as getGsmSignalStrength reports it.
            if (signalStrength.isGsm()) {
                NetEnv.ms_n3GStrength = signalStrength.getGsmSignalStrength();
            } else {
                int nStrength = -1;

                // For CDMA the CDMA dBm is preferred and EVDO is the fallback; a non-negative
                // value counts as unavailable.
                if (signalStrength.getCdmaDbm() < 0) {
                    nStrength = signalStrength.getCdmaDbm();
                } else if (signalStrength.getEvdoDbm() < 0) {
                    nStrength = signalStrength.getEvdoDbm();
                }

                if (nStrength < 0) {
                    // Maps dBm onto the GSM-style scale: -85 dBm gives (113 - 85) / 2 = 14, and
                    // -100 dBm gives 6.5, which rounds to 7.
                    NetEnv.ms_n3GStrength = Math.round((113.0f + (float) nStrength) / 2.0f);
                } else {
                    NetEnv.ms_n3GStrength = NetEnv._3G_SIGNAL_STRENGTH_NONE;
                }
            }
        }
    };

    /**
     * Builds one "[key][class]" line per extra, naming each value's class rather than its content;
     * a null intent or null extras give "null".
     */
    private String getIntentString(Intent intent) {

        if (null == intent) {
            return "null";
        }
        Bundle bundle = intent.getExtras();

        if (null == bundle) {
            return "null";
        }

        String strText = "";
        Iterator<String> iter = bundle.keySet().iterator();
        while (iter.hasNext()) {

            String strKey = iter.next();
            Object objData = bundle.get(strKey);

            strText += String.format("[%s][%s]\n", strKey,
                    ((null == objData) ? "null" : objData.getClass().getCanonicalName()));
        }

        return strText;
    }

    /**
     * State values not listed are returned with their number, for example "Unknown (7)".
     */
    private String getWifiStateString(int nState) {

        switch (nState) {
            case WifiManager.WIFI_STATE_DISABLING:
                return "Disabling";

            case WifiManager.WIFI_STATE_DISABLED:
                return "Disabled";

            case WifiManager.WIFI_STATE_ENABLING:
                return "Enabling";

            case WifiManager.WIFI_STATE_ENABLED:
                return "Enabled";

            case WifiManager.WIFI_STATE_UNKNOWN:
                return "Unknown";

            default:
                return "Unknown (" + nState + ")";
        }
    }

    /**
     * Overwrites any running countdown with 30, so a change arriving during a 50-check disconnect
     * window cuts it to 30 remaining checks.
     */
    private void setNetworkConnectionChanged() {

        TRACE.d(LOG_TAG, "setNetworkConnectionChanged - 네트워크 연결 변경됨");
        if (false == m_isThreadSwitch) {
            return;
        }

        // 상태 설정
        m_nNetConnectCheckCount = NET_CONNECT_CHECK_COUNT;
    }

    /**
     * Sets the disconnect flag even when a countdown is already running, and in that case leaves
     * the count as it is; otherwise it arms 50 checks.
     */
    private boolean setNetworkConnectionDisconnected() {

        TRACE.d(LOG_TAG, "setNetworkConnectionDisconnected - 네트워크 연결 끊어짐");
        if (false == m_isThreadSwitch) {
            return false;
        }

        m_isNetDisconnected = true;

        if (m_nNetConnectCheckCount > 0) {
            return true;
        }

        // 상태 설정
        m_nNetConnectCheckCount = NET_CONNECT_CHECK_COUNT2;
        return true;
    }

    private void setNetworkTransactionTimeout() {

        TRACE.d(LOG_TAG, "setNetworkTransactionTimeout - 트랜잭션 타임아웃 발생함");
        if (false == m_isThreadSwitch) {
            return;
        }

        // Timeouts are counted in NetEnv even when no new check is armed below.
        NetEnv.ms_nTimeoutCount++;

        // A pending disconnect already leads to a reconnect request, so the timeout flag is not
        // set on top of it.
        if (m_isNetDisconnected) {
            return;
        }

        // 상태 설정 : 네트웍 타임아웃
        m_isNetTimeout = true;

        if (m_nNetConnectCheckCount > 0) {
            return;
        }

        // 상태 설정
        m_nNetConnectCheckCount = NET_CONNECT_CHECK_COUNT;
    }

    /**
     * Counts reconnects in NetEnv only while the check thread runs.
     */
    private void incNetworkReconnectTime() {

        if (false == m_isThreadSwitch) {
            return;
        }

        NetEnv.ms_nReconnect++;
    }

    @Override
    public void run() {

        m_isThreadSwitch = true;

        while (m_isThreadSwitch) {

            // 재접속 여부 판단 주기
            try {
                Thread.sleep(NET_CHECK_INTERVAL);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Nothing is armed, so the loop goes back to sleeping for another interval.
            if (m_nNetConnectCheckCount <= 0) {
                continue;
            }

            // 접속중일때는 체크 무시
            if (NetEnv.isConnecting()) {

                // 상태 설정
                m_nNetConnectCheckCount = 0;
                // Clearing both flags along with the count means an event that arrived during
                // connecting is dropped, not retried later.
                m_isNetDisconnected = false;
                m_isNetTimeout = false;

                continue;
            }

            // 조건만큼 반복하면서 체크
            while (m_nNetConnectCheckCount > 0) {

                // Each pass uses one count, so 30 armed checks last about 3 seconds and 50 about 5
                // seconds at the 100 ms spacing.
                m_nNetConnectCheckCount--;

                // 현재 네트웍 연결 상태 확보
                NetEnv envNet = SystemUtil.getConnectionState(m_context);
                if (null == envNet) {
                    // A null state still uses a count but skips the 100 ms sleep, so repeated
                    // nulls can drain the countdown almost at once.
                    continue;
                }

                // 조회 중단 확인
                if (false == m_isThreadSwitch) {
                    // Leaves at once when unregister clears the switch in the middle of a
                    // countdown.
                    return;
                }

                // The timeout flag goes to SystemUtil together with the state, and SystemUtil
                // decides the reason.
                int nReason = SystemUtil.getRequiredReconnect(envNet, m_isNetTimeout);

                // 접속 필요하면 재접속 처리
                if (nReason != NetEnv.NET_CONNECT_REASON_NONE || m_isNetDisconnected) {

                    // A reason from SystemUtil takes priority; the disconnect flag on its own
                    // sends NET_CONNECT_REASON_CLOSED.
                    if (nReason != NetEnv.NET_CONNECT_REASON_NONE) {

                        TRACE.e(LOG_TAG, " NetStateReceive run " + "통신 재접속 필요 : " + nReason);

                        // Skipped when no session exists, but the flags and the countdown are
                        // still cleared below.
                        if (null != NetSessionStandAlone.getInstance()) {
                            NetSessionStandAlone.getInstance().
                                    procReconnectRequired(18, nReason, 0);
                        }

                    } else if (m_isNetDisconnected) {

                        TRACE.e(LOG_TAG, " NetStateReceive run " + "통신 재접속 필요   (통신 단절에 의해): " + nReason);

                        if (null != NetSessionStandAlone.getInstance()) {
                            NetSessionStandAlone.getInstance().procReconnectRequired(18, NetEnv.NET_CONNECT_REASON_CLOSED, 0);
                        }
                    }

                    // 상태 설정
                    m_isNetDisconnected = false;
                    // One request ends the whole countdown and resets both flags, so any later
                    // event must arm a new check.
                    m_isNetTimeout = false;

                    // 조회 중단
                    m_nNetConnectCheckCount = 0;
                }

                // 체크 루틴 주기
                try {
                    Thread.sleep(NET_CONNCHECK_INTERVAL);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
