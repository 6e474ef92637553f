/*
 * Static front for one shared NetSession held in ms_instance, so callers anywhere can reach the
 * session without passing it around. initNetSession must run first to create the session. Until
 * then, and after initInstance clears it, almost every wrapper returns a fixed fallback (false,
 * null, -1 or NetSession.SOCKET_CONNECT_ERROR) instead of calling through. Most wrappers also
 * catch any exception from the session, print it and return that same fallback, so the caller sees
 * a failure value rather than an exception. Transaction clearing, closing and connecting let
 * exceptions reach the caller instead.
 */
package com.elrivia.corelib.net.session;

import android.app.Activity;

import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.RequestCmdInfo;
import com.mvigs.engine.net.data.RequestRealInfo;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.elrivia.corelib.security.SecManager;
import com.elrivia.corelib.util.TRACE;

/**
 * <PRE>
 * DESC 	: 네트워크 세션 통신 핸들링 클래스
 * </PRE>
 *
 */
public class NetSessionStandAlone {
    
    /**
     * The single session shared by every static method here; null until initNetSession creates it
     * and again after initInstance.
     */
    private static NetSession ms_instance = null;
    
    /**
     * Returns null before initNetSession, so callers such as NetStateReceiver check for null
     * before each use.
     */
    public static NetSession getInstance()    { return ms_instance; }
    
    public static void clearRealRequest(IRealDataLink link) {
        
        if (ms_instance == null)
            return;
        
        try {
            ms_instance.clearRealRequest(link);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same guard and catch as the one-argument form, with the code sBcCode also handed to the
     * session.
     */
    public static void clearRealRequest(String sBcCode, IRealDataLink link) {
        if (ms_instance == null)
            return;
        
        try {
            ms_instance.clearRealRequest(sBcCode, link);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void clearTranRequest(ITranDataLink link) {
        
        if (null == ms_instance) {
            return;
        }

        // There is no try/catch here, so any unchecked exception from the session reaches the
        // caller.
        ms_instance.clearTranRequest(link);
    }
    
    /**
     * Returns false when there is no session; otherwise exceptions from closing propagate to the
     * caller.
     */
    public static boolean closeSession() throws Exception {
        if (ms_instance == null)
            return false;
        return ms_instance.closeSession();
    }
    
    /**
     * With no session the connect is reported as NetSession.SOCKET_CONNECT_ERROR, the same code
     * requestCommand and requestData use, so a missing session looks to callers like a failed
     * socket.
     */
    public static int connectSession(String strIP, int nPort, SessionNotifier handler) throws Exception {
        if (ms_instance == null)
            return NetSession.SOCKET_CONNECT_ERROR;
        return ms_instance.connectSession(strIP, nPort, handler);
    }
    
    /**
     * No session counts as already exited, so this returns true; an exception during exit yields
     * false.
     */
    public static boolean exitNetSession() throws Exception {
        if (null == ms_instance) {
            return true;
        }
        try {
            return ms_instance.exitNetSession();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * The two fallbacks differ: -1 means no session exists, while 0 means the session threw while
     * reading the retry value.
     */
    public static int getConnectRetry(int nOffset) {
        
        if (ms_instance == null) {
            return -1;
        }
        
        try {
            return ms_instance.getConnectRetry(nOffset);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
        
    }
    
    public static SecManager getSecurityInfo() {
        
        if (ms_instance == null)
            return null;
        
        try {
            return ms_instance.getSecurityInfo();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static Object getUserParam(int nRqId) {
        if (ms_instance == null)
            return null;
        try {
            return ms_instance.getUserParam(nRqId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Exceptions are swallowed without logging here and in isConnected, isConnectRetryShow and
     * resetConnectRetry, so failures show only as false or as no effect.
     */
    public static boolean incConnectRetry() {
        
        if (ms_instance == null) {
            return false;
        }
        
        try {
            return ms_instance.incConnectRetry();
            
        } catch (Exception e) {
            
        }
        return false;
    }
    
    /**
     * Drops the reference without closing or exiting the session, so the next initNetSession
     * builds a new NetSession; close or exit first if the old one must release its socket.
     */
    public static void initInstance() {
        ms_instance = null;
    }
    
    /**
     * Once a session exists this returns true at once, and the new security and connectFormServ
     * flags are not passed to it.
     */
    public static boolean initNetSession(Activity ownerActivity, boolean security, boolean connectFormServ) {
        
        if (null != ms_instance) {
            return true;
        }
        
        try {
            ms_instance = new NetSession(ownerActivity);
            
        } catch (Exception e) {
            // If constructing the session throws, the stack trace is printed and the process is
            // ended with System.exit(0).
            e.printStackTrace();

            //exit
            System.exit(0);
            return false;
        }
        
        if (null == ms_instance) {
            TRACE.e(1, "통신", "initNetSession : failed to create instance");
            return false;
        }
        
        // The result of setting up the new session decides the return value, but ms_instance stays
        // set even if this returns false, so a later call returns true without retrying the setup.
        return ms_instance.initNetSession(security, connectFormServ);
    }
    
    
    public static boolean isConnected() {
        if (ms_instance == null)
            return false;
        
        try {
            return ms_instance.isConnected();
            
        } catch (Exception e) {
            
        }
        return false;
    }
    
    public static boolean isConnectRetryShow() {
        
        if (ms_instance == null) {
            return false;
        }
        
        try {
            return ms_instance.isConnectRetryShow();
            
        } catch (Exception e) {
            
        }
        return false;
    }
    
    public static boolean isOverConnectRetry() {
        
        if (ms_instance == null) {
            return false;
        }
        
        try {
            return ms_instance.isOverConnectRetry();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean receiveProcess(int nMessage, byte[] szRecvData, int nRecvSize) {
        
        if (ms_instance == null)
            return false;
        
        try {
            return ms_instance.receiveProcess(nMessage, szRecvData, nRecvSize);
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 푸시 서버에 푸시연동 전문 전송
     */
    public static boolean regPushServerData(String sAccount, boolean isReg) {
        if (ms_instance == null) {
            return false;
        }
        
        try {
            return ms_instance.regPushServerData(sAccount, isReg);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean regSignPublicKey() {
        if (ms_instance == null)
            return false;
        try {
            return ms_instance.regSignPublicKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean releaseReal(RequestRealInfo infoReq) {
        
        if (ms_instance == null)
            return false;
        
        try {
            return ms_instance.releaseReal(infoReq);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean releaseRequest(int nRqId) {
        
        if (ms_instance == null) {
            return false;
        }
        
        try {
            return ms_instance.releaseRequest(nRqId);
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        
        return false;
    }
    
    public static int requestCommand(RequestCmdInfo infoReq) {
        
        if (null == ms_instance)
            return NetSession.SOCKET_CONNECT_ERROR;
        
        try {
            return ms_instance.requestCommand(infoReq);
        } catch (Exception e) {
            e.printStackTrace();
            
            // A thrown exception and a missing session both map to SOCKET_CONNECT_ERROR, so
            // callers cannot tell them apart by the return code.
            return NetSession.SOCKET_CONNECT_ERROR;
        }
    }
    
    public static int requestData(RequestTranInfo infoReq) {
        
        if (null == ms_instance)
            return NetSession.SOCKET_CONNECT_ERROR;
        
        try {
            return ms_instance.requestData(infoReq);
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        
        return NetSession.SOCKET_CONNECT_ERROR;
    }
    
    public static boolean requestReal(RequestRealInfo infoReq) {
        
        if (ms_instance == null)
            return false;
        
        try {
            return ms_instance.requestReal(infoReq);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static void resetConnectRetry() {
        
        if (ms_instance == null) {
            return;
        }
        
        try {
            ms_instance.resetConnectRetry();
            
        } catch (Exception e) {
            
        }
        
    }
    
    /**
     * With no session the notifier is silently dropped; it is not kept for a session created
     * later, and the same holds for the key in setSignPublicKey.
     */
    public static void setSessionNotifier(SessionNotifier handler) {
        
        if (ms_instance == null) {
            return;
        }
        
        try {
            ms_instance.setSessionNotifier(handler);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public static void setSignPublicKey(byte[] szPublicKey) {
        
        if (ms_instance == null) {
            return;
        }
        
        try {
            ms_instance.setSignPublicKey(szPublicKey);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Only valid after initNetSession has created the session, since this call goes straight to
     * ms_instance.
     */
    public static void notifyConnected(int nErrorCode) {
        ms_instance.notifyConnected(nErrorCode);
    }

    public void procReconnectRequired(int nMsg, int nReason, int nType) {
        ms_instance.procReconnectRequired(nMsg, nReason, nType);
    }
    
}
