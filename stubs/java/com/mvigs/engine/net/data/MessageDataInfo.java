// Stand-in replacement of the outside engine (com.mvigs.engine): a server message or system error.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.ITranDataLink;

public class MessageDataInfo {
	private int m_nRqID = -1;
	private ITranDataLink m_linkTranData = null;
	private String m_strMessageCode = "";
	private String m_strMessage = "";
	private String m_strErrorType = "";

	public void setRqID(int nRqID) {
		m_nRqID = nRqID;
	}

	public int getRqID() {
		return m_nRqID;
	}

	public void setTranDataLink(ITranDataLink link) {
		m_linkTranData = link;
	}

	public ITranDataLink getTranDataLink() {
		return m_linkTranData;
	}

	public void setMessageCode(String strCode) {
		m_strMessageCode = strCode == null ? "" : strCode;
	}

	public String getMessageCode() {
		return m_strMessageCode;
	}

	public void setMessage(String strMessage) {
		m_strMessage = strMessage == null ? "" : strMessage;
	}

	public String getMessage() {
		return m_strMessage;
	}

	public void setErrorType(String strType) {
		m_strErrorType = strType == null ? "" : strType;
	}

	public String getErrorType() {
		return m_strErrorType;
	}

	public void setSystemError(boolean b) {
	}

	public void setMessageDisplay(String strDisplay) {
	}

	private Object m_oUserParam = null;

	/** The request's user parameter (PacketManager copies it onto system errors). */
	public void setUserParam(Object param) {
		m_oUserParam = param;
	}

	public Object getUserParam() {
		return m_oUserParam;
	}
}
