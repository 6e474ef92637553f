/*
 * Android Handler that turns session messages into callbacks: what values 1, 2 and 3 call
 * onConnected, onDisconnected and onLostConnection on the thread of the looper the handler is
 * bound to.
 */
package com.elrivia.corelib.net.session;

import android.os.Handler;
import android.os.Message;

import com.elrivia.corelib.net.util.NetUtil;

/**
 * <PRE>
 * DESC 	: 네트워크 세션 상태를 알려주기 위한 notifier
 * </PRE>
 *
 */
public class SessionNotifier extends Handler {

    public static final int NETSESSION_CONNECTED = 1;
    public static final int NETSESSION_DISCONNECTED = 2;
    public static final int NETSESSION_LOSTCONNECTION = 3;

    /** 유지된 기존 세션 획득 */
    public boolean m_isConfirmedSession = false;

    /** 이미 접속된 상태 획득 */
    public boolean m_isConnected        = false;

    public int m_nSessionState  = NetUtil.SESSION_STATE_NONE;

    /**
     * Empty by default; subclasses override only the callbacks they need.
     */
    public void onConnected    	(int nErrorCode) { }
    public void onDisconnected 	(int nErrorCode) { }
    public void onLostConnection() {}

    /**
     * arg1 carries the error code for connect and disconnect; lost connection takes no argument,
     * and unknown codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case NETSESSION_CONNECTED  :
                onConnected(msg.arg1);
                break;

            case NETSESSION_DISCONNECTED  :
                onDisconnected(msg.arg1);
                break;

            case NETSESSION_LOSTCONNECTION  :
                onLostConnection();
                break;

            default            	:
                break;
        }
    }

}
