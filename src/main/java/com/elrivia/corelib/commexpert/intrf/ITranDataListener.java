/*
 * Callback for request/response transactions: data arriving by TR code and request id, server
 * messages, and request timeouts.
 */
package com.elrivia.corelib.commexpert.intrf;

public interface ITranDataListener {
    enum MessageType {
        NORMAL, ERROR, WARNING
    }

    void onTranDataReceived(String sTrCode, int nRqId);  // 데이터 수신
    void onTranMessageReceived(int nMsgType, String sTrCode, String sMessageCode, String sMessage);   // 메시지 수신
    void onTranTimeout(int nRqId);   // 데이터 타임아웃
}
