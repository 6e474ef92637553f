// Stand-in replacement of the outside engine (com.mvigs.engine): the records of one TR layout block.
package com.mvigs.engine.data;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The records of one block in a buffer of getRecordMemSize() bytes each (a field's bytes, then its
 * attribute byte if it has one), spaces when empty. The buffer grows to hold what is written.
 */
public class MVBlockDataProc {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private BlockInfo m_infoBlock = null;
	private byte[] m_szData = new byte[0];
	private int m_nValidCount = 0;
	private int m_nRealIndex = 0;

	public void setBlockInfo(BlockInfo info) {
		m_infoBlock = info;
		m_szData = new byte[0];
		m_nValidCount = 0;
		ensureRecords(1);
	}

	public BlockInfo getBlockInfo() {
		return m_infoBlock;
	}

	public String getBlockName() {
		return m_infoBlock.m_szBlockName;
	}

	public void close() {
		m_szData = new byte[0];
		m_nValidCount = 0;
	}

	private int recordSize() {
		return m_infoBlock == null ? 0 : m_infoBlock.getRecordMemSize();
	}

	/** Grows the buffer (with spaces) to hold nCount records. */
	private void ensureRecords(int nCount) {
		int nNeed = nCount * recordSize();
		if (nNeed > m_szData.length) {
			int nOld = m_szData.length;
			m_szData = Arrays.copyOf(m_szData, nNeed);
			Arrays.fill(m_szData, nOld, nNeed, (byte) ' ');
		}
	}

	public int getValidCount() {
		return m_nValidCount;
	}

	public void setValidCount(int nCount) {
		m_nValidCount = Math.max(nCount, 0);
		ensureRecords(m_nValidCount);
	}

	/**
	 * Copies nLength bytes (clamped to src) into the records from record 0; the valid count becomes
	 * the number of records begun. The rest of a partly filled record is spaces.
	 */
	public void setData(byte[] src, int nOffset, int nLength) {
		int nLen = src == null || nOffset < 0 ? 0 : Math.max(0, Math.min(nLength, src.length - nOffset));
		int nRecSize = recordSize();
		int nCount = nRecSize > 0 ? (nLen + nRecSize - 1) / nRecSize : 0;
		ensureRecords(nCount);
		if (nLen > 0) {
			System.arraycopy(src, nOffset, m_szData, 0, nLen);
			Arrays.fill(m_szData, nLen, nCount * nRecSize, (byte) ' ');
		}
		m_nValidCount = nCount;
	}

	/** Like setData, with the records stored in reverse order. */
	public void setDataReverse(byte[] src, int nOffset, int nLength) {
		setData(src, nOffset, nLength);
		int nRecSize = recordSize();
		byte[] reversed = m_szData.clone();
		for (int i = 0; i < m_nValidCount; i++) {
			System.arraycopy(m_szData, i * nRecSize, reversed, (m_nValidCount - 1 - i) * nRecSize, nRecSize);
		}
		m_szData = reversed;
	}

	public byte[] getData() {
		return m_szData;
	}

	/** Bytes of one record in struct data. */
	public int calcPacketSize() {
		return recordSize();
	}

	/** The field's text in record nRecord, untrimmed; "" outside the valid records. */
	public String getFieldData(FieldInfo info, int nRecord) {
		if (info == null || nRecord < 0 || nRecord >= m_nValidCount) {
			return "";
		}
		return new String(m_szData, nRecord * recordSize() + info.nDataPos, info.nLength, EUC_KR);
	}

	public String getFieldData(int nField, int nRecord) {
		return getFieldData(m_infoBlock.getFieldInfo(nField), nRecord);
	}

	/** The attribute byte after the field in record nRecord; 0 if it has none. */
	public int getFieldAttr(FieldInfo info, int nRecord) {
		if (info == null || info.nAttr != 1 || nRecord < 0 || nRecord >= m_nValidCount) {
			return 0;
		}
		return m_szData[nRecord * recordSize() + info.nDataPos + info.nLength];
	}

	/**
	 * Writes the value into record nRecord, cut to the field width: characters left-aligned and
	 * padded with spaces; numbers right-aligned and padded with zeros after a leading sign. An
	 * empty value leaves the field blank.
	 */
	public void setFieldData(FieldInfo info, int nRecord, String strData) {
		if (info == null || nRecord < 0) {
			return;
		}
		ensureRecords(nRecord + 1);
		m_nValidCount = Math.max(m_nValidCount, nRecord + 1);
		int nPos = nRecord * recordSize() + info.nDataPos;
		byte[] field = new byte[info.nLength];
		Arrays.fill(field, (byte) ' ');
		byte[] value = (strData == null ? "" : strData).getBytes(EUC_KR);
		if (info.nDataType == 1 && value.length > 0) {
			Arrays.fill(field, (byte) '0');
			int nStart = 0;
			if (value[0] == '-' || value[0] == '+') {
				field[0] = value[0];
				nStart = 1;
			}
			int nCopy = Math.min(value.length - nStart, info.nLength - nStart);
			System.arraycopy(value, value.length - nCopy, field, info.nLength - nCopy, nCopy);
		} else {
			System.arraycopy(value, 0, field, 0, Math.min(value.length, info.nLength));
		}
		System.arraycopy(field, 0, m_szData, nPos, info.nLength);
	}

	/** All records to spaces, no valid records. */
	public void clearData() {
		Arrays.fill(m_szData, (byte) ' ');
		m_nValidCount = 0;
	}

	public void setReceived(boolean isReceived) {
	}

	/** Copies the valid records, getRecordSendSize() bytes each, into out at nOffset. */
	public void getStructInputData(byte[] out, int nOffset) {
		int nSize = m_infoBlock.getRecordSendSize() * m_nValidCount;
		System.arraycopy(m_szData, 0, out, nOffset, Math.min(nSize, m_szData.length));
	}

	public void initRealBufferIndex() {
		m_nRealIndex = 0;
	}

	/** Writes one pushed record (at most calcPacketSize() bytes of src) over the record at the real index. */
	public void insertRealData(byte[] src, int nOffset, int nRemain) {
		int nRecSize = recordSize();
		int nLen = src == null || nOffset < 0 ? 0 : Math.max(0, Math.min(Math.min(nRemain, nRecSize), src.length - nOffset));
		if (nLen <= 0) {
			return;
		}
		ensureRecords(m_nRealIndex + 1);
		int nPos = m_nRealIndex * nRecSize;
		System.arraycopy(src, nOffset, m_szData, nPos, nLen);
		Arrays.fill(m_szData, nPos + nLen, nPos + nRecSize, (byte) ' ');
		m_nValidCount = Math.max(m_nValidCount, m_nRealIndex + 1);
	}
}
