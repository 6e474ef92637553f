/*
 * Reads one comma-separated CRC list line into a file name, a size and a version. Field 0 is the
 * name, field 1 the size as a long and field 2 the version; further fields are ignored and
 * m_strFilePath is never filled.
 */
package com.elrivia.corelib.update;

public class CRCFileItem {

	public static final String FILED_SEPERATOR		= ",";
	
	public String 	m_strFileName		= null;
	public String 	m_strFilePath		= null;
	public long 	m_nFileSize			= 0;
	public String 	m_strFileVersion	= null;

	public void clearData() {
		m_strFileName		= null;
		m_strFilePath		= null;
		m_strFileVersion	= null;
	}
	
	/**
	 * strData must not be null, because split runs before the try. Returns false for fewer than
	 * three fields or a size that is not a long: "a.dat,12x,1" fails, and "a.dat,120,1,x" succeeds
	 * with size 120.
	 */
	public boolean setData(String strData) {
		
		String[] arrFields = strData.split(FILED_SEPERATOR);
		
		if (arrFields == null) {
			return false;
		}
		
		if (arrFields.length < 3) {
			return false;
		}
		
		try {
			m_strFileName		= arrFields[0];
			// If the size fails to parse, the name has already been replaced while size and
			// version keep their earlier values.
			m_nFileSize			= Long.parseLong(arrFields[1]);
			m_strFileVersion	= arrFields[2];
			
		} catch (NumberFormatException exNF) {
			exNF.printStackTrace();
			return false;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
}
