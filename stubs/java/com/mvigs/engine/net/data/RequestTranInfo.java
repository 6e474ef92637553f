// Stand-in replacement of the outside engine (com.mvigs.engine): a TR request.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.ITranDataLink;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A TR request as the caller fills it. Defaults let callers that set nothing be sent: server
 * destination "H", a 30-second timeout, an empty body.
 */
public class RequestTranInfo {
	/** getPacketFlag bit: encrypt the body. */
	private static final int PACKET_FLAG_ENCRYPT = 1 << 4;
	/** getPacketFlag bit: compress the body. */
	private static final int PACKET_FLAG_COMPRESS = 1 << 5;
	/** getTrFlag bit: certificate (signed request). */
	private static final int TR_FLAG_CERTIFY = 1 << 3;

	private ITranDataLink m_linkTranData = null;
	private Object m_oUserParam = null;
	private String m_strTrCode = "";
	private String m_strScreenNo = "";
	private String m_strServerDest = "H";
	private byte[] m_szReqData = new byte[0];
	private int m_nPacketFlag = 0;
	private int m_nTrFlag = 0;
	private long m_lTimeOutInterval = 30;
	private byte m_cContFlag = 0;
	private byte m_cDataHeaderType = 0;
	private final HashMap<String, ReqExchangeItem> m_mapExchangeItem = new HashMap<String, ReqExchangeItem>();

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

	public void setTrCode(String strTrCode) {
		m_strTrCode = strTrCode == null ? "" : strTrCode;
	}

	public String getTrCode() {
		return m_strTrCode;
	}

	/** The body; null is kept as an empty body. */
	public void setReqData(byte[] data) {
		m_szReqData = data == null ? new byte[0] : data;
	}

	public byte[] getReqData() {
		return m_szReqData;
	}

	public void setEncrypt(boolean b) {
		m_nPacketFlag = b ? (m_nPacketFlag | PACKET_FLAG_ENCRYPT) : (m_nPacketFlag & ~PACKET_FLAG_ENCRYPT);
	}

	public void setCompress(boolean b) {
		m_nPacketFlag = b ? (m_nPacketFlag | PACKET_FLAG_COMPRESS) : (m_nPacketFlag & ~PACKET_FLAG_COMPRESS);
	}

	public int getPacketFlag() {
		return m_nPacketFlag;
	}

	/** Any non-zero certify type marks the request as certified (getTrFlag bit 0x08). */
	public void setCertify(int nType) {
		m_nTrFlag = nType != 0 ? (m_nTrFlag | TR_FLAG_CERTIFY) : (m_nTrFlag & ~TR_FLAG_CERTIFY);
	}

	public int getTrFlag() {
		return m_nTrFlag;
	}

	/** The first character is the server destination; null is kept as "". */
	public void setServerDest(String strDest) {
		m_strServerDest = strDest == null ? "" : strDest;
	}

	public String getServerDest() {
		return m_strServerDest;
	}

	/** Seconds. */
	public void setTimeOutInterval(long lSeconds) {
		m_lTimeOutInterval = lSeconds;
	}

	public long getTimeOutInterval() {
		return m_lTimeOutInterval;
	}

	public void setContFlag(byte cFlag) {
		m_cContFlag = cFlag;
	}

	public byte getContFlag() {
		return m_cContFlag;
	}

	public void setContKey(String strKey) {
	}

	public void setDataHeaderType(byte cType) {
		m_cDataHeaderType = cType;
	}

	public byte getDataHeaderType() {
		return m_cDataHeaderType;
	}

	public void setFuncCode(byte[] code) {
	}

	public void setNoAck(int nNoAck) {
	}

	public void setApPos(byte cPos) {
	}

	public void setScreenNo(String strScreenNo) {
		m_strScreenNo = strScreenNo == null ? "" : strScreenNo;
	}

	public String getScreenNo() {
		return m_strScreenNo;
	}

	public void setDataMode(String strMode) {
	}

	public void setReqExchangeItem(String strKey, ReqExchangeItem item) {
		m_mapExchangeItem.put(strKey, item);
	}

	public boolean IsDataReverse() {
		return false;
	}

	public int getKeyEncCount() {
		return 0;
	}

	public ArrayList<HashMap<String, String>> getKeyEncValue() {
		return new ArrayList<HashMap<String, String>>();
	}
}
