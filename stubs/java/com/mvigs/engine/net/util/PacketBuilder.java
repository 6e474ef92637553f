// Stand-in replacement of the outside engine (com.mvigs.engine): the binary packet codec.
package com.mvigs.engine.net.util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A cursor over a byte array for building and parsing packet headers and bodies. Ints and shorts
 * are big-endian; fixed-width string writes are space-padded or clipped; nothing throws. Reads
 * past the logical end give zeros; writes past the end of the array are clipped.
 */
public class PacketBuilder {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private byte[] m_buffer;
	private int m_nLength;
	private int m_nPos = 0;

	/** A new buffer of nSize bytes filled with spaces. */
	public PacketBuilder(int nSize) {
		m_buffer = new byte[Math.max(nSize, 0)];
		Arrays.fill(m_buffer, (byte) ' ');
		m_nLength = m_buffer.length;
	}

	/** Wraps the whole array (no copy). */
	public PacketBuilder(byte[] buffer) {
		this(buffer, buffer == null ? 0 : buffer.length);
	}

	/** Wraps the array (no copy) with a logical length of nLength bytes. */
	public PacketBuilder(byte[] buffer, int nLength) {
		m_buffer = buffer == null ? new byte[0] : buffer;
		m_nLength = Math.max(0, Math.min(nLength, m_buffer.length));
	}

	/** A copy of buffer[nOffset, nOffset+nLength), clamped to the array; position 0 is buffer[nOffset]. */
	public PacketBuilder(byte[] buffer, int nOffset, int nLength) {
		int nSrcLen = buffer == null ? 0 : buffer.length;
		int nStart = Math.max(0, Math.min(nOffset, nSrcLen));
		int nLen = Math.max(0, Math.min(nLength, nSrcLen - nStart));
		m_buffer = new byte[nLen];
		if (nLen > 0) {
			System.arraycopy(buffer, nStart, m_buffer, 0, nLen);
		}
		m_nLength = nLen;
	}

	public byte[] getBuffer() {
		return m_buffer;
	}

	public int getBufferLength() {
		return m_nLength;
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

	private int readByte(int nIndex) {
		return (nIndex >= 0 && nIndex < m_nLength) ? (m_buffer[nIndex] & 0xFF) : 0;
	}

	private void writeByte(byte b) {
		if (m_nPos >= 0 && m_nPos < m_buffer.length) {
			m_buffer[m_nPos] = b;
		}
		m_nPos++;
	}

	public byte getByte() {
		return (byte) readByte(m_nPos++);
	}

	public void setByte(byte b) {
		writeByte(b);
	}

	public short getShort() {
		int nValue = (readByte(m_nPos) << 8) | readByte(m_nPos + 1);
		m_nPos += 2;
		return (short) nValue;
	}

	public void setShort(short s) {
		writeByte((byte) (s >> 8));
		writeByte((byte) s);
	}

	public int getInt() {
		int nValue = (readByte(m_nPos) << 24) | (readByte(m_nPos + 1) << 16) | (readByte(m_nPos + 2) << 8) | readByte(m_nPos + 3);
		m_nPos += 4;
		return nValue;
	}

	public void setInt(int n) {
		writeByte((byte) (n >> 24));
		writeByte((byte) (n >> 16));
		writeByte((byte) (n >> 8));
		writeByte((byte) n);
	}

	/** nSize bytes at the cursor (zeros past the logical end); the cursor advances by nSize. */
	public byte[] getBytes(int nSize) {
		byte[] out = getBytes(m_nPos, nSize);
		m_nPos += Math.max(nSize, 0);
		return out;
	}

	/** nSize bytes at the absolute position nPos; the cursor does not move. */
	public byte[] getBytes(int nPos, int nSize) {
		byte[] out = new byte[Math.max(nSize, 0)];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) readByte(nPos + i);
		}
		return out;
	}

	public void setBytes(byte[] src) {
		setBytes(src, 0, src == null ? 0 : src.length);
	}

	public void setBytes(byte[] src, int nSize) {
		setBytes(src, 0, nSize);
	}

	/** Copies src[nOffset, nOffset+nSize) at the cursor, clipped at the array end; advances by nSize. */
	public void setBytes(byte[] src, int nOffset, int nSize) {
		if (src == null || nSize <= 0) {
			return;
		}
		int nCopy = Math.min(nSize, Math.max(0, Math.min(src.length - nOffset, m_buffer.length - m_nPos)));
		if (nCopy > 0 && nOffset >= 0) {
			System.arraycopy(src, nOffset, m_buffer, m_nPos, nCopy);
		}
		m_nPos += nSize;
	}

	/** Writes exactly nSize bytes: the EUC-KR text clipped to nSize and padded with spaces (null = spaces). */
	public void setStringNE(String str, int nSize) {
		if (nSize <= 0) {
			return;
		}
		byte[] field = new byte[nSize];
		Arrays.fill(field, (byte) ' ');
		if (str != null) {
			byte[] text = str.getBytes(EUC_KR);
			System.arraycopy(text, 0, field, 0, Math.min(text.length, nSize));
		}
		setBytes(field, 0, nSize);
	}

	/** nSize bytes at the cursor as text with trailing 0x00 removed; the cursor does not move. */
	public String getStringNENM(int nSize) {
		int nEnd = Math.min(m_nPos + Math.max(nSize, 0), m_nLength);
		while (nEnd > m_nPos && m_buffer[nEnd - 1] == 0) {
			nEnd--;
		}
		if (nEnd <= m_nPos) {
			return "";
		}
		return new String(m_buffer, m_nPos, nEnd - m_nPos, EUC_KR);
	}
}
