// Stand-in replacement of the outside engine (com.mvigs.engine): a real-time (de)registration request.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.IRealDataLink;

import java.nio.charset.Charset;
import java.util.Arrays;

/** A real-time code, its fixed key width and the keys as one run of fixed-width EUC-KR text. */
public class RequestRealInfo {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private String m_strBcCode = "";
	private int m_nKeyLength = 0;
	private byte[] m_szKeyList = new byte[0];
	private IRealDataLink m_linkRealData = null;

	public void setBcCode(String strBcCode) {
		m_strBcCode = strBcCode;
	}

	public String getBcCode() {
		return m_strBcCode;
	}

	/** The fixed key width; 0 = a code without keys. */
	public void setKeyLength(int nKeyLength) {
		m_nKeyLength = nKeyLength;
	}

	public int getKeyLength() {
		return m_nKeyLength;
	}

	/** The keys, each getKeyLength() bytes, one after another. */
	public void setKeyListData(byte[] data) {
		m_szKeyList = data == null ? new byte[0] : data;
	}

	public byte[] getKeyListData() {
		return m_szKeyList;
	}

	/** Appends one key (bAppend) or makes it the only key, padded with spaces or cut to the key width. */
	public void setKeyData(String strKey, boolean bAppend) {
		byte[] key = (strKey == null ? "" : strKey).getBytes(EUC_KR);
		if (m_nKeyLength > 0) {
			byte[] fixed = new byte[m_nKeyLength];
			Arrays.fill(fixed, (byte) ' ');
			System.arraycopy(key, 0, fixed, 0, Math.min(key.length, m_nKeyLength));
			key = fixed;
		}
		if (!bAppend) {
			m_szKeyList = key;
			return;
		}
		byte[] list = Arrays.copyOf(m_szKeyList, m_szKeyList.length + key.length);
		System.arraycopy(key, 0, list, m_szKeyList.length, key.length);
		m_szKeyList = list;
	}

	public int getKeyDataCount() {
		return m_nKeyLength > 0 ? m_szKeyList.length / m_nKeyLength : 0;
	}

	/** The i-th key, exactly getKeyLength() bytes of text, not trimmed; null out of range. */
	public String getKeyData(int nIndex) {
		if (nIndex < 0 || nIndex >= getKeyDataCount()) {
			return null;
		}
		return new String(m_szKeyList, nIndex * m_nKeyLength, m_nKeyLength, EUC_KR);
	}

	public void setRealDataLink(IRealDataLink link) {
		m_linkRealData = link;
	}

	public IRealDataLink getRealDataLink() {
		return m_linkRealData;
	}
}
