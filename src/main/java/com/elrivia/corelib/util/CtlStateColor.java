/*
 * Builds ColorStateList text colors for checkable, pressable text views from two fixed state
 * tables. A ColorStateList uses the color of the first row whose states all match, so each color
 * array must line up row for row with its table. The pressed rows come first, so a press overrides
 * the checked state.
 */
package com.elrivia.corelib.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * @file CtlStateColor.java
 * @brief CtlStateColor 클래스
 */
public class CtlStateColor {
	public static final int NONE = -1;
	private static final int m_nStateChecked 		= android.R.attr.state_checked;
	private static final int m_nStateFocused 		= android.R.attr.state_focused;
	private static final int m_nStatePressed 		= android.R.attr.state_pressed;
	private static final int m_nState_enabled 		= android.R.attr.state_enabled;
	private static final int m_nStateWindowFocused 	= android.R.attr.state_window_focused;
	
	/**
	 * A view either has or lacks state_checked, so the last two rows together match every state.
	 */
	public static int[][] states = new int[][] { 
	         new int[] { m_nStateWindowFocused,  m_nStatePressed}, 	// Active && Pressed
	         new int[] { -m_nStateWindowFocused, m_nStatePressed}, 	// Inactive && Pressed
	         new int[] { m_nStateChecked},              			// Checked
	         new int[] { -m_nStateChecked}  						// Unchecked
	     };

	/**
	 * A press wins over everything else; the last four rows together cover every combination of
	 * enabled and checked.
	 */
	public static int[][] statesEnable = new int[][] { 
        new int[] { m_nStateWindowFocused,  m_nStatePressed}, 				// Active && Pressed
        new int[] { -m_nStateWindowFocused, m_nStatePressed}, 				// Inactive && Pressed
        new int[] { m_nState_enabled, m_nStateChecked},        				// Enabled && Checked
        new int[] { m_nState_enabled, -m_nStateChecked},  					// Enabled && Unchecked
        new int[] { -m_nState_enabled, m_nStateChecked},					// Disabled && Checked
        new int[] { -m_nState_enabled, -m_nStateChecked}					// Disabled && Unchecked
    };
	
	public static void setColorWithView( TextView view, int on, int off )
	{
		view.setTextColor( getColor( on, off ));
	}

	
	/**
	 * Views that are not TextViews are left unchanged.
	 */
	public static void setColorWithView( View view, int on, int off, int pressed )
	{
		if ( view instanceof TextView)
			((TextView) view).setTextColor( getColor( on, off, pressed ) );
		else if ( view instanceof CheckedTextView)
			((CheckedTextView) view).setTextColor( getColor( on, off, pressed ) );
	}

	
	/**
	 * Six colors for the six rows: a press shows on, enabled and checked shows on, enabled and
	 * unchecked shows off, and a disabled view shows disable whether checked or not.
	 */
	public static ColorStateList getColorEnable( int on, int off, int disable )
	{
		int def[] 	= new int[] { on, on, on, off, disable, disable };
        return new ColorStateList( statesEnable, def );
	}
	
	public static ColorStateList getColor( int on, int off, int pressed )
	{
		// Pressed shows the pressed color whether the window has focus or not.
		int def[] 	= new int[] { pressed, pressed, on, off };
        return new ColorStateList( states, def );
	}
	
	/**
	 * Pressed and checked both show on, so only an unchecked, unpressed view shows off.
	 */
	public static ColorStateList getColor( int on, int off )
	{
		int def[] 	= new int[] { on, on, on, off };
        return new ColorStateList( states, def );
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as an
	 * unknown color name or a malformed hex code.
	 */
	public static ColorStateList getColorWithString( String on, String off )
	{
		int onColor 	= Color.parseColor( on );
		int offColor 	= Color.parseColor( off );
		return getColor( onColor, offColor );
	}
}
