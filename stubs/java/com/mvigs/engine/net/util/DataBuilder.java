// Stand-in replacement of the outside engine (com.mvigs.engine): the TR-body and FID codec.
package com.mvigs.engine.net.util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Fixed-width fields at a cursor over a byte array, EUC-KR text. In attribute mode every field
 * get and set moves one extra byte; seek and incPos never do. Writes past the capacity grow the
 * buffer (new bytes are spaces); reads past the logical length give what is there, or "".
 */
public class DataBuilder {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private byte[] m_szBuffer;
	private int m_nLength;
	private int m_nPos = 0;
	private boolean m_isAttribute = false;

	/** A writer over nLength bytes of spaces. */
	public DataBuilder(int nLength) {
		m_szBuffer = new byte[Math.max(nLength, 0)];
		Arrays.fill(m_szBuffer, (byte) ' ');
		m_nLength = m_szBuffer.length;
	}

	/** A reader over the caller's array (no copy) with a logical length of nLength bytes. */
	public DataBuilder(byte[] szBuffer, int nLength) {
		m_szBuffer = szBuffer == null ? new byte[0] : szBuffer;
		m_nLength = Math.max(0, Math.min(nLength, m_szBuffer.length));
	}

	public void setAttrUse(boolean bAttr) {
		m_isAttribute = bAttr;
	}

	public byte[] getBuffer() {
		return m_szBuffer;
	}

	public int getBufferPos() {
		return m_nPos;
	}

	/** nBase 0 = from the start, 1 = from the cursor, 2 = from the logical end. */
	public void seek(int nOffset, int nBase) {
		int nPos = nOffset;
		if (nBase == 1) {
			nPos = m_nPos + nOffset;
		} else if (nBase == 2) {
			nPos = m_nLength + nOffset;
		}
		m_nPos = Math.max(0, nPos);
	}

	public void incPos() {
		m_nPos++;
	}

	private void endField(int nSize) {
		m_nPos += nSize;
		if (m_isAttribute) {
			m_nPos++;
		}
	}

	/** Makes room for nSize bytes at the cursor. */
	private void ensure(int nSize) {
		int nNeed = m_nPos + nSize;
		if (nNeed > m_szBuffer.length) {
			incBuffer(nNeed - m_szBuffer.length);
		}
	}

	public int getRemainBufferSize() {
		return m_szBuffer.length - m_nPos;
	}

	/** Grows the capacity by nSize bytes of spaces, keeping the content and the cursor. */
	public void incBuffer(int nSize) {
		if (nSize <= 0) {
			return;
		}
		int nOld = m_szBuffer.length;
		m_szBuffer = Arrays.copyOf(m_szBuffer, nOld + nSize);
		Arrays.fill(m_szBuffer, nOld, m_szBuffer.length, (byte) ' ');
		m_nLength = m_szBuffer.length;
	}

	/** Makes the backing array exactly nSize bytes. */
	public void resizeBuffer(int nSize) {
		int nOld = m_szBuffer.length;
		m_szBuffer = Arrays.copyOf(m_szBuffer, Math.max(nSize, 0));
		if (m_szBuffer.length > nOld) {
			Arrays.fill(m_szBuffer, nOld, m_szBuffer.length, (byte) ' ');
		}
		m_nLength = m_szBuffer.length;
		m_nPos = Math.min(m_nPos, m_nLength);
	}

	/** Drops the buffer; an array already returned by getBuffer() is left as it is. */
	public void clearData() {
		m_szBuffer = new byte[0];
		m_nLength = 0;
		m_nPos = 0;
	}

	/** Absolute index of the first b at or after nStart within the logical length, -1 if none. */
	public int findByte(int nStart, byte b) {
		return findByte(nStart, b, m_nLength);
	}

	/** Absolute index of the first b in [nStart, nEnd), -1 if none. */
	public int findByte(int nStart, byte b, int nEnd) {
		int nStop = Math.min(nEnd, m_nLength);
		for (int i = Math.max(nStart, 0); i < nStop; i++) {
			if (m_szBuffer[i] == b) {
				return i;
			}
		}
		return -1;
	}

	public byte getByte() {
		byte b = getByteNM();
		endField(1);
		return b;
	}

	/** The byte at the cursor without moving (0 past the end). */
	public byte getByteNM() {
		return (m_nPos >= 0 && m_nPos < m_nLength) ? m_szBuffer[m_nPos] : 0;
	}

	public void setByte(byte b) {
		ensure(1);
		m_szBuffer[m_nPos] = b;
		endField(1);
	}

	/** Fills nSize bytes with b and advances. */
	public void setBytes(byte b, int nSize) {
		setBytesNM(b, nSize);
		endField(Math.max(nSize, 0));
	}

	/** Fills nSize bytes with b without moving the cursor. */
	public void setBytesNM(byte b, int nSize) {
		if (nSize <= 0) {
			return;
		}
		ensure(nSize);
		Arrays.fill(m_szBuffer, m_nPos, m_nPos + nSize, b);
	}

	/** Copies src[nOffset, nOffset+nSize) at the cursor and advances by nSize. */
	public void setBytes(byte[] src, int nOffset, int nSize) {
		if (nSize <= 0) {
			return;
		}
		ensure(nSize);
		int nCopy = src == null || nOffset < 0 ? 0 : Math.max(0, Math.min(nSize, src.length - nOffset));
		if (nCopy > 0) {
			System.arraycopy(src, nOffset, m_szBuffer, m_nPos, nCopy);
		}
		endField(nSize);
	}

	/** nSize ASCII digits as an int (blank or not a number = 0). */
	public int getInt(int nSize) {
		String str = readText(m_nPos, nSize).trim();
		endField(nSize);
		try {
			return str.isEmpty() ? 0 : Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** nSize bytes at the cursor as text, trailing 0x00 removed and spaces kept. */
	public String getString(int nSize) {
		String str = readText(m_nPos, nSize);
		endField(nSize);
		return str;
	}

	private String readText(int nPos, int nSize) {
		int nEnd = Math.min(nPos + Math.max(nSize, 0), m_nLength);
		while (nEnd > nPos && m_szBuffer[nEnd - 1] == 0) {
			nEnd--;
		}
		return nEnd > nPos && nPos >= 0 ? new String(m_szBuffer, nPos, nEnd - nPos, EUC_KR) : "";
	}

	/** Writes exactly nSize bytes: the EUC-KR text cut to nSize and padded with spaces. Returns nSize. */
	public int setString(String str, int nSize) {
		if (nSize <= 0) {
			return 0;
		}
		writeText(m_nPos, str, nSize);
		endField(nSize);
		return nSize;
	}

	/** setString at the absolute position nPos; the cursor does not move. */
	public void setStringPos(int nPos, String str, int nSize) {
		int nSave = m_nPos;
		m_nPos = nPos;
		writeText(nPos, str, nSize);
		m_nPos = nSave;
	}

	private void writeText(int nPos, String str, int nSize) {
		ensure(nSize);
		Arrays.fill(m_szBuffer, nPos, nPos + nSize, (byte) ' ');
		if (str != null) {
			byte[] text = str.getBytes(EUC_KR);
			System.arraycopy(text, 0, m_szBuffer, nPos, Math.min(text.length, nSize));
		}
	}
}
