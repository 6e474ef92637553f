package com.elrivia.corelib.commexpert.job.base;

public interface IJobTranListener {
	//MVDataManager사용시 콜백
	public interface DataManagerListener {
		//sData는 해당 Rqid에서 request한 Tran code
		public void onReceivedDataByDM(int nRqId, String sData);
		//sData는 해당 Rqid에서 request한 Tran code
		public void onReceivedErrorByDM(int nRqId, String sData, int nErrType, String sErrCode, String sErrMsg);
	}
	
	/**
	 * Receives JobTransaction replies; nErrType is one of its RECV_ constants, and timeouts pass
	 * empty code and message.
	 */
	public interface NetSessionListener {
		public void onReceivedData(int nRqId, byte[] oData, int nDataLen);
		public void onReceivedError(int nRqId, int nErrType, String sErrCode, String sErrMsg);
	}
}
