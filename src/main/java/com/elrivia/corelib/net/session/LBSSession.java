/*
 * Keeps one TCP connection to a server that replies with a list of server addresses, and reports
 * its state through an LBSSessionNotifier. connectSession records the target and queues a connect
 * on innerHandler, and handleMessage then starts a thread whose run() opens the socket and starts
 * an LBSSessionReceiver and an LBSSessionSender on its streams. Disconnects go through the same
 * handler queue to disconnectSocket, which tears everything down and posts a disconnected message.
 * Parsed replies come back through the notifyGetMCAList overloads, which store addresses in
 * SessionInfo.
 */
package com.elrivia.corelib.net.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.net.util.NetUtil;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.TRACE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class LBSSession implements Runnable, Handler.Callback {
    private final static int REQUEST_PROC_CONNECT_SESSION   = 101;
    private final static int REQUEST_DISCONNECT_SOCKET      = 111;
    private final static int REQUEST_ALIVE_CHECK            = 121;

    public final static int DISCONNECT_NONE = 0;
    public final static int DISCONNECT_ALIVE_FAIL = 1;
    public final static int DISCONNECT_SOCKET_ERROR = 2; // 데이터 송수신 에러로 연결 끊어짐
    public final static int DISCONNECT_SLEEP = 3;
    public final static int DISCONNECT_NETCHANGE = 4;

    public final static int SOCKET_RECEIVE_ERROR = -1; // 데이터 수신 에러
    public final static int SOCKET_DATA_ERROR = -2; // 데이터 통신 오류
    public final static int SOCKET_CONNECT_ERROR = -3; // 소켓 연결 오류
    public final static int SOCKET_CONNECT_TIMEOUT_ERROR = -4;

    protected Activity ownerActivity = null;
    private String serverIP = "";
    private int serverPort = 0;
    private static LBSSession ms_Instance = null;
    private LBSSessionNotifier sessionNotifier = null;
    private Socket socket = null;
    private LBSSessionReceiver socketReceiver = null;
    private LBSSessionSender socketSender = null;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object; that thread needs one, and every connect and disconnect request is handled
     * there in order.
     */
    private final Handler innerHandler = new Handler(this);
    private int connectRetryCounting = 0;
    /**
     * At VM shutdown it closes the socket but leaves the notifier set, so a disconnected message
     * is still posted.
     */
    private final Thread threadShutdownHook = new Thread() {
        @Override
        public void run() {
            LBSSession.this.procCloseSession();
        }
    };

    public LBSSession(Activity owner) {
        super();
        ownerActivity = owner;
    }

    /**
     * Clearing the notifier first means the teardown below posts no disconnected message. It runs
     * on the calling thread, not through innerHandler.
     */
    public boolean closeSession() throws Exception {
        TRACE.e(LBSSession.class.getSimpleName(), "closeSession()");
        sessionNotifier = null;
        disconnectSocket(DISCONNECT_NONE);
        return true;
    }

    /**
     * Returns SOCKET_CONNECT_ERROR only for a null notifier; otherwise it returns 0 at once, and
     * the real outcome arrives later as LBSSESSION_CONNECTED with arg1 set to 0 or a negative
     * SOCKET_* code.
     */
    public int connectSession(String strIP, int nPort, LBSSessionNotifier handler) throws Exception{
        if(handler == null) {
            return SOCKET_CONNECT_ERROR;
        }
        serverIP = strIP;
        serverPort = nPort;
        sessionNotifier = handler;
        requestProcConnectSession();
        return 0;
    }

    /**
     * Blocks on the session thread until connect succeeds, fails or times out, and does nothing if
     * a socket exists. socket is assigned before connecting, so on failure run()'s
     * disconnectSocket call finds it and posts a DISCONNECT_NONE disconnect ahead of the connect
     * error.
     */
    private void connectSocket() throws UnknownHostException, IllegalArgumentException, IOException, SecurityException, SocketTimeoutException, SocketException {
        if(socket == null) {
            socket = new Socket();
            InetSocketAddress serverAddr = new InetSocketAddress(InetAddress.getByName(serverIP), serverPort);
            TRACE.e(getClass().getSimpleName(), String.format("connect LBS Server = [%s:%d]", serverIP, serverPort));
            socket.connect(serverAddr, SessionInfo.ms_nConnectTimeout);
            DataInputStream streamRecv = new DataInputStream(socket.getInputStream());
            DataOutputStream streamSend = new DataOutputStream(socket.getOutputStream());
            // The receiver and sender objects are created once and reused; each connect rebinds
            // them to the new streams and replaces their worker threads.
            if (socketReceiver == null) {
                socketReceiver = new LBSSessionReceiver(this);
            }
            if(socketReceiver != null) {
                socketReceiver.initReceiver(streamRecv);
                socketReceiver.startReceiver();
            }
            if (socketSender == null) {
                socketSender = new LBSSessionSender(this);
            }
            if(socketSender != null) {
                socketSender.initSender(streamSend);
                socketSender.startSender();
            }
            // Posted only after both workers have started, so isConnected can already be true when
            // the notifier handles it.
            notifyConnected(0);
        }
    }

    /**
     * Ignored when not connected or when a disconnect is already queued, so repeated error reports
     * from the worker threads collapse into one request.
     */
    public void disconnectSession(int reason) {
        if(!isConnected())
            return;

        if (innerHandler.hasMessages(REQUEST_DISCONNECT_SOCKET)) {
            return;
        }
        Message message = new Message();
        message.what = REQUEST_DISCONNECT_SOCKET;
        message.arg1 = reason;
        innerHandler.sendMessageAtFrontOfQueue(message);
    }
    /**
     * Does nothing when socket is null, so only the first of several calls stops the workers and
     * notifies.
     */
    private void disconnectSocket(int reason) {
        TRACE.e(LBSSession.class.getSimpleName(), "disconnectSocket() : reaseon = " + reason);
        try {
            if(socket != null) {
                // Each step catches on its own, so a failure such as a null sender after a first
                // connect that failed early skips none of the later steps. Shutting input down
                // makes the receiver's blocking read return, which an interrupt alone does not do.
                try { socket.shutdownInput(); } catch(Exception exIgnore) {}
                try { socket.shutdownOutput(); } catch(Exception exIgnore) {}
                try { socketSender.stopSender(); } catch(Exception exIgnore) {}
                try { socketReceiver.stopReceiver(); } catch(Exception exIgnore) {}
                try { socket.close(); } catch(Exception exIgnore) {}
                socket = null;
                System.gc();
                try {
                    notifyDisconnected(reason);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception exIgnore) {}
    }
    /**
     * Unlike closeSession it keeps the notifier, so a disconnected message is still posted if a
     * socket was open.
     */
    public boolean exitLBSSession() {
        Runtime.getRuntime().removeShutdownHook(threadShutdownHook);
        disconnectSocket(DISCONNECT_NONE);
        return true;
    }
    /**
     * Count minus nOffset; for example a count of 5 with offset 2 gives 3.
     */
    public int getConnectRetry(int nOffset) {
        TRACE.e(LBSSession.class.getSimpleName(), "getConnectRetry(" + nOffset + ") : " + connectRetryCounting);
        return connectRetryCounting - nOffset;
    }
    private void requestProcConnectSession() {
        // A connect already queued makes this one a repeat. A pending disconnect was put at the
        // front of the queue, so a connect queued now runs after it.
        if (innerHandler.hasMessages(REQUEST_PROC_CONNECT_SESSION)) {
            return;
        }
        Message message = new Message();
        message.what = REQUEST_PROC_CONNECT_SESSION;
        innerHandler.sendMessage(message);
    }

    /**
     * A connect that finds a disconnect still queued goes back behind it, so the teardown runs
     * first. Returning false lets the plain Handler's own handleMessage run too, which does
     * nothing here.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case REQUEST_PROC_CONNECT_SESSION:
            // 연결 해제 요청이 남아 있으면 연결 요청을 다시 큐에 넣음
            if (innerHandler.hasMessages(REQUEST_DISCONNECT_SOCKET)) {
                requestProcConnectSession();
                break;
            }
            procConnectSession();
            break;

        case REQUEST_DISCONNECT_SOCKET:
            disconnectSocket(msg.arg1);
            break;
        }
        return false;
    }

    public void resetConnectRetry() {
        connectRetryCounting = 0;
    }

    /**
     * Increments first, then returns false once the new count is one past
     * NetUtil.MAX_LBS_SESSION_CONNECT_RETRY.
     */
    public boolean incConnectRetry() {
        TRACE.e(LBSSession.class.getSimpleName(), "incConnectRetry() : RetryCounting = " + connectRetryCounting);
        connectRetryCounting++;
        return (!isOverConnectRetry());
    }

    /**
     * For the closed and weak network reasons it returns true only once the count exceeds 3; for
     * any other reason it returns true at once.
     */
    public boolean isConnectRetryShow() {
        if(NetEnv.getConnectReason() == NetEnv.NET_CONNECT_REASON_CLOSED ||
                NetEnv.getConnectReason() == NetEnv.NET_CONNECT_REASON_3GWEAK ||
                NetEnv.getConnectReason() == NetEnv.NET_CONNECT_REASON_WIFIWEAK) {
            if (connectRetryCounting > 3) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the given session as the static instance but registers this object's hook; Runtime
     * throws IllegalArgumentException on a second registration of the same hook.
     */
    public boolean initLBSSession(LBSSession session) {
        ms_Instance = session;
        Runtime.getRuntime().addShutdownHook(threadShutdownHook);
        return true;
    }

    /**
     * Returns the first entry that is non-empty after trimming, trimmed: {" ", " a "} gives "a".
     * Otherwise it picks a random entry of SessionInfo.m_arrFundappIP, or "" when that list is
     * empty.
     */
    public String findFunddappIP(String[] arrIPs) {
        for(int i = 0; i< arrIPs.length;i++){
            String sIP = arrIPs[i].trim();
            if(sIP.length()!=0) {
                return sIP;
            }
        }

        if(SessionInfo.m_arrFundappIP.size() == 0)
            return "";

        int randomIndex = (int)(Math.random() * SessionInfo.m_arrFundappIP.size());
        if(SessionInfo.m_arrFundappIP.size() == 1)
            randomIndex = 0;

        return SessionInfo.m_arrFundappIP.get(randomIndex);
    }

    public String getFundappIP() {
        if(SessionInfo.m_arrFundappIP == null || SessionInfo.m_arrFundappIP.size() == 0)
            return "";

        int randomIndex = (int)(Math.random() * SessionInfo.m_arrFundappIP.size());
        if(SessionInfo.m_arrFundappIP.size() == 1)
            randomIndex = 0;

        return SessionInfo.m_arrFundappIP.get(randomIndex);
    }

    /**
     * Null until initLBSSession has run.
     */
    public static LBSSession getInstance() {
        return ms_Instance; // beware of (possible) null return...
    }

    /**
     * True only while the socket is open both ways and both worker threads run; after
     * disconnectSocket shuts input down it is false.
     */
    public boolean isConnected() {
        if((socket == null)) return false;
        if(socket.isConnected() == false) return false;
        if(socket.isInputShutdown()) return false;
        if(socket.isOutputShutdown()) return false;
        if(socketSender == null) return false;
        if(socketSender.isAlive() == false)return false;
        if(socketReceiver == null) return false;
        if(socketReceiver.isAlive() == false)return false;
        return true;
    }
    public boolean isOverConnectRetry() {
        int RETRY_COUNT = NetUtil.MAX_LBS_SESSION_CONNECT_RETRY;

        TRACE.i(LBSSession.class.getSimpleName(), "isOverConnectRetry() : " + connectRetryCounting + " > " + RETRY_COUNT + " ? " + (connectRetryCounting > RETRY_COUNT ? true : false));
        return (connectRetryCounting > RETRY_COUNT);
    }
    /**
     * The notify methods post to the notifier's Handler and return, so callbacks run on the
     * notifier's thread; with no notifier they do nothing.
     */
    final public void notifyConnected(int nErrorCode) {
        if(sessionNotifier == null) return;
        sessionNotifier.sendMessage(sessionNotifier.obtainMessage(LBSSessionNotifier.LBSSESSION_CONNECTED, nErrorCode, 0));
    }
    final public void notifyDisconnected(int nErrorCode) {
        if(sessionNotifier == null) return;
        sessionNotifier.sendMessage(sessionNotifier.obtainMessage(LBSSessionNotifier.LBSSESSION_DISCONNECTED, nErrorCode, 0));
    }
    final public void notifyLostConnection() {
        if(sessionNotifier == null) return;
        sessionNotifier.sendEmptyMessage(LBSSessionNotifier.LBSSESSION_LOSTCONNECTION);
    }
    final public void notifyGetMCAList(int nErrorCode) {
        if(sessionNotifier == null) return;
        sessionNotifier.sendMessage(sessionNotifier.obtainMessage(LBSSessionNotifier.LBSSESSION_GETMCALIST, nErrorCode, 0));
    }

    /**
     * Besides posting the code, empties SessionInfo.ms_strServerIP so no server address stays
     * selected.
     */
    final public void notifyGetMCAList(int nErrorCode, String sErrorMessage) {
        if(sessionNotifier == null) return;
        sessionNotifier.sendMessage(sessionNotifier.obtainMessage(LBSSessionNotifier.LBSSESSION_GETMCALIST, nErrorCode, 0));

        SessionInfo.ms_strServerIP = "";
    }

    /**
     * Appends each non-blank, trimmed entry to SessionInfo.ms_arrServerIP, which nothing here
     * clears, so entries build up across replies. The address to use then comes from configuration
     * in a development setting, else from findFunddappIP.
     */
    final public void notifyGetMCAList(int nErrorCode, String[] arrServerList) {
        // 수신된 서버 목록을 저장
        if(SessionInfo.ms_arrServerIP == null)
            SessionInfo.ms_arrServerIP = new ArrayList<String>();

        for(int i=0;i<arrServerList.length;i++){
            String sIP = arrServerList[i].trim();
            if(sIP.length()!=0){
                TRACE.i(LBSSession.class.getSimpleName(), "notifyGetMCAList() : ServerIP = " + arrServerList[i].trim());
                SessionInfo.ms_arrServerIP.add(arrServerList[i].trim());
            }
        }

        // 접속할 MCA 서버 선택
        if(DevDefine.isDevSetting())
            SessionInfo.ms_strServerIP = ConfigUtil.getString(ConfigUtil.SERVER_DEV_IP, "203.0.113.10");
        else
            SessionInfo.ms_strServerIP = findFunddappIP(arrServerList);

        // SessionInfo is updated before this check, so a notifier reading it sees the new values.
        if(sessionNotifier == null) return;
        sessionNotifier.sendMessage(sessionNotifier.obtainMessage(LBSSessionNotifier.LBSSESSION_GETMCALIST, nErrorCode, 0));
    }

    /**
     * Connect runs on its own thread because Socket.connect blocks; no thread starts while a
     * socket exists.
     */
    private int procConnectSession() {
        if(socket != null) return 0;
        Thread threadSession = new Thread(this);
        threadSession.setName(getClass().getSimpleName());
        threadSession.start();
        return 0;
    }

    private boolean procCloseSession() {
        disconnectSocket(DISCONNECT_NONE);
        return true;
    }

    /** MCA 서버 목록을 LBS 서버에 요청함. */
    public void procGetMCAServerList() {
        String sSendPacket = "";
        int nSendSize = 17;

        // The leading length 0017 counts the bytes after it: 4 + 4 + 9 = 17. socketSender exists
        // only after a connect, and the packet is dropped if its thread is not running.
        sSendPacket = String.format("%04d", nSendSize) + "1003" + String.format("%04d", 5) + "012345678";
        socketSender.addSendPacket(sSendPacket.getBytes());
    }

    /**
     * On any failure the partial socket is torn down so a later connect can start, then the
     * failure is posted: SOCKET_CONNECT_TIMEOUT_ERROR for a timeout, SOCKET_CONNECT_ERROR
     * otherwise.
     */
    @Override
    public void run() {
        try {
            connectSocket();
        } catch(SecurityException exSecurity) {
            TRACE.e("LBSSession", "connectSocket() : SecurityException");
            exSecurity.printStackTrace();
            disconnectSocket(DISCONNECT_NONE);
            notifyConnected(SOCKET_CONNECT_ERROR);
        } catch(SocketTimeoutException exSocketTimeout) {
            TRACE.e("LBSSession", "connectSocket() : SocketTimeoutException");
            exSocketTimeout.printStackTrace();
            disconnectSocket(DISCONNECT_NONE);
            notifyConnected(SOCKET_CONNECT_TIMEOUT_ERROR);
        } catch(SocketException exSocket) {
            TRACE.e("LBSSession", "connectSocket() : SocketException");
            exSocket.printStackTrace();
            disconnectSocket(DISCONNECT_NONE);
            notifyConnected(SOCKET_CONNECT_ERROR);
        } catch(Exception ex) {
            TRACE.e("LBSSession", "connectSocket() : Exception");
            ex.printStackTrace();
            disconnectSocket(DISCONNECT_NONE);
            notifyConnected(SOCKET_CONNECT_ERROR);
        }
    }

    /**
     * A null handler is ignored, so this cannot clear the notifier; closeSession does.
     */
    public void setSessionNotifier(
            LBSSessionNotifier handler) {
        if(handler == null) return;
        sessionNotifier = handler;
    }
}
