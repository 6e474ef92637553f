/*
 * Static helpers shared by the UI code: they turn single-byte attribute and state codes into
 * colors or fluctuation constants, keep one process-wide slot for a focused edit view and an
 * action-up flag, and hide the soft keypad. The color lookups share one shape: 0x20 or any
 * unmatched byte gives the caller's default, and each of the three special byte values picks a
 * fixed color.
 */
package com.elrivia.corelib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @class CtlCommon
 */
public class CtlCommon{
	public static final int FLUCT_NONE 		= 0;
	public static final int FLUCT_UP 		= 2;
	public static final int FLUCT_DOWN 		= 4;
	public static final int FLUCT_STEADY 	= 3;
	public static final int FLUCT_LIMIT_UP 	= 1;
	public static final int FLUCT_LIMIT_DOWN = 5;
	
	/**
	 * The byte is signed, so the negative case labels match bytes with the high bit set.
	 */
	public static int getAttrColor(byte bAttr, int nDefColor ) {
		switch(bAttr) {
			case -96:
				return ResourceManager.getDownColor();
			case -80:
				return ResourceManager.getUpColor();
			case -64:
				return ResourceManager.getSteadyColor();
			default:
				return nDefColor;
		}
	}
	
	public static String getAttrColor(byte bAttr, String nDefColor ) {
		if( bAttr == 0x20 ) return nDefColor;
		if( bAttr == -96 ) return "002:000000255";
		else if( bAttr == -80 ) return "001:255000000";
		else if( bAttr == -64 ) return "003:025025025";
		
		return nDefColor;
	}
	
	/**
	 * Example: -96 masks to 160, which has the high bit set, and 160 & 0x70 is 0x20, so the result
	 * is true; 0x30 has no high bit and is below 0x31, so the result is false.
	 */
	public static boolean isAttrColor( byte bAttr )
	{
		if( bAttr == 0x20 )
			return false;

		int nAttr = (bAttr & 0xFF);
		
		if( (nAttr & 0x80) != 0 ) {
			if( (nAttr & 0x70) != 0 )
				return true;
		}
		else {
			if( bAttr >= 0x31 )
				return true;
		}
		
		return false;
	}
	
	/**
	 * Only the first character counts, and it is cast down to its low eight bits, so '2' gives
	 * FLUCT_UP. Null or empty gives FLUCT_NONE, whereas an unknown character gives FLUCT_STEADY.
	 */
	public static int getStateFluct(String strState) {
		if( strState == null || strState.length() == 0 ) return FLUCT_NONE;
		int nState = (int)strState.charAt(0);
		return getStateFluct((byte)nState);
	}
	
	/**
	 * The constant values do not follow the byte order: 0x34 maps to FLUCT_LIMIT_DOWN (5) and 0x35
	 * to FLUCT_DOWN (4).
	 */
	public static int getStateFluct(byte state)
	{
		switch (state)
		{
			case 0x31: return FLUCT_LIMIT_UP;    
			case 0x32: return FLUCT_UP;    
			case 0x33: return FLUCT_STEADY;    
			case 0x34: return FLUCT_LIMIT_DOWN;    
			case 0x35: return FLUCT_DOWN;    
		}

		return FLUCT_STEADY;
	}
	
	/**
	 * One static reference shared by every caller; it keeps the stored view reachable until it is
	 * replaced or set to null.
	 */
	private static View focusEdit = null;
	private static boolean isEditActionUp = false; 
	
	/**
	 * 함수명    : setFocusEdit
	 * 함수설명  : 포커스를 가진 edit 저장
	 * @param edit
	 */
	public static void setFocusEdit(View edit) {
		focusEdit = edit;
	}
	
	/**
	 * 함수명    : getFocusEdit
	 * 함수설명  : 저장된 포커스 edit 반환
	 * @return View
	 */
	public static View getFocusEdit() {
		return focusEdit;
	}
	
	/**
	 * 함수명    : setEditActionUp
	 * 함수설명  : edit에서 action_up이 발생하지 않았다.
	 * @param isAction
	 */
	public static void setEditActionUp(boolean isAction) {
		isEditActionUp = isAction;
	}
	
	/**
	 * 함수명    : getEditActionUp
	 * 함수설명  : edit에서 action_up이 발생하지 않았다.
	 * @return boolean
	 */
	public static boolean getEditActionUp() {
		return isEditActionUp;
	}
	
	/**
	 * 함수명    : hideKeypad
	 * 함수설명  : 키패드 내리기
	 * @param edText
	 */
	public static void hideKeypad(EditText edText)
	{
	    // Throws if Util.getMainActivity() returns null; the keypad is hidden through the edit's
	    // own window token before its focus is cleared.
	    InputMethodManager imm = (InputMethodManager) Util.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);   
	    edText.clearFocus();
	}
	
	/**
	 * 함수명    : hideKeypad
	 * 함수설명  : 아무 동작 없이 항상 false 반환
	 * @param activity
	 * @return boolean
	 */
	public static boolean hideKeypad(Activity activity) 
	{
		return false;
	}
	
	/**
	 * 함수명    : hideFormEditKeypad
	 * 함수설명  : 입력화면에서의 edit컨트롤과 터칠할때 키패드 업/다운 처리한다.
	 * @return boolean
	 */
	public static boolean hideFormEditKeypad() {
		// The action-up flag is one-shot: when it is set, this call only clears it. Either way the
		// result is false, because the Activity overload does nothing.
		if( isEditActionUp == false ) {
			return hideKeypad(Util.getMainActivity());
		}
		else {
			isEditActionUp = false;
		}
		return false;
	}
	
	
	/**
	 * Uses the same byte keys as getAttrColor, but with ticker color codes passed to
	 * Util.makeColor.
	 */
	public static int getTickerAttrColor( byte bAttr, int nDefColor ) {
		if( bAttr == 0x20 ) return nDefColor;
		if( bAttr == -96 ) return Util.makeColor("213");
		else if( bAttr == -80 ) return Util.makeColor("212");
		else if( bAttr == -64 ) return Util.makeColor("214");

		return nDefColor;
	}
	
	/**
	 * Uses the same byte keys again, with a third set of codes for Util.makeColor.
	 */
	public static int getTopSiseAttrColor( byte bAttr, int nDefColor ) {
		if( bAttr == 0x20 ) return nDefColor;
		if( bAttr == -96 ) return Util.makeColor("218");
		else if( bAttr == -80 ) return Util.makeColor("217");
		else if( bAttr == -64 ) return Util.makeColor("219");

		return nDefColor;
	}
}
