// Stand-in replacement of the outside engine (com.mvigs.engine): one TR response.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.ITranDataLink;

/** A TR response as delivered to ITranDataLink.onRequestData. */
public class RequestTranData {
	private int m_nRqID = -1;
	private ITranDataLink m_linkTranData = null;
	private Object m_oUserParam = null;
	private byte m_cDataHeaderType = 0;
	private int m_nDataMode = 0;
	private String m_strTrCode = "";
	private byte[] m_szData = new byte[0];
	private byte m_cContFlag = 0;
	private String m_strMessage = "";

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

	public void setUserParam(Object param) {
		m_oUserParam = param;
	}

	public Object getUserParam() {
		return m_oUserParam;
	}

	/** Clears the payload only (not the id, link or user parameter). */
	public void initData() {
		m_strTrCode = "";
		m_szData = new byte[0];
		m_cContFlag = 0;
		m_strMessage = "";
	}

	public void setDataHeaderType(byte cType) {
		m_cDataHeaderType = cType;
	}

	/** 0 struct, 1 string FID, 2 struct FID, 3 block. */
	public void setDataMode(int nMode) {
		m_nDataMode = nMode;
	}

	public int getDataMode() {
		return m_nDataMode;
	}

	public void setTrCode(String strTrCode) {
		m_strTrCode = strTrCode == null ? "" : strTrCode;
	}

	public String getTrCode() {
		return m_strTrCode;
	}

	/** Copies src[nOffset, nOffset+nLength). */
	public void setData(byte[] src, int nOffset, int nLength) {
		m_szData = new byte[Math.max(nLength, 0)];
		if (src != null && nLength > 0) {
			System.arraycopy(src, nOffset, m_szData, 0, nLength);
		}
	}

	public byte[] getData() {
		return m_szData;
	}

	public int getDataLength() {
		return m_szData == null ? 0 : m_szData.length;
	}

	/** 0 no more data, 1 previous exists, 2 next exists. */
	public void setContFlag(byte cFlag) {
		m_cContFlag = cFlag;
	}

	public byte getContFlag() {
		return m_cContFlag;
	}

	public String getContKey() {
		return "";
	}

	public void setMessage(String strMessage) {
		m_strMessage = strMessage == null ? "" : strMessage;
	}

	public String getMessage() {
		return m_strMessage;
	}

	public String getBlockName() {
		return "";
	}

	public void clearData() {
		m_szData = new byte[0];
	}
}
