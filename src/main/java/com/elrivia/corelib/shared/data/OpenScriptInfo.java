/*
 * Carries the parameters for opening a script-driven screen: file, screen number, position, open
 * data, opener form and widths. clearData sets the strings and the opener to null and zeroes both
 * widths, but leaves m_nOpenType as it was.
 */
package com.elrivia.corelib.shared.data;

import com.mvigs.engine.baseintrf.IFormManager;

public class OpenScriptInfo 
{
	public int				m_nOpenType							= 0;
	public String				m_strFileName							= "";
	public String				m_strScreenNo							= "";
	public String				m_strScreenPos							= "";
	public String				m_strOpenData							= "";
	
	public IFormManager			m_formOpener							= null;
	
	public int				m_nOwnerWidth							= 0;
	public int				m_nOpenWidth							= 0;
	
	public String				m_strBaseCtrlName                  	= "";
	
	public void clearData()
	{
		m_strFileName							= null;
		m_strScreenNo							= null;				
		m_strScreenPos							= null;				
		m_strOpenData							= null;				
		m_formOpener							= null;				
		m_nOwnerWidth							= 0;                
		m_nOpenWidth							= 0;                
		m_strBaseCtrlName                  	= null;               
		
	}
}
