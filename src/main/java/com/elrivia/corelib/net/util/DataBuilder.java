/*
 * Reads and writes fixed-layout binary records in a byte array through one cursor, m_nBufferPos,
 * which each get or set call uses and advances. Numbers are read either as raw bytes (getInt
 * little-endian, getLong big-endian) or as EUC-KR text fields of a given width, trimmed and
 * parsed, optionally with an implied decimal point. Strings are written padded or truncated to a
 * fixed width. With attribute mode on, most field reads and writes step one extra byte past the
 * field. Field access goes straight to the array, so an out-of-range cursor throws an
 * IndexOutOfBoundsException; only the string helpers compare the field end with the array length
 * first.
 */
package com.elrivia.corelib.net.util;

import com.elrivia.corelib.util.TRACE;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.midou.lib.__String;

public class DataBuilder {

    public static final int SEEK_START = 0;
    public static final int SEEK_CUR = 1;
    public static final int SEEK_END = 2;

    public static final byte SEP_TAB = 9;
    public static final byte SEP_LF = 10;
    /**
     * m_nBufferLength can be smaller than the array when it is set by the two-argument constructor
     * or setBuffer. Length-based reads use it, while checkLengthNull and the string guards compare
     * against the array's real length.
     */
    private byte[] m_szBuffer = null;
    private int m_nBufferPos = 0;
    private int m_nBufferLength = 0;
    /**
     * When true, each field read or write (and skipData) moves the cursor one extra byte, so a
     * 4-byte getInt advances 5. seek and incPos ignore it.
     */
    private boolean m_isAttribute = false;

    /**
     * New buffers are filled with spaces (0x20), the same padding setString uses by default, so
     * unwritten fields read as blank text.
     */
    public DataBuilder(int nLength) {
        m_szBuffer = new byte[nLength];
        m_nBufferLength = nLength;
        m_nBufferPos = 0;
        for (int i = 0; i < nLength; i++) {
            m_szBuffer[i] = 0x20;
        }
    }

    public DataBuilder(byte[] szBuffer) {
        // Wraps the caller's array itself, so writes go straight into it.
        m_szBuffer = szBuffer;
        m_nBufferLength = szBuffer.length;
        m_nBufferPos = 0;
    }

    public DataBuilder(byte[] szBuffer, int nLength) {
        m_szBuffer = szBuffer;
        m_nBufferLength = nLength;
        m_nBufferPos = 0;
    }

    public byte[] getBuffer() {
        return m_szBuffer;
    }

    public void setAttrUse(boolean bAttr) {
        m_isAttribute = bAttr;
    }

    public void resetBuffer(int nLength) {
        m_szBuffer = new byte[nLength];
        m_nBufferLength = nLength;
        m_nBufferPos = 0;
        m_isAttribute = false;
        for (int i = 0; i < nLength; i++) {
            m_szBuffer[i] = 0x20;
        }
    }

    /**
     * Keeps the current cursor and attribute mode, unlike resetBuffer.
     */
    public void setBuffer(byte[] szBuffer, int nLength) {
        m_szBuffer = szBuffer;
        m_nBufferLength = nLength;
    }

    public int getBufferPos() {
        return m_nBufferPos;
    }

    public void setBufferPos(int nPos) {
        m_nBufferPos = nPos;
    }

    public int getBufferLength() {
        return m_nBufferLength;
    }

    /**
     * Concatenates the first m_nBufferLength bytes of each builder into a new array; for example,
     * lengths 10 and 6 give a 16-byte buffer. The cursor does not move, and any bytes of this
     * array beyond m_nBufferLength are dropped.
     */
    public void append(DataBuilder dataBuilder) {
        byte[] szNewData = new byte[m_nBufferLength + dataBuilder.m_nBufferLength];
        System.arraycopy(m_szBuffer, 0, szNewData, 0, m_nBufferLength);
        System.arraycopy(dataBuilder.m_szBuffer, 0, szNewData, m_nBufferLength,
                dataBuilder.m_nBufferLength);
        m_szBuffer = szNewData;
        m_nBufferLength = szNewData.length;
    }

    public void skipData(int nPos) {
        m_nBufferPos += nPos;
        if (m_isAttribute) m_nBufferPos++;
    }

    public void seek(int nPos, int nBase) {
        switch (nBase) {
            case SEEK_START:
                m_nBufferPos = nPos;
                break;
            case SEEK_CUR:
                m_nBufferPos += nPos;
                break;
            case SEEK_END:
                // nPos is normally zero or negative here; SEEK_END with -4 puts the cursor four
                // bytes before the logical end. An unknown base leaves the cursor unchanged.
                m_nBufferPos = m_nBufferLength + nPos;
                break;
        }
    }

    public void incPos() {
        m_nBufferPos++;
    }

    public int getRemainDataSize() {
        int nDataSize = m_nBufferLength - m_nBufferPos;
        // Attribute-mode extra bytes or seeks can push the cursor past the end, so the result is
        // clamped at 0.
        if (nDataSize < 0) nDataSize = 0;
        return nDataSize;
    }

    public byte getByte() {
        byte bData = m_szBuffer[m_nBufferPos++];
        if (m_isAttribute) m_nBufferPos++;
        return bData;
    }

    public void setByte(byte bData) {

        m_szBuffer[m_nBufferPos++] = bData;
        if (m_isAttribute) m_nBufferPos++;
    }

    public byte[] getBytes(int nLength) {
        byte[] szBuffer = new byte[nLength];
        System.arraycopy(m_szBuffer, m_nBufferPos, szBuffer, 0, nLength);
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
        return szBuffer;
    }

    public byte[] getBytes() {
        int nLength = m_nBufferLength - m_nBufferPos;
        // Returns null rather than an empty array when no bytes remain.
        if (nLength <= 0) return null;
        return getBytes(nLength);
    }

    public void setBytes(byte[] szBuffer, int nDataLength, int nTotalLength, byte oFillByte) {
        // Builds a field of nTotalLength fill bytes and copies the first nDataLength data bytes
        // into its start; "AB" with total 5 and fill 0x20 gives "AB   ". An nDataLength above
        // nTotalLength throws.
        byte[] tempByte = new byte[nTotalLength];
        Arrays.fill(tempByte, oFillByte);
        System.arraycopy(szBuffer, 0, tempByte, 0, nDataLength);
        setBytes(tempByte, tempByte.length);
    }

    public void setBytes(byte[] szBuffer, int nLength) {
        System.arraycopy(szBuffer, 0, m_szBuffer, m_nBufferPos, nLength);
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
    }

    public void setBytes(byte[] szBuffer, int nOffset, int nLength) {
        System.arraycopy(szBuffer, nOffset, m_szBuffer, m_nBufferPos, nLength);
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
    }

    public void setBytes(byte[] szBuffer) {
        setBytes(szBuffer, szBuffer.length);
    }

    public void setBytes(byte bData, int nLength) {
        for (int i = 0; i < nLength; i++) {
            m_szBuffer[m_nBufferPos + i] = bData;
        }
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
    }

    public int getInt() {
        int retVal = 0;
        // Combines four bytes least-significant first, masking each to undo sign extension. Bytes
        // 01 02 00 00 give 0x0201 = 513, and a top byte of 0xFF yields a negative int.
        retVal = (m_szBuffer[m_nBufferPos] & 0x000000FF) + (m_szBuffer[m_nBufferPos + 1] << 8
                & 0x0000FF00) + (m_szBuffer[m_nBufferPos + 2] << 16 & 0x00FF0000) + (
                m_szBuffer[m_nBufferPos + 3] << 24 & 0xFF000000);

        m_nBufferPos += 4;
        if (m_isAttribute) m_nBufferPos++;

        return retVal;
    }

    public long getLong() {
        // A new ByteBuffer is big-endian by default, so these eight bytes are read
        // most-significant first, the opposite order to getInt.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(m_szBuffer, m_nBufferPos, 8);
        buffer.flip();

        m_nBufferPos += 8;
        if (m_isAttribute) m_nBufferPos++;

        return buffer.getLong();
    }

    public int getInt(int nLength) {
        // The text is converted by __String.toint, and the cursor then moves nLength bytes, plus
        // one in attribute mode.
        int result = __String.toint(m_szBuffer, m_nBufferPos, nLength);
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
        return result;
    }

    public long getLong(int nLength) {
        String strData = null;
        try {
            // Text numbers are decoded as EUC-KR and trimmed, so "   123" gives 123. A blank or
            // non-numeric field gives 0, and the cursor still moves past it.
            strData = new String(m_szBuffer, m_nBufferPos, nLength, "EUC-KR");
        } catch (UnsupportedEncodingException exUE) {
            strData = new String("");
        }
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
        try {
            return Long.parseLong(strData.trim());
        } catch (NumberFormatException exNFE) {
        }
        return 0;
    }

    public float getFloat(int nLength, int nPoint) {
        String strData = null;
        try {
            strData = new String(m_szBuffer, m_nBufferPos, nLength, "EUC-KR");
        } catch (UnsupportedEncodingException exUE) {
            strData = new String("");
        }
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
        try {
            String strValue = strData.trim();
            // nPoint counts implied decimal digits. With 2, "12345" becomes "123.45", "45" becomes
            // "0.45", and "5" is left-padded to "05" and then becomes "0.05".
            if (nPoint > 0) {
                int nValueLength = strValue.length();
                if (nValueLength == nPoint) {
                    strValue = "0." + strValue;
                } else if (nValueLength < nPoint) {
                    for (int i = 0; i < (nPoint - nValueLength); i++) {
                        strValue = "0" + strValue;
                    }
                    strValue = "0." + strValue;
                } else {
                    strValue = strValue.substring(0, (nValueLength - nPoint)) + "."
                            + strValue.substring((nValueLength - nPoint));
                }
            }
            return __String.tofloat(strValue);
        } catch (NumberFormatException exNFE) {
        }
        return (float) 0.0;
    }

    public double getDouble(int nLength, int nPoint) {
        String strData = null;
        try {
            strData = new String(m_szBuffer, m_nBufferPos, nLength, "EUC-KR");
        } catch (UnsupportedEncodingException exUE) {
            strData = new String("");
        }
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;
        try {
            String strValue = strData.trim();
            // Same implied-decimal rules as getFloat; with nPoint 3, "7" becomes "0.007".
            if (nPoint > 0) {
                int nValueLength = strValue.length();
                if (nValueLength == nPoint) {
                    strValue = "0." + strValue;
                } else if (nValueLength < nPoint) {
                    for (int i = 0; i < (nPoint - nValueLength); i++) {
                        strValue = "0" + strValue;
                    }
                    strValue = "0." + strValue;
                } else {
                    strValue = strValue.substring(0, (nValueLength - nPoint)) + "."
                            + strValue.substring((nValueLength - nPoint));
                }
            }
            return __String.todouble(strValue);
        } catch (NumberFormatException exNFE) {
        }
        return 0.0;
    }

	//	========================================================================================================================
    //	=== 문자열 함수
    //	========================================================================================================================

    /**
     * 전체의 Null 유무를 확인하는 함수
     *
     * @param nLength 확인하고자 하는 길이.
     * @return 문자열의 길이. 오류가 발생할 경우 0이 반환됨.
     */
    public int checkLengthNull(int nLength) {
        // Returns 0 only when the field would run past the array or nLength is 0. Otherwise
        // trailing zero bytes are trimmed: 41 42 00 00 gives 2, while an all-zero field gives
        // nLength because the loop finds no non-zero byte.
        if (m_szBuffer.length < m_nBufferPos + nLength) return 0;

        for (int i = nLength - 1; i >= 0; i--) {
            if (0 != m_szBuffer[m_nBufferPos + i]) {
                return i + 1;
            }
        }
        return nLength;
    }

    /**
     * 처음의 Null 유무를 확인하는 함수
     *
     * @param nLength 확인하고자 하는 길이.
     * @return 문자열의 길이. 오류가 발생할 경우 0이 반환됨.
     */
    public int checkLengthFirstNull(int nLength) {
        byte[] tempByte = new byte[nLength];
        System.arraycopy(m_szBuffer, m_nBufferPos, tempByte, 0, nLength);
        if (m_szBuffer.length < m_nBufferPos + nLength) return 0;
        // Returns the index of the first zero byte, so 41 00 42 gives 1 and a leading zero gives
        // 0. With no zero byte it returns nLength.
        for (int i = 0; i < nLength; i++) {
            if (0 == m_szBuffer[m_nBufferPos + i]) {
                return i;
            }
        }
        return nLength;
    }
    //	========================================================================================================================

    public String getString(int nLength) throws UnsupportedEncodingException {
        int nNullLength = checkLengthNull(nLength);
        // When checkLengthNull gives 0 the cursor is not moved. A successful read advances the
        // full nLength even though trailing zeros were cut from the text.
        if (nNullLength == 0) return "";
        String strData = __String.toString(m_szBuffer, m_nBufferPos, nNullLength, "EUC-KR");
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;

        return strData;
    }

    public String getStringNE(int nLength) {
        int nNullLength = checkLengthNull(nLength);
        if (nNullLength == 0) return "";
        String strData = __String.toString(m_szBuffer, m_nBufferPos, nNullLength, "EUC-KR");
        m_nBufferPos += nLength;
        if (m_isAttribute) m_nBufferPos++;

        return strData;
    }

    public String getStringNENM(int nLength) {
        // Reads the field without moving the cursor, so the same bytes can be read again.
        if (m_szBuffer.length < m_nBufferPos + nLength) return "";
        int nNullLength = checkLengthNull(nLength);
        if (nNullLength == 0) return "";
        return __String.toString(m_szBuffer, m_nBufferPos, nNullLength, "EUC-KR");
    }

    public String getStringNENF(int nLength) {
        if (m_szBuffer.length < m_nBufferPos + nLength) return "";
        // Stops at the first zero byte instead of trimming trailing ones, and like getStringNENM
        // leaves the cursor in place.
        int nNullLength = checkLengthFirstNull(nLength);
        if (nNullLength == 0) return "";
        return __String.toString(m_szBuffer, m_nBufferPos, nNullLength, "EUC-KR");
    }

    public String getString() throws UnsupportedEncodingException {
        // Reads everything from the cursor up to m_nBufferLength.
        return getString(m_nBufferLength - m_nBufferPos);
    }

    public String getStringNE() {
        return getStringNE(m_nBufferLength - m_nBufferPos);
    }

    public void setString(String strData, int nLength, byte bPaddingByte, boolean isPaddingRear)
            throws UnsupportedEncodingException {
        // A null or empty string fills the whole field with the padding byte.
        if (null == strData || 0 == strData.length()) {
            for (int i = 0; i < nLength; i++) {
                m_szBuffer[m_nBufferPos + i] = bPaddingByte;
            }
            m_nBufferPos += nLength;
            if (m_isAttribute) m_nBufferPos++;

            return;
        }

        byte[] szBuffer = strData.getBytes("EUC-KR");
        // Longer text is truncated to nLength encoded bytes; truncation counts bytes, so a
        // two-byte EUC-KR character can be split. Shorter text is padded: "AB" in 5 bytes gives
        // "AB   " with rear padding or "   AB" with front padding.
        int nDataLength = (szBuffer.length < nLength) ? szBuffer.length : nLength;
        int nPaddingLength = (nLength - szBuffer.length > 0) ? nLength - szBuffer.length : 0;
        if (false == isPaddingRear) {
            for (int i = 0; i < nPaddingLength; i++) {
                m_szBuffer[m_nBufferPos + i] = bPaddingByte;
            }
            m_nBufferPos += nPaddingLength;
        }
        for (int i = 0; i < nDataLength; i++) {
            m_szBuffer[m_nBufferPos + i] = szBuffer[i];
        }
        m_nBufferPos += nDataLength;
        if (true == isPaddingRear) {
            for (int i = 0; i < nPaddingLength; i++) {
                m_szBuffer[m_nBufferPos + i] = bPaddingByte;
            }
            m_nBufferPos += nPaddingLength;
        }
        // Attribute mode adds its one extra byte only once, after the padding and data together.
        if (m_isAttribute) m_nBufferPos++;

    }

    public void setString(String strData, int nLength, byte bPaddingByte)
            throws UnsupportedEncodingException {
        this.setString(strData, nLength, bPaddingByte, true);
    }

    public void setString(String strData, int nLength) throws UnsupportedEncodingException {
        this.setString(strData, nLength, (byte) 0x20, true);
    }

    public void setStringNE(String strData, int nLength) {
        try {
            if (strData == null) {
                this.setString("", nLength, (byte) 0x20, true);
            } else {
                this.setString(strData, nLength, (byte) 0x20, true);
            }
        } catch (UnsupportedEncodingException exUE) {
            // An encoding failure is only logged. It is raised before the cursor moves, so nothing
            // is written then.
            exUE.printStackTrace();
        }
    }

    public void setStringNE(String strData, int nLength, byte bPaddingByte) {
        try {
            if (strData == null) {
                this.setString("", nLength, bPaddingByte, true);
            } else {
                this.setString(strData, nLength, bPaddingByte, true);
            }
        } catch (UnsupportedEncodingException exUE) {
            exUE.printStackTrace();
        }
    }

    public void dumpData(int nPos, int nLength) {
        try {
            // Logs five bytes per line, so the last line can read up to four bytes past nPos +
            // nLength. Running off the array ends the dump through the catch below.
            for (int i = nPos; i < nPos + nLength; i += 5) {
                TRACE.d("통신", String.format("%02x %02x %02x %02x %02x", m_szBuffer[i],
                        m_szBuffer[i + 1], m_szBuffer[i + 2], m_szBuffer[i + 3],
                        m_szBuffer[i + 4]));
            }
        } catch (IndexOutOfBoundsException exIOOB) {
            exIOOB.printStackTrace();
        }
    }

}
