/*
 * Receives LBSSession's state messages on the Looper of the thread that constructs it and turns
 * each message code into a call to an overridable callback. The callbacks are empty, so subclasses
 * override only the ones they need.
 */
package com.elrivia.corelib.net.session;

import android.os.Handler;
import android.os.Message;

import com.elrivia.corelib.net.util.NetUtil;

public class LBSSessionNotifier extends Handler {

    public static final int LBSSESSION_CONNECTED = 1;
    public static final int LBSSESSION_DISCONNECTED = 2;
    public static final int LBSSESSION_LOSTCONNECTION = 3;
    //MCA Server
    public static final int LBSSESSION_GETMCALIST = 4;

    public int m_nSessionState = NetUtil.SESSION_STATE_NONE;

    public LBSSessionNotifier() {
        super();
    }

    /**
     * arg1 carries the error or reason code; unknown codes are ignored.
     */
    public void handleMessage(Message msg)
    {
        switch(msg.what) {
            case LBSSESSION_CONNECTED:
                onConnected(msg.arg1);
                break;

            case LBSSESSION_DISCONNECTED:
                onDisconnected(msg.arg1);
                break;

            case LBSSESSION_LOSTCONNECTION:
                onLostConnection();
                break;
            case LBSSESSION_GETMCALIST:       //MCAServer
                onGetMCAServerList(msg.arg1);
                break;

            default:
                break;
        }
    }

    /**
     * nError is 0 on success or a negative LBSSession SOCKET_* code.
     */
    public void onConnected(int nError) {
    }

    public void onDisconnected(int nError) {
    }

    public void onLostConnection() {
    }

    public void onGetMCAServerList(int nError) {
    }

}
