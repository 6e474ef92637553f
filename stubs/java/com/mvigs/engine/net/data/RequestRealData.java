// Stand-in replacement of the outside engine (com.mvigs.engine): one real-time push.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.IRealDataLink;

public class RequestRealData {
	private String m_strBcCode = "";
	private byte[] m_szData = new byte[0];
	private int m_nDataLength = 0;

	public void setBcCode(String strBcCode) {
		m_strBcCode = strBcCode;
	}

	public String getBcCode() {
		return m_strBcCode;
	}

	public void setData(byte[] data) {
		m_szData = data;
	}

	public byte[] getData() {
		return m_szData;
	}

	public void setDataLength(int nLength) {
		m_nDataLength = nLength;
	}

	public int getDataLength() {
		return m_nDataLength;
	}

	public void setKeyLength(int nKeyLength) {
	}

	public void setKeyData(String strKey) {
	}

	public void setRealDataLink(IRealDataLink link) {
	}
}
