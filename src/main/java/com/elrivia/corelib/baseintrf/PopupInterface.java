/*
 * Popup contract for handling the back key and closing the popup.
 */
package com.elrivia.corelib.baseintrf;

public interface PopupInterface {
	public boolean onBackPressed();

	public void dismiss();
}
