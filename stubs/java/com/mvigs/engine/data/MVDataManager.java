// Stand-in replacement of the outside engine (com.mvigs.engine): only the nested listener interfaces are used.
package com.mvigs.engine.data;

public class MVDataManager {
	public interface OnReceiveTranDataListener {
		void onReceiveTranData(String sTranID, int nRqId);
	}

	public interface OnReceiveTranErrorListener {
		void onReceiveTranError(String sTranID, int nRqId);
	}

	public interface OnRequestTimeOutListener {
		void onRequestTimeOut(String sTranID, int nRqId);
	}

	public interface OnReceiveTranWarningListener {
		void onReceiveTranWarning(String sTranID, int nRqId);
	}

	public interface OnReceiveRealDataListener {
		void onReceiveRealData(String sTranID);
	}
}
