/*
 * Contract for the main view host: it exposes its root View and the keypad and balloon layouts,
 * posts messages by id with int or object arguments, with a delay, or as a screen number, TR code
 * and input triple, opens screens from an OpenScriptInfo, fires named events, and reports the last
 * touch point and caption and menu bar heights.
 */
package com.elrivia.corelib.baseintrf;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elrivia.corelib.shared.data.OpenScriptInfo;

public interface IMainViewInterface {
	public View getView();

	public void sendMessage(int nMsg, Object oAgr);

	public void sendMessageDelayed(int nMsg, int nDelay, Object oAgr);

	public void sendMessage(int nMsg, int arg1, int arg2);

	public void sendMessage(int nMsg, int arg1, int arg2, Object oAgr);

	/**
	 * String overloads address a screen number and TR code in place of an integer message id.
	 */
	public void sendMessage(String strScreenNo, String strTrCode, String strInput);

	public void sendMessage(String strScreenNo, String strTrCode, String strInput, Object oAgr);

	public Point getLastTouchPos();

	public boolean openScreenByScript(OpenScriptInfo openInfo);

	public void triggerEvent(String strMsg, String strScreenNo, String strValue);

	public void setViewLayerType(View target, int layerType);
	
	public FrameLayout getSecKeyPadLayout();
	public RelativeLayout getSecKeyhelpBallonLayout();
	public int getCaptionBarHeight();
	public int getMenuBarHeight();
}
