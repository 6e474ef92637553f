// Stand-in replacement of the outside engine (com.mvigs.engine): one block of a TR layout.
package com.mvigs.engine.data;

import java.util.ArrayList;
import java.util.List;

/** A block as TranInfo reads it from a layout file: its fields in record order. */
public class BlockInfo {
	public String m_szBlockName = "";
	/** For input blocks in FID mode: "outBlockName[:GID[:flag]]". */
	public String m_strTargetOutBlockName = "";
	/** Bits: 0x1 input, 0x2 output, 0x4 OCCURS (multi-record). */
	public int m_nBlockType = 0;
	/** Every field carries an attribute byte. */
	public boolean m_bAttribute = false;
	/** Fixed record count of an OCCURS block, used when the data carries no count. */
	public int m_nRepeatCount = 0;

	private final List<FieldInfo> m_listField = new ArrayList<FieldInfo>();

	/** Appends a field after the last one, at the end of the record. */
	void addFieldInfo(FieldInfo info) {
		info.nDataPos = getRecordMemSize();
		m_listField.add(info);
	}

	public int getFieldCount() {
		return m_listField.size();
	}

	public FieldInfo getFieldInfo(int nIndex) {
		return nIndex >= 0 && nIndex < m_listField.size() ? m_listField.get(nIndex) : null;
	}

	public List<FieldInfo> getFieldInfoList() {
		return m_listField;
	}

	/** Sum of the field widths (the real-time key width of an input block). */
	public int getRecordFieldSize() {
		int nSize = 0;
		for (FieldInfo info : m_listField) {
			nSize += info.nLength;
		}
		return nSize;
	}

	/** Bytes per record in memory: the field widths plus one byte per attribute. */
	public int getRecordMemSize() {
		int nSize = 0;
		for (FieldInfo info : m_listField) {
			nSize += info.nLength + info.nAttr;
		}
		return nSize;
	}

	/** Bytes per record sent in a struct request: the record as held in memory. */
	public int getRecordSendSize() {
		return getRecordMemSize();
	}
}
