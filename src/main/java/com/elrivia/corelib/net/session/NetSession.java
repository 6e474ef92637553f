package com.elrivia.corelib.net.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.mvigs.engine.baseintrf.IRealDataLink;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.PacketDataHandleInfo;
import com.mvigs.engine.net.data.RequestCmdInfo;
import com.mvigs.engine.net.data.RequestRealInfo;
import com.mvigs.engine.net.data.RequestRealItem;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.net.data.RequestTranItem;
import com.elrivia.corelib.net.packet.PacketManager;
import com.elrivia.corelib.net.packet.header.PacketHeaderHanKook;
import com.elrivia.corelib.net.util.NetEnv;
import com.elrivia.corelib.net.util.NetUtil;
import com.elrivia.corelib.security.SecManager;
import com.elrivia.corelib.shared.LinkData;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 데이터 처리 기본클래스
 * 
 */
public class NetSession implements Runnable, Callback
{
	/**
	 * These negative codes are sent as arg1 of the connect message, or returned from the request
	 * methods, where a non-negative value is a request id.
	 */
	public static final int SOCKET_RECEIVE_ERROR = -1;
	public static final int SOCKET_DATA_ERROR = -2;
	public static final int SOCKET_CONNECT_ERROR = -3;
	public static final int SOCKET_CONNECT_TIMEOUT_ERROR = -4;
	
	//Session 종료 이유
	public static final int DISCONNECT_NONE = 0;						//이유 없음
	/**
	 * These reasons are passed through disconnectSession as arg1 of the disconnect message.
	 */
	public static final int DISCONNECT_ALIVE_FAIL = 1;					//Alive 실패로 인한 소켓 종료
	public static final int DISCONNECT_SOCKET_ERROR = 2;				//소켓 에러
	public static final int DISCONNECT_SLEEP = 3;						//절정 모드 진입으로 인한 소켓 종료	//todo - 절전 기능 추가 필요
	public static final int DISCONNECT_NETCHANGE = 4;					//네트웍 변경으로 인한 소켓 종료	//todo - 네크웍 변경시 소켓 종료가 필요한지 확인 필요
	
	private static final int REQUEST_PROC_CONNECT_SESSION = 101;
	private static final int REQUEST_DISCONNECT_SOCKET = 111;
	
	public boolean security = true;
	private int connectRetryCounting = 0;
	
	protected Activity ownerActivity = null;
	private PacketManager packetManager = null;
	private SecManager secManager = new SecManager();
	
	private String serverIP = "";
	private int serverPort = 0;
	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so NetSession must be
	 * built on a thread that has a Looper. handleMessage then runs on that thread.
	 */
	private final Handler innerHandler = new Handler(this);	//접속 쓰레드 처리를 위한 핸들러
	private SessionNotifier sessionNotifier = null;			//데이타 이벤트 처리를 위한 핸들러
	
	byte[] signPublicKey = null;
	
	//Socket 관련 멤버
	private Socket socket = null;						//소켓
	private SessionReceiver socketReceiver = null;		//소켓 수신 쓰레드
	private SessionSender socketSender = null;			//소켓 송신 큐	
	
	public NetSession(Activity activity)
	{
		ownerActivity = activity;
	}	
	
	//////////////////////////////////////////////////////////////////////////
	//사용자 인터페이스
		
	public void clearRealRequest(IRealDataLink linkData)
	{
		packetManager.clearRealRequest(linkData);
	}
	
	public void clearRealRequest(String bcCode, IRealDataLink linkData)
	{
		try
		{
			packetManager.clearRealRequest(bcCode, linkData);
		} 
		catch (Exception exReal)
		{
			exReal.printStackTrace();
		}
	}
	
	public void clearTranRequest(ITranDataLink linkData)
	{
		try
		{
			packetManager.clearTranRequest(linkData);
		} 
		catch (Exception exTran)
		{
			exTran.printStackTrace();
		}
	}
	
	/**
	 * 세션 종료
	 * 
	 * @return boolean (성공여부)
	 * @throws Exception 
	 */
	public boolean closeSession() throws Exception
	{
		// The notifier is cleared first, so neither procReleaseAllReal nor the socket close below
		// sends any message to the user.
		sessionNotifier = null;
		
		procReleaseAllReal();
		
		return procCloseSession();
	}
	
	/**
	 * 세션 연결 요청
	 * 
	 * @param strIP
	 *            String (서버 IP)
	 * @param nPort
	 *            int (서버 Port)
	 * @param iHandler
	 *            SessionNotifier (처리 핸들러)
	 * @return int (성공여부)
	 * @throws Exception 
	 */
	public int connectSession(String strIP, int nPort, SessionNotifier iHandler) throws Exception
	{
		// Without a notifier the connect outcome could not be delivered, so nothing is queued.
		if (null == iHandler)
			return SOCKET_CONNECT_ERROR;
		
		try
		{
			if (null == packetManager)
				packetManager = new PacketManager(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		serverIP = strIP;			//todo serverIP에 & 정보 필터링 추가 필요
		serverPort = nPort;
		sessionNotifier = iHandler;
		
		requestProcConnectSession();
		
		// 0 only means the request was queued. The real outcome comes later through
		// notifyConnected.
		return 0;	//todo 매직넘버 수정, 여기서 발생하는 에러는 없음	
	}
	
	/**
	 * 서버 접속 (Thread)
	 * 
	 * 인터넷 접속을 성공하면 receiver, sender를 실행하고 초기화한다.
	 * 
	 */
	private synchronized void connectSocket() throws UnknownHostException, IllegalArgumentException, IOException,SecurityException, SocketTimeoutException , SocketException{
	
		if (socket == null)
		{
			// The socket is assigned before connect. If connect fails, it stays non-null until the
			// catch blocks in run() call disconnectSocket, which also lets a later connect attempt
			// start.
			socket = new Socket();
			
			InetSocketAddress serverAddr = new InetSocketAddress(InetAddress.getByName(serverIP), serverPort);
			
			TRACE.d(this.getClass().getSimpleName(), String.format("connect net serv=[%s:%d]", serverIP, serverPort));
			
			socket.connect(serverAddr, SessionInfo.ms_nConnectTimeout);
			
			// Only an IPv4 address has the four parts formatted below. For any other, the local IP is
			// left as it was.
			String sLocalIp = socket.getLocalAddress().toString().replace("/", "");
			if(sLocalIp != null && !sLocalIp.equals("") && socket.getLocalAddress() instanceof Inet4Address)
			{
				String arrIp[] = sLocalIp.split("\\.");
				
				SystemUtil.ms_strLocalIp = String.format("%03d.%03d.%03d.%03d", 
						Integer.parseInt(arrIp[0]), Integer.parseInt(arrIp[1]), 
						Integer.parseInt(arrIp[2]), Integer.parseInt(arrIp[3]));
				
				LinkData.setData("&CLIENT_IP", SystemUtil.ms_strLocalIp);
			}
			
			DataInputStream streamRecv = new DataInputStream(socket.getInputStream());
			DataOutputStream streamSend = new DataOutputStream(socket.getOutputStream());
			
			if (null == socketReceiver)
				socketReceiver = new SessionReceiver(this);
			
			if (null != socketReceiver)
			{	
				socketReceiver.initReceiver(streamRecv);
				socketReceiver.startReceiver();
			}
			
			if (null == socketSender)
				socketSender = new SessionSender(this);
			
			if (null != socketSender)
			{	
				socketSender.initSender(streamSend);
				socketSender.startSender();
			}
			
			// This runs only after the receiver and sender are running on the new socket's
			// streams.
			packetManager.requestMCAInit();	
		}
	}
	
	/**
	 * 서버에 접속을 종료요청을 한다.
	 * 
	 */
	public void disconnectSession(int reason)
	{
		if(null != packetManager)
			packetManager.clearProcessing();	//미처리된 Packet Data 모두 삭제한다.	
		
		requestDisconnectSocket(reason);	//서버 접속을 종료한다.
	}
	
	/**
	 * 서버 접속 종료(EXIT)
	 * 
	 */
	private void disconnectSocket(int reason)
	{					
		TRACE.d(getClass(), String.format("called disconnectSocket reason=[%d], alive=[%s]", reason, String.valueOf(isConnected())));
		
		try
		{
			if (null == socket)
				return;
							
			// Each shutdown and stop step has its own try block, so one failure does not stop the
			// rest from closing.
			try{
				socket.shutdownInput();
			}catch(Exception e){}
			
			try{
				socket.shutdownOutput();
			}catch(Exception e){}
			
			try{
				socketSender.stopSender();
			}catch(Exception e){}
			
			try{
				socketReceiver.stopReceiver();	
			}catch(Exception e){}
			
			try{
				socket.close();
			}catch(IOException e){}
			
			
			// Clearing the socket makes isConnected() false and lets procConnectSession and
			// connectSocket open a new one.
			socket = null;
			
			TRACE.d(getClass(), String.format("disconnected socket reason=[%d], alive=[%s]", reason, String.valueOf(isConnected())));
							
			System.gc();
			
			try
			{				//socket이 null이 아닌 상황인 경우에 notify 한다.
				// This notification is reached only when a socket existed. It is also skipped when
				// closeSession has already cleared sessionNotifier.
				notifyDisconnected(reason);
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch(Exception e){}
		
	}
	
	/**
	 * 통신모듈을 종료한다.
	 * 
	 * @return boolean (종료결과)
	 */
	public boolean exitNetSession()
	{
		if (security == true)
		{
			try
			{
				SecManager.exitManager();
			}
			catch (Exception exManager)
			{
				exManager.printStackTrace();
			}
		}
		
		try
		{
			procExitSession();
		} 
		catch (Exception exSession)
		{
			exSession.printStackTrace();
		}
	
		return true;
	}
	
	/**
	 * 연결요청횟수 
	 * 
	 * @param subCount 감소시킬 수
	 * @return 연결시도 횟수
	 */
	public int getConnectRetry(int subCount)
	{
		// There is no lower bound, so a subCount greater than the count gives a negative value.
		return connectRetryCounting - subCount;
	}
	
	/**
	 * 보안모듈 클래스 
	 * 
	 * 오픈후 보안모듈을 사용하여야 할때 클라이언트에서 SecManager를 가져올 때 사용
	 * @return 보안모듈 객체 
	 */
	public SecManager getSecurityInfo()
	{
		return secManager;
	}
	
	/**
	 * 사용자 추가 파라메터 반환
	 * 
	 * @param nRqId
	 * @return
	 */
	public Object getUserParam(int nRqId)
	{
		return procGetUserParam(nRqId);
	}
		
	//////////////////////////////////////////////////////////////////////////
	//Handler Message 처리
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case REQUEST_PROC_CONNECT_SESSION:
			{		
				// While a disconnect is still queued, the connect request goes back through
				// requestProcConnectSession to the end of the queue, behind that disconnect.
				// procConnectSession runs only when no disconnect is waiting.
				if(innerHandler.hasMessages(REQUEST_DISCONNECT_SOCKET))	//이미 접속해제 메시지가 들어온경우
					requestProcConnectSession();
				else
					procConnectSession();
			}
			break;		
			
			case REQUEST_DISCONNECT_SOCKET:
			{
				disconnectSocket(msg.arg1);
			}
			break;	
		}
		
		return false;
	}
	
	public boolean incConnectRetry()
	{
		connectRetryCounting++;
		return !isOverConnectRetry();
	}
	
	/**
	 * 통신모듈을 초기화한다.
	 * 
	 * @param security
	 * @param connectFormServ
	 * @return boolean (초기화결과)
	 */
	public boolean initNetSession(boolean security, boolean connectFormServ)
	{
		this.security = security;
		
		if (this.security == true)
		{
			try
			{
				SecManager.initManager();
			}
			catch (Exception exManager)
			{
				exManager.printStackTrace();
			}
		}
		
		return procInitSession();
	}
	
	/**
	 * 세션 상태정보
	 * 
	 * @return boolean (연결상태정보)
	 */
	public boolean isConnected()
	{
		if (null == socket)
			return false;

		if (false == socket.isConnected())
			return false;

		if (true == socket.isInputShutdown())
			return false;
		
		if (true == socket.isOutputShutdown())
			return false;

		if (null == socketSender)
			return false;
		
		if (false == socketSender.isAlive())
			return false;

		if (null == socketReceiver)
			return false;
		
		if (false == socketReceiver.isAlive())
			return false;
		
		return true;
	}
	
	/**
	 * 서버 접속 재요청 오류 다이얼로그 화면출력 정보
	 * 
	 * @return
	 */
	public boolean isConnectRetryShow()
	{
		if (NetEnv.getConnectReason() == NetEnv.NET_CONNECT_REASON_CLOSED || 
				NetEnv.getConnectReason() == NetEnv.NET_CONNECT_REASON_3GWEAK || NetEnv.getConnectReason() == NetEnv.NET_CONNECT_REASON_WIFIWEAK)
		{
			// For connect reasons 1 to 3, the dialog appears only from the 4th attempt on. Any
			// other reason shows it at once.
			if (connectRetryCounting > 3) // 앱 실행 종료시는 4회 정도 시도후 Show
			{
				return true;
			}

			return false;
		}

		return true;
	}
	
	public boolean isOverConnectRetry()
	{
		// true from the 6th increment on, so incConnectRetry returns true for its first 5 calls
		// after a reset.
		if (connectRetryCounting > NetUtil.MAX_SESSION_CONNECT_RETRY)
			return true;
		else
			return false;
	}
	
	 /**
	 * 사용자에게 접속완료 알림. ErrorCode 
	 * 
	 * @param nErrorCode
	 */
	public final void notifyConnected(int nErrorCode)
	{							
		if (null == sessionNotifier)
			return;
		
		// Message 1 carries the connect result in arg1, where 0 means success and a negative value
		// is one of the SOCKET_ error codes.
		sessionNotifier.sendMessage(sessionNotifier.obtainMessage(SessionNotifier.NETSESSION_CONNECTED, nErrorCode, 0));
	}
	
	/**
	 *  사용자에게 접속종료 알림. ErrorCode
	 * 
	 * @param nErrorCode
	 */
	public final void notifyDisconnected(int nErrorCode)
	{
		if (null == sessionNotifier)
			return;

		// Message 2 carries the disconnect reason in arg1.
		sessionNotifier.sendMessage(sessionNotifier.obtainMessage(SessionNotifier.NETSESSION_DISCONNECTED, nErrorCode, 0));
	}	
	
	/**
	 *  접속 끊김.
	 */
	public final void notifyLostConnection()
	{
		if (null == sessionNotifier)
			return;

		sessionNotifier.sendEmptyMessage(SessionNotifier.NETSESSION_LOSTCONNECTION);
	}	
	
	//////////////////////////////////////////////////////////////////////////
	//내부 처리
	
	/**
	 * 세션 종료 내부 처리
	 * 
	 * @return boolean 
	 */
	private boolean procCloseSession()
	{
		disconnectSocket(DISCONNECT_NONE);
		
		if(null != packetManager)
			packetManager.clearProcessing();
			
		return true;
	}
	
	/**
	 * 접속 요청 내부 처리
	 * 
	 * @return int 
	 */
	private int procConnectSession()
	{
		// A non-null socket means a connect has started or finished. A second connect thread started
		// before the first sets the socket waits in connectSocket, which is synchronized, and then
		// finds it set. The connect runs on its own thread because socket.connect blocks for up
		// to SessionInfo.ms_nConnectTimeout.
		if (null != socket)
			return 0;
			
		Thread threadSession = new Thread(this);
		threadSession.setName(this.getClass().getSimpleName());
		threadSession.start();

		return 0;
	}
	
	/**
	 * 통신모듈 종료 내부 처리
	 * 
	 * @return boolean 
	 */
	private boolean procExitSession()
	{
		// This undoes the hook added in procInitSession. Runtime throws IllegalStateException if
		// the JVM is already shutting down, and exitNetSession catches that.
		Runtime.getRuntime().removeShutdownHook(threadShutdownHook);
		
		if(null != packetManager) {
            packetManager.exitPacketManager();
        }
			
		procCloseSession();
			
		return true;
	}
	
	/**
	 * 사용자 추가 파라메터 반환 내부 처리
	 * 
	 * @param nRqId
	 * @return Object 
	 */
	public Object procGetUserParam(int nRqId)
	{	
		return packetManager.getUserParam(nRqId);
	}
	
	/**
	 * 통신모듈 초기화 내부 처리
	 * 
	 * @return boolean 
	 */
	private boolean procInitSession()
	{
		// The same hook may be added only once. A second initNetSession before exitNetSession
		// makes addShutdownHook throw IllegalArgumentException.
		Runtime.getRuntime().addShutdownHook(threadShutdownHook);
		
		if (null == packetManager)
			packetManager = new PacketManager(this);
		
		if(null != packetManager) {
            packetManager.initPacketManager();
        }
		
		return true;
	}

	/**
	 * Push Service 서버 정보 등록내부 처리
	 * 
	 * @param strRegister
	 * @param bPushRegister
	 * @return boolean 
	 */	
	private boolean procRegPushServerData(String strRegister, boolean bPushRegister)
	{
		return true;
	}
	
	/**
	 * 보안서명에 사용할 공개키 등록내부 처리(Item) TODO
	 * 
	 * @return boolean 
	 */
	private boolean procRegSignPublicKey()
	{
		return true;
	}
	
	/**
	 * 모든 실시간 해제 내부 처리
	 * 
	 * @return boolean 
	 */
	private boolean procReleaseAllReal()
	{
		if (null == packetManager)
			return false;
		
		// Release packets are queued first, and the local items are removed afterwards. If the
		// list is not empty, socketSender must exist.
		ArrayList<PacketDataHandleInfo> vecRelease = packetManager.makeReleaseAllRealPacket();
		
		for (int i = 0; i < vecRelease.size(); i++)
		{
			PacketDataHandleInfo infoPacket = vecRelease.get(i);
			// Packets bigger than this limit are split by makeSendPacketArray before queuing. For
			// example, m_nDataSize 8300 gives 8047 and is split, while 8253 gives exactly 8000 and
			// is sent as one packet.
			if ((infoPacket.m_nDataSize - PacketHeaderHanKook.SEND_HEADER_SIZE) > PacketHeaderHanKook.HK_SEND_CHAIN_MAX_PACKET_SIZE)
				socketSender.addSendPackets(packetManager.makeSendPacketArray(infoPacket));
			else
				socketSender.addSendPacket(infoPacket.m_szData);
		}
		
		vecRelease.clear();
		vecRelease = null;

		packetManager.removeAllRequestRealItem();
		
		return true;
	}
	
	/**
	 * 실시간 해제 내부 처리
	 * 
	 * @return boolean 
	 */
	private boolean procReleaseReal(RequestRealInfo infoReq)
	{
		if (null == packetManager)
			return false;
					
		RequestRealItem reqItem = packetManager.getRequestRealItem(infoReq.getBcCode());
		if (null == reqItem)
			return false;
		
		ArrayList<String> arrayReqKey = new ArrayList<String>();
			
		// For keyed codes, only keys whose link was actually removed are sent in the release
		// packet. Null or empty keys are skipped, and if no key changed, nothing is sent.
		if (infoReq.getKeyLength() != 0)
		{
			int keyDataCount = infoReq.getKeyDataCount();
			for (int nKeyIndex = 0; nKeyIndex < keyDataCount; nKeyIndex++)
			{
				String strKeyData = infoReq.getKeyData(nKeyIndex);
				if (strKeyData == null || strKeyData.equals(""))
					continue;
				
				if (reqItem.unsetDataLink(strKeyData, infoReq.getRealDataLink()))
					arrayReqKey.add(strKeyData);
			}
				
			if (arrayReqKey.size() <= 0)
				return true;
		}
		else
		{
			// For codes without keys, arrayReqKey stays empty, and nothing is sent unless the link
			// was registered.
			if(reqItem.unsetDataLink(infoReq.getRealDataLink()) == false)
				return true;
		}
		
		procReleaseRealPacket(infoReq.getBcCode(), infoReq.getKeyLength(), arrayReqKey);
			
		// The item is removed only after its release packet has been built, since that packet uses
		// the item's code.
		if(reqItem.isDataLinkEmpty() == true)	//더이상 사용할 데이터 링크가 없는경우 삭제
			packetManager.removeRequestRealItem(infoReq.getBcCode());
			
		return true;
	}
	
	/**
	 * 실시간 정보 해제(패킷 전송)
	 * 
	 * @param pszBcCode
	 * @param nKeyLen
	 * @param arrayReqKey
	 * @return
	 */
	public boolean procReleaseRealPacket(String pszBcCode, int nKeyLen, ArrayList<String> arrayReqKey)
	{
		PacketDataHandleInfo infoPacket = packetManager.makeRequestRealPacket(false, pszBcCode, nKeyLen, arrayReqKey);
		if (infoPacket == null || infoPacket.m_nResult != 0)
			return false;
		
		if ((infoPacket.m_nDataSize - PacketHeaderHanKook.SEND_HEADER_SIZE) > PacketHeaderHanKook.HK_SEND_CHAIN_MAX_PACKET_SIZE)
			socketSender.addSendPackets(packetManager.makeSendPacketArray(infoPacket));
		else
			socketSender.addSendPacket(infoPacket.m_szData);
		
		return true;
	}
	
	/**
	 * 데이터 해제 내부 처리
	 * 
	 * @param nRqId
	 * @return boolean 
	 */
	private boolean procReleaseTransactionData(int nRqId)
	{		
		return packetManager.releaseRequestTranItem(nRqId);		
	}	
	
	/**
	 * 데이터 요청 내부 처리 (Command)
	 * 
	 * @param infoReq
	 * @return int 
	 */
	private int procRequestCommandData(RequestCmdInfo infoReq)
	{
		return SOCKET_DATA_ERROR;
	}

	/**
	 * 실시간 요청 내부 처리
	 * 
	 * @param infoReq
	 * @return boolean 
	 */
	private boolean procRequestReal(RequestRealInfo infoReq)
	{	
		// Before the first connect there is no sender yet, so the request is refused before anything
		// is registered.
		if (packetManager == null || socketSender == null)
			return false;
		
		RequestRealItem reqItem = packetManager.getRequestRealItem(infoReq.getBcCode());			
		if (reqItem == null)
			reqItem = packetManager.newRequestRealItem(infoReq.getBcCode(), infoReq.getKeyLength());
		
		ArrayList<String> arrayReqKey = new ArrayList<String>();
		int nKeyDataCount = infoReq.getKeyDataCount();
		if (infoReq.getKeyLength() != 0)
		{	
			// A keyed code with no key data is rejected, but after the item may already have been
			// created above.
			if (nKeyDataCount <= 0)
				return false;
			
			for (int nKeyIndex = 0; nKeyIndex < nKeyDataCount; nKeyIndex++)
			{
				String strKeyData = infoReq.getKeyData(nKeyIndex);
				if (strKeyData == null || strKeyData.equals(""))
					continue;
				
				IRealDataLink linkObject = infoReq.getRealDataLink();
				
				// Only keys newly linked by setDataLink are requested, so a key that is already
				// registered does not cause a second request packet.
				if (reqItem.setDataLink(strKeyData, linkObject) == true)
					arrayReqKey.add(strKeyData);
			}
			
			if (arrayReqKey.size() <= 0)
				return true;
		}
		else
		{
			// false means the link is already registered. The call counts as success, and no
			// packet is sent.
			if (reqItem.setDataLink(infoReq.getRealDataLink()) == false)
				return true;
		}
						
		PacketDataHandleInfo infoPacket = packetManager.makeRequestRealPacket(true, infoReq.getBcCode(), infoReq.getKeyLength(), arrayReqKey);
		if (infoPacket == null || infoPacket.m_nResult != 0)
			return false;	
		
		if ((infoPacket.m_nDataSize - PacketHeaderHanKook.SEND_HEADER_SIZE) > PacketHeaderHanKook.HK_SEND_CHAIN_MAX_PACKET_SIZE)
		{
			ArrayList<byte[]> arrayPacket = packetManager.makeSendPacketArray(infoPacket);
			socketSender.addSendPackets(arrayPacket);
		}
		else
		{
			socketSender.addSendPacket(infoPacket.m_szData);
		}
		
		return true;
	}
	
	/**
	 * 데이터 요청 내부 처리 (TRAN)
	 * 
	 * @param infoReq
	 * @return int 
	 */
	private int procRequestTransactionData(RequestTranInfo infoReq)
	{
		if (null == packetManager)
			return SOCKET_DATA_ERROR;
		
		int nRqId = packetManager.getNextRequestTranIndex();
		if (nRqId < 0)
			return SOCKET_DATA_ERROR;
		
		PacketDataHandleInfo infoPacket = packetManager.makeRequestTransactionPacket(nRqId, infoReq);
		
		if (infoPacket == null)
			return SOCKET_DATA_ERROR;
		
		if (infoPacket.m_nResult != 0)
			return SOCKET_DATA_ERROR;
		
		RequestTranItem reqItem = packetManager.getRequestTranItem(nRqId);
		if (reqItem == null)
			return SOCKET_DATA_ERROR;
		
		// The request item is filled in and marked with status 1 before its packet is queued, so a
		// fast reply finds its listener; a packet that cannot be queued frees it again.
		reqItem.setTranDataLink(infoReq.getTranDataLink());
		reqItem.setUserParam(infoReq.getUserParam());
		reqItem.setTimeOutInterval(infoReq.getTimeOutInterval());		//todo - Timeout 로직 수정
		reqItem.resetStartStopWatch();
		reqItem.setRequestStatus(NetUtil.RQ_ITEM_STATUS_SEND);
		
		try {
		// Transaction packets are encrypted whether or not they are split. For example,
		// m_nDataSize 8254 gives 8001 and is split.
		if ((infoPacket.m_nDataSize - PacketHeaderHanKook.SEND_HEADER_SIZE) > PacketHeaderHanKook.HK_SEND_CHAIN_MAX_PACKET_SIZE)
		{
			ArrayList<byte[]> arrayPacket = packetManager.makeSendPacketArray(infoPacket);
			socketSender.addSendPackets(packetManager.makeEncryptPacket(arrayPacket));			
		}
		else
		{	
			socketSender.addSendPacket(packetManager.makeEncryptPacket(infoPacket.m_szData));
		}
		} catch (RuntimeException e) {
			packetManager.releaseRequestTranItem(nRqId);
			throw e;
		}
			
		// A request id of 0 or more means success. Every failure returns SOCKET_DATA_ERROR, which
		// is negative.
		return nRqId;
	}
	
	/**
	 * Packet Data 처리
	 * 
	 * @param nMessage
	 * @param data
	 * @param length
	 */
	public boolean receiveProcess(int nMessage, byte[] data, int length)
	{
		if (packetManager == null)
			return false;
		
		packetManager.procPacketData(nMessage, data, length);
		
		return true;
	}	
	
	/**
	 * Push Service 서버 정보 등록
	 * 
	 * @param strRegister
	 * @param bPushRegister
	 * @return boolean 
	 */
	public boolean regPushServerData(String strRegister, boolean bPushRegister)
	{
		return procRegPushServerData(strRegister, bPushRegister);
	}
	
	/**
	 * 보안서명에 사용할 공개키 등록
	 * 
	 * @return
	 */
	public boolean regSignPublicKey()
	{
		// false whenever setSignPublicKey has not supplied a key.
		if (null == signPublicKey)
			return false;
		
		return procRegSignPublicKey();
	}
	
	/**
	 * 실시간 해제 
	 * 
	 * @param infoReq
	 * @return boolean
	 */
	public boolean releaseReal(RequestRealInfo infoReq)
	{
		return procReleaseReal(infoReq);		
	}
	
	/**
	 * 데이터 해제 
	 * 
	 * @param nRqId
	 * @return boolean
	 */
	public boolean releaseRequest(int nRqId)
	{
		return procReleaseTransactionData(nRqId);		
	}
	
	/**
	 * 데이터 요청 (Command)
	 * 
	 * @param infoReq
	 * @return int
	 */
	public int requestCommand(RequestCmdInfo infoReq)
	{
		return procRequestCommandData(infoReq);
	}
	
	/**
	 * 데이터 요청
	 * 
	 * @param infoReq
	 */
	public int requestData(RequestTranInfo infoReq)
	{
		return procRequestTransactionData(infoReq);
	}
	
	/**
	 * 거래 데이터 전송 요청
	 * 
	 * @param szPacketData
	 */
	public void requestData(byte[] szPacketData)
	{
		socketSender.addSendPacket(szPacketData);
	}
	
	/**
	 * 접속 요청
	 * 
	 */
	private void requestProcConnectSession()
	{
		// A connect already queued makes this one a repeat. A pending disconnect was put at the
		// front of the queue, so a connect queued now runs after it.
		if (innerHandler.hasMessages(REQUEST_PROC_CONNECT_SESSION))
		{
			return;
		}
		
		Message msg = new Message();
		msg.what = REQUEST_PROC_CONNECT_SESSION;
		
		innerHandler.sendMessage(msg);
	}
	
	/**
	 * 접속 종료 요청
	 * 
	 */
	private void requestDisconnectSocket(int reason)
	{
		if(false == isConnected()) {
			return;
		}
		
		if (innerHandler.hasMessages(REQUEST_DISCONNECT_SOCKET)) {
			return;
		}

		Message msg = new Message();
		msg.what = REQUEST_DISCONNECT_SOCKET;
		msg.arg1 = reason;

		// The message is put at the front of the queue so the disconnect runs before any connect
		// request already queued. The checks above keep it to at most one pending disconnect, and
		// only while isConnected() holds.
		innerHandler.sendMessageAtFrontOfQueue(msg);
	}
	
	/**
	 * 실시간 요청 
	 * 
	 * @param infoReq
	 * @return boolean
	 */
	public boolean requestReal(RequestRealInfo infoReq)
	{
		// Real-time requests are refused until a notifier has been set.
		if (null == sessionNotifier)
			return false;
		
		return procRequestReal(infoReq);
	}
	
	/**
	 * 접속재시도 카운팅 리셋 처리
	 */
	public void resetConnectRetry()
	{
		connectRetryCounting = 0;
	}
		
	@Override
	public final void run()
	{			
		try
		{
			connectSocket();
		}
		catch (SecurityException exSecurity)
		{
			exSecurity.printStackTrace();
			TRACE.d(this.getClass().getSimpleName(), "통신 연결 시도 실패" + exSecurity.getMessage());
			disconnectSocket(DISCONNECT_NONE);
			notifyConnected(SOCKET_CONNECT_ERROR);
		}
		catch (SocketTimeoutException exSocketTimeout)
		{
			TRACE.d(this.getClass().getSimpleName(), "통신 연결 실패 - 타임아웃" + exSocketTimeout.getMessage());
			disconnectSocket(DISCONNECT_NONE);	//todo - 아래와 조건이 동일하게 수정 (인자차이만 있는 형태로...)
			notifyConnected(SOCKET_CONNECT_TIMEOUT_ERROR);
		}
		catch (SocketException exSocket)
		{
			TRACE.d(this.getClass().getSimpleName(), "통신 연결 실패 - 연결할 수 없음 - " + exSocket.getMessage());
			disconnectSocket(DISCONNECT_NONE);
			notifyConnected(SOCKET_CONNECT_ERROR);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			disconnectSocket(DISCONNECT_NONE);
			notifyConnected(SOCKET_CONNECT_ERROR);
		}	
	}
	
	/**
	 * 사용자 메시지 핸들러 설정
	 * 
	 * @param handler
	 */
	public void setSessionNotifier(SessionNotifier handler)
	{
		// A null handler is ignored, so this method cannot clear the notifier, while closeSession
		// can.
		if (null == handler)
			return;

		sessionNotifier = handler;
	}
	
	/**
	 * 보안서명에 사용할 공개키 등록 설정
	 * 
	 * @param szPublicKey
	 */
	public void setSignPublicKey(byte[] szPublicKey)
	{
		signPublicKey = szPublicKey;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//그외
	
	/**
	 * 종료 Threads
	 */	
	private final Thread threadShutdownHook = new Thread()
	{
		// At JVM exit the socket is closed with reason 0.
		public void run()
		{
			procCloseSession();
		}
	};

    public void procReconnectRequired(int what, int arg1, int arg2) {
        // Unlike the notify methods, this has no null check, so a notifier must have been set
        // first.
        sessionNotifier.sendMessage(sessionNotifier.obtainMessage(what, arg1, arg2));
    }
}
