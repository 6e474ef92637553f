// Stand-in replacement of the outside engine (com.mvigs.engine): one field of a TR layout block.
package com.mvigs.engine.data;

/** A field as TranInfo reads it from a layout file. */
public class FieldInfo {
	/** FID number (FID requests and responses). */
	public int m_nFID = 0;
	/** Group id (FID output fields are grouped by it). */
	public int m_nGID = 0;
	/** 1 when the field is followed by an attribute byte. */
	public int nAttr = 0;
	/** Offset of the field in a record held by MVBlockDataProc. */
	public int nDataPos = 0;
	/** 0 character, 1 numeric, 2 binary. */
	public int nDataType = 0;
	/** Width in bytes. */
	public int nLength = 0;
}
