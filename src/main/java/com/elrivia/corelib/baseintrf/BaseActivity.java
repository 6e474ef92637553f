/*
 * Activity base class whose messaging, logout and external-link methods all have empty bodies and
 * whose getMsgHandler returns null, so any behaviour comes from subclasses that override them.
 */
package com.elrivia.corelib.baseintrf;

import android.app.Activity;
import android.os.Handler;

public class BaseActivity extends Activity {
	public void sendMessage(int msgID, int arg1, int arg2) {

	}

	public void sendMessage(int msgID, int arg1, int arg2, Object obj) {

	}

	public void sendDelayedMessage(int msgID, int arg1, int arg2, long time) {
	}

	public void sendDelayedMessage(int msgID, int arg1, int arg2, Object obj, long time) {
	}

	public Handler getMsgHandler() {
		return null;
	}

	public void startLogout(boolean bAsk, boolean showLogin) {
	}

	public void openExternalLink(int nType, String strCodeOrUrl, String strExternalOption, String strKey, Activity parent) {

	}
}
