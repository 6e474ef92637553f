/*
 * Receives Android Messages posted to this Handler and routes each one, by its what code, to a
 * callback on the ITranDataLink or IRealDataLink carried in msg.obj. Those callbacks run on the
 * thread of the Looper this handler was bound to when it was constructed. For transaction replies,
 * messages, errors and warnings, the link is taken from the data object. For release and timeout,
 * the message carries the link itself. Exceptions thrown inside the dispatch methods are printed,
 * not rethrown.
 */
package com.elrivia.corelib.net.packet;

import android.os.Handler;
import android.os.Message;

import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RealDataHandleInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.elrivia.corelib.net.session.NetStateReceiver;

public class RequestHandler extends Handler {

	public static final int RECEIVED_REQUESTDATA = 1;
	public static final int RECEIVED_MESSAGEDATA = 2;
	public static final int RECEIVED_SYSTEMERROR = 3;
	public static final int RECEIVED_RELEASEDATA = 4;
	public static final int RECEIVED_SYSTEMWARNING = 5;

	public static final int RECEIVED_SISEDATA = 6;

	public static final int REQUEST_TIMEOUT = 11;

	public RequestHandler(PacketManager mgrPacket) {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case RECEIVED_REQUESTDATA: {
				onRequestDataReceived(msg.arg1, (RequestTranData)msg.obj);
			}
			break;
			case RECEIVED_MESSAGEDATA: {
				onMessageDataReceived(msg.arg1, (MessageDataInfo)msg.obj);
			}
			break;
			case RECEIVED_SYSTEMERROR: {
				onSystemErrorReceived(msg.arg1, (MessageDataInfo)msg.obj);
			}
			break;
			case RECEIVED_RELEASEDATA: {
				onReleaseDataReceived(msg.arg1, (ITranDataLink)msg.obj);
			}
			break;
			case REQUEST_TIMEOUT: {
				onRequestTimeout(msg.arg1, msg.arg2, (ITranDataLink)msg.obj);
			}
			break;
			case RECEIVED_SYSTEMWARNING: {
				onSystemWarningReceived(msg.arg1, (MessageDataInfo)msg.obj);
			}
			break;

			case RECEIVED_SISEDATA: {
				onSiseDataReceived((RealDataHandleInfo)msg.obj);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * A null infoData or a null link raises an exception that is caught and printed, so the reply
	 * is dropped without reaching any listener.
	 */
	public void onRequestDataReceived(int nRqId, RequestTranData infoData) {
		try {
			ITranDataLink linkTranData = infoData.getTranDataLink();
			linkTranData.onRequestData(infoData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onMessageDataReceived(int nRqId, MessageDataInfo infoData) {
		try {
			ITranDataLink linkTranData = infoData.getTranDataLink();
			linkTranData.onMessageData(infoData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onSystemErrorReceived(int nRqId, MessageDataInfo infoData) {
		try {
			ITranDataLink linkTranData = infoData.getTranDataLink();
			linkTranData.onSystemError(infoData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onSystemWarningReceived(int nRqId, MessageDataInfo infoData) {
		try {
			ITranDataLink linkTranData = infoData.getTranDataLink();
			linkTranData.onSystemWarning(infoData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onReleaseDataReceived(int nRqId, ITranDataLink linkTranData) {
		try {
			linkTranData.onReleaseData(nRqId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The link is told first; if its callback throws, the catch skips the network state change
	 * below.
	 */
	public void onRequestTimeout(int nRqId, int nSessionId, ITranDataLink linkTranData) {
		try {
			linkTranData.onRequestTimeout(nRqId);

			//타임아웃 발생시 네트워크 상태를 timeout 상태로 설정
			NetStateReceiver.setNetStateTimeout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onSiseDataReceived(RealDataHandleInfo infoRealData) {
		try {
			// Each listener has its own try, so one that throws does not stop delivery to the
			// rest. The shared result object is re-pointed at the current listener before each
			// call.
			for (IRealDataLink linkRealData : infoRealData.m_setDataLink) {
				try {
					infoRealData.m_dataResult.setRealDataLink(linkRealData);
					linkRealData.onDataReceived(infoRealData.m_dataResult);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
