/*
 * Sends request/response (TR) queries and routes their replies. Callers stage input with
 * SetSingleData or SetMultiData and call RequestData, which checks the login, lets ExpertBaseProc
 * build m_oInfoReq, and sends it through NetSessionStandAlone. The returned id is kept in m_nRqId.
 * Each callback ignores events whose request id differs from m_nRqId, so only the latest request
 * reaches the ITranDataListener. Replies are parsed by data mode into the output blocks, then read
 * with the Get* methods and attribute accessors.
 */
package com.elrivia.corelib.commexpert;

import android.content.Context;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.data.FieldInfo;
import com.mvigs.engine.data.MVBlockDataProc;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.elrivia.corelib.commexpert.intrf.ITranDataListener;
import com.elrivia.corelib.commexpert.job.LoginInfo;
import com.elrivia.corelib.commexpert.utill.ExpertUtill;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.Util;

public class ExpertBaseTranProc extends ExpertBaseProc implements ITranDataLink {
	protected ITranDataListener m_listenerTran = null;
	public String m_sMsgText = "";	// 수신 데이터의 Message 필드에 들어온 데이터

	public ExpertBaseTranProc(Context context) {
		super(context);

		// A single request object is made once and reused by every request, and it is linked to
		// this instance so that reply callbacks come back here.
		m_oInfoReq = new RequestTranInfo();
		m_oInfoReq.setTranDataLink(this);
	}

	@Override
	public void ClearInstance() {
		super.ClearInstance();
		m_listenerTran = null;
	}

	public void InitInstance(ITranDataListener listener) {
		m_listenerTran = listener;
	}

	/**
	 * Writes at data index 0, creating the block's input list when its index is first used.
	 */
	public void SetSingleData(int nBlockIndex, int nItemIndex, String strData) {
		if(m_BlockInputList.containsKey(nBlockIndex)) {
			ExpertQryInputData list = m_BlockInputList.get(nBlockIndex);
			list.SetInPutData(nItemIndex, strData, 0);
		} else {
			ExpertQryInputData list = new ExpertQryInputData();
			list.SetInPutData(nItemIndex, strData, 0);
			m_BlockInputList.put(nBlockIndex, list);
		}
	}

	/**
	 * Same as SetSingleData, but it writes into row nDataIndex of a repeated block.
	 */
	public void SetMultiData(int nBlockIndex, int nItemIndex, String strData, int nDataIndex) {
		if(m_BlockInputList.containsKey(nBlockIndex)) {
			ExpertQryInputData list = m_BlockInputList.get(nBlockIndex);
			list.SetInPutData(nItemIndex, strData, nDataIndex);
		} else {
			ExpertQryInputData list = new ExpertQryInputData();
			list.SetInPutData(nItemIndex, strData, nDataIndex);
			m_BlockInputList.put(nBlockIndex, list);
		}
	}

	/**
	 * Returns "" when nBlockIndex is not below the output block count or the block is null.
	 */
	public String GetSingleData(int nBlockIndex, int nItemIndex) {
		MVBlockDataProc blockproc = null;

		String strData = "";

		if(m_OutblockDPList.size() <= nBlockIndex) return strData;

		blockproc = m_OutblockDPList.get(nBlockIndex);

		if(blockproc != null) {
			strData = blockproc.getFieldData(nItemIndex, 0);	// Single data이므로 데이터번지를 0으로 한다.
		}

		return strData;
	}

	/**
	 * Reads row nDataIndex of the item; it returns "" for an out-of-range block index or a null
	 * block.
	 */
	public String GetMultiData(int nBlockIndex, int nItemIndex, int nDataIndex) {
		MVBlockDataProc blockproc = null;

		String strData = "";

		if(m_OutblockDPList.size() <= nBlockIndex) return strData;

		blockproc = m_OutblockDPList.get(nBlockIndex);

		if(blockproc != null) {
			strData = blockproc.getFieldData(nItemIndex, nDataIndex);
		}

		return strData;
	}

	/**
	 * Example: a field whose attribute byte is 0x20 returns 1. Bytes other than 0x30, 0x20 and
	 * 0x40, a missing block or a missing field return -1.
	 */
	public int GetAttrSingleData(int nBlockIndex, int nItemIndex) {
		int nRet = -1;
		if(m_OutblockDPList.size() <= nBlockIndex) return nRet;
		MVBlockDataProc blockproc = m_OutblockDPList.get(nBlockIndex);
		if(blockproc == null) return nRet;

		FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(nItemIndex);
		if(fieldinfo == null) return nRet;

		byte nAttr = (byte) blockproc.getFieldAttr(fieldinfo, 0);	// Single data이므로 데이터번지는 0을 넘긴다.

		// map the field attribute byte to an attribute code
		if(nAttr == 0x30) nRet = 4;
		else if(nAttr == 0x20) nRet = 1;
		else if(nAttr == 0x40) nRet = 5;

		return nRet;
	}	

	/**
	 * Uses the same byte-to-code mapping as GetAttrSingleData, read at row nDataIndex.
	 */
	public int GetAttrMultiData(int nBlockIndex, int nItemIndex, int nDataIndex) {
		int nRet = -1;
		if(m_OutblockDPList.size() <= nBlockIndex) return nRet;
		MVBlockDataProc blockproc = m_OutblockDPList.get(nBlockIndex);
		if(blockproc == null) return nRet;

		FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(nItemIndex);
		if(fieldinfo == null) return nRet;

		byte nAttr = (byte) blockproc.getFieldAttr(fieldinfo, nDataIndex);

		// map the field attribute byte to an attribute code
		if(nAttr == 0x30) nRet = 4;
		else if(nAttr == 0x20) nRet = 1;
		else if(nAttr == 0x40) nRet = 5;

		return nRet;
	}	

	/**
	 * Both encrypt helpers pass the value straight to ExpertUtill.
	 */
	public String GetEncryptPasswordSHA(String sValue) {
		return ExpertUtill.getEncryptPasswordSHA(sValue);
	}

	public String GetEncryptPassword(String sValue) {
		return ExpertUtill.getEncryptPassword(sValue);
	}

	@Override
	public void SetCertType(int nType) {
		super.SetCertType(nType);
	}

	@Override
	public int RequestData(String strTrCode) {
		if(!SessionInfo.isLoginUser()) {
			m_nRqId = -1;
			return m_nRqId;
		}
		if ((LoginInfo.isLoginUser())
				&& (!LoginInfo.getUserID().equals(""))
				&& (SessionInfo.getUserID().equals(LoginInfo.getUserID()))) {

		} else {
			m_nRqId  = -1;
			return m_nRqId;
		}

		if(super.RequestData(strTrCode) > 0) {

			if(m_bShowTRLog){
				Util.packet_capture_report(getClass().getSimpleName(), "input Data:" + m_oInfoReq.getTrCode(), m_oInfoReq.getReqData());
			}

			m_nRqId = NetSessionStandAlone.requestData(m_oInfoReq);
		} else {
			m_nRqId = -1;
		}
		
		return m_nRqId;
	}

	@Override
	public int RequestNextData(String strTrCode) {
		if(!SessionInfo.isLoginUser()) {
			m_nRqId = -1;
			return m_nRqId;
		}
		if(super.RequestNextData(strTrCode) > 0) {
			if(m_bShowTRLog){
				Util.packet_capture_report(getClass().getSimpleName(), "input Data:" + m_oInfoReq.getTrCode(), m_oInfoReq.getReqData());
			}

			m_nRqId = NetSessionStandAlone.requestData(m_oInfoReq);
		} else {
			m_nRqId = -1;
		}
		
		return m_nRqId;
	}

	@Override
	public int GetValidCount(int nBlockIndex) {
		return super.GetValidCount(nBlockIndex);
	}


	@Override
	public void SetShowTrLog(boolean bShowTRLog) {
		super.SetShowTrLog(bShowTRLog);
	}


	@Override
	public void onMessageData(MessageDataInfo messageInfo) {
		if(m_nRqId != messageInfo.getRqID()) return;

		if(m_listenerTran != null) {
			m_listenerTran.onTranMessageReceived(ITranDataListener.MessageType.NORMAL.ordinal(), m_strTrCode,
					messageInfo.getMessageCode(), messageInfo.getMessage());
		}
	}

	@Override
	public void onReleaseData(int rqId) {
		if(m_nRqId != rqId) return;

		NetSessionStandAlone.releaseRequest(rqId);
	}

	@Override
	public void onRequestData(RequestTranData tranData) {
		if(m_nRqId != tranData.getRqID()) return;

		try {
			if(m_bShowTRLog) {
				Util.packet_capture_report(getClass().getSimpleName(), tranData.getDataLength()+"bytes 데이타 받음:"+tranData.getTrCode(), tranData.getData());
			}

			byte[] data = tranData.getData();
			if(tranData.getMessage().trim().length()>0)
				m_sMsgText = tranData.getMessage().trim();

			switch (tranData.getDataMode()) {
			case 0:	// Struct mode
				processStructData(tranData, data);
				break;
			case 1:	// String FID mode
				processStringFID(tranData, data);
				break;
			case 2:	// Struct FID mode
				processStructFID(tranData, data);
				break;
			case 3:	// Block mode
				processBlockData(tranData, data);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(m_listenerTran != null) {
			m_listenerTran.onTranDataReceived(m_strTrCode, tranData.getRqID());
		}
	}

	@Override
	public void onRequestTimeout(int rqId) {
		if(m_nRqId != rqId) return;

		if(m_listenerTran != null) {
			m_listenerTran.onTranTimeout(rqId);
		}
	}

	@Override
	public void onSystemError(MessageDataInfo messageInfo) {
		if(m_nRqId != messageInfo.getRqID()) return;

		if(m_listenerTran != null) {
			m_listenerTran.onTranMessageReceived(ITranDataListener.MessageType.ERROR.ordinal(), m_strTrCode,
					messageInfo.getMessageCode(), messageInfo.getMessage());
		}
	}

	@Override
	public void onSystemWarning(MessageDataInfo messageInfo) {
		if(m_nRqId != messageInfo.getRqID()) return;
		
		if(m_listenerTran != null) {
			m_listenerTran.onTranMessageReceived(ITranDataListener.MessageType.WARNING.ordinal(), m_strTrCode,
					messageInfo.getMessageCode(), messageInfo.getMessage());
		}
	}
}
