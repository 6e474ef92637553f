// Stand-in replacement of the outside engine (com.mvigs.engine): the HTTP file downloader.
package com.mvigs.engine.net.session;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL with a plain GET on a worker thread and reports the result once, on the main
 * thread: onHttpdownloading type 0 with the whole body, or type 1 with the reason when it fails.
 */
public class MVigsHttpClient {
	private static final int TIMEOUT_MS = 15000;
	private static MVigsHttpClient ms_instance = null;

	public interface ISMHttpClientListner {
		void onHttpPageResponse(int nType, String strURL, int nResposeLen, String strMsg, String strResponse, String strReqPageType);

		void onHttpdownloading(int nType, String strURL, int nRecvDataLen, String strMsg, ByteArrayOutputStream recvData, String strReqPageType);
	}

	public static synchronized MVigsHttpClient getInstance() {
		if (ms_instance == null) {
			ms_instance = new MVigsHttpClient();
		}
		return ms_instance;
	}

	public void requestURLDown(final String strURL, final String strReqPageType, final ISMHttpClientListner listener, boolean isPost) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				String strMsg;
				int nType = 1;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(strURL).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					int nCode = conn.getResponseCode();
					if (nCode == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) > 0) {
								body.write(buf, 0, n);
							}
						} finally {
							in.close();
						}
						nType = 0;
						strMsg = "OK";
					} else {
						strMsg = "HTTP " + nCode;
					}
				} catch (Exception e) {
					strMsg = String.valueOf(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int nResult = nType;
				final String strResult = strMsg;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onHttpdownloading(nResult, strURL, body.size(), strResult, body, strReqPageType);
					}
				});
			}
		}, "MVigsHttpClient");
		worker.start();
	}
}
