/*
 * Describes one caption-bar button: its id, label, image file, link target and how that target
 * opens. loadButtonImage fetches the image by file name through ResourceManager and sizes the
 * button to the shared caption height. The three static, non-final size values are shared by every
 * instance. A new item copies the current button defaults, so changing BUTTON_WIDTH or
 * BUTTON_HEIGHT affects only items built afterwards.
 */
package com.elrivia.corelib.shared.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elrivia.corelib.util.ResourceManager;

public class CaptionButtonItem 
{	
	public static final int LINK_TYPE_SCREENNO            		= 0;
	public static final int LINK_TYPE_FILENAME           		= 1;
	public static final int LINK_TYPE_FUNCTION           		= 2;
	/**
	 * The link type values skip 3.
	 */
	public static final int LINK_TYPE_CLASS           			= 4;
	public static final int LINK_TYPE_WEBEXT               	= 5;
	
	public static final int OPEN_TYPE_NORMAL                 	= 0;
	public static final int OPEN_TYPE_POPUP               		= 1;
	public static final int OPEN_TYPE_DIALOG               	= 2;
	
	public static final int CAPTION_BUTTON_MAX     			= 5;
	
	/**
	 * These are static and not final, so an assignment anywhere changes the height that later
	 * loadButtonImage calls scale to.
	 */
	public static int CAPTION_HEIGHT						= 70;
	public static int BUTTON_WIDTH            				= 60;
	public static int BUTTON_HEIGHT            			= 60;
	
	public String 				m_strButtonId                  		= "";
	
	public String 				m_strButtonName                 	= "";
	
	public String 				m_strImageFileName                     = "";
	
	public int 				m_nLinkType                            = LINK_TYPE_SCREENNO;
	
	public String 				m_strLinkInfo                     		= "";

	public int 				m_nOpenType     						= OPEN_TYPE_NORMAL;
	
	public Drawable			m_drawableButton						= null;
	
	public int				m_nButtonWidth							= BUTTON_WIDTH;
	public int				m_nButtonHeight							= BUTTON_HEIGHT;
	
	public CaptionButtonItem()
	{
		m_nButtonWidth							= BUTTON_WIDTH;
		m_nButtonHeight							= BUTTON_HEIGHT;
	}
	
	public void releaseData()
	{
		m_strButtonId                        = null;
		m_strButtonName                        = null;
		m_strImageFileName                    = null;
		m_strLinkInfo                        = null;
	}
	
	/**
	 * Returns false only when no image is found for the file name; a found image with no intrinsic
	 * size still returns true but keeps the default button size and gets no bounds.
	 */
	public boolean loadButtonImage(Context context)
	{
		m_drawableButton = ResourceManager.getImage(m_strImageFileName);
		if(m_drawableButton == null) return false;
		
		int nOrgWidth = m_drawableButton.getIntrinsicWidth();
		int nOrgHeight = m_drawableButton.getIntrinsicHeight();
		if(nOrgWidth > 0 && nOrgHeight > 0)
		{
			m_nButtonHeight	= CAPTION_HEIGHT;
			// Keeps the image's aspect ratio at the caption height, with integer division
			// truncating: a 120x80 image gives 120*70/80 = 105 wide and 70 high.
			m_nButtonWidth	= (nOrgWidth * CAPTION_HEIGHT) / nOrgHeight;
			m_drawableButton.setBounds(0, 0, m_nButtonWidth, CAPTION_HEIGHT);
		}
		
		return true;
	}
	
	public boolean isOpenScreen()
	{
		return (m_nLinkType == LINK_TYPE_SCREENNO);
	}
	
	@Override
	public String toString()
	{
		// After releaseData the string concatenation prints "null:null" rather than throwing.
		return "" + m_strButtonId + ":" + m_strButtonName;
	}
}
