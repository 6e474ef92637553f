/*
 * Callback for pushed real-time data, identified by its real-type string.
 */
package com.elrivia.corelib.commexpert.intrf;

public interface IRealDataListener {
    void onRealDataReceived(String sRealType);   // 데이터 수신
}
