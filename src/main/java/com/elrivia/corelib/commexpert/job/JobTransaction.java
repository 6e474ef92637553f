/*
 * Sends requests through the stand-alone network session and routes each reply back to the caller
 * that made it. Every request object carries this instance as its data link and the caller's
 * NetSessionListener as its user param. NetSessionStandAlone sends the request and later invokes
 * one of the callbacks here. Those callbacks cast the user param back to the listener and report
 * through onReceivedData or onReceivedError. initInstance must run before getInstance returns
 * non-null, and cleanInstance clears this link's requests and drops the instance.
 */
package com.elrivia.corelib.commexpert.job;

import android.content.Context;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.data.MVDataManager;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestCmdInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.elrivia.corelib.commexpert.job.base.IJobTranListener;
import com.elrivia.corelib.net.session.NetSessionStandAlone;

public class JobTransaction implements ITranDataLink, MVDataManager.OnReceiveTranDataListener, MVDataManager.OnReceiveTranErrorListener, MVDataManager.OnRequestTimeOutListener, MVDataManager.OnReceiveTranWarningListener { 
	/**
	 * Shared instance: null until initInstance runs and null again after cleanInstance.
	 */
	private static JobTransaction ms_instance = null;
	private Context m_oContext = null;
	
	/**
	 * These values are passed as nErrType to onReceivedError. The timeout, error and warning
	 * callbacks below send RECV_TIMEOUT, RECV_ERROR and RECV_WARNING.
	 */
	public static final int RECV_OK = 0;
	public static final int RECV_TIMEOUT = 1;
	public static final int RECV_ERROR = 2;
	public static final int RECV_WARNING = 3;
	public static final int REQUEST_ERROR = 4;
	
	/**
	 * A repeat call keeps the existing instance and only replaces its context, so requests already
	 * sent stay linked to the same object.
	 */
	public static void initInstance(Context oContext) {
		if (ms_instance == null) {
			ms_instance = new JobTransaction(oContext);
		}		
		else {
			ms_instance.setContext(oContext);
		}
	}
	
	/**
	 * Returns null if initInstance has not run yet or cleanInstance has run since.
	 */
	public static JobTransaction getInstance() {
		if (ms_instance == null) {
		}
		
		return ms_instance;
	}
	
	public static void cleanInstance() {
		if (ms_instance != null){
			// The session is asked to clear this link's requests before the reference is dropped.
			ms_instance.clearTransaction();
			ms_instance = null;
		}
	}
	
	public JobTransaction(Context oContext) 
	{
		m_oContext = oContext;		
	}
	
	public void setContext(Context oContext) {
		m_oContext = oContext;
	}
	
	public void clearTransaction() {	
		NetSessionStandAlone.clearTranRequest(this);
	}
	
	//시스템 콜
	public int requestCommandData(byte command, byte[] szReqData, IJobTranListener.NetSessionListener oUserParam)
	{
		// A command request is keyed by a one-byte command, not a tran code. The listener rides
		// along as the user param so the reply callbacks can find it. The int returned is whatever
		// requestCommand returns.
		RequestCmdInfo infoReq = new RequestCmdInfo();
		infoReq.setTranDataLink(this);
		infoReq.setUserParam(oUserParam);
		
		infoReq.setCommand(command);
		infoReq.setReqData(szReqData);
		
		//Send Request
		return NetSessionStandAlone.requestCommand(infoReq);
	}
	
	//트랜잭션 콜
	public int requestTranData(String sTranCode, byte[] szReqData, IJobTranListener.NetSessionListener oUserParam) {
		// Same path as requestCommandData, but the request is identified by a string tran code and
		// sent with requestData.
		RequestTranInfo oTranObj = new RequestTranInfo();
		oTranObj.setTranDataLink(this);
		oTranObj.setUserParam(oUserParam);
		oTranObj.setTrCode(sTranCode);
		oTranObj.setReqData(szReqData);
	
		//Send Request
		return NetSessionStandAlone.requestData(oTranObj);
	}
	
	//이 콜백은 사용하지 않는다.
	@Override
	public void onReceiveTranData(String sTranID, int nRqId) {
	}
	
	@Override
	public void onRequestData(RequestTranData infoData) {
		// The request id tells the listener which request this data answers. A null user param
		// drops the data without notice, and this method does not call releaseRequest itself.
		int nRqID = infoData.getRqID();	
		if (infoData.getUserParam() != null) {
			IJobTranListener.NetSessionListener oListener = (IJobTranListener.NetSessionListener) infoData.getUserParam();
			//사용자에게 데이터 콜백. 
			oListener.onReceivedData(nRqID, infoData.getData(), infoData.getDataLength());
		}
	}

	@Override
	public void onRequestTimeOut(String sTranID, int nRqId) {
		
	}
	
	@Override
	public void onRequestTimeout(int nRqID) {
		// A timeout gives only the request id, so the listener is looked up from the session by
		// that id. Empty strings are passed because there is no server code or message.
		Object oParam = NetSessionStandAlone.getUserParam(nRqID);
		
		if (oParam != null) {
			IJobTranListener.NetSessionListener oListener = (IJobTranListener.NetSessionListener)oParam;
			oListener.onReceivedError(nRqID, RECV_TIMEOUT, "", "");
		}
		
		// The request is released even when no listener was found.
		NetSessionStandAlone.releaseRequest(nRqID);
	}

	@Override
	public void onReceiveTranError(String sTranID, int nRqId) {
	}

	@Override
	public void onSystemError(MessageDataInfo infoData) {
		// System errors pass on the server's message code and text as RECV_ERROR, then the request
		// is released.
		int nRqID = infoData.getRqID();	
		Object oParam = infoData.getUserParam();
		
		if (oParam != null) {
			IJobTranListener.NetSessionListener oListener = (IJobTranListener.NetSessionListener)oParam;
			oListener.onReceivedError(nRqID, RECV_ERROR, 
					infoData.getMessageCode(), infoData.getMessage());
		}
		
		NetSessionStandAlone.releaseRequest(nRqID);
	}

	@Override
	public void onReceiveTranWarning(String sTranID, int nRqId) {
	}

	@Override
	public void onSystemWarning(MessageDataInfo infoData) {
		// Warnings reach the listener through onReceivedError too, so listeners must check
		// nErrType (RECV_WARNING) to tell them from errors.
		int nRqID = infoData.getRqID();	
		Object oParam = infoData.getUserParam();
		
		if (oParam != null) {
			IJobTranListener.NetSessionListener oListener = (IJobTranListener.NetSessionListener)oParam;
			oListener.onReceivedError(nRqID, RECV_WARNING, 
					infoData.getMessageCode(), infoData.getMessage());
		}
		
		NetSessionStandAlone.releaseRequest(nRqID);
	}

	@Override
	public void onMessageData(MessageDataInfo msgInfo)
	{		
	}

	@Override
	public void onReleaseData(int nRqID)
	{
		NetSessionStandAlone.releaseRequest(nRqID);
	}
}
