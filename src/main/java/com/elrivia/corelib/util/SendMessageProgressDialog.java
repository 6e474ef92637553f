/*
 * Lets other code drive a ProgressDialog by message: a private Handler, exposed by getHandler(),
 * maps three what codes to setMessage, show and dismiss.
 */
package com.elrivia.corelib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

//-- handler로 setMessage(String), show(), dismiss() 메시지를 받아 처리하는 ProgressDialog

public class SendMessageProgressDialog extends ProgressDialog {

	public static final int MESSAGE_WHAT_setMessage = 1001;
	public static final int MESSAGE_WHAT_show = 9001;
	public static final int MESSAGE_WHAT_dismiss = 9002;
	private final SendMessageProgressDialog _my_self = this;

	public Handler getHandler() {
		return handler;
	}

	public SendMessageProgressDialog(Context context){
		super(context);
	}
	public SendMessageProgressDialog(Context context,int theme){
		super(context,theme);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
	 * each dialog call below runs on that thread.
	 */
	private Handler handler = new Handler() {

		//-- handler.sendMessage(handler.obtainMessage(id)); 형태로 사용
		@Override
		public void handleMessage(Message message) {
			try{
				switch (message.what) {
					case MESSAGE_WHAT_setMessage:
						// obj must be a String; any other type throws ClassCastException, which
						// the catch prints, leaving the text unchanged.
						_my_self.setMessage((String) message.obj);

						break;
					case MESSAGE_WHAT_show:
						_my_self.show();

						break;
					case MESSAGE_WHAT_dismiss:
						_my_self.dismiss();

						break;
					default:

						break;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
