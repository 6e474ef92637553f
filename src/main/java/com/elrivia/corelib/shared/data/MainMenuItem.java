/*
 * Holds one menu entry: its screen number, file name, display names and integer codes for screen
 * type, authentication, caption, account authority, bottom menu and caption picker. Each code
 * defaults to its first constant. isBigMenu classifies the entry by its screen number, and
 * toString indents the entry by its depth for dumping a menu tree. releaseData sets the screen
 * number, file name and both screen names to null, so isBigMenu must not be called after it.
 */
package com.elrivia.corelib.shared.data;

public class MainMenuItem 
{	
	public static final int SCREEN_TYPE_NORMAL            = 0;
	public static final int SCREEN_TYPE_POPUP             = 1;
	public static final int SCREEN_TYPE_INTEREST          = 2;
	public static final int SCREEN_TYPE_FUNCTION          = 3;
	public static final int SCREEN_TYPE_FRAMEPOPUP        = 4;
	public static final int SCREEN_TYPE_WEBEXT               = 5;
	
	public static final int SCREEN_AUTH_NONE              = 0;
	public static final int SCREEN_AUTH_SEMI              = 1;
	public static final int SCREEN_AUTH_SNS               = 2;
	public static final int SCREEN_AUTH_AUTO              = 3;
	public static final int SCREEN_AUTH_LOGIN             = 4;
	public static final int SCREEN_AUTH_CERT              = 5;
	/**
	 * The authentication values skip 6.
	 */
	public static final int SCREEN_AUTH_SIMULATION        = 7;
	
	public static final int SCREEN_CAPTION_NORMAL	  = 0;
	public static final int SCREEN_CAPTION_SEARCH	  = 1;
	public static final int SCREEN_CAPTION_BOND		  = 2;
	public static final int SCREEN_CAPTION_BELL		  = 3;
	
	public static final int ACCOUT_AUTH_SEARCH          = 0;
	public static final int ACCOUT_AUTH_ORDER           = 1;
	public static final int ACCOUT_AUTH_TRANS           = 2;
	public static final int ACCOUT_AUTH_CREDIT          = 3;
	
	public static final int BOTTOM_MENU_SHOW			  = 0;
	public static final int BOTTOM_MENU_HIDDEN		  = 1;
	
	public static final int CAPTION_PICKER_HIDDEN		= 0;
	public static final int CAPTION_PICKER_FILTER		  = 1;
	public static final int CAPTION_PICKER_HEADER		  = 2;
	
	/**
	 * Number of indent levels toString adds, two spaces each.
	 */
	public int				m_nDepth                            = 0;
	
	public String 				m_strScreenNo                        = "";
	
	public String 				m_strFileName                        = "";
	
	public String 				m_strScreenName                     = "";
	public String 				m_strDispScrName                    = "";
	public String 				m_strButtonName                     = "";
	
	public boolean			m_isShowMenu                         = true;
	
	public int 				m_nScreenType                    	   = SCREEN_TYPE_NORMAL;
	
	public int 				m_nScreenAuth                		   = SCREEN_AUTH_NONE;
	
	public int 				m_nCaptionType                 = SCREEN_CAPTION_NORMAL;
	
	public int 				m_nAccoutAuth                   = ACCOUT_AUTH_SEARCH;
	
	public int 				m_nBottomMenu                    = BOTTOM_MENU_SHOW;

	public int 				m_nCaptionPicker                    = CAPTION_PICKER_HIDDEN;
	
	public boolean isBigMenu()
	{
		// An empty screen number counts as a big menu, just as one beginning with "0000" does:
		// "0000A" returns true and "1234" returns false. A null screen number throws
		// NullPointerException.
		if(m_strScreenNo.startsWith("0000") || m_strScreenNo.equals(""))
			return true;
		
		return false;
	}
	
	public void releaseData()
	{
		m_strScreenNo = null;
		m_strFileName = null;
		m_strScreenName = null;
		m_strDispScrName = null;
	}
	
	public String toString()
	{
		String strTemp = "";
		String strIndent = "";
		for(int i=0; i<m_nDepth; i++)
		{
			strIndent += "  ";
		}
		// For depth 2, screen number "1001" and name "Main", the result is four spaces followed by
		// "[1001]Main" and a newline.
		strTemp += strIndent + "[" + m_strScreenNo + "]" + m_strScreenName +  "\n";
		return strTemp;
	}
	
}
