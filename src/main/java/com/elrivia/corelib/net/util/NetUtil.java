/*
 * Shared constants for the networking layer: session states, connection retry limits, receive and
 * data buffer sizes, packet size bounds, processing step codes, request queue item statuses,
 * header code length and the timeout check interval. Nothing here holds state or runs code.
 */
package com.elrivia.corelib.net.util;

public class NetUtil {
	public static final String LOG_TAG						= "통신";

	// session state define
	public static final int SESSION_STATE_NONE				= -1;	// 커넥션 fail
	public static final int SESSION_STATE_INITED			= 0;	// 커넥션 ready
	public static final int SESSION_STATE_CONNECTED			= 1;	// 연결 성공
	public static final int SESSION_STATE_LOGINED			= 2;	// Login 완료
	public static final int SESSION_STATE_CERTIFIED			= 3;	// 인증완료


	public static final int SESSION_CONNECT_RETRY_HIDDEN	= 3;	// ip 바로가기 접속 시 리트라이 하는 회수
	public static final int MAX_SESSION_CONNECT_RETRY		= 5;	// 세션 재접 제한 회수
	public static final int MAX_LBS_SESSION_CONNECT_RETRY	= 5;
	/**
	 * 4096 bytes, which is 512 times smaller than MAX_RECV_BUFFER_SIZE.
	 */
	public static final int RECV_BUFFER_SIZE				= 1024 * 4;
	// 패킷수신버퍼 최대값 => 2097152  2048 * 1024 => 2048KB = 2MB
	public static final int MAX_RECV_BUFFER_SIZE			= 2097152;
	public final static int DATA_BUFFER_SIZE				= 1024 * 4;

	public static final int MAX_PACKET_SIZE					= 1024 * 8;	// 최대 패킷 사이즈
	public static final int MIN_PACKET_SIZE					= 256;		// 최소 패킷 사이즈

	/**
	 * Holds the same value as MAX_PACKET_SIZE, 8192 bytes.
	 */
	public static final int m_nMaxPacketSize				= MAX_PACKET_SIZE;


	// State Proc Type
	public final static int PROC_RECEIVED_DATA				= 11;
	public final static int PROC_FLOW_PUSH					= 19;
	public final static int PROC_CHECK_TIMEOUT				= 21;
	public final static int PROC_CHECK_INTERRUPT			= 22;


	// TRXQueue
	public static final int MAX_REQUEST_COUNT				= 64;
	/**
	 * Request queue item statuses are byte values that run in order from 0 (waiting) to 6 (timed
	 * out).
	 */
	public static final byte RQ_ITEM_STATUS_WAIT			= 0;
	public static final byte RQ_ITEM_STATUS_SEND			= 1;
	public static final byte RQ_ITEM_STATUS_RECV_FIRST		= 2;
	public static final byte RQ_ITEM_STATUS_RECV_MID		= 3;
	public static final byte RQ_ITEM_STATUS_RECV_LAST		= 4;
	public static final byte RQ_ITEM_STATUS_RELEASE			= 5;
	public static final byte RQ_ITEM_STATUS_TIMEOUT			= 6;


	// PacketHeader
	public static final int MESSAGE_CODE_LENGTH				= 5;
	
	
	// timeout interval
	public static final long CHECK_TIMEOUT_INTERVAL			= 1000 * 10;	// 체크 주기

}
