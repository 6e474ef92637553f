/*
 * Builds outbound request and real-data subscription packets, and turns inbound frames into
 * response, message, timeout and real-data events for the rest of the networking layer. An
 * outgoing request is a fixed chain of headers (base, sys, TR base, TR detail, user, confirm, EAI)
 * plus a body. That body may be signed and compressed as a whole, then split into frames by
 * makeSendPacketArray and encrypted frame by frame. Incoming bytes go through procPacketData to a
 * Handler on this thread, which dispatches by TRType. Response frames are decrypted one at a time,
 * merged by the id in their TR base header, decompressed, and matched to a request slot by the
 * request id in the TR detail header. Results are posted as messages to m_handlerResult, and a
 * self-rescheduling timer checks request slots for timeouts.
 */
package com.elrivia.corelib.net.packet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.PacketDataHandleInfo;
import com.mvigs.engine.net.data.RealDataHandleInfo;
import com.mvigs.engine.net.data.RequestRealData;
import com.mvigs.engine.net.data.RequestRealItem;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.net.data.RequestTranItem;
import com.mvigs.engine.net.util.PacketBuilder;
import com.elrivia.corelib.net.packet.header.PacketHeaderHanKook;
import com.elrivia.corelib.net.session.NetSession;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.util.NetUtil;
import com.elrivia.corelib.security.CertManager;
import com.elrivia.corelib.security.SecManager;
import com.elrivia.corelib.shared.AccntManager;
import com.elrivia.corelib.shared.data.AccountInfo;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.midou.lib.__String;

/**
 * Runs as its own thread, so received data and the timeout timer are handled in order on one
 * Looper. initPacketManager must start it before procPacketData has a handler to post to. The
 * request slots in m_arrRequestTran and the subscriptions in m_mapRequestReal are shared by the
 * sending methods, the receive path and the cleanup methods.
 */
public class PacketManager extends Thread {
	/**
	 * Outgoing init, registration, handshake and polling packets are written to this session. It
	 * is also asked for its connection state during timeout checks and polling, and it is told
	 * about released real subscriptions.
	 */
	protected NetSession netSession = null;

	public final static int MAX_ALIVE_TIME = 3;

	/**
	 * The next free-slot search begins here. It starts at 1 and wraps back to 1, so
	 * getNextRequestTranIndex never hands out slot 0.
	 */
	private int m_nRequestIndex = 1;
	/**
	 * Request slots, indexed by request id. getRequestTranItem creates them lazily, and they are
	 * reset in place rather than removed. The id is written into the TR detail header of each
	 * request and parsed back from WinHandle in responses, which is how a response finds its slot.
	 */
	private RequestTranItem m_arrRequestTran[] = new RequestTranItem[NetUtil.MAX_REQUEST_COUNT];
	/**
	 * Real-data subscriptions, keyed by bc code. Each item holds the key length and which data
	 * links are bound to which keys, and AddSiseData uses it to route every incoming record.
	 */
	private HashMap<String, RequestRealItem> m_mapRequestReal = new HashMap<String, RequestRealItem>();

	/**
	 * Handler bound to this thread's Looper. It is null until run creates it and null again after
	 * the loop ends; procPacketData silently drops data while it is null.
	 */
	private Handler m_handlerProc = null;
	/**
	 * Every result this class produces (responses, messages, system errors, timeouts, real data)
	 * reaches its consumers by being posted here as a message, never by calling a data link
	 * directly.
	 */
	private RequestHandler m_handlerResult = new RequestHandler(this);

	/**
	 * Time, in whole seconds, of the last non-empty received packet. clearProcessing resets it to
	 * 0.
	 */
	private long m_lLastRecvTime = 0l;

	/**
	 * Last non-empty public address reported in ProcPublicIPAddressData. The same value is also
	 * pushed into SessionInfo, which is where the header builders read it.
	 */
	private String m_strPubIPAddress = "";

	/**
	 * Together with the next two fields, this holds a copy of the last polling packet echoed back
	 * to the server, its length, and a wait counter that ProcPollingData resets to 0 on every
	 * poll.
	 */
	private int m_nAliveDataLen = 0;
	private byte[] m_AliveDataBuf = null;
	private int m_nAliveWaitCount = 0;

	/**
	 * Frames of a chunked response (m_MergeData) or of a chunked real-data push (m_MergeRealData),
	 * collected from a START frame up to the END frame. Each list is created on first use and is
	 * cleared only when the next START arrives, not after a merge.
	 */
	private ArrayList<byte[]> m_MergeData = null;
	private ArrayList<byte[]> m_MergeRealData = null;

	/**
	 * These two values go into the user header of every request. They start at these defaults and
	 * are replaced from the user header of any response whose TR name is HMCM100031H2 (see
	 * SendRequestData).
	 */
	private String m_sOrgCD = "001";
	private String m_sSeqNO = "111";

	public static final String TR_LOGIN_USER_CERT = "KS1OI110A";

	/**
	 * Thread body. It prepares a Looper if there is none, creates the processing Handler on it,
	 * starts the timeout timer, and blocks in Looper.loop until exitPacketManager quits the
	 * looper. Afterwards the timer and handler are dropped, so later procPacketData calls are
	 * ignored.
	 */
	@Override
	public void run() {
		// 핸들러를 만드려면 Looper가 필요하다..
		if (null == Looper.myLooper())
			Looper.prepare();

		m_handlerProc = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// msg.arg1 carries the valid length and msg.obj the bytes, as packed by
				// procPacketData. Any exception thrown while parsing is caught here, so the loop
				// keeps running. Examples are a NullPointerException from a MID frame with no
				// START, or a NumberFormatException from a bad request id.
				case NetUtil.PROC_RECEIVED_DATA:
					try {
						byte szPacketData[] = (byte[]) msg.obj;
						int nPacketSize = msg.arg1;
						if (szPacketData != null && nPacketSize > 0) {
							m_lLastRecvTime = System.currentTimeMillis() / 1000;
							processRecvPacketData(szPacketData, nPacketSize);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;

				case NetUtil.PROC_CHECK_TIMEOUT: {
					processCheckTimeout();

					// The check reposts itself after every run, so one initial post keeps it going
					// every CHECK_TIMEOUT_INTERVAL milliseconds. It stops when clearProcessing, or
					// the end of run, removes the pending message.
					sendEmptyMessageDelayed(NetUtil.PROC_CHECK_TIMEOUT, NetUtil.CHECK_TIMEOUT_INTERVAL);
					break;
				}
				}
			}
		};

		m_handlerProc.sendEmptyMessageDelayed(NetUtil.PROC_CHECK_TIMEOUT, NetUtil.CHECK_TIMEOUT_INTERVAL);// 타이머

		// Blocks here processing messages. It returns only after exitPacketManager calls quit on
		// this looper.
		Looper.loop();
		m_handlerProc.removeMessages(NetUtil.PROC_CHECK_TIMEOUT);
		m_handlerProc = null;
	}

	public PacketManager(NetSession session) {
		netSession = session;
	}

	/**
	 * Names the thread and starts it. The handler exists only once run has begun, so data posted
	 * right after this call can still be dropped.
	 */
	public void initPacketManager() {
		setName("PKMG");
		start();
	}

	/**
	 * Clears the request slots and the timer first, then quits the looper so run falls out of
	 * Looper.loop. Subscriptions in m_mapRequestReal are left as they are.
	 */
	public void exitPacketManager() {
		clearProcessing();
		if (m_handlerProc != null) {
			m_handlerProc.getLooper().quit();
		}else{
			TRACE.e(1,"통신","exitPacketManager - handleProc is null");
		}
	}

	/**
	 * Queues a message with the given code: arg1 is the packet length and obj is the caller's
	 * array itself, not a copy. The array must therefore stay unchanged until processRecvData has
	 * copied it. Data is dropped when the handler does not exist yet or is already gone.
	 */
	public void procPacketData(int nMessage, byte szPacketData[], int nPacketSize) {
		if (m_handlerProc != null) {
			m_handlerProc.sendMessage(m_handlerProc.obtainMessage(nMessage, nPacketSize, 0, szPacketData));
		}
	}

	/**
	 * Finds a free slot, meaning one that is null or in WAIT status. It scans from m_nRequestIndex
	 * to the end, then from 1 up to the cursor, so slot 0 is never returned and -1 means every
	 * slot is busy. The cursor moves one step per call, not to the slot found. Example: cursor 3,
	 * slot 3 busy, slot 4 free returns 4, and the cursor becomes 4.
	 */
	public synchronized int getNextRequestTranIndex() {
		for (int i = m_nRequestIndex; i < NetUtil.MAX_REQUEST_COUNT; i++) {
			if (m_arrRequestTran[i] == null || m_arrRequestTran[i].getRequestStatus() == NetUtil.RQ_ITEM_STATUS_WAIT) {
				// The cursor may reach MAX_REQUEST_COUNT and stay there until the next increment
				// wraps it to 1. While it sits at MAX, the first loop is empty and the second one
				// covers 1 to MAX-1.
				if (++m_nRequestIndex > NetUtil.MAX_REQUEST_COUNT) {
					m_nRequestIndex = 1;
				}
				return i;
			}
		}

		for (int i = 1; i < m_nRequestIndex; i++) {
			if (m_arrRequestTran[i] == null || m_arrRequestTran[i].getRequestStatus() == NetUtil.RQ_ITEM_STATUS_WAIT) {
				if (++m_nRequestIndex > NetUtil.MAX_REQUEST_COUNT) {
					m_nRequestIndex = 1;
				}
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the slot for an id, creating an empty RequestTranItem on first access; ids outside 0
	 * to MAX_REQUEST_COUNT-1 give null. Because creation is lazy, lookups such as getUserParam and
	 * releaseRequestTranItem also allocate a slot.
	 */
	public RequestTranItem getRequestTranItem(int nIndex) {
		if (nIndex >= 0 && nIndex < NetUtil.MAX_REQUEST_COUNT) {
			if (m_arrRequestTran[nIndex] == null) {
				m_arrRequestTran[nIndex] = new RequestTranItem();
			}
			return m_arrRequestTran[nIndex];
		}
		return null;
	}

	/**
	 * Stops the timeout timer and drops every request slot, so pending requests get neither
	 * responses nor timeout notices. A response that arrives later is ignored by SendRequestData
	 * and ProcRequestData, because its slot is null. Real subscriptions are not touched.
	 */
	public void clearProcessing() {
		if (null != m_handlerProc) {
			m_handlerProc.removeMessages(NetUtil.PROC_CHECK_TIMEOUT);
		}
		for (int nRqId = 0; nRqId < m_arrRequestTran.length; nRqId++) {
			m_arrRequestTran[nRqId] = null;
		}

		m_lLastRecvTime = 0L;
	}

	/**
	 * Resets the slot in place through initRequestItemInfo instead of nulling it, so the same
	 * object is reused. Returns false for an out-of-range id, or when the reset throws.
	 */
	public boolean releaseRequestTranItem(int nIndex) {
		RequestTranItem reqItem = getRequestTranItem(nIndex);
		if (reqItem == null) {
			return false;
		}

		try {
			reqItem.initRequestItemInfo();
			return true;
		} catch (Exception ex) {

		}

		return false;
	}

	/**
	 * Resets every slot whose data link is the very same object as tranLink (reference comparison,
	 * not equals). Slots belonging to other links are left alone.
	 */
	public void clearTranRequest(ITranDataLink tranLink) {
		for (int nRqId = 0; nRqId < NetUtil.MAX_REQUEST_COUNT; nRqId++) {
			RequestTranItem item = m_arrRequestTran[nRqId];
			if (item != null && item.getTranDataLink() == tranLink) {
				item.initRequestItemInfo();
			}
		}
	}

	/**
	 * Unbinds one data link from every key of one bc code. Keys for which unsetDataLink reports
	 * true go into the release list, while maxKeyLength covers every key the link was bound to.
	 * The session is asked to send the release even when that list is empty. Example: the link
	 * holds ABC and ABCDEF and only ABC is released; the list is [ABC] and maxKeyLength is 6.
	 */
	public void clearRealRequest(String bcCode, IRealDataLink iRealDataLink) {
		try {
			RequestRealItem requestRealItem = m_mapRequestReal.get(bcCode);
			if (null == requestRealItem)
				return;

			ArrayList<String> keyList = requestRealItem.getKeyListThatDataLinkBinded(iRealDataLink);
			if (null == keyList)
				return;

			ArrayList<String> keyListForReleaseReal = new ArrayList<String>();

			int maxKeyLength = 0;
			int count = keyList.size();
			for (int keyIndex = 0; keyIndex < count; keyIndex++) {
				String key = keyList.get(keyIndex);
				if (requestRealItem.unsetDataLink(key, iRealDataLink))
					keyListForReleaseReal.add(key);
				maxKeyLength = Math.max(maxKeyLength, key.length());
			}

			// Checked after the loop, so the subscription is removed only when this link was the
			// last one bound to it.
			if (requestRealItem.isDataLinkEmpty()) {
				removeRequestRealItem(bcCode);
			}

			if (null != netSession) {
				netSession.procReleaseRealPacket(bcCode, maxKeyLength, keyListForReleaseReal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public RequestRealItem getRequestRealItem(String strBcCode) {
		try {
			return m_mapRequestReal.get(strBcCode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Creates and registers a subscription. HashMap.put replaces any existing entry for the same
	 * code, dropping the links bound to it.
	 */
	public RequestRealItem newRequestRealItem(String strBcCode, int nKeyLength) {
		RequestRealItem infoReq = new RequestRealItem(nKeyLength);
		m_mapRequestReal.put(strBcCode, infoReq);
		return infoReq;
	}

	/**
	 * A missing code makes this throw NullPointerException, which is caught and printed; nothing
	 * else changes.
	 */
	public void initRequestRealItem(String strBcCode) {
		try {
			m_mapRequestReal.get(strBcCode).initRequestInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets the entry and then removes it. An unknown code throws before the remove is reached
	 * and is only printed.
	 */
	public void removeRequestRealItem(String strBcCode) {
		RequestRealItem infoReq = null;
		try {
			infoReq = m_mapRequestReal.get(strBcCode);
			infoReq.initRequestInfo();

			m_mapRequestReal.remove(strBcCode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes only the subscriptions that no longer have any data link, resetting each one first.
	 * Removal goes through the iterator, so the map can change while it is walked. A failure on
	 * one entry is printed and the walk goes on.
	 */
	public void removeAllRequestRealItem() {

		try {
			Set<String> keySet = m_mapRequestReal.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				try {
					String strKey = iter.next();
					RequestRealItem infoReq = m_mapRequestReal.get(strKey);
					if (infoReq.isDataLinkEmpty()) {
						infoReq.initRequestInfo();
						iter.remove();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the user parameter stored with the request. Like getRequestTranItem, it creates an
	 * empty slot for an id that was never used and returns whatever a fresh item holds.
	 */
	public Object getUserParam(int nRqId) {
		RequestTranItem reqItem = getRequestTranItem(nRqId);
		if (reqItem == null) {
			return null;
		}

		return reqItem.getUserParam();
	}

	/**
	 * Builds the fixed header chain for a real-data register (bReg true) or unregister request, in
	 * a buffer of SEND_HEADER_SIZE; nDataSize only feeds the total length. Unlike
	 * convertNormal_ITG_To_SiteHeader, it writes fixed values for the server byte, flag byte, TR
	 * name, screen number and request id, and leaves the account field blank. Each sub-header is
	 * written into its own builder, and the builders are then concatenated.
	 */
	public PacketBuilder convertReal_ITG_To_SiteHeader(boolean bReg, int nDataSize)
	{
		PacketBuilder buildPacket = null;

		PacketHeaderHanKook.PACKET_BASE_HEADER      oBaseHeader      = new PacketHeaderHanKook.PACKET_BASE_HEADER     ();
		PacketHeaderHanKook.PACKET_SYS_HEADER       oSysHeader       = new PacketHeaderHanKook.PACKET_SYS_HEADER      ();
		PacketHeaderHanKook.PACKET_TRBASE_HEADER    oTRBaseHeader    = new PacketHeaderHanKook.PACKET_TRBASE_HEADER   ();
		PacketHeaderHanKook.PACKET_TRDETAIL_HEADER  oTRDetailHeader  = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER ();
		PacketHeaderHanKook.PACKET_USER_HEADER      oUserHeader      = new PacketHeaderHanKook.PACKET_USER_HEADER     ();
		PacketHeaderHanKook.PACKET_CONFIRM_HEADER   oConfirmHeader   = new PacketHeaderHanKook.PACKET_CONFIRM_HEADER  ();
		PacketHeaderHanKook.PACKET_EAI_HEADER       oEAIHeader       = new PacketHeaderHanKook.PACKET_EAI_HEADER      ();

		PacketBuilder sysPB = null;
		PacketBuilder userPB = null;

		// Everywhere in this class, TotalLen is the whole packet length minus 4, and
		// processRecvPacketData adds the 4 back on receipt. Example: a 300-byte packet stores 296.
		oBaseHeader.TotalLen    = PacketHeaderHanKook.SEND_HEADER_SIZE + nDataSize - 4;
		oBaseHeader.HeaderLen   = 247;
		
		if(bReg)
			oBaseHeader.TRType       = PacketHeaderHanKook.CMD_PUSH_ADV;
		else
			oBaseHeader.TRType       = PacketHeaderHanKook.CMD_PUSH_UNADV;

		//SYS HEADER
		sysPB = new PacketBuilder(PacketHeaderHanKook.SYS_HEADER_SIZE);
		{
			// The sys header fields are written in the same order as in
			// convertNormal_ITG_To_SiteHeader. Here the third byte is a fixed value, in the
			// position where that method writes its compress and encrypt flag byte.
			sysPB.setStringNE("S"   , 1);
			sysPB.setStringNE("H"   , 1);
			sysPB.setByte     ((byte)0x08);
			sysPB.setByte     ((byte)0x53);
			sysPB.setStringNE(""       , 2);
			sysPB.setStringNE(""       , 4);
			sysPB.setStringNE(""       , 4);
			sysPB.setStringNE(""       , 12);
		}
		
		oSysHeader.setPacketBuilder(sysPB);

		//TR BASE HEADER
		PacketBuilder trBasePB = new PacketBuilder(PacketHeaderHanKook.TRBASE_HEADER_SIZE);
		{
			trBasePB.setStringNE("mca_subset"	, 12);
			trBasePB.setStringNE(""       		, 5);
			// A random UUID without its dashes is exactly 32 hex characters, which fills this
			// 32-byte field. makeSendPacketArray copies the TR base header into every frame, so
			// all frames built from one packet carry the same value.
			trBasePB.setStringNE(UUID.randomUUID().toString().replaceAll("-",""), 32);
		}
		oTRBaseHeader.setPacketBuilder(trBasePB);

		//TR DETAIL HEADER
		PacketBuilder trDetailPB = new PacketBuilder(PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
		{
			trDetailPB.setStringNE(""   , 8);
			trDetailPB.setStringNE("K"  , 1);
			
			// One Calendar snapshot feeds both fields, so the date and time agree. Calendar.MONTH
			// is zero-based, hence the +1. sTime is hours, minutes, seconds and milliseconds in 9
			// characters: 09:05:07.042 becomes 090507042.
			Calendar oCalendar = Calendar.getInstance();
			String sDate = String.format("%04d%02d%02d", oCalendar.get(Calendar.YEAR) 
					, oCalendar.get(Calendar.MONTH)+1
					, oCalendar.get(Calendar.DAY_OF_MONTH));
			
			String sTime = String.format("%02d%02d%02d%03d"
					, oCalendar.get(Calendar.HOUR_OF_DAY)
					, oCalendar.get(Calendar.MINUTE)
					, oCalendar.get(Calendar.SECOND)
					, oCalendar.get(Calendar.MILLISECOND)
					);
			trDetailPB.setStringNE(sDate  , 8);
			trDetailPB.setStringNE(sTime  , 9);
			
			trDetailPB.setStringNE(""   , 1);
			trDetailPB.setStringNE(""   , 1);

			trDetailPB.setStringNE("2"  , 1);

			trDetailPB.setStringNE(""   , 8);
			//자유통신부
			trDetailPB.setByte((byte)0x00);
			trDetailPB.setByte((byte)0x00);				
			trDetailPB.setStringNE(""   , 6);
			}
		oTRDetailHeader.setPacketBuilder(trDetailPB);

		//USER HEADER
		userPB = new PacketBuilder(PacketHeaderHanKook.USER_HEADER_SIZE);
		{
			// The second media code is chosen by ConfigUtil.getMotu. The order and widths of the
			// following writes fix the user header layout, and they have to fill the
			// USER_HEADER_SIZE buffer they are written into.
			userPB.setByte((byte)0x41);

			userPB.setBytes(SystemUtil.MTS_HANKOOK_MEDIA_CD1);
			if(ConfigUtil.getMotu()){
				userPB.setBytes(SystemUtil.MTS_HANKOOK_MEDIA_CD_MOTU);
			}else{
				userPB.setBytes(SystemUtil.MTS_HANKOOK_MEDIA_CD2);
			}
				
			userPB.setStringNE(m_sOrgCD       , 5);
			userPB.setStringNE(m_sSeqNO       , 3);//주문순번부
			userPB.setStringNE(""             , 2);

			userPB.setBytes(SystemUtil.MTS_HANKOOK_EMP_DEPT);
			userPB.setBytes(SystemUtil.MTS_HANKOOK_EMP_ID);
			userPB.setStringNE(""             , 1);
			userPB.setStringNE(""             , 1);
			
			userPB.setStringNE(SessionInfo.getUserID(), 8);

			userPB.setStringNE(""             , 5);
			userPB.setStringNE(""             , 10);

			//입력매체 및 ip address
			userPB.setStringNE(SystemUtil.getMacAddress(),	12);
			// The public-address field holds the phone-number form when SystemUtil reports a valid
			// one, otherwise the public IP from SessionInfo. The private-address field falls back
			// to the public IP when no local IP is known. convertNormal_ITG_To_SiteHeader,
			// requestRegClient and requestHandShaking make the same choice.
			if(SystemUtil.isPhoneNoValid())
				userPB.setStringNE(SystemUtil.getPhoneNoToPacket(),	12);
			else
				userPB.setStringNE(SessionInfo.getPubIPAddress(),	12);
			if(SystemUtil.getLocalIP().equals(""))
				userPB.setStringNE(SessionInfo.getPubIPAddress(),	12);
			else
				userPB.setStringNE(SystemUtil.getLocalIP(),	12);
		}
		oUserHeader.setPacketBuilder(userPB);

		//CONFIRM HEADER
		PacketBuilder confirmPB = new PacketBuilder(PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
		{
			confirmPB.setByte((byte)0x00);
			confirmPB.setByte((byte)0x00);		
			confirmPB.setStringNE(""             , 4);
		}
		oConfirmHeader.setPacketBuilder(confirmPB);

		//EAI HEADER
		PacketBuilder eaiPB = new PacketBuilder(PacketHeaderHanKook.EAI_HEADER_SIZE);
		{
			eaiPB.setStringNE(""                , 15);
			eaiPB.setStringNE(""                , 3);
			eaiPB.setStringNE(""                , 2);
		}
		oEAIHeader.setPacketBuilder(eaiPB);

		// Packet build
		buildPacket = new PacketBuilder(PacketHeaderHanKook.SEND_HEADER_SIZE);

		// Each setBytes appends, so this order fixes each sub-header's offset. makeSendPacketArray
		// and SendRequestData compute the same offsets from the size constants.
		buildPacket.setBytes(oBaseHeader    .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.BASE_HEADER_SIZE);
		buildPacket.setBytes(oSysHeader     .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.SYS_HEADER_SIZE);
		buildPacket.setBytes(oTRBaseHeader  .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
		buildPacket.setBytes(oTRDetailHeader.getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
		buildPacket.setBytes(oUserHeader    .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.USER_HEADER_SIZE);
		buildPacket.setBytes(oConfirmHeader .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
		buildPacket.setBytes(oEAIHeader     .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.EAI_HEADER_SIZE);
		
		return buildPacket;		
	}
	
	/**
	 * Builds the header chain for a transaction request from infoReq and the slot id. Returns null
	 * when the request has no server destination, and makeRequestTransactionPacket passes that
	 * null on. TotalLen here counts only the header and the request data; a signature added later
	 * is accounted for by the caller.
	 */
	public PacketBuilder convertNormal_ITG_To_SiteHeader(int nRqid, RequestTranInfo infoReq)
	{
		PacketBuilder buildPacket = null;

		PacketHeaderHanKook.PACKET_BASE_HEADER      oBaseHeader      = new PacketHeaderHanKook.PACKET_BASE_HEADER     ();
		PacketHeaderHanKook.PACKET_SYS_HEADER       oSysHeader       = new PacketHeaderHanKook.PACKET_SYS_HEADER      ();
		PacketHeaderHanKook.PACKET_TRBASE_HEADER    oTRBaseHeader    = new PacketHeaderHanKook.PACKET_TRBASE_HEADER   ();
		PacketHeaderHanKook.PACKET_TRDETAIL_HEADER  oTRDetailHeader  = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER ();
		PacketHeaderHanKook.PACKET_USER_HEADER      oUserHeader      = new PacketHeaderHanKook.PACKET_USER_HEADER     ();
		PacketHeaderHanKook.PACKET_CONFIRM_HEADER   oConfirmHeader   = new PacketHeaderHanKook.PACKET_CONFIRM_HEADER  ();
		PacketHeaderHanKook.PACKET_EAI_HEADER       oEAIHeader       = new PacketHeaderHanKook.PACKET_EAI_HEADER      ();

		PacketBuilder sysPB = null;
		PacketBuilder userPB = null;

		int nDataSize = 0;
		if(infoReq.getReqData() != null)
			nDataSize = infoReq.getReqData().length;
		
		oBaseHeader.TotalLen    = PacketHeaderHanKook.SEND_HEADER_SIZE + nDataSize - 4;
		oBaseHeader.HeaderLen   = 247;
		oBaseHeader.TRType       = PacketHeaderHanKook.CMD_REQ;

		//SYS HEADER
		sysPB = new PacketBuilder(PacketHeaderHanKook.SYS_HEADER_SIZE);
		{
			sysPB.setStringNE("S"   , 1);
			// The first character of the server destination becomes the second sys byte. In
			// getMotu mode only H or F pass through, and any other character is sent as V.
			if(infoReq.getServerDest().length() >0){
				if(ConfigUtil.getMotu()){
					char cServerDest = infoReq.getServerDest().charAt(0);
					if (cServerDest =='H' || cServerDest == 'F' ){
						sysPB.setByte((byte)cServerDest);	
					}else{
						sysPB.setByte((byte)'V');
					}
				}else{
					sysPB.setByte((byte)infoReq.getServerDest().charAt(0));
				}
			}else{
				return null;
			}

			// Packet flag bit 5 (value 32) asks for compression and bit 4 (16) for encryption.
			// Outside getMotu mode, TR flag bit 3 (8) adds FLAG_PBK_USE, and FLAG_IP4_USE is
			// always set. Example: packet flag 0x30, TR flag 0x08 and getMotu false give COMPRESS,
			// ENCRYPT, PBK and IP4. makeRealPacketData and makeEncryptPacket later act on this
			// byte.
			byte bEncrypt = 0x00;
			if( (infoReq.getPacketFlag() & (1<<5)) != 0 ) {//압축
				//압축타입 설정
				bEncrypt |= PacketHeaderHanKook.FLAG_COMPRESS_USE;
			}
			if( (infoReq.getPacketFlag() & (1<<4)) != 0 ){//암호화
				//암호화 켜기
				bEncrypt |= PacketHeaderHanKook.FLAG_ENCRYPT_USE;
			}
			if(ConfigUtil.getMotu()){
				bEncrypt |= PacketHeaderHanKook.FLAG_IP4_USE;
			}else{
				if( (infoReq.getTrFlag() & (1<<3) )!=0 ) {//인증
					bEncrypt |= PacketHeaderHanKook.FLAG_PBK_USE;
				}
				bEncrypt |= PacketHeaderHanKook.FLAG_IP4_USE;
			}
			sysPB.setByte(bEncrypt);
			
			sysPB.setByte     ((byte)0x53);
			sysPB.setStringNE(""       , 2);
			sysPB.setStringNE(""       , 4);
			sysPB.setStringNE(""       , 4);
			sysPB.setStringNE(""       , 12);
		}
		oSysHeader.setPacketBuilder(sysPB);

		//TR BASE HEADER
		PacketBuilder trBasePB = new PacketBuilder(PacketHeaderHanKook.TRBASE_HEADER_SIZE);
		{
			// TR code and screen number come from the request, followed by the 32-character UUID,
			// as in the real-data header.
			trBasePB.setStringNE(infoReq.getTrCode()       		, 12);
			trBasePB.setStringNE(infoReq.getScreenNo()       	, 5);
			trBasePB.setStringNE(UUID.randomUUID().toString().replaceAll("-",""), 32);
		}
		oTRBaseHeader.setPacketBuilder(trBasePB);

		//TR DETAIL HEADER
		PacketBuilder trDetailPB = new PacketBuilder(PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
		{
			// The slot id is zero-padded to 8 digits, so 42 becomes 00000042. SendRequestData and
			// ProcRequestData parse it back from WinHandle to find the request slot, so it must
			// stay numeric and within the slot range.
			trDetailPB.setStringNE(String.format("%08d",nRqid)   , 8);
			trDetailPB.setStringNE("K"  , 1);
			
			Calendar oCalendar = Calendar.getInstance();
			String sDate = String.format("%04d%02d%02d", oCalendar.get(Calendar.YEAR) 
					, oCalendar.get(Calendar.MONTH)+1
					, oCalendar.get(Calendar.DAY_OF_MONTH));
			
			String sTime = String.format("%02d%02d%02d%03d"
					, oCalendar.get(Calendar.HOUR_OF_DAY)
					, oCalendar.get(Calendar.MINUTE)
					, oCalendar.get(Calendar.SECOND)
					, oCalendar.get(Calendar.MILLISECOND)
					);
			trDetailPB.setStringNE(sDate  , 8);
			trDetailPB.setStringNE(sTime  , 9);
			
			trDetailPB.setStringNE(""   , 1);
			// A continuation flag of 2 writes N into the continuation byte; any other value leaves
			// it blank.
			if(infoReq.getContFlag() == 2){
				trDetailPB.setByte((byte)'N');
			}
			else{
				trDetailPB.setStringNE(""   , 1);
			}
			trDetailPB.setStringNE("2"  , 1);

			trDetailPB.setStringNE(""   , 8);
			//자유통신부
			trDetailPB.setByte((byte)0x00);
			trDetailPB.setByte((byte)0x00);				
			trDetailPB.setStringNE(""   , 6);
			}
		oTRDetailHeader.setPacketBuilder(trDetailPB);

		//USER HEADER
		userPB = new PacketBuilder(PacketHeaderHanKook.USER_HEADER_SIZE);
		{
			userPB.setByte((byte)0x41);
			userPB.setBytes(SystemUtil.MTS_HANKOOK_MEDIA_CD1);
			if(ConfigUtil.getMotu()){
				userPB.setBytes(SystemUtil.MTS_HANKOOK_MEDIA_CD_MOTU);
			}else{
				userPB.setBytes(SystemUtil.MTS_HANKOOK_MEDIA_CD2);
			}
				
			userPB.setStringNE(m_sOrgCD       , 5);
			userPB.setStringNE(m_sSeqNO       , 3);//주문순번부
			userPB.setStringNE(""             , 2);

			userPB.setBytes(SystemUtil.MTS_HANKOOK_EMP_DEPT);
			userPB.setBytes(SystemUtil.MTS_HANKOOK_EMP_ID);
			userPB.setStringNE(""             , 1);
			userPB.setStringNE(""             , 1);
			
			userPB.setStringNE(SessionInfo.getUserID() , 8);
			
			// Writes 501 into the 5-byte field that the real-data header leaves blank. Next comes
			// the current account number, or blanks when AccntManager has no current account.
			userPB.setStringNE("501"             , 5);
				
			//계좌번호
			AccntManager oAccntMngr = AccntManager.getInstance();
			AccountInfo oAccntInfo = oAccntMngr.getCurrAccountInfo();
			if(oAccntInfo == null)
				userPB.setStringNE(""             , 10);
			else
				userPB.setStringNE(oAccntInfo.m_sAccCANo, 10);

			//입력매체 및 ip address
			userPB.setStringNE(SystemUtil.getMacAddress(),	12);
			if(SystemUtil.isPhoneNoValid())
				userPB.setStringNE(SystemUtil.getPhoneNoToPacket(),	12);
			else
				userPB.setStringNE(SessionInfo.getPubIPAddress(),	12);
			
			if(SystemUtil.getLocalIP().equals(""))
				userPB.setStringNE(SessionInfo.getPubIPAddress(),	12);
			else
				userPB.setStringNE(SystemUtil.getLocalIP(),	12);
		}
		oUserHeader.setPacketBuilder(userPB);

		//CONFIRM HEADER
		PacketBuilder confirmPB = new PacketBuilder(PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
		{
			confirmPB.setByte((byte)0x00);
			confirmPB.setByte((byte)0x00);		
			confirmPB.setStringNE(""             , 4);
		}
		oConfirmHeader.setPacketBuilder(confirmPB);

		//EAI HEADER
		PacketBuilder eaiPB = new PacketBuilder(PacketHeaderHanKook.EAI_HEADER_SIZE);
		{
			eaiPB.setStringNE(""                , 15);
			eaiPB.setStringNE(""                , 3);
			eaiPB.setStringNE(""                , 2);
		}
		oEAIHeader.setPacketBuilder(eaiPB);

		// Packet build
		buildPacket = new PacketBuilder(PacketHeaderHanKook.SEND_HEADER_SIZE);

		buildPacket.setBytes(oBaseHeader    .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.BASE_HEADER_SIZE);
		buildPacket.setBytes(oSysHeader     .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.SYS_HEADER_SIZE);
		buildPacket.setBytes(oTRBaseHeader  .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
		buildPacket.setBytes(oTRDetailHeader.getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
		buildPacket.setBytes(oUserHeader    .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.USER_HEADER_SIZE);
		buildPacket.setBytes(oConfirmHeader .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
		buildPacket.setBytes(oEAIHeader     .getPacketBuilder().getBuffer(), 0, PacketHeaderHanKook.EAI_HEADER_SIZE);
		
		return buildPacket;		
	}

	/**
	 * When the sys flag byte has FLAG_COMPRESS_USE, everything after the core header is deflated.
	 * That covers the TR detail, user, confirm and EAI headers as well as the body. The result
	 * keeps the three core headers, with OrgCompressLength set to the uncompressed size and
	 * TotalLen rebuilt. Without the flag, the builder is returned unchanged.
	 */
	public PacketBuilder makeRealPacketData(PacketBuilder buildPacket)
	{

		PacketBuilder sysPB = new PacketBuilder(buildPacket.getBuffer(), PacketHeaderHanKook.BASE_HEADER_SIZE, PacketHeaderHanKook.SYS_HEADER_SIZE);		
		PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER(sysPB);
		if( (oSysHeader.EncryptFlag & PacketHeaderHanKook.FLAG_COMPRESS_USE) != 0	) {//압축
			
			PacketBuilder basePB  = new PacketBuilder(buildPacket.getBuffer(), 0, PacketHeaderHanKook.BASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER(basePB);
			
			// The TR base header is read from the fixed offset 33, the same offset
			// makeEncryptPacket and the receive methods use for it.
			PacketBuilder trBasePB = new PacketBuilder(buildPacket.getBuffer(), 33, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER(trBasePB);
			
			int nCompressLength = buildPacket.getBufferLength() - PacketHeaderHanKook.CORE_HEADER_SIZE;
											  
			byte szPushData[] = new byte[nCompressLength];
			// The uncompressed length is stored before compressing. On the receive path,
			// ProcRequestData reads this same field back as processUnZip's output limit.
			oSysHeader.OrgCompressLength = nCompressLength;
			System.arraycopy(buildPacket.getBuffer(), PacketHeaderHanKook.CORE_HEADER_SIZE, szPushData, 0, nCompressLength);

			byte[] szCompData = processZip(szPushData);
			
			// Example: a 1,000-byte packet with the 82-byte core header compresses 918 bytes. If
			// they shrink to 400, the packet becomes 482 bytes and TotalLen 478.
			int nTotalSendData = PacketHeaderHanKook.CORE_HEADER_SIZE + szCompData.length;	
			oBaseHeader.TotalLen = nTotalSendData - 4;
			
			PacketBuilder realPacket = new PacketBuilder(nTotalSendData);
			realPacket.setBytes(oBaseHeader.getPacketBuilder().getBuffer(),0,PacketHeaderHanKook.BASE_HEADER_SIZE);
			realPacket.setBytes(oSysHeader.getPacketBuilder().getBuffer(),0,PacketHeaderHanKook.SYS_HEADER_SIZE);
			realPacket.setBytes(oTRBaseHeader.getPacketBuilder().getBuffer(),0,PacketHeaderHanKook.TRBASE_HEADER_SIZE);
			realPacket.setBytes(szCompData,0,szCompData.length);
			return realPacket;
		}
		else
		return buildPacket;
	}

	/**
	 * Assembles a complete request for slot nRqId: the header from
	 * convertNormal_ITG_To_SiteHeader, an optional signature block, the request data, and finally
	 * compression through makeRealPacketData. Returns null when the header cannot be built.
	 * Splitting into frames and encryption are separate later steps (makeSendPacketArray,
	 * makeEncryptPacket).
	 */
	public PacketDataHandleInfo makeRequestTransactionPacket(int nRqId, RequestTranInfo infoReq)
	{
		PacketDataHandleInfo infoPacket = new PacketDataHandleInfo();

		PacketBuilder buildHeader = convertNormal_ITG_To_SiteHeader(nRqId, infoReq); 
		if(buildHeader == null)
			return null;

		//인증서명관련
		byte[] szSignedReqData = null;
		int nSignedDataLength = 0;
		if(!ConfigUtil.getMotu()){
			// A signature is made only outside getMotu mode, only when TR flag bit 3 is set, there
			// is request data, and SessionInfo's login result is at least 5. If signing fails (a
			// result of 0 or less), the request is simply sent unsigned.
			if((infoReq.getTrFlag() & (1 << 3)) != 0) { //서명옵션
				if(infoReq.getReqData().length > 0 && SessionInfo.getLoginResult() >=5) {
					// Scratch buffer for the signature; signPacketData returns how many of its
					// bytes it filled.
					byte[] szSignedData = new byte[0x0FF6];
					int nSignResult = CertManager.signPacketData(Util.g_MainActivity.getApplicationContext()
																,szSignedData
																,SessionInfo.getCertDN()
																,infoReq.getReqData()
																,SessionInfo.getCertPwd());
					if(nSignResult <= 0)
					{
						TRACE.d("PacketManager", "축약서명 오류 ["+nSignResult+"]");
						szSignedData = null;
						nSignedDataLength = 0;
					}
					else
					{
						TRACE.d("PacketManager", "축약서명 성공 ["+nSignResult+"]");
						
						szSignedReqData = new byte[nSignResult+0x0002];
						
						// The signature block is a 2-byte big-endian length followed by the
						// signature bytes. Example: a 300-byte signature (0x012C) becomes 0x01,
						// 0x2C and then the 300 bytes, 302 bytes in all.
						short shortData = Short.parseShort(String.valueOf(nSignResult));
						// 서명 데이터 길이(2byte, big-endian) + 서명 데이터
						szSignedReqData[0] = (byte)((shortData>>8)&0xFF);
						szSignedReqData[1] = (byte)((shortData)&0xFF);
						System.arraycopy(szSignedData, 0, szSignedReqData, 2, nSignResult);	
						nSignedDataLength = szSignedReqData.length;
					}
				}else{
					TRACE.e("PacketManager", "축약 서명할 데이터가 없거나 로그인되어 있지 않음");
				}
			}else if((infoReq.getTrFlag() & 0x12) != 0){
				
			}
		}

		int nReqSize = 0;
		if(infoReq.getReqData() != null)
			nReqSize = infoReq.getReqData().length;
		
		// The total is header plus data plus signature block. The TotalLen written earlier by
		// convertNormal_ITG_To_SiteHeader leaves out the signature, so it is rewritten below when
		// one is present.
		int nTotalSendData = buildHeader.getBufferLength() + nReqSize + nSignedDataLength;

		PacketBuilder headerPacket = null;
		if(nSignedDataLength > 0)
		{
			// Rebuilds the header as the corrected base header followed by the rest of the header
			// bytes copied from buildHeader.
			PacketBuilder basePB  = new PacketBuilder(buildHeader.getBuffer(), 0, PacketHeaderHanKook.BASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER(basePB);
			oBaseHeader.TotalLen = nTotalSendData - 4;
			headerPacket = new PacketBuilder(PacketHeaderHanKook.SEND_HEADER_SIZE);
			headerPacket.setBytes(oBaseHeader.getPacketBuilder().getBuffer(),0,PacketHeaderHanKook.BASE_HEADER_SIZE);
			headerPacket.setBytes(buildHeader.getBuffer(), PacketHeaderHanKook.BASE_HEADER_SIZE, 246);

		}else{
			headerPacket = buildHeader;
		}

		PacketBuilder buildPacket = new PacketBuilder(nTotalSendData);
		
		buildPacket.setBytes(headerPacket.getBuffer(),0,headerPacket.getBufferLength());
		if(nSignedDataLength > 0)
		{
			buildPacket.setBytes(szSignedReqData,nSignedDataLength);
		}
		
		buildPacket.setBytes(infoReq.getReqData(),0,infoReq.getReqData().length);
		// Compression, when flagged, covers the whole assembled packet, signature block included.
		PacketBuilder realPacket = makeRealPacketData(buildPacket);
		
		if(realPacket == null)
			return null;
		
		infoPacket.m_nRealPacketSize = realPacket.getBufferLength();
		infoPacket.m_nDataSize = realPacket.getBufferLength();
		infoPacket.m_szData = realPacket.getBuffer();		
		
		return infoPacket;
	}

	/**
	 * Splits one built packet into frames carrying at most HK_SEND_CHAIN_MAX_PACKET_SIZE body
	 * bytes each. The first frame carries the full send header and later ones only the core
	 * header; each frame gets its own PartFlag, FrameCnt, TotalLen and HeaderLen.
	 * ProcessMergePacket reverses this: it keeps the first frame whole and appends the later
	 * frames without their core header.
	 */
	public ArrayList<byte[]> makeSendPacketArray(PacketDataHandleInfo infoPacket)
	{
		if(infoPacket==null||infoPacket.m_szData==null)
			return null;

    	int nBasePos = 0;
    	int nSysPos = nBasePos + PacketHeaderHanKook.BASE_HEADER_SIZE;
    	int nTRBasePos = nSysPos + PacketHeaderHanKook.SYS_HEADER_SIZE;
    	int nTRDetailPos = nTRBasePos + PacketHeaderHanKook.TRBASE_HEADER_SIZE;
    	int nUserPos = nTRDetailPos + PacketHeaderHanKook.TRDETAIL_HEADER_SIZE;
    	int nConfirmPos = nUserPos + PacketHeaderHanKook.USER_HEADER_SIZE;
    	int nEAIPos = nConfirmPos + PacketHeaderHanKook.CONFIRM_HEADER_SIZE;
    	int nDataLen;
    	PacketBuilder basePB = new PacketBuilder(infoPacket.m_szData, nBasePos, PacketHeaderHanKook.BASE_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER(basePB);
    	PacketBuilder sysPB = new PacketBuilder(infoPacket.m_szData, nSysPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER(sysPB);
    	PacketBuilder trBasePB = new PacketBuilder(infoPacket.m_szData, nTRBasePos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER(trBasePB);
    	PacketBuilder trDetailPB = new PacketBuilder(infoPacket.m_szData, nTRDetailPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_TRDETAIL_HEADER oTRDetailHeader = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER(trDetailPB);
    	PacketBuilder userPB = new PacketBuilder(infoPacket.m_szData, nUserPos, PacketHeaderHanKook.USER_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_USER_HEADER oUserHeader = new PacketHeaderHanKook.PACKET_USER_HEADER(userPB);
    	PacketBuilder confirmPB = new PacketBuilder(infoPacket.m_szData, nConfirmPos, PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_CONFIRM_HEADER oConfirmHeader = new PacketHeaderHanKook.PACKET_CONFIRM_HEADER(confirmPB);
    	PacketBuilder eaiPB = new PacketBuilder(infoPacket.m_szData, nEAIPos, PacketHeaderHanKook.EAI_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_EAI_HEADER oEAIHeader = new PacketHeaderHanKook.PACKET_EAI_HEADER(eaiPB);
    	
    	// nDataLen is the body after the full send header, and the frame count is nDataLen/C + 1
    	// for chunk size C. A body of 2.5C gives three frames of C, C and 0.5C. A body of exactly
    	// 2C also gives three frames, the last one with no body bytes, and a body of 0 gives one
    	// frame.
    	nDataLen = infoPacket.m_nDataSize - PacketHeaderHanKook.SEND_HEADER_SIZE;
    	int nPacketDataSize = PacketHeaderHanKook.HK_SEND_CHAIN_MAX_PACKET_SIZE;// 프레임당 최대 데이터 크기
    	int nFrameCount = nDataLen/nPacketDataSize+1;
    	
    	ArrayList<byte[]> sendPacketArray = new ArrayList<byte[]>();
    	
    	int nStartPos = PacketHeaderHanKook.SEND_HEADER_SIZE;
    	int nRemainSize = nDataLen;
    	oSysHeader.OrgPacketLength = nDataLen;
    	
		for(int i = 0; i < nFrameCount; i++){
			// The first frame is always CH_START, even when it is the only frame. The last of
			// several frames is CH_END, and any frames in between are CH_MID.
			oSysHeader.PartFlag = PacketHeaderHanKook.CH_MID;
			if(i == 0)
				oSysHeader.PartFlag = PacketHeaderHanKook.CH_START;
			else if(i == nFrameCount-1)
				oSysHeader.PartFlag = PacketHeaderHanKook.CH_END;

			oSysHeader.FrameCnt = (short)i;

			int nLength = (nPacketDataSize < nRemainSize)?nPacketDataSize:nRemainSize;
			byte[] packetByte = new byte[nLength];
			System.arraycopy(infoPacket.m_szData, nStartPos, packetByte, 0, nLength);
			nStartPos+=nLength;
			nRemainSize-=nLength;

			int nTotalLength=0;
			int nCopyPos=0;
			if(oSysHeader.PartFlag == PacketHeaderHanKook.CH_START){
				// 첫 프레임은 전체 헤더(253)를 포함
				nTotalLength = PacketHeaderHanKook.SEND_HEADER_SIZE + nLength;
				nCopyPos = PacketHeaderHanKook.SEND_HEADER_SIZE;
			} else {
				// 이후 프레임은 BASE+SYS+TRBASE 헤더(82)만 포함
				nTotalLength = PacketHeaderHanKook.CORE_HEADER_SIZE + nLength;
				nCopyPos = PacketHeaderHanKook.CORE_HEADER_SIZE;
			}

			byte[] sendByte = new byte[nTotalLength];
		
			oBaseHeader.TotalLen = nTotalLength - 4;
			// HeaderLen is the frame's header size minus 2, and TotalLen is header plus chunk
			// minus 4. Example: a later frame with the 82-byte core header gets HeaderLen 80.
			oBaseHeader.HeaderLen = (short)(nTotalLength - nLength - 2);
			
			System.arraycopy(oBaseHeader.getPacketBuilder().getBuffer(), 0, sendByte, nBasePos, PacketHeaderHanKook.BASE_HEADER_SIZE);
			System.arraycopy(oSysHeader.getPacketBuilder().getBuffer(), 0, sendByte, nSysPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
			System.arraycopy(oTRBaseHeader.getPacketBuilder().getBuffer(), 0, sendByte, nTRBasePos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);

			// Only the first frame carries the TR detail, user, confirm and EAI headers. Later
			// frames put their chunk right after the core header.
			if(oSysHeader.PartFlag == PacketHeaderHanKook.CH_START){
				System.arraycopy(oTRDetailHeader.getPacketBuilder().getBuffer(), 0, sendByte, nTRDetailPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
				System.arraycopy(oUserHeader.getPacketBuilder().getBuffer(), 0, sendByte, nUserPos, PacketHeaderHanKook.USER_HEADER_SIZE);
				System.arraycopy(oConfirmHeader.getPacketBuilder().getBuffer(), 0, sendByte, nConfirmPos, PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
				System.arraycopy(oEAIHeader.getPacketBuilder().getBuffer(), 0, sendByte, nEAIPos, PacketHeaderHanKook.EAI_HEADER_SIZE);
			}
			System.arraycopy(packetByte, 0, sendByte, nCopyPos, nLength);
			sendPacketArray.add(sendByte);
		}

		return sendPacketArray;
	}

	/**
	 * Encrypts one frame when its sys flag byte has FLAG_ENCRYPT_USE. Everything after the core
	 * header goes through SecManager.encryptPacketData, OrgPacketLength is set to the plaintext
	 * length, TotalLen is rebuilt, and the core headers stay in front. Without the flag the frame
	 * is returned unchanged; if encryption throws IOException, the result is null.
	 */
	public byte[] makeEncryptPacket(byte[] sendPacket)
	{

    	int nSysPos = PacketHeaderHanKook.BASE_HEADER_SIZE;
		PacketBuilder sysPB = new PacketBuilder(sendPacket, nSysPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER(sysPB);

		if( (oSysHeader.EncryptFlag & PacketHeaderHanKook.FLAG_ENCRYPT_USE) != 0	) {//암호화 요청이 들어오면
			int nEncryptLength = sendPacket.length - PacketHeaderHanKook.CORE_HEADER_SIZE;
											  
			byte szPushData[] = new byte[nEncryptLength];
			oSysHeader.OrgPacketLength = nEncryptLength;
			System.arraycopy(sendPacket, PacketHeaderHanKook.CORE_HEADER_SIZE, szPushData, 0, nEncryptLength);

			byte[] encryptPacket = null;
			try {
				//암호화
				encryptPacket = SecManager.encryptPacketData(szPushData);
			} catch (IOException e) {			
				e.printStackTrace();
				return null;
			}
			int nTotalSendData = PacketHeaderHanKook.CORE_HEADER_SIZE + encryptPacket.length;	
			byte sendByte[] = new byte[nTotalSendData];
			Arrays.fill(sendByte, (byte)(' '));
			
			int nBasePos = 0;
			PacketBuilder basePB = new PacketBuilder(sendPacket, nBasePos, PacketHeaderHanKook.BASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER(basePB);
			oBaseHeader.TotalLen = nTotalSendData - 4;

			int nTRBasePos = 33;
			PacketBuilder trBasePB = new PacketBuilder(sendPacket, nTRBasePos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER(trBasePB);
			
			System.arraycopy(oBaseHeader   .getPacketBuilder().getBuffer(), 0, sendByte, nBasePos	, PacketHeaderHanKook.BASE_HEADER_SIZE);
			System.arraycopy(oSysHeader    .getPacketBuilder().getBuffer(), 0, sendByte, nSysPos 	, PacketHeaderHanKook.SYS_HEADER_SIZE);
			System.arraycopy(oTRBaseHeader .getPacketBuilder().getBuffer(), 0, sendByte, nTRBasePos	, PacketHeaderHanKook.TRBASE_HEADER_SIZE);

			System.arraycopy(encryptPacket, 0, sendByte, PacketHeaderHanKook.CORE_HEADER_SIZE, encryptPacket.length);
			
			return sendByte;		
		}
		return sendPacket;
	}

	/**
	 * Encrypts each frame on its own, matching the list makeSendPacketArray produces. A frame
	 * whose encryption fails becomes a null entry at the same position.
	 */
	public ArrayList<byte[]> makeEncryptPacket(ArrayList<byte[]> arrayPacket)
	{
		//송신버퍼
		ArrayList<byte[]> resultArray = new ArrayList<byte[]>();
		for(int i =0; i<arrayPacket.size(); i++)
		{
			byte[] sendPacket = arrayPacket.get(i);
			resultArray.add(makeEncryptPacket(sendPacket));
		}
		return resultArray;
	}

	/**
	 * Joins the type, pos, size and orgsize values of every entry in the key-encryption list and
	 * returns the text as bytes in the platform default charset. Nothing is added when
	 * getKeyEncCount is 0, and a missing map key appends the text null.
	 */
	public byte[] make_EncodeHeader(RequestTranInfo infoReq) {
		StringBuffer buffer = new StringBuffer();
		if( infoReq.getKeyEncCount() > 0) {
			for(int i=0; i<infoReq.getKeyEncValue().size(); i++) {
				HashMap<String,String> arrEncValue = infoReq.getKeyEncValue().get(i);
				
				buffer.append(arrEncValue.get("type"));
				buffer.append(arrEncValue.get("pos"));
				buffer.append(arrEncValue.get("size"));
				buffer.append(arrEncValue.get("orgsize"));
			}
		}
				
		return buffer.toString().getBytes();
	}
	
	/**
	 * Builds a register (bReg true) or unregister packet for some keys of one bc code. The body is
	 * the user id (16 bytes), 0001 (4), 0 (1), the bc code (20), the key count (4 digits) and the
	 * key byte total (6 digits). After that come the keys, each followed by a NUL. Example: two
	 * keys with nKeyLength 6 give 51 + 14 = 65 bytes, with count 0002 and total 000014. Returns
	 * null for an empty bc code or an empty key list.
	 */
	public PacketDataHandleInfo makeRequestRealPacket(boolean bReg, String strBcCode, int nKeyLength, ArrayList<String> vecKeyList)
	{
		PacketDataHandleInfo infoPacket = new PacketDataHandleInfo();

		int nDataSize = 16+4+1+20+4+6+(nKeyLength + 1) * vecKeyList.size();

		PacketBuilder buildHeader = convertReal_ITG_To_SiteHeader(bReg,  nDataSize);

		PacketBuilder buildMsg = new PacketBuilder(nDataSize);

		buildMsg.setStringNE(SessionInfo.getUserID(),	16);
		buildMsg.setStringNE("0001",					4);
		buildMsg.setStringNE("0",						1);
		if (strBcCode != null && !strBcCode.equals("")) {
			buildMsg.setStringNE(strBcCode, 20);			
		} else
			return null;

		if (vecKeyList != null && vecKeyList.size() != 0) {
			buildMsg.setStringNE(String.format("%04d", vecKeyList.size()), 4);
			buildMsg.setStringNE(String.format("%06d", (nKeyLength + 1) * vecKeyList.size()), 6);

			String sKeyData = "";

			for (int i = 0; i < vecKeyList.size(); i++) {
				sKeyData += vecKeyList.get(i) + "\0";
			}

			buildMsg.setStringNE(sKeyData, (nKeyLength + 1) * vecKeyList.size());

		} else
			return null;

		int nTotalSize = buildHeader.getBufferLength() + buildMsg.getBufferLength();

		PacketBuilder buildPacket = new PacketBuilder(nTotalSize);
		buildPacket.setBytes(buildHeader.getBuffer(), 0, buildHeader.getBufferLength());
		buildPacket.setBytes(buildMsg.getBuffer(), 0, buildMsg.getBufferLength());

		PacketBuilder realPacket = makeRealPacketData(buildPacket);
		
		if(realPacket == null)
			return null;

		infoPacket.m_nRealPacketSize = realPacket.getBufferLength();
		infoPacket.m_nDataSize = realPacket.getBufferLength();
		infoPacket.m_szData = realPacket.getBuffer();

		return infoPacket;
	}

	/**
	 * Builds an unregister packet for every subscription. For each packet built with m_nResult 0,
	 * it unbinds that subscription's keys.
	 */
	public ArrayList<PacketDataHandleInfo> makeReleaseAllRealPacket()
	{
		ArrayList<PacketDataHandleInfo> vecRelease = new ArrayList<PacketDataHandleInfo>();

		Set<String> keySet = m_mapRequestReal.keySet();
		if(keySet == null)
			return vecRelease;

		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String strBcCode = iter.next();
			RequestRealItem infoReq = m_mapRequestReal.get(strBcCode);
			ArrayList<String> arrayKeyList = new ArrayList<String>();
			// getDataKeySet fills arrayKeyList and returns the key length that the packet is built
			// with.
			int nKeyLength = infoReq.getDataKeySet(arrayKeyList);

			PacketDataHandleInfo infoPacket = makeRequestRealPacket(false, strBcCode, nKeyLength, arrayKeyList);
			
			if(infoPacket != null && infoPacket.m_nResult == 0){
				vecRelease.add(infoPacket);
				//해당 dataLink를 target으로 등록한 데이터 제거
				infoReq.removeDataLink(arrayKeyList);
				
				arrayKeyList.clear();
				arrayKeyList = null;
			}
		}

		// A HashMap key set is a view of the map, so clearing it empties m_mapRequestReal itself.
		// Every subscription is forgotten, including those whose packet could not be built.
		keySet.clear();
		keySet = null;

		return vecRelease;
	}
	
	/**
	 * Works on a copy of the map, because clearRealRequest(bcCode, link) can remove entries from
	 * m_mapRequestReal; doing that while iterating the live map would throw
	 * ConcurrentModificationException. Each bc code is handled on its own, so a failure on one
	 * does not stop the rest.
	 */
	public void clearRealRequest(IRealDataLink iRealDataLink) { 
	       try { 
	           HashMap<String,RequestRealItem> mapRequestReal = new HashMap<String,RequestRealItem>(m_mapRequestReal);

	           Set<String> keySet = mapRequestReal.keySet(); 
	           Iterator<String> iter = keySet.iterator(); 
	             
	           while (iter.hasNext()) { 
	               try {  
	                   String bcCode = iter.next(); 
	                   clearRealRequest(bcCode,iRealDataLink); 
	                     
	               } catch(Exception e) { 
	                   e.printStackTrace(); 
	               } 
	            } 
	       } catch(Exception e1) { 
	           e1.printStackTrace(); 
	       } 
	   }

	/**
	 * Reads the base header, takes TotalLen + 4 as the packet length, and dispatches by TRType. A
	 * packet claiming more bytes than were received is dropped, and bytes beyond the claimed
	 * length are ignored. Example: TotalLen 96 means 100 bytes; with 120 received only 100 are
	 * used, and with 90 received the packet is discarded.
	 */
	private void processRecvPacketData(byte szPacketData[], int nPacketSize) throws Exception {
		if (szPacketData != null && nPacketSize > 0) {

			PacketBuilder basePacketBuilder = new PacketBuilder(szPacketData, PacketHeaderHanKook.BASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_BASE_HEADER baseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER(basePacketBuilder);

			int nTotalPacketSize = baseHeader.TotalLen + 4;
			char cCmd = (char) baseHeader.TRType;

			if(nTotalPacketSize>nPacketSize)
				return;
			
			processRecvData(szPacketData,nTotalPacketSize,cCmd);
		}
	}

	/**
	 * Copies exactly nPacketSize bytes into a new array before dispatching. Handlers that keep the
	 * buffer, such as the merge lists, therefore never share the array handed to procPacketData.
	 * Unknown commands are ignored.
	 */
	private void processRecvData(byte szPacketData[], int nPacketSize, char cCmd){

		if (szPacketData != null && nPacketSize > 0) 
		{
			byte szByte[] = new byte[nPacketSize];
			Arrays.fill(szByte, (byte) (' '));
			System.arraycopy(szPacketData, 0, szByte, 0, nPacketSize);
			switch (cCmd) {

			case PacketHeaderHanKook.CMD_XECURE_HANDSHAKE:
			{
				ProcHandShakeData(szByte, nPacketSize);
			}
			break;
			case PacketHeaderHanKook.CMD_POLLING:
				ProcPollingData(szByte, nPacketSize);
			break;

			case PacketHeaderHanKook.CMD_REG_CLIENT:
				ProcRegClientData(szByte, nPacketSize);
			break;

			case PacketHeaderHanKook.CMD_PUBLIC_IPADDRESS:
				ProcPublicIPAddressData(szByte, nPacketSize);
			break;

			case PacketHeaderHanKook.CMD_REP:
				ProcReceiveData(szByte, nPacketSize);
			break;
				
			case PacketHeaderHanKook.CMD_BCAST:
			case PacketHeaderHanKook.CMD_REAL:
				ProcSiseData(szByte, nPacketSize);
			break;

			default:
				break;
			}

		}
	}

	/**
	 * Sends the public-address request: base and sys headers, then a zero-filled 32-byte field at
	 * offset 33 holding the local IP text. That text must fit in 32 bytes, or arraycopy throws.
	 * ProcPublicIPAddressData handles the reply and reads the address from the same spot.
	 */
	public void requestMCAInit()
	{	
    	byte[] oIPBuff = null;
    	int nIPLen = 32;
    	int nDataLen;

    	nDataLen = 33 + nIPLen;
    	
    	byte[] oSendBuff = new byte[nDataLen];

    	oIPBuff = new byte[nIPLen];
    	Arrays.fill(oIPBuff, (byte)0);
    	System.arraycopy(SystemUtil.getLocalIP().getBytes(),0,oIPBuff,0,SystemUtil.getLocalIP().getBytes().length);
    	
    	PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER();
    	PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER();
		oBaseHeader.TRType = PacketHeaderHanKook.CMD_PUBLIC_IPADDRESS;
		oBaseHeader.TotalLen = nDataLen - 4;
		oSysHeader.PartFlag = PacketHeaderHanKook.CH_NONE;

		System.arraycopy(oBaseHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, 0, PacketHeaderHanKook.BASE_HEADER_SIZE);
		System.arraycopy(oSysHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, PacketHeaderHanKook.BASE_HEADER_SIZE, PacketHeaderHanKook.SYS_HEADER_SIZE);
		System.arraycopy(oIPBuff,0,oSendBuff,33,nIPLen);

		netSession.requestData(oSendBuff);

	}

	/**
	 * Echoes the first nPacketSize bytes of a polling packet back to the server unchanged.
	 */
	public void sendPolling(byte[] packetByte, int nPacketSize)
	{
		byte[] sendBuffer = new byte[nPacketSize];
		System.arraycopy(packetByte, 0, sendBuffer, 0, nPacketSize);
				
		netSession.requestData(sendBuffer);
	}


	/**
	 * Sends a client registration made only of the base, sys, TR base, TR detail and user headers,
	 * with TotalLen = length - 4 and HeaderLen = length - 6. A successful reply, handled in
	 * ProcRegClientData, leads to requestHandShaking.
	 */
	public void requestRegClient()
	{
    	int nBaseHeaderPos = 0;
    	int nSysHeaderPos = nBaseHeaderPos + PacketHeaderHanKook.BASE_HEADER_SIZE;
    	int nTRBaseHeaderPos = nSysHeaderPos + PacketHeaderHanKook.SYS_HEADER_SIZE;
    	int nTRDetailHeaderPos = nTRBaseHeaderPos + PacketHeaderHanKook.TRBASE_HEADER_SIZE;
    	int nUserHeaderPos = nTRDetailHeaderPos + PacketHeaderHanKook.TRDETAIL_HEADER_SIZE;
    	int nDataLen = nUserHeaderPos + PacketHeaderHanKook.USER_HEADER_SIZE;
    	
    	byte[] oSendBuff = new byte[nDataLen];
    	Arrays.fill(oSendBuff, (byte) 0);

		PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER();
		PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER();
		PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER();
		PacketHeaderHanKook.PACKET_TRDETAIL_HEADER oTRDetailHeader = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER();
		PacketHeaderHanKook.PACKET_USER_HEADER  oUserHeader = new PacketHeaderHanKook.PACKET_USER_HEADER();
		
		oBaseHeader.TotalLen = nDataLen - 4;
		oBaseHeader.HeaderLen = (short)(nDataLen - 4 - 2);
		oBaseHeader.TRType = PacketHeaderHanKook.CMD_REG_CLIENT;
		oSysHeader.PartFlag = PacketHeaderHanKook.CH_NONE;
		oTRBaseHeader.TRName = PacketHeaderHanKook.TRNAME_REG_CLIENT;
		oUserHeader.EmpDept      = SystemUtil.MTS_HANKOOK_EMP_DEPT;
		oUserHeader.EmpID        = SystemUtil.MTS_HANKOOK_EMP_ID;
		oUserHeader.MediaCD1		 =SystemUtil.MTS_HANKOOK_MEDIA_CD1;
		if(ConfigUtil.getMotu()){
			oUserHeader.MediaCD2	 =SystemUtil.MTS_HANKOOK_MEDIA_CD_MOTU;	
		}else{
			oUserHeader.MediaCD2	 =SystemUtil.MTS_HANKOOK_MEDIA_CD2;	
		}
		oUserHeader.UserID = SessionInfo.getUserID().getBytes();
		if(SystemUtil.isPhoneNoValid())
			oUserHeader.PubIPAddress = SystemUtil.getPhoneNoToPacket().getBytes();
		else
			oUserHeader.PubIPAddress = SessionInfo.getPubIPAddress().getBytes();
		
		if(SystemUtil.getLocalIP().equals(""))
			oUserHeader.PrivIPAddress = SessionInfo.getPubIPAddress().getBytes();
		else
			oUserHeader.PrivIPAddress = SystemUtil.getLocalIP().getBytes();
					
		System.arraycopy(oBaseHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nBaseHeaderPos, PacketHeaderHanKook.BASE_HEADER_SIZE);
		System.arraycopy(oSysHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nSysHeaderPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
		System.arraycopy(oTRBaseHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nTRBaseHeaderPos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
		System.arraycopy(oTRDetailHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nTRDetailHeaderPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
		System.arraycopy(oUserHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nUserHeaderPos, PacketHeaderHanKook.USER_HEADER_SIZE);

		// 데이터 전송
		netSession.requestData(oSendBuff);
	}
	
	/**
	 * Sends a handshake: the full header chain followed by the session key, or only the headers
	 * when szSessionKey is null. The buffer starts zero-filled. If a copy throws, the exception is
	 * ignored and the buffer is still sent as filled so far. ProcHandShakeData handles the reply.
	 */
	public void requestHandShaking(byte[] szSessionKey)
	{
    	int nSessionKeyLength = 0;
    	if(szSessionKey != null)
    		nSessionKeyLength = szSessionKey.length;
    	
    	int nBaseHeaderPos = 0;
    	int nSysHeaderPos = nBaseHeaderPos + PacketHeaderHanKook.BASE_HEADER_SIZE;
    	int nTRBaseHeaderPos = nSysHeaderPos + PacketHeaderHanKook.SYS_HEADER_SIZE;
    	int nTRDetailHeaderPos = nTRBaseHeaderPos + PacketHeaderHanKook.TRBASE_HEADER_SIZE;
    	int nUserHeaderPos = nTRDetailHeaderPos + PacketHeaderHanKook.TRDETAIL_HEADER_SIZE;
    	int nConfirmHeaderPos = nUserHeaderPos + PacketHeaderHanKook.USER_HEADER_SIZE;
    	int nEAIHeaderPos = nConfirmHeaderPos + PacketHeaderHanKook.CONFIRM_HEADER_SIZE;
    	int nSessionKeyPos  = nEAIHeaderPos + PacketHeaderHanKook.EAI_HEADER_SIZE;
    	int nDataLen = nSessionKeyPos + nSessionKeyLength;
    	
    	byte[] oSendBuff = new byte[nDataLen];
    	Arrays.fill(oSendBuff, (byte)0);
    	
		PacketHeaderHanKook.PACKET_BASE_HEADER oBaseHeader = new PacketHeaderHanKook.PACKET_BASE_HEADER();
		PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER();
		PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER();
		PacketHeaderHanKook.PACKET_TRDETAIL_HEADER oTRDetailHeader = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER();
		PacketHeaderHanKook.PACKET_USER_HEADER  oUserHeader = new PacketHeaderHanKook.PACKET_USER_HEADER();
		PacketHeaderHanKook.PACKET_CONFIRM_HEADER oConfirmHeader = new PacketHeaderHanKook.PACKET_CONFIRM_HEADER();
		PacketHeaderHanKook.PACKET_EAI_HEADER  oEAIHeader = new PacketHeaderHanKook.PACKET_EAI_HEADER();
    	
		// Same length rule as requestRegClient: TotalLen is length - 4 and HeaderLen is length -
		// 6, and both include the session key.
		oBaseHeader.TotalLen = nDataLen - 4;
		oBaseHeader.HeaderLen = (short)(nDataLen - 4 - 2);
		oBaseHeader.TRType = PacketHeaderHanKook.CMD_XECURE_HANDSHAKE;
		oSysHeader.PartFlag = PacketHeaderHanKook.CH_NONE;
		oSysHeader.CallType = 0x53; 
		oSysHeader.EncryptFlag = PacketHeaderHanKook.FLAG_IP4_USE;
		oSysHeader.PartFlag = PacketHeaderHanKook.CH_NONE;
		oTRBaseHeader.TRName = PacketHeaderHanKook.TRNAME_HANDSHAKE;
		oTRDetailHeader.ModeFlag = 0x32;
		oUserHeader.EmpDept = SystemUtil.MTS_HANKOOK_EMP_DEPT;
		oUserHeader.EmpID = SystemUtil.MTS_HANKOOK_EMP_ID;
		oUserHeader.MediaCD1 = SystemUtil.MTS_HANKOOK_MEDIA_CD1;
		if(ConfigUtil.getMotu()){
			oUserHeader.MediaCD2 = SystemUtil.MTS_HANKOOK_MEDIA_CD_MOTU;
		}else{
			oUserHeader.MediaCD2 = SystemUtil.MTS_HANKOOK_MEDIA_CD2;
		}
		
		// Each value is cut or padded to its field, so the 90-byte user header keeps its layout.
		oUserHeader.UserID = Arrays.copyOf(SessionInfo.getUserID().getBytes(), oUserHeader.UserID.length);
		if(SystemUtil.isPhoneNoValid())
			oUserHeader.PubIPAddress = Arrays.copyOf(SystemUtil.getPhoneNoToPacket().getBytes(), oUserHeader.PubIPAddress.length);
		else
			oUserHeader.PubIPAddress = Arrays.copyOf(SessionInfo.getPubIPAddress().getBytes(), oUserHeader.PubIPAddress.length);
		
		if(SystemUtil.getLocalIP().equals(""))
			oUserHeader.PrivIPAddress = Arrays.copyOf(SessionInfo.getPubIPAddress().getBytes(), oUserHeader.PrivIPAddress.length);
		else
			oUserHeader.PrivIPAddress = Arrays.copyOf(SystemUtil.getLocalIP().getBytes(), oUserHeader.PrivIPAddress.length);

		try {
			System.arraycopy(oBaseHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nBaseHeaderPos, PacketHeaderHanKook.BASE_HEADER_SIZE);
			System.arraycopy(oSysHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nSysHeaderPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
			System.arraycopy(oTRBaseHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nTRBaseHeaderPos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
			System.arraycopy(oTRDetailHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nTRDetailHeaderPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
			System.arraycopy(oUserHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nUserHeaderPos, PacketHeaderHanKook.USER_HEADER_SIZE);
			System.arraycopy(oConfirmHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nConfirmHeaderPos, PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
			System.arraycopy(oEAIHeader.getPacketBuilder().getBuffer(), 0, oSendBuff, nEAIHeaderPos, PacketHeaderHanKook.EAI_HEADER_SIZE);
			
			if(nSessionKeyLength>0)
				System.arraycopy(szSessionKey, 0, oSendBuff, nSessionKeyPos, nSessionKeyLength);
		} catch (Exception e) {
		}
		
		// 데이터 전송
		netSession.requestData(oSendBuff);
	}

	/**
	 * Runs on this thread every CHECK_TIMEOUT_INTERVAL. For each slot whose checkTimeOut reports
	 * true, it posts REQUEST_TIMEOUT with the slot id and data link, and reports a disconnect with
	 * code 1 if the session is no longer connected. The slot itself is not released here.
	 */
	private void processCheckTimeout() {

		for (int nRqId = 0; nRqId < NetUtil.MAX_REQUEST_COUNT; nRqId++) {

			RequestTranItem reqInfo = m_arrRequestTran[nRqId];
			if (reqInfo != null && reqInfo.checkTimeOut()) {
				if (m_handlerResult != null && reqInfo.getTranDataLink() != null) {
					Message msgData = m_handlerResult.obtainMessage(RequestHandler.REQUEST_TIMEOUT, nRqId, 0, reqInfo.getTranDataLink());
					m_handlerResult.sendMessage(msgData);
				}

				if(false == netSession.isConnected())
					netSession.notifyDisconnected(1);
			}

		}
	}

	/**
	 * Routes one real-data record of up to nSize bytes, starting at nStart, to the data links
	 * registered for sBCCode. A record is a key-length byte, the key, then data. If that byte is 0
	 * the subscription's key length is used instead, and if that is 0 too the record goes to every
	 * link of the code. Example: a length byte of 6 in a 40-byte record gives a 6-character key
	 * and 33 data bytes.
	 */
	public void AddSiseData(byte[] szPacket,String sBCCode,int nStart,int nSize)
	{
		// Clamps the size to the bytes left in the packet, so a record cut short at the end is
		// still delivered with what remains. Nothing happens when nStart is at or past the end.
		int nRealSize = (szPacket.length - nStart)<nSize?(szPacket.length - nStart):nSize;
		if(nRealSize <=0)
			return;
		
		byte szData[] = new byte[nRealSize];
		Arrays.fill(szData,(byte)(' '));
		System.arraycopy(szPacket,nStart,szData,0,nRealSize);
		RequestRealItem infoReq = null;

		PacketBuilder builderPacket = new PacketBuilder(szData);

		try 
		{
			infoReq = m_mapRequestReal.get(sBCCode);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		

		try {
			HashSet<IRealDataLink> setDataLink = null;
			String strDataKey = "";
			int nKeyLength = builderPacket.getByte()&0xFF; // 키데이터 길이

			if (nKeyLength <= 0 && infoReq.m_nKeyLength > 0) {
				nKeyLength = infoReq.m_nKeyLength;
			}

			if (nKeyLength <= 0) {
				setDataLink = infoReq.getDataLinkSet();

			} else {				
				// Reads the key; the loop after it pads the key with spaces up to the
				// subscription's key length before the lookup. With length 8, a received ABC123 is
				// looked up as ABC123 followed by two spaces.
				strDataKey = builderPacket.getStringNENM(nKeyLength);
				
				//키데이터 끝에 공백추가				
				for(int i=strDataKey.length(); i<infoReq.m_nKeyLength; i++)
					strDataKey+=" ";
				setDataLink = infoReq.getDataLinkSet(strDataKey);
			}

			if (setDataLink != null && setDataLink.size() > 0) {
				RealDataHandleInfo infoHandle = new RealDataHandleInfo();
				RequestRealData dataResult = new RequestRealData();

				infoHandle.m_setDataLink = setDataLink;
				infoHandle.m_dataResult = dataResult;

				dataResult.setBcCode(sBCCode);
				dataResult.setKeyLength(infoReq.m_nKeyLength);
				dataResult.setKeyData(strDataKey);
								
				dataResult.setDataLength(nRealSize - (nKeyLength + 1));
				
				builderPacket.seek(nKeyLength, 1);

				byte[] oPacketData = builderPacket.getBytes(nRealSize - (nKeyLength + 1));									
				dataResult.setData(oPacketData);

				// The data goes out as RECEIVED_SISEDATA, carrying both the record and the set of
				// target links. For an unknown bc code infoReq is null; the exception is only
				// logged by the catch below.
				Message msgData = m_handlerResult.obtainMessage(RequestHandler.RECEIVED_SISEDATA, 0, 0, infoHandle);
				m_handlerResult.sendMessage(msgData);
			}

		} catch (Exception e) {
			TRACE.d(getClass().getSimpleName(), String.format("Exception [%s] : %s", sBCCode, e.toString()));
		}
	}

	/**
	 * Splits one unchunked, already decompressed push into records for AddSiseData. The push count
	 * comes from the common header at offset 8. Record size, record count, bc code and key length
	 * come from the normal header at 9, are read once, and are used for every push. Records start
	 * 11 bytes after nMovePos and are RtsStSize + PushValLen + 1 bytes long. Example: size 30, key
	 * 6 and two records put records at 20 and 57, and the next push's records at 105.
	 */
	public void ProcSiseDataNormal(byte[] szPacket,int nDataLen)
	{//복원된 시세 데이터만 넘어 옴
		
		int nPushAreaCommonPos =8;
		PacketBuilder pushAreaCommonPB = new PacketBuilder(szPacket, 8, PacketHeaderHanKook.PUSHAREACOMMON_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_PUSHAREACOMMON_HEADER oPushAreaCommonHeader = new PacketHeaderHanKook.PACKET_PUSHAREACOMMON_HEADER(pushAreaCommonPB);
		
		int nPushCnt = oPushAreaCommonHeader.PushCnt&0xFF;
		int nMovePos = 9;
		int nPushDataSize = nDataLen - nMovePos;
		PacketBuilder pushAreaNormalPB = new PacketBuilder(szPacket, nMovePos, nPushDataSize);
		
		PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER oPushAreaNormalHeader = new PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER(pushAreaNormalPB);
		short nSTSize = oPushAreaNormalHeader.RtsStSize;
		int nSTCount = oPushAreaNormalHeader.RtsStCnt&0xFF;
		String sBCCode = new String(oPushAreaNormalHeader.PushKey).trim();
		int nPushKeyLen = oPushAreaNormalHeader.PushValLen&0xFF;
		RequestRealItem infoReq = null;
		
		try 
		{
			infoReq = m_mapRequestReal.get(sBCCode);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		if (infoReq == null)
			return;
		
		int i,j;
		for( i=0; i<nPushCnt; i++){
			int nSTMovePos = nMovePos + 14 - 3;
			for( j=0; j<nSTCount; j++){
				AddSiseData(szPacket,sBCCode,nSTMovePos,nSTSize+nPushKeyLen+1);
				nSTMovePos += nSTSize+nPushKeyLen+1;
			}
			nMovePos=nSTMovePos;
		}
	}

	/**
	 * The same record walk as ProcSiseDataNormal for a merged push, with the common header at 49
	 * and the normal header at 50, so the first records start at 61. PushKey is used as read,
	 * without trim. There is no early exit for an unregistered code: AddSiseData then finds no
	 * subscription and only logs.
	 */
	public void ProcSiseDataMass(byte[] szPacket,int nDataLen)
	{//복원된 시세 데이터만 넘어 옴
		
		int nPushAreaCommonPos = 49;
		PacketBuilder pushAreaCommonPB = new PacketBuilder(szPacket, nPushAreaCommonPos, PacketHeaderHanKook.PUSHAREACOMMON_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_PUSHAREACOMMON_HEADER oPushAreaCommonHeader = new PacketHeaderHanKook.PACKET_PUSHAREACOMMON_HEADER(pushAreaCommonPB);
		
		int nPushCnt = oPushAreaCommonHeader.PushCnt&0xFF;
		
		int nMovePos = nPushAreaCommonPos+1;
		int nPushDataSize = nDataLen - nMovePos;
		PacketBuilder pushAreaNormalPB = new PacketBuilder(szPacket, nMovePos, nPushDataSize);
		
		PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER oPushAreaNormalHeader = new PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER(pushAreaNormalPB);
		short nSTSize = oPushAreaNormalHeader.RtsStSize;
		int nSTCount = oPushAreaNormalHeader.RtsStCnt&0xFF;
		String sBCCode;
		int nPushKeyLen = oPushAreaNormalHeader.PushValLen&0xFF;
		
		for( int i=0; i<nPushCnt; i++){
			
			int nSTMovePos = nMovePos + 14 - 3;
			for( int j=0; j<nSTCount; j++){				
				sBCCode = new String(oPushAreaNormalHeader.PushKey);
				AddSiseData(szPacket,sBCCode,nSTMovePos,nSTSize+nPushKeyLen+1);
				
				nSTMovePos += nSTSize+nPushKeyLen+1;
			}
			nMovePos = nSTMovePos;
		}
	}
	
	/**
	 * Joins the buffered frames whose chain header GtUID equals sMergeKey: the first match whole,
	 * then each later one without its first nChainSize bytes. Example: frames of 500, 300 and 200
	 * bytes with nChainSize 70 give 860 bytes, held in an 861-byte array whose last byte stays a
	 * space. The result is decompressed when flagged and passed to ProcSiseDataMass.
	 */
	public void ProcessMergeRealPacket(String sMergeKey,int nChainSize)
	{
	        int nChainPos = 8;
			ArrayList<byte[]> arrList = new ArrayList<byte[]>();
			
			int nTotalDataSize = 0;
			
			for(int i=0; i<m_MergeRealData.size(); i++){
				byte[] mergeBuf = m_MergeRealData.get(i);
				
				if (mergeBuf != null) {

					PacketBuilder chainPB = new PacketBuilder(mergeBuf, 8, PacketHeaderHanKook.PUSHCHAIN_HEADER_SIZE);
		        PacketHeaderHanKook.PACKET_PUSHCHAIN_HEADER oChainHeader = new PacketHeaderHanKook.PACKET_PUSHCHAIN_HEADER(chainPB);

					String sChainKey = __String.toString(oChainHeader.GtUID);				
						
					//같은체인만 가져오기
					if(sMergeKey.equals(sChainKey)){	
						
						if(arrList.size()==0){
							//첫 번째 데이터
							nTotalDataSize+=mergeBuf.length;
						}else{
							nTotalDataSize+=mergeBuf.length-nChainSize;
						}

						arrList.add(mergeBuf);
					}
				}
				
			}
			
			//복사사이즈만큼 할당
			byte[] newData = new byte[nTotalDataSize+1];
			Arrays.fill(newData, (byte) (' '));
			
			int nCopyPos = 0;
			for(int i=0; i<arrList.size(); i++){
				byte[] mergeBuf = arrList.get(i);
				if(mergeBuf!=null)
				{
					if(i==0){
						System.arraycopy(mergeBuf, 0, newData, nCopyPos, mergeBuf.length);
						nCopyPos+=mergeBuf.length;
					}else{
						System.arraycopy(mergeBuf, nChainSize, newData, nCopyPos, mergeBuf.length-nChainSize);
						nCopyPos+=(mergeBuf.length-nChainSize);
					}
				}
			}
		
			PacketBuilder chainPB = new PacketBuilder(newData, 8, PacketHeaderHanKook.PUSHCHAIN_HEADER_SIZE);
        PacketHeaderHanKook.PACKET_PUSHCHAIN_HEADER oChainHeader = new PacketHeaderHanKook.PACKET_PUSHCHAIN_HEADER(chainPB);
        int nPacketLen = oChainHeader.OrgPacketLength;
        int nOrgLen = oChainHeader.OrgCompressLength;
			
			int nPushCommonPos = PacketHeaderHanKook.BASE_HEADER_SIZE;
			PacketBuilder pushCommonPB = new PacketBuilder(newData, nPushCommonPos, PacketHeaderHanKook.PUSHCOMMON_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_PUSHCOMMON_HEADER oPushCommonHeader = new PacketHeaderHanKook.PACKET_PUSHCOMMON_HEADER(
					pushCommonPB);
			
			byte[] szData = null;
			int nPacketDataSize = 0;
			// When the push is compressed, the bytes after the first nChainSize are inflated, with
			// the chain header's OrgCompressLength as the limit, and the nChainSize prefix is put
			// back in front. A failed or oversized inflate drops the whole push.
			if ((oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_COMPRESS) != 0) {// 압축
				//압축제거 
				int nCompressLength = newData.length- nChainSize;

				byte szPushData[] = new byte[nCompressLength];
				Arrays.fill(szPushData, (byte) (' '));
				System.arraycopy(newData, nChainSize, szPushData, 0, nCompressLength);

				byte[] szUCmp = null;
				try {
					szUCmp = processUnZip(szPushData, nOrgLen);
					if(szUCmp == null)		
						return;
					
					nPacketDataSize = nChainSize +szUCmp.length;
					szData = new byte[nPacketDataSize];
					System.arraycopy(newData, 0, szData, 0, nChainSize);
					System.arraycopy(szUCmp,  0, szData,nChainSize,szUCmp.length);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}else{
				nPacketDataSize = newData.length;
				szData = newData;
			}			
			
			//복원된시세데이터 넘기기
			ProcSiseDataMass(szData, nPacketDataSize);
	}
     

	/**
	 * Handles an unchunked push. It reads the flags at BASE_HEADER_SIZE and the normal header at
	 * 9, and treats the first 21 + PushValLen bytes as header. A compressed body is inflated with
	 * RtsStSize * RtsStCnt as the limit and put back behind that header before ProcSiseDataNormal
	 * splits it. Example: PushValLen 6 gives a 27-byte header, and size 30 with 4 records allows
	 * 120 bytes.
	 */
	public void ProcessSingleRealPacket(byte[] szPacketData,int nDataLen)
    {
    	int nPushCommonPos = PacketHeaderHanKook.BASE_HEADER_SIZE;
    	int nPushAreaNormalPos = 9;
    	int nPushDataSize = nDataLen - nPushAreaNormalPos;
    	PacketBuilder pushCommonPB = new PacketBuilder(szPacketData, nPushCommonPos, PacketHeaderHanKook.PUSHCOMMON_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_PUSHCOMMON_HEADER oPushCommonHeader = new PacketHeaderHanKook.PACKET_PUSHCOMMON_HEADER(
        		pushCommonPB);

		PacketBuilder pushAreaNormalPB = new PacketBuilder(szPacketData,
					nPushAreaNormalPos, nPushDataSize);
		PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER oPushAreaNormalHeader = new PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER(
				pushAreaNormalPB);

		int nPushValLen = oPushAreaNormalHeader.PushValLen&0xFF;
        int nRtsStCnt = oPushAreaNormalHeader.RtsStCnt&0xFF;
        int nCoreHeaderSize = 21 + nPushValLen;
        boolean bEncrypt = false;
        boolean bCompress = false;
    	if( (oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_ENCRYPT) != 0	) {//암호화
    		bEncrypt = true;
	    }
		if( (oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_COMPRESS) != 0	) {//압축
			bCompress = true;
		}
		
		byte[] szData = null;
		int nTotalDataSize  = nDataLen;
		
		//압축된 데이터 처리
		if( bCompress ){			
			int nOrgLen = oPushAreaNormalHeader.RtsStSize*nRtsStCnt;
			
			int nCompressLength = nDataLen - nCoreHeaderSize;
			
			byte szPushData[] = new byte[nCompressLength];			
			Arrays.fill(szPushData, (byte) (' '));
			System.arraycopy(szPacketData, nCoreHeaderSize, szPushData, 0, nCompressLength);
			
			byte[] szUCmp = null;
			try {
				szUCmp = processUnZip(szPushData, nOrgLen);
				if(szUCmp == null)
					return;
				//전체길이만큼 할당
				nTotalDataSize = nCoreHeaderSize + szUCmp.length;
				szData = new byte[nTotalDataSize];
				System.arraycopy(szPacketData,0,szData,0,nCoreHeaderSize);
				System.arraycopy(szUCmp,0,szData,nCoreHeaderSize,szUCmp.length);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}	
			
		}else
			szData = szPacketData;		
		//복원된시세데이터 넘기기
		ProcSiseDataNormal(szData, nTotalDataSize);		
    }

    /**
     * Rebuilds a chunked response from m_MergeData by joining the frames whose TR base GtUid
     * equals sMergeKey: the first whole, later ones without their core header. This matches the
     * framing makeSendPacketArray produces. The buffer is one byte longer than the data, padded
     * with a space, and that full length is passed to ProcRequestData.
     */
    public void ProcessMergePacket(String sMergeKey)
    {
    	int nTotalDataSize = 0;
    	int nChSize = PacketHeaderHanKook.CORE_HEADER_SIZE;
    	ArrayList<byte[]> mergePacket = new ArrayList<byte[]>();
		for (int i = 0; i < m_MergeData.size(); i++) {
			byte[] mergeBuf = m_MergeData.get(i);
			if (mergeBuf != null) {  

				   byte[] trBaseHeaderByte = new byte[PacketHeaderHanKook.TRBASE_HEADER_SIZE];
				   System.arraycopy(mergeBuf, 33, trBaseHeaderByte, 0, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
				   
				   PacketHeaderHanKook.PACKET_TRBASE_HEADER trBaseHeader =  new PacketHeaderHanKook.PACKET_TRBASE_HEADER(trBaseHeaderByte);

				   String sCompKey = new String(trBaseHeader.GtUid);
				 //같은체인만 가져오기
				   if(sMergeKey.equals(sCompKey)){	
					   mergePacket.add(mergeBuf);
					   if(i==0)
						   nTotalDataSize+=mergeBuf.length;
					   else
						   nTotalDataSize+=mergeBuf.length-nChSize;
				   }   
			}
		}
		
    	byte newData[] = new byte[nTotalDataSize+1]; //필요한 데이터 사이즈를 만든다
		Arrays.fill(newData, (byte) (' '));
		int nDataPos=0;
		for(int i=0; i<mergePacket.size(); i++){
			byte[] mergeBuf = mergePacket.get(i);
			
			if(mergeBuf!=null){	
				if(i==0){//앞부분 copy
					System.arraycopy(mergeBuf, 0, newData, nDataPos , mergeBuf.length);					
					nDataPos += mergeBuf.length;
				}else{//전송전문 copy
					System.arraycopy(mergeBuf, nChSize, newData, nDataPos , mergeBuf.length-nChSize);
					nDataPos += (mergeBuf.length-nChSize);
				}  
			}
		}
		ProcRequestData(newData,newData.length);
    }

	/**
	 * Classifies a push by its flag bits. SEPSTART alone is a first frame, SEPMIDDLE alone a
	 * middle frame, both together the last frame, and neither a single push. A first frame clears
	 * the list and, having no break, also runs the middle case, so it is stored too. The last
	 * frame is stored, and then the chain is merged by GtUID.
	 */
	public void ProcSiseData(byte[] szPacketData,int nDataLen){

		//pushcommon
		PacketBuilder pushCommonPB = new PacketBuilder(szPacketData, PacketHeaderHanKook.BASE_HEADER_SIZE, PacketHeaderHanKook.PUSHCOMMON_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_PUSHCOMMON_HEADER oPushCommonHeader = new PacketHeaderHanKook.PACKET_PUSHCOMMON_HEADER(pushCommonPB);
		
		char cChainMode=PacketHeaderHanKook.CH_NONE; //single
		//FIRST
		if( (oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_SEPSTART) != 0)//front 
			cChainMode = PacketHeaderHanKook.CH_START;
		//MIDDLE
		if( (oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_SEPMIDDLE) != 0)//chain
			cChainMode = PacketHeaderHanKook.CH_MID;
		//FIRST & MIDDLE 이면 마지막
		if( ((oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_SEPSTART) != 0) && ((oPushCommonHeader.Flag & PacketHeaderHanKook.PUSH_BFLAG_SEPMIDDLE) != 0))
			cChainMode = PacketHeaderHanKook.CH_END;
		
		switch(cChainMode){

		case PacketHeaderHanKook.CH_START:{//front			
			// 리스트생성
			if(m_MergeRealData == null)
				m_MergeRealData = new ArrayList<byte[]>();

			// 리스트초기화
			m_MergeRealData.clear();
		}
		case PacketHeaderHanKook.CH_MID:{//chain
			if(m_MergeRealData == null)
				m_MergeRealData = new ArrayList<byte[]>();

			m_MergeRealData.add(szPacketData);		
		}
		break;
		case PacketHeaderHanKook.CH_END:		
		{
			if(m_MergeRealData == null)
				m_MergeRealData = new ArrayList<byte[]>();

			m_MergeRealData.add(szPacketData);
				
	        int nChainPos = 8;
	        PacketBuilder chainPB = new PacketBuilder(szPacketData, nChainPos, PacketHeaderHanKook.PUSHCHAIN_HEADER_SIZE);
	        PacketHeaderHanKook.PACKET_PUSHCHAIN_HEADER oChainHeader = new PacketHeaderHanKook.PACKET_PUSHCHAIN_HEADER(chainPB);
	        
	        int nPushAreaNormalPos = 50;
			int nPushDataSize = nDataLen - nPushAreaNormalPos;

			// pushnormal dataset
			PacketBuilder pushAreaNormalPB = new PacketBuilder(szPacketData, nPushAreaNormalPos, nPushDataSize);		
			// This normal header at offset 50 of the last frame gives the PushValLen from which
			// nChainSize is derived. That one size is then applied to every frame in the merge.
			PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER oPushAreaNormalHeader = new PacketHeaderHanKook.PACKET_PUSHAREANORMAL_HEADER(pushAreaNormalPB);

	        // 체인 헤더 + 푸시 키 값 길이
	        int nChainSize = 62 + (oPushAreaNormalHeader.PushValLen&0xFF);
        
			String sMergeKey = __String.toString(oChainHeader.GtUID);				
			ProcessMergeRealPacket(sMergeKey,nChainSize);				
		}
		break;
		case PacketHeaderHanKook.CH_NONE:
			ProcessSingleRealPacket(szPacketData,nDataLen);
		break;
		}
	}

	/**
	 * Takes a complete response, merged or single, and inflates it when the sys flag byte has
	 * FLAG_COMPRESS_USE, using OrgCompressLength as the limit. Success goes straight to
	 * SendRequestData. Any other RTcommand first posts RECEIVED_SYSTEMERROR for the slot named in
	 * WinHandle and then still delivers the data through SendRequestData. A failed inflate drops
	 * the response without notice.
	 */
	public void ProcRequestData(byte[] szPacketData,int nDataLen)
	{
		int nSysPos = PacketHeaderHanKook.BASE_HEADER_SIZE;
		PacketBuilder sysPB = new PacketBuilder(szPacketData, nSysPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER(sysPB);
		
		//압축여부
		byte szData[] = null;
		if( (oSysHeader.EncryptFlag & PacketHeaderHanKook.FLAG_COMPRESS_USE) != 0	) {//압축
			int nOrgLen = oSysHeader.OrgCompressLength;
			int nCompressLength = nDataLen - PacketHeaderHanKook.CORE_HEADER_SIZE;		
			
			byte szPushData[] = new byte[nCompressLength];
			
			Arrays.fill(szPushData, (byte) (' '));
			System.arraycopy(szPacketData, PacketHeaderHanKook.CORE_HEADER_SIZE, szPushData, 0, nCompressLength);

			byte[] szUCmp = null;
			try {
				szUCmp = processUnZip(szPushData, nOrgLen);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (szUCmp == null)
				return;
			//전체길이만큼 할당
			nDataLen = PacketHeaderHanKook.CORE_HEADER_SIZE + szUCmp.length;
			szData = new byte[nDataLen];
			System.arraycopy(szPacketData,0,szData,0,PacketHeaderHanKook.CORE_HEADER_SIZE);
			System.arraycopy(szUCmp,0,szData,PacketHeaderHanKook.CORE_HEADER_SIZE,szUCmp.length);
			
		}else{
			szData = new byte[nDataLen];
			System.arraycopy(szPacketData,0,szData,0,nDataLen);
		}
		
        int nTRDetailPos = PacketHeaderHanKook.CORE_HEADER_SIZE;
		PacketBuilder trDetailPB = new PacketBuilder(szData, nTRDetailPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_TRDETAIL_HEADER oTRDetailHeader = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER(trDetailPB);
		
		switch(oTRDetailHeader.RTcommand)
		{
		case PacketHeaderHanKook.RT_CMD_SUCCESS:
			SendRequestData(szData,nDataLen);
		break;
		default:
		{
			 int nTRBasePos = nSysPos + PacketHeaderHanKook.SYS_HEADER_SIZE;
			 PacketBuilder trBasePB = new PacketBuilder(szData, nTRBasePos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
			 PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER(trBasePB);
			 
			 int nMessagePos = nTRDetailPos + PacketHeaderHanKook.TRDETAIL_HEADER_SIZE + PacketHeaderHanKook.USER_HEADER_SIZE + PacketHeaderHanKook.CONFIRM_HEADER_SIZE + PacketHeaderHanKook.EAI_HEADER_SIZE;
			 PacketBuilder messagePB = new PacketBuilder(szData, nMessagePos, PacketHeaderHanKook.MSG_HEADER_SIZE);			 
			 PacketHeaderHanKook.PACKET_MESSAGE_HEADER oMessageHeader = new PacketHeaderHanKook.PACKET_MESSAGE_HEADER(messagePB);
			 
			 MessageDataInfo infoMessage = new MessageDataInfo();

			 String sTRCode = new String((oTRBaseHeader.TRName)).trim();

				String sRqID = new String(oTRDetailHeader.WinHandle);
				// WinHandle holds the 8-digit slot id written by convertNormal_ITG_To_SiteHeader.
				// A non-numeric value throws here and is caught in run's handler; an out-of-range
				// id, or one with no slot, ends processing.
				int nRqID = Integer.parseInt(sRqID);
				if (nRqID < 0 || nRqID >= m_arrRequestTran.length)
					return;
				RequestTranItem reqInfo = null;
				reqInfo = m_arrRequestTran[nRqID];
				if (reqInfo == null)
					return;

			 infoMessage.setRqID(nRqID);
			 infoMessage.setTranDataLink(reqInfo.getTranDataLink());
			 infoMessage.setUserParam(reqInfo.getUserParam());
			 infoMessage.setMessageCode(__String.toString(oMessageHeader.MessageCD));
			 infoMessage.setSystemError(true);
			 
			 infoMessage.setMessage(__String.toString(oMessageHeader.Message1));
			 infoMessage.setErrorType(String.valueOf(oTRDetailHeader.RTcommand));
			 infoMessage.setMessageDisplay(String.valueOf(oMessageHeader.MessageDisType));
			 
			 if (m_handlerResult != null && reqInfo.getTranDataLink() != null) {
					Message msgData = m_handlerResult.obtainMessage(RequestHandler.RECEIVED_SYSTEMERROR, nRqID, 0, infoMessage);
					m_handlerResult.sendMessage(msgData);
			 }

			 infoMessage = null;
			 SendRequestData(szData,nDataLen);
		}
		break;
		}
	}

	/**
	 * First stage for TR responses. It decrypts this frame's body when flagged, then either
	 * buffers the frame as part of a chunk or, for a single frame, passes it to ProcRequestData.
	 * Decryption is per frame and decompression happens only after merging, mirroring the send
	 * side: compress the whole packet, split it, then encrypt each frame. A MID or END frame with
	 * no earlier START finds m_MergeData null, and the exception ends in run's catch.
	 */
	public void ProcReceiveData(byte[] szPacketData,int nPacketSize){
		int nTRHeaderStartPos = PacketHeaderHanKook.BASE_HEADER_SIZE;
		
		PacketBuilder sysPB = new PacketBuilder(szPacketData, nTRHeaderStartPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
		PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER(sysPB);
		
		//DECRYPT--
		byte[] szData = null;
		if( (oSysHeader.EncryptFlag & PacketHeaderHanKook.FLAG_ENCRYPT_USE) != 0	) {//암호화 요청이 들어오면
			int nDecryptLength = nPacketSize - PacketHeaderHanKook.CORE_HEADER_SIZE;

			byte szPushData[] = new byte[nDecryptLength];
			Arrays.fill(szPushData, (byte) (' '));
			System.arraycopy(szPacketData, PacketHeaderHanKook.CORE_HEADER_SIZE, szPushData, 0, nDecryptLength);
			byte[] szDecrypt = null;
			try {
				szDecrypt = SecManager.decryptPacketData(szPushData);		
			} catch (IOException e) {
				e.printStackTrace();
			}
			// When decryptPacketData throws IOException, szDecrypt stays null. The
			// NullPointerException on this line is then caught in run's handler, and the frame is
			// dropped.
			nPacketSize = PacketHeaderHanKook.CORE_HEADER_SIZE+szDecrypt.length;
			szData = new byte[nPacketSize];
			System.arraycopy(szPacketData,0,szData,0,PacketHeaderHanKook.CORE_HEADER_SIZE);
			System.arraycopy(szDecrypt,0,szData,PacketHeaderHanKook.CORE_HEADER_SIZE,szDecrypt.length);
		}
		else{
			szData = new byte[nPacketSize];
			System.arraycopy(szPacketData,0,szData,0,nPacketSize);
		}
		if( (oSysHeader.EncryptFlag & PacketHeaderHanKook.FLAG_ENCRYPT_USE) != 0	) {//암호화
			szPacketData = null;
			szPacketData = new byte[nPacketSize];
			System.arraycopy(szData,0,szPacketData,0,nPacketSize);
			szData = null;
		}			

		switch(oSysHeader.PartFlag)
		{

		// START has no break, so it clears the list and then also runs the MID case, adding itself
		// as the first frame.
		case PacketHeaderHanKook.CH_START:{//머지처리는 무조건 start
			// 리스트생성
			if (m_MergeData == null)
				m_MergeData = new ArrayList<byte[]>();

			// 리스트초기화
			m_MergeData.clear();
		}
		case PacketHeaderHanKook.CH_MID:{
			// 리스트추가
			m_MergeData.add(szPacketData);				
		}
		break;
		case PacketHeaderHanKook.CH_END:
		{
			m_MergeData.add(szPacketData);
			
			byte[] oTRBaseByte = new byte[PacketHeaderHanKook.TRBASE_HEADER_SIZE];
			// The merge key is the GtUid in the TR base header at offset 33 of the last frame.
			// ProcessMergePacket compares it with the same field of every buffered frame.
			System.arraycopy(szPacketData, 33, oTRBaseByte, 0, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
			PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER(oTRBaseByte);
			String sMergeKey = new String(oTRBaseHeader.GtUid);
			
			//머지된 데이터 처리
			ProcessMergePacket(sMergeKey);				
		}
		break;
		case PacketHeaderHanKook.CH_NONE:
			ProcRequestData(szPacketData,nPacketSize);
			break;
		}
	}

	/**
	 * The bytes from offset 345 to the end are the server's initial key data, handed to
	 * SecManager.setSharedEncKey. A result of -100 sends another handshake with getSharedReqKey's
	 * current value. A result of 0 or more reports the connection ready, and any other negative
	 * value reports SOCKET_DATA_ERROR. A packet that yields no key bytes is ignored.
	 */
	public void ProcHandShakeData(byte[] szData, int nPacketSize) {

		// 공통 헤더(345) 이후가 초기 암호화 키 데이터
		int nInitXecureKeyLen = nPacketSize - PacketHeaderHanKook.RECV_HEADER_SIZE + 1;
		
		if (nInitXecureKeyLen > 0) {

			byte[] oXecureData = null;

			oXecureData = new byte[nInitXecureKeyLen];
			Arrays.fill(oXecureData, (byte)0);

			System.arraycopy(szData, 345, oXecureData, 0, nInitXecureKeyLen);

			try {
				int nKeyResult = SecManager.setSharedEncKey(oXecureData);
				if(nKeyResult==-100)
					requestHandShaking(SecManager.getSharedReqKey());
				else if(nKeyResult >= 0)
					NetSessionStandAlone.notifyConnected(0);
				else
					NetSessionStandAlone.notifyConnected(NetSession.SOCKET_DATA_ERROR);
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Reads RTcommand from the TR detail header right after the core header. Only success moves on
	 * to the handshake; other codes are ignored.
	 */
	public void ProcRegClientData(byte[] szPacketData, int nPacketSize)
	{
    	int nPos = PacketHeaderHanKook.CORE_HEADER_SIZE;

		PacketBuilder builderPacket = new PacketBuilder(szPacketData, nPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);              
    	PacketHeaderHanKook.PACKET_TRDETAIL_HEADER oTRDetailHeader = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER(builderPacket);
    	switch(oTRDetailHeader.RTcommand)
		{
		case PacketHeaderHanKook.RT_CMD_SUCCESS:
		{			
			requestHandShaking(SecManager.getSharedReqKey());
		}
		break;		
    	}
	}
   
    /**
     * Answers a poll by echoing it back while connected, keeping a copy with its length, and
     * resetting the wait counter. Polls that arrive while disconnected are dropped.
     */
    public void ProcPollingData(byte[] szPacketData, int nPacketSize) {

		if (netSession != null && netSession.isConnected()) {
			sendPolling(szPacketData, nPacketSize);

			if (m_AliveDataBuf != null) {
				m_AliveDataBuf = null;
			}

			m_AliveDataBuf = new byte[nPacketSize];
			System.arraycopy(szPacketData, 0, m_AliveDataBuf, 0, nPacketSize);

			m_nAliveDataLen = nPacketSize;
			
			m_nAliveWaitCount = 0;  
			
		}

	}
    
	/**
	 * Takes the 32 bytes at offset 33, where requestMCAInit placed its address field. A non-empty
	 * value is stored here and in SessionInfo, where the header builders read it, and the
	 * handshake starts. An empty value sends requestMCAInit again while connected, so the request
	 * repeats until an address comes back.
	 */
	public void ProcPublicIPAddressData(byte[] szPacketData, int nPacketSize)
	{
    	PacketBuilder builderPacket = new PacketBuilder(szPacketData, nPacketSize);    	
    	byte szPubIPAddress[] = builderPacket.getBytes(33, 32);
		String strPubIPAddress = new String(szPubIPAddress).trim();

		if (!strPubIPAddress.equals("")) {
			m_strPubIPAddress = strPubIPAddress;  
			SessionInfo.setPubIPAddress(m_strPubIPAddress);		
			requestHandShaking(SecManager.getSharedReqKey());
		} else {
			if (netSession != null && netSession.isConnected()) {
				requestMCAInit();
			}
		}
	}
	
	/**
	 * Standard Base64 with the +/ alphabet and = padding. toInt maps each alphabet character back
	 * to its 6-bit value. Any other character below 128, including =, maps to 0, and a character
	 * of 128 or above throws ArrayIndexOutOfBoundsException in decode.
	 */
	public static class Base64Util {

		private static final char[] ALPHABET = 
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" .toCharArray();

		private static int[] toInt = new int[128];

		static { 
			for(int i=0; i< ALPHABET.length; i++)
				toInt[ALPHABET[i]]= i; 
		}

		/** 
		  * Translates the specified byte array into Base64 string. 
		  * 
		  * @param buf the byte array (not null)
		  * @return the translated Base64 string (not null)
		  */
		public static String encode(byte[] buf){
			int size= buf.length;
			// The output has 4 characters per started 3-byte group: 5 bytes give ((5+2)/3)*4 = 8
			// characters.
			char[] ar= new char[((size+ 2)/ 3)* 4]; 
			int outIndex= 0;
			int i= 0;


			while(i< size){
				byte b0= buf[i++]; 
				// Bytes missing from the last group count as 0, and the characters they produce
				// are overwritten with = below.
				byte b1= (i< size)? buf[i++]: 0;
				byte b2= (i< size)? buf[i++]: 0;

				int mask= 0x3F; 
				// Masking with 0x3F discards the sign extension that shifting a negative byte
				// brings in, so only the wanted 6 bits index the alphabet.
				ar[outIndex++]= ALPHABET[(b0>> 2)& mask];
				ar[outIndex++]= ALPHABET[((b0<< 4)|((b1& 0xFF)>> 4))& mask];
				ar[outIndex++]= ALPHABET[((b1<< 2)|((b2& 0xFF)>> 6))& mask];
				ar[outIndex++]= ALPHABET[b2& mask]; 
			}

			// case 1 has no break. One leftover byte replaces the last two characters with ==, and
			// two leftover bytes replace only the last one with =. Example: 5 bytes end in a
			// single =.
			switch(size% 3){ 
				case 1: 
					ar[--outIndex]= '=';
				case 2: 
				ar[--outIndex]= '=';
			}
				return new String(ar); 
		}


		/** 
		  * Translates the specified Base64 string into a byte array. 
		  * 
		  * @param s the Base64 string (not null)
		  * @return the byte array (not null)
		  */
		public static byte[] decode(String s){ 
			// The output length is 3 bytes per 4 characters, minus the padding count: a
			// 4-character string ending in one = gives 4*3/4 - 1 = 2 bytes. The input must be a
			// multiple of 4 characters with no whitespace; otherwise charAt runs past the end.
			int delta= s.endsWith("==")? 2: s.endsWith("=")? 1: 0; 
			byte[] buffer= new byte[s.length()*3/4 - delta]; 

			int mask= 0xFF; 
			int index= 0;
			
			for(int i= 0; i< s.length(); i+= 4){
			
				int c0= toInt[s.charAt(i)]; 
				int c1= toInt[s.charAt(i+1)];

				
				buffer[index++]= (byte)(((c0<< 2)|(c1>> 4))& mask); 
				// Returning as soon as the buffer is full keeps the padding characters from
				// writing past its end.
				if(index>= buffer.length){
					return buffer; 
				}
				
				int c2= toInt[s.charAt(i+2)]; 
				buffer[index++]= (byte)(((c1<< 4)|(c2>> 2))& mask);
				
				if(index>= buffer.length){
					return buffer; 
				}

				int c3= toInt[s.charAt(i+3)];
				buffer[index++]= (byte)(((c2<< 6)|c3)& mask);
			} 

			return buffer; 
		}
	}
	
	/**
	 * 압축된 데이타를 압축해제합니다.
	 * 
	 * @param szData
	 *            압축해제하고자 하는 byte배열
	 * @param nOrgLength
	 *            압축해제된 데이터의 원래 크기
	 * @return 압축해제된 byte배열, 데이터 형식 오류 또는 원래 크기 초과 시 null
	 * @exception IOException
	 *                압축해제된 데이타를 다루는 과정에서 발생가능한 에러
	 */
	public byte[] processUnZip(byte[] szData, int nOrgLength) throws IOException {
		// A missing array, or an expected length of 0 or less, returns null before any inflating.
		if (szData == null || nOrgLength <= 0)
			return null;

		Inflater inflater = new Inflater();
		try {
			inflater.setInput(szData);

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			
			// Output is read in chunks of at most 1024 bytes, and the running total is checked
			// against nOrgLength after each chunk. The limit is exact: 3,000 expected bytes
			// inflate as 1024 + 1024 + 952, while a single extra byte gives null. A stream that
			// runs out of input, or needs a dictionary, stops early, and the partial output is
			// returned.
			byte[] buf = new byte[Math.min(nOrgLength, 1024)];
			int nTotalLength = 0;
			
			while (!inflater.finished()) {
				int compByte;
				compByte = inflater.inflate(buf);
				if (compByte == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				nTotalLength += compByte;
				if (nTotalLength > nOrgLength) {
					bao.close();
					return null;
				}
				bao.write(buf, 0, compByte);
			}
			byte[] resultBuff = bao.toByteArray();

			bao.close();

			return resultBuff;
		} catch (DataFormatException e) {
			e.printStackTrace();
		} finally {
			// end() frees the Inflater's native memory on every path, including the early returns
			// inside the try.
			inflater.end();
		}
		return null;
	}

	/**
	 * Deflates the whole array at best compression in zlib format, which is what the default
	 * Inflater in processUnZip reads. It writes 1024-byte chunks until the deflater reports
	 * finished, and returns null only if closing the stream throws.
	 */
	public byte[] processZip(byte[]szData)
	{
		try {
			Deflater deflater = new Deflater();
			deflater.setLevel(Deflater.BEST_COMPRESSION);			
			deflater.setInput(szData);
			deflater.finish();

			ByteArrayOutputStream bao = new ByteArrayOutputStream(szData.length);
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				int compByte;
				compByte = deflater.deflate(buf);
				bao.write(buf, 0, compByte);
			}

			bao.close();
			deflater.end();
    
			return bao.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Final stage for a TR response. It reads every header at offsets computed from the size
	 * constants and finds the slot from WinHandle. It copies the output data after the message
	 * area into a response object, and posts message, data and release notices to m_handlerResult
	 * before releasing the slot. A response whose slot is missing or out of range is dropped.
	 */
	public void SendRequestData(byte[] szData, int nDataSize){

    	int nBasePos = 0;
    	int nSysPos = nBasePos + PacketHeaderHanKook.BASE_HEADER_SIZE;
    	int nTRBasePos = nSysPos + PacketHeaderHanKook.SYS_HEADER_SIZE;
    	int nTRDetailPos = nTRBasePos + PacketHeaderHanKook.TRBASE_HEADER_SIZE;
    	int nUserPos = nTRDetailPos + PacketHeaderHanKook.TRDETAIL_HEADER_SIZE;
    	int nConfirmPos = nUserPos + PacketHeaderHanKook.USER_HEADER_SIZE;
    	int nEAIPos = nConfirmPos + PacketHeaderHanKook.CONFIRM_HEADER_SIZE;
    	int nMessagePos = nEAIPos + PacketHeaderHanKook.EAI_HEADER_SIZE;
    	 
		PacketBuilder basePB = new PacketBuilder(szData, nBasePos, PacketHeaderHanKook.BASE_HEADER_SIZE);
    	new PacketHeaderHanKook.PACKET_BASE_HEADER(basePB);

    	PacketBuilder sysPB = new PacketBuilder(szData, nSysPos, PacketHeaderHanKook.SYS_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_SYS_HEADER oSysHeader = new PacketHeaderHanKook.PACKET_SYS_HEADER(sysPB);
    		    	
    	PacketBuilder trBasePB = new PacketBuilder(szData, nTRBasePos, PacketHeaderHanKook.TRBASE_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_TRBASE_HEADER oTRBaseHeader = new PacketHeaderHanKook.PACKET_TRBASE_HEADER(trBasePB);
    	
    	PacketBuilder trDetailPB = new PacketBuilder(szData, nTRDetailPos, PacketHeaderHanKook.TRDETAIL_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_TRDETAIL_HEADER oTRDetailHeader = new PacketHeaderHanKook.PACKET_TRDETAIL_HEADER(trDetailPB);
    	
    	PacketBuilder userPB = new PacketBuilder(szData, nUserPos, PacketHeaderHanKook.USER_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_USER_HEADER  oUserHeader = new PacketHeaderHanKook.PACKET_USER_HEADER(userPB);
    	
    	PacketBuilder confirmPB = new PacketBuilder(szData, nConfirmPos, PacketHeaderHanKook.CONFIRM_HEADER_SIZE);
    	new PacketHeaderHanKook.PACKET_CONFIRM_HEADER(confirmPB);
    	
    	PacketBuilder eaiPB = new PacketBuilder(szData, nEAIPos, PacketHeaderHanKook.EAI_HEADER_SIZE);
    	new PacketHeaderHanKook.PACKET_EAI_HEADER(eaiPB);
    	
    	// MESSAGE HEADER   	
    	PacketBuilder messagePB = new PacketBuilder(szData, nMessagePos, PacketHeaderHanKook.MSG_HEADER_SIZE);
    	PacketHeaderHanKook.PACKET_MESSAGE_HEADER oMessageHeader = new PacketHeaderHanKook.PACKET_MESSAGE_HEADER(messagePB);
    	
		int nTranType = 0;
		// InterfaceID F makes the response data mode 1; anything else gives mode 0.
		switch (oSysHeader.InterfaceID) {
		case 'F':
			nTranType = 1;
			break;
		default:
			nTranType = 0; 
			break;
		}	
		
		String sTRCode = new String(oTRBaseHeader.TRName);
		if(sTRCode.equals("HMCM100031H2")){
			m_sOrgCD = __String.toString(oUserHeader.OrgCD);
			m_sSeqNO = __String.toString(oUserHeader.SeqNo);
		}
		
		byte cContFlag = 0;
		// Maps the continuation byte to the flag stored in the response: D gives 1, E gives 0, F
		// and M give 2, and anything else keeps 0.
		switch ((char)oTRDetailHeader.TRContinue) {
		case 'D':
			cContFlag = 1;
			break;
		case 'E':
			cContFlag = 0;
			break;
		case 'F':
			cContFlag = 2;
			break;
		case 'M':
			cContFlag = 2;
			break;
		}		
		
		int nMessageLength = 0;
		String sMessage = ""; 
		
		// A message made only of NULs and spaces counts as empty, so no message notice is posted
		// for it below.
		if(oMessageHeader.Message1 != null && oMessageHeader.Message1.length !=0) {
			boolean isNullData = false;
			for(int i=0; i<oMessageHeader.Message1.length; i++) {
				if(oMessageHeader.Message1[i] != 0x00 && oMessageHeader.Message1[i] != ' ') {
					isNullData = false;
					break;
				} else {
					isNullData = true;
				}
			}
			if(isNullData)
				sMessage = "";
			else
				sMessage = __String.toString_trim(oMessageHeader.Message1);
		} else {
			sMessage = "";
		}
		
		// Display types 1 and 3 carry a second message of Message2Length bytes in front of the
		// output data, and that message is skipped. Types 0, 2 and any other value skip nothing.
		switch ((char) oMessageHeader.MessageDisType) {
		case '0':
		case '2':
			nMessageLength = 0;
			break;
		case '1':
		case '3':
			nMessageLength = oMessageHeader.Message2Length;
			break;
		}		
		String sRqID =  new String(oTRDetailHeader.WinHandle);
		int nRqID = Integer.parseInt(sRqID);
		if (nRqID < 0 || nRqID >= m_arrRequestTran.length)
			return;
		RequestTranItem reqInfo = null;
		
		reqInfo = m_arrRequestTran[nRqID];
		if (reqInfo == null)
			return;
		
		RequestTranData rspData = reqInfo.getResponseData();
			// 345 - 공통 헤더 및 메시지 헤더 길이
			int nOutputSize = nDataSize - PacketHeaderHanKook.RECV_HEADER_SIZE + 1 - nMessageLength;
			// The output starts at offset 345 plus the skipped message. Example: type 1 with
			// Message2Length 40 copies from offset 385 and yields 40 bytes fewer than type 0
			// would.
			byte[] szOutputData = new byte[nOutputSize];
			Arrays.fill(szOutputData, (byte)0);
			System.arraycopy(szData, 345 + nMessageLength, szOutputData, 0, nOutputSize);

			{
				// A new response object is built when the request is still in SEND status or has
				// no response yet; otherwise the stored one is reused as it is. Either way the
				// status becomes RECV_LAST.
				if ((reqInfo.getRequestStatus() == NetUtil.RQ_ITEM_STATUS_SEND) || (rspData == null))
				{
					rspData = newResponseTransactionData(reqInfo, nRqID,(byte)0, nTranType);
					rspData.setTrCode(new String(oTRBaseHeader.TRName));
					rspData.setData(szOutputData, 0, nOutputSize);
					rspData.setContFlag(cContFlag);
					
					rspData.setMessage(sMessage);
					
					reqInfo.setResponseData(rspData);

				}

				reqInfo.resetStartStopWatch();
				reqInfo.setRequestStatus(NetUtil.RQ_ITEM_STATUS_RECV_LAST);
			}

			// 0x30 is the character 0, so display type 0 never produces a message notice.
			if (oMessageHeader.MessageDisType != 0x30 && sMessage != null && sMessage.length()>0) {
				MessageDataInfo infoMessage = new MessageDataInfo();

				infoMessage.setRqID(nRqID);
				infoMessage.setTranDataLink(reqInfo.getTranDataLink());
				infoMessage.setSystemError(false);
				infoMessage.setMessageCode(__String.toString_trim(oMessageHeader.MessageCD));
				infoMessage.setMessage(sMessage);

				if (m_handlerResult != null && reqInfo.getTranDataLink() != null) {
					Message msgData = m_handlerResult.obtainMessage(RequestHandler.RECEIVED_MESSAGEDATA, nRqID, 0, infoMessage);
					m_handlerResult.sendMessage(msgData);
				}
			}
			
			// TR 응답
			if (m_handlerResult != null && reqInfo.getTranDataLink() != null) 
			{
				// The data notice is posted before the release notice, and both are posted only
				// when the slot still has a data link. The slot is reset afterwards in every case.
				Message msgData = m_handlerResult.obtainMessage(RequestHandler.RECEIVED_REQUESTDATA, nRqID, 0, rspData);
				m_handlerResult.sendMessage(msgData);
			}
			
			if (m_handlerResult != null && reqInfo.getTranDataLink() != null) 
			{
				Message msgData = m_handlerResult.obtainMessage(RequestHandler.RECEIVED_RELEASEDATA, nRqID, 0, reqInfo.getTranDataLink());
				m_handlerResult.sendMessage(msgData);
			}			
			
			reqInfo.setResponseData(null);			
			releaseRequestTranItem(nRqID);
	}
	
	/**
	 * Builds a response bound to the same slot id, data link and user parameter as the request it
	 * answers, then sets its header type and data mode after initData.
	 */
	private RequestTranData newResponseTransactionData(RequestTranItem reqInfo, int nRqid, byte cDHType, int nDataMode) {
		RequestTranData rspData = new RequestTranData();
		rspData.setRqID(nRqid);
		rspData.setTranDataLink(reqInfo.getTranDataLink());
		rspData.setUserParam(reqInfo.getUserParam());
		rspData.initData();
		rspData.setDataHeaderType(cDHType);
		rspData.setDataMode(nDataMode);
		return rspData;
	}

	/**
	 * Maps 0 and 1 to the characters 0 and 1; other values pass through unchanged.
	 */
	public byte ChangeContGubun(byte Cont)
    {
    	if( Cont == 0 ) { return ( '0' );}
    	if( Cont == 1 ) { return ('1' );}
    	return Cont;
    }	
    
	/**
	 * Maps 0 to N and 1 to Y; other values pass through unchanged.
	 */
	public byte BChangeContGubun( byte Cont)
    {
    	if( Cont == 0 ) { return ( 'N' );}
    	if( Cont == 1 ) { return ( 'Y');}
    	
    	return Cont;
    }
}
