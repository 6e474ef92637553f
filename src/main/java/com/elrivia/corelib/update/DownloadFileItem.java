/*
 * Describes one file to download: its name, size and CRC, its server and local paths, a
 * compression flag and a step number. The step starts at -1, the value UpdateProcess calls
 * STEP_NONE.
 */
package com.elrivia.corelib.update;

public class DownloadFileItem {
	
	public boolean 	m_isMasterFile			= false;
	public String 	m_strFileName			= null;
	public long 	m_nFileSize				= 0;
	public long 	m_nFileCrc				= 0;
	public String 	m_strServerPath			= null;
	public String 	m_strLocalPath			= null;
	
	public String 	m_strField				= null;
	public boolean 	m_isCompressed			= false;
	public int 		m_nStep					= -1;
	
	/**
	 * Only the name and the two paths are nulled; the flags, size, CRC, m_strField and step keep
	 * their values.
	 */
	public void clearData() {
		m_strFileName		= null;
		m_strServerPath		= null;
		m_strLocalPath		= null;
	}
}
