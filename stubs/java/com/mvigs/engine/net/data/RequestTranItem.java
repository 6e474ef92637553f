// Stand-in replacement of the outside engine (com.mvigs.engine): the slot of one request id.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.ITranDataLink;

/**
 * One request-id slot, shared by the main thread and the packet thread. Status: 0 free, 1 sent,
 * 4 response complete, 6 timed out.
 */
public class RequestTranItem {
	private static final byte STATUS_WAIT = 0;
	private static final byte STATUS_SEND = 1;
	private static final byte STATUS_TIMEOUT = 6;
	private static final long DEFAULT_TIMEOUT = 30;

	private byte m_cStatus = STATUS_WAIT;
	private ITranDataLink m_linkTranData = null;
	private Object m_oUserParam = null;
	private long m_lTimeOutInterval = DEFAULT_TIMEOUT;
	private long m_lStartTime = System.currentTimeMillis();
	private RequestTranData m_dataResponse = null;

	public synchronized void setRequestStatus(byte cStatus) {
		m_cStatus = cStatus;
	}

	public synchronized byte getRequestStatus() {
		return m_cStatus;
	}

	public synchronized void setTranDataLink(ITranDataLink link) {
		m_linkTranData = link;
	}

	public synchronized ITranDataLink getTranDataLink() {
		return m_linkTranData;
	}

	public synchronized void setUserParam(Object param) {
		m_oUserParam = param;
	}

	public synchronized Object getUserParam() {
		return m_oUserParam;
	}

	/** Seconds; 0 or less keeps the default. */
	public synchronized void setTimeOutInterval(long lSeconds) {
		m_lTimeOutInterval = lSeconds > 0 ? lSeconds : DEFAULT_TIMEOUT;
	}

	public synchronized void resetStartStopWatch() {
		m_lStartTime = System.currentTimeMillis();
	}

	/** True once, when a sent request has waited longer than its interval; the slot becomes status 6. */
	public synchronized boolean checkTimeOut() {
		if (m_cStatus != STATUS_SEND) {
			return false;
		}
		if (System.currentTimeMillis() - m_lStartTime <= m_lTimeOutInterval * 1000L) {
			return false;
		}
		m_cStatus = STATUS_TIMEOUT;
		return true;
	}

	public synchronized void setResponseData(RequestTranData data) {
		m_dataResponse = data;
	}

	public synchronized RequestTranData getResponseData() {
		return m_dataResponse;
	}

	/** Back to a free slot. */
	public synchronized void initRequestItemInfo() {
		m_cStatus = STATUS_WAIT;
		m_linkTranData = null;
		m_oUserParam = null;
		m_dataResponse = null;
		m_lTimeOutInterval = DEFAULT_TIMEOUT;
		m_lStartTime = System.currentTimeMillis();
	}
}
