/*
 * Carries the request to open a screen: which screen, the menu item it came from, open data and
 * position, the parent form, refresh, back and start flags, and widths. The open type is set
 * either from a menu screen type or copied directly from a caption button's open type. clear drops
 * the references but keeps the open type, the three flags and both widths.
 */
package com.elrivia.corelib.shared.data;

import com.mvigs.engine.baseintrf.IFormManager;

public class OpenScreenInfo 
{
	public static final int OPEN_TYPE_NORMAL              = 0;
	public static final int OPEN_TYPE_POPUP               = 1;
	public static final int OPEN_TYPE_DIALOG              = 2;
	/**
	 * Values 0 to 2 match CaptionButtonItem's OPEN_TYPE constants, which is what lets
	 * setOpenTypeByCaptionButton copy a caption value unchanged.
	 */
	public static final int OPEN_TYPE_FULLDIALOG          = 3;
	public static final int OPEN_TYPE_OVERLAP             = 4;
	public static final int OPEN_TYPE_FRAMEPOPUP          = 5;
	public static final int OPEN_TYPE_POPOVER          	  = 6;
	
	public String				m_strScreenNo                      = "";
	public String 				m_strScreenName						= "";
	
	public String 				m_strScreenFile                    = "";
	
	public int 				m_nOpenType                        = OPEN_TYPE_NORMAL;
	
	public MainMenuItem		m_infoMenu	                         = null;
	
	public String				m_strOpenData                      = "";
	public String				m_strOpenPos                       = "";
	
	public IFormManager			m_formParent                       = null;
	
	public boolean			m_isForceRefresh			         = false;
	public boolean			m_isBackScreen				         = false;
	public boolean			m_isStartScreen			         = false;
	
	public int				m_nOwnerWidth	                         = 0;
	public int				m_nOpenWidth	                         = 0;
	
	public String 				m_strBaseCtrlName                  = "";
	public void clear()
	{
		m_strScreenNo = null;
		m_strScreenName = null;
		m_strScreenFile = null;
		m_infoMenu = null;
		m_strOpenData = null;
		m_strOpenPos = null;
		m_formParent = null;
		m_strBaseCtrlName = null;
	}	
	
	/**
	 * Maps a MainMenuItem screen type to an open type. POPUP (1) gives POPUP (1) and FRAMEPOPUP
	 * (4) gives FRAMEPOPUP (5); NORMAL, INTEREST, FUNCTION, WEBEXT and any unknown value give
	 * NORMAL.
	 */
	public void setOpenTypeByMainMenu(int nScreenType)
	{
		if(nScreenType == MainMenuItem.SCREEN_TYPE_POPUP)
		{
			m_nOpenType = OPEN_TYPE_POPUP;	
		}
		else if(nScreenType == MainMenuItem.SCREEN_TYPE_FRAMEPOPUP)
		{
			m_nOpenType = OPEN_TYPE_FRAMEPOPUP;
		}
		else
		{
			m_nOpenType = OPEN_TYPE_NORMAL;	
		}
	}
	
	/**
	 * The value is stored without a range check.
	 */
	public void setOpenTypeByCaptionButton(int nOpenType)
	{
		m_nOpenType = nOpenType;
	}
}
