/*
 * Reads a master list line the way CRCFileItem does, but keeps only field 0 as the name and field
 * 2 as the version. Field 1 is skipped, so no number is parsed.
 */
package com.elrivia.corelib.update;

public class MasterFileItem {

	public static final String FILED_SEPERATOR		= ",";
	
	public String 	m_strFileName;
	public String 	m_strFileVersion;
	
	public void clearData() {
		m_strFileName		= null;
		m_strFileVersion	= null;
	}
	
	/**
	 * Needs at least three comma fields: "m.dat,10,2" gives name m.dat and version 2, while
	 * "m.dat,10" returns false and leaves both fields unchanged.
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
