/*
 * Manages real data subscriptions on top of ExpertBaseProc. RequestReal puts the key into block 0,
 * item 0, turns the staged input into key bytes sized by the first input block's record, and
 * registers with NetSessionStandAlone, naming this object as the data link. Pushed data comes back
 * through onDataReceived, which parses it into the output blocks that GetRealData and
 * GetAttrRealData then read, and tells the listener. A subscription is sent only when SessionInfo
 * and LoginInfo both report a login and share the same non-empty user ID.
 */
package com.elrivia.corelib.commexpert;

import android.content.Context;

import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.data.FieldInfo;
import com.mvigs.engine.data.MVBlockDataProc;
import com.mvigs.engine.net.data.RequestRealData;
import com.mvigs.engine.net.data.RequestRealInfo;
import com.elrivia.corelib.commexpert.intrf.IRealDataListener;
import com.elrivia.corelib.commexpert.job.LoginInfo;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.Util;

public class ExpertBaseRealProc extends ExpertBaseProc implements IRealDataLink {
	/**
	 * Set by InitInstance and cleared by ClearInstance; while it is null, pushed data is still
	 * parsed but nobody is notified.
	 */
	protected IRealDataListener m_listenerReal = null;
	
	public ExpertBaseRealProc(Context context) {
		super(context);
	}

	public void InitInstance(IRealDataListener listener) {
		m_listenerReal = listener;
	}

	/**
	 * Creates the block's input list the first time an index is used, then writes the value at
	 * data index 0, so a second call for the same item goes to the same slot.
	 */
	public void SetRealData(int nBlockIndex, int nItemIndex, String strData) {
		if(m_BlockInputList.containsKey(nBlockIndex)) {
			ExpertQryInputData list = m_BlockInputList.get(nBlockIndex);
			list.SetInPutData(nItemIndex, strData, 0);
		} else {
			ExpertQryInputData list = new ExpertQryInputData();
			list.SetInPutData(nItemIndex, strData, 0);
			m_BlockInputList.put(nBlockIndex, list);
		}
	}

	@Override
	public void ClearInstance() {
		super.ClearInstance();
		m_listenerReal = null;
	}

	@Override
	public void RequestReal(String strRealId, String strKey) {
		if(!SessionInfo.isLoginUser()) {
			m_nRqId = -1;
			return;
		}
		if ((LoginInfo.isLoginUser())
				&& (!LoginInfo.getUserID().equals(""))
				&& (SessionInfo.getUserID().equals(LoginInfo.getUserID()))) {

		} else {
			m_nRqId  = -1;
			return;
		}

		SetRealData(0, 0, strKey);
		super.RequestReal(strRealId, strKey);
		byte[] reqData = getInputData();
		clearOutputData();

		RequestRealInfo infoReal = new RequestRealInfo();
		infoReal.setRealDataLink(this);
		infoReal.setBcCode(m_oTranInfo.sTrCode);
		m_strRealCode = m_oTranInfo.sTrCode;

		// The key length comes from the record size of input block 0, so that block must exist
		// before any request.
		infoReal.setKeyLength(m_InblockDPList.get(0).getBlockInfo().getRecordFieldSize());
		infoReal.setKeyListData(reqData);

		if(m_bShowTRLog){
			Util.packet_capture_report(getClass().getSimpleName(), "Request Real input Data:" + strRealId, infoReal.getKeyListData());
		}
		NetSessionStandAlone.requestReal(infoReal);
		ClearInblockData();
	}

	@Override
	public void ReleaseReal(String strRealId, String strKey) {
		// Release sends only the single key string, not the staged input list.
		super.RequestReal(strRealId, strKey);
		RequestRealInfo infoReal = new RequestRealInfo();
		infoReal.setRealDataLink(this);
		infoReal.setBcCode(m_oTranInfo.sTrCode);

		infoReal.setKeyLength(m_InblockDPList.get(0).getBlockInfo().getRecordFieldSize());
		infoReal.setKeyData(strKey, false);

		if(m_bShowTRLog){
			Util.packet_capture_report(getClass().getSimpleName(), "Release Real input Data:" + strRealId, infoReal.getKeyListData());
		}

		NetSessionStandAlone.releaseReal(infoReal);
	}

	/**
	 * Returns "" when the block index is past the last output block or the block is null;
	 * otherwise it reads data index 0.
	 */
	public String GetRealData(int nBlockIndex, int nItemIndex) {
		MVBlockDataProc blockproc = null;

		String strData = "";

		if(m_OutblockDPList.size() <= nBlockIndex) return strData;

		blockproc = m_OutblockDPList.get(nBlockIndex);

		if(blockproc != null) {
			strData = blockproc.getFieldData(nItemIndex, 0);
		}

		return strData;
	}

	/**
	 * Maps the attribute byte of the field at data index 0: 0x30 gives 4, 0x20 gives 1, 0x40 gives
	 * 5, and any other byte, a missing block index or a missing field gives -1.
	 */
	public int GetAttrRealData(int nBlockIndex, int nItemIndex) {
		int nRet = -1;
		if(m_OutblockDPList.size() <= nBlockIndex) return nRet;
		MVBlockDataProc blockproc = m_OutblockDPList.get(nBlockIndex);
		FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(nItemIndex);
		if(fieldinfo == null) return nRet;

		byte nAttr = (byte) blockproc.getFieldAttr(fieldinfo, 0);

		// map the field attribute byte to an attribute code
		if(nAttr == 0x30) nRet = 4;
		else if(nAttr == 0x20) nRet = 1;
		else if(nAttr == 0x40) nRet = 5;

		return nRet;
	}	

	@Override
	public void SetShowTrLog(boolean bShowTRLog) {
		super.SetShowTrLog(bShowTRLog);
	}

	@Override
	public void onDataReceived(RequestRealData realData) {
		if(m_bShowTRLog){
			Util.packet_capture_report(getClass().getSimpleName(), "리얼 데이터:" + m_strBc_Code, realData.getData());
		}		
		processRealData(realData);
		if(m_listenerReal != null && realData.getBcCode().contains(m_strRealCode)){
			m_listenerReal.onRealDataReceived(m_strBc_Code);
		}
	}
}
