/*
 * Keeps one process-wide object that subscribes to real-time data through NetSessionStandAlone,
 * using the broadcast code "LOC" and a key length of zero. When data with that code arrives, it
 * logs and sends message 400 with the value 2 to the main view. setRealAlarm(true) first clears
 * this object's earlier subscription, so it is registered once, while setRealAlarm(false) or
 * cleanInstance removes it. initInstance replaces the instance and getInstance returns it, which
 * is null until initInstance has run.
 */
package com.elrivia.corelib.net;

import android.content.Context;

import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.data.MVDataManager;
import com.mvigs.engine.net.data.RequestRealData;
import com.mvigs.engine.net.data.RequestRealInfo;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

public class MainRealProc implements 
 MVDataManager.OnRequestTimeOutListener,
 MVDataManager.OnReceiveTranWarningListener,
 MVDataManager.OnReceiveTranErrorListener,
 MVDataManager.OnReceiveRealDataListener,
 IRealDataLink
{
	private static MainRealProc ms_instance = null;
	
	private static final String REAL_CONN = "LOC";  // 리얼접속 요구
    
	
	/**
	 * Like cleanInstance, this calls clearProc on the instance it replaces.
	 */
	public static void initInstance(Context context)
	{
		cleanInstance();
		ms_instance = null;
		ms_instance = new MainRealProc(context);
	}
	
	public static MainRealProc getInstance()
	{
		if(ms_instance == null)
		{

		}
		
		return ms_instance;
	}
	
	public static void cleanInstance()
	{
		if(ms_instance != null)
		{
			ms_instance.clearProc();
			ms_instance = null;
		}
	}
	
	public MainRealProc(Context actMain) 
	{

	}
	
	public void clearProc()
	{
		NetSessionStandAlone.clearRealRequest(this);
	}
	public void setRealAlarm(boolean bSet)
	{		
		if(bSet == true)
		{
			NetSessionStandAlone.clearRealRequest(this);

			// 리얼데이터에 동시접속 요청
			RequestRealInfo infoReq = new RequestRealInfo();
	        infoReq.setBcCode(REAL_CONN);	        
	        infoReq.setKeyLength(0);	
			infoReq.setRealDataLink(this);
			NetSessionStandAlone.requestReal(infoReq);			
		}
		else
		{	
			NetSessionStandAlone.clearRealRequest(this);
		}
	}

	public void onReceiveRealData(String sTranID)
	{

	}
	
	public void onReceiveTranError(String sTranID, int nRqId) 
	{

	}
	
    public void onReceiveTranWarning(String sTranID, int nRqId) 
    {

    }
	
	public void onRequestTimeOut(String sTranID, int nRqId)
	{

	}

	@Override
	public void onDataReceived(RequestRealData requestRealData) {
		// Calling equalsIgnoreCase on the constant avoids a NullPointerException when getBcCode
		// returns null, and it also matches "loc" in any letter case.
		if(REAL_CONN.equalsIgnoreCase(requestRealData.getBcCode()))
		{
			TRACE.d("MainRealPrc", "동시 접속 함 : ");
			Util.getIMainView().sendMessage(400, Integer.valueOf(2));
		}
	}
}
