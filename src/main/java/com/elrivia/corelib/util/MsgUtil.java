package com.elrivia.corelib.util;

import android.os.Handler;
import android.os.Message;

/**
 * <code>MsgUtil</code><br>
 * <br>
 * 메시지 전송에 사용되는 유틸<br>
 * Handler간의 메시지 전송시 유틸함수를 제공<br>
 *
 */
public class MsgUtil {
	/*
	활용할 메시지가 있다면 아래 숫자를 참고하되, 너무 많은 객체를 생성하지 않도록 해야한다. */
	public static final int MESSAGE_INIT_APP                                = 0x01;
	
	/**
	 * Every MESSAGE_* constant is a Message.what code. Values must stay distinct across the whole
	 * class, including the blocks further down, because one handler switch may test any of them.
	 */
	public static final int MESSAGE_FORCE_UPDATE_CANCEL						= 0x05;
	
	/*업데이트*/
	public static final int MESSAGE_UPDATE_APP								= 0x0C;
	public static final int MESSAGE_FINISH_UPDATE							= 0x0D;
	public static final int MESSAGE_UPDATE_PROGRESS							= 0x10;
	public static final int MESSAGE_BLOCK_UPDATE							= 0x11;
	/**
	 * 0x5A sits apart from the rest of the update group. A new value near 0x5A must skip it.
	 */
	public static final int MESSAGE_UPDATE_PROGRESS_TEXT              		= 0x5A;
	
	public static final int MESSAGE_INIT_SESSION                        	= 0x0E;
	
	public static final int MESSAGE_INIT_FINISH                             = 0x0F;
	
	// 세션 초기화 단계
	public static final int INIT_SESSION_SECKEY								= 0x00;
	/**
	 * These session steps reuse small numbers; INIT_SESSION_LOGIN equals MESSAGE_INIT_APP (both
	 * 1). Keep them out of any switch on MESSAGE_* codes.
	 */
	public static final int INIT_SESSION_LOGIN								= 0x01;
	public static final int INIT_SESSION_FINISH								= 0x0A;
	
	/*Network*/
	public static final int MESSAGE_NETWORK_CONNECT                        	= 0x0B;
	/**
	 * 0x136 is listed with the network codes but lies next to 0x137 and 0x138 below. Check that
	 * range before adding a code there.
	 */
	public static final int MESSAGE_NETWORK_DISCONNECT                      = 0x136;
	public static final int MESSAGE_NETWORK_RECONNECT                      	= 0x12;
	public static final int MESSAGE_NETWORK_LBS_RECONNECT                   = 0x13;
	
	/*사용자 메뉴*/
	public static final int MESSAGE_CHANGE_USERMENU							= 0x19;
	public static final int MESSAGE_RESET_USERMENU							= 0x1A;
	public static final int MESSAGE_RELOAD_USERMENU							= 0x14;
	
	/*메인 화면*/
	public static final int MESSAGE_SHOW_STARTSCREEN						= 0x15;
	public static final int MESSAGE_SHOW_MAINMENU							= 0x16;
	public static final int MESSAGE_SHOW_TICKER								= 0x17;
	public static final int MESSAGE_RUN_LOGIN								= 0x1C;
	public static final int MESSAGE_RUN_CONFIG								= 0x18;
	public static final int MESSAGE_RUN_POPUPWINDOW                         = 0x1D;
	
	
	/*Screen 조작*/
	public static final int MESSAGE_CLEAR_PREV_SCREEN                   	= 0x1E;
	public static final int MESSAGE_OPEN_SCREEN                           	= 0x1F;
	public static final int MESSAGE_OPEN_SCREEN_BY_CAPTIONBUTTON          	= 0x20;
	public static final int MESSAGE_OPEN_SCREEN_WITH_DATA                 	= 0x21;
	
	// DATA 형식: List : 0, screenId
	// DATA 형식: List : 1, subviewIdx, screenId
	public static final int MESSAGE_OPEN_SCREEN_BY_SCRIPT                 	= 0x22;

	// DATA 형식: List : 0, screenId
	// DATA 형식: List : 1, subviewIdx, screenId
	public static final int MESSAGE_CLOSE_SCREEN_BY_SCRIPT                 	= 0x23;

	// homeIntegratedForm 화면에 링크 데이터 전송 (from LinkForm)
	public static final int MESSAGE_POST_LINK_DATA                 			= 0x24;

	// over Screen(open, ...) Close
	public static final int MESSAGE_CLOSE_ALL_OVERLAP                 		= 0x25;
	
	// sub view(Tab Change 대상) Close
	public static final int MESSAGE_CLOSE_ALL_SUBVIEW						= 0x26;
	
	// 실시간, 뉴스, 공지사항 해지요청 (back호출용)
	public static final int MESSAGE_OPEN_BACK_HISTORY_SCREEN	 			= 0x27; 
	
	public static final int MESSAGE_NOTI_CLOSED_FORMPOPUP	 				= 0x28;
	public static final int MESSAGE_NOTI_CLOSED_FORMDIALOG	 				= 0x29;
	
	// Sound
	public static final int MESSAGE_PLAY_SOUND								= 0x33;
	
	// 기능검색 리셋 요청
	public static final int MESSAGE_RESET_QUICK 							= 0x34;
	
	// 화면잠금 관련 질의
	public static final int MESSAGE_RUN_ASK_SCREEN_LOCK_USE					= 0x36;

	// checkAppStatus
	public static final int MESSAGE_CHECK_APPSTATUS 						= 0x37;

	// push 설정
	public static final int MESSAGE_RECV_PUSHCONFIG 						= 0x38;
	public static final int MESSAGE_PUSH_INITRETRY 							= 0x39;
	
	// 일정 시간(paused.lastPauseDate) 지난경우 처리, PersonalInfoConstants.MESSAGE.CLEAR_LASTPAUSEDATE
	public static final int MESSAGE_CLEAR_LASTPAUSEDATE 					= 0x3B;

	// alarmPopup 화면처리
	public static final int MESSAGE_SHOW_ALARMPOPUP 						= 0x3C;

	// form 종료 후 전체 팝업, 모달 종율 처리
	public static final int MESSAGE_FORM_CLEARREQUEST						= 0x3D;
	public static final int MESSAGE_FORM_REFRESHREQUEST						= 0x3E;

	// PDF의 Downloaded 완료를 알린다.
	public static final int MESSAGE_PDF_DOWNLOADED							= 0x3F;

	// voice search
	public static final int MESSAGE_FIND_VOICE								= 0x40;

	// Modal Form용 부모창에서 다른 Activity 관리하도록 하는 Msg.
	public static final int MESSAGE_ADDREMOVE_FORMPOPUP						= 0x41; // form::startActivityForResult(), activityResult() 에서 발생
	
	// On-Line 사용자 설문
	public static final int MESSAGE_OPEN_COMMONDIALOG						= 0x42;
	
	//SNS 연동
	public static final int MESSAGE_LINK_SNS								= 0x43;
	
	// Form Loading 시 대기화살표 추가/제거
	public static final int MESSAGE_ADDREMOVE_WAITCURSOR					= 0x44;
	
	// 작업(Job) 전달 메시지
	public static final int MESSAGE_JOB										= 0x49;
	// 종목정보입력 요청
	public static final int MESSAGE_ITEM_HISTORY								= 0x4A;
	
	// 태블릿 성별 시세창의 보안Keypad 사용사 호출이벤트 처리
	public static final int MESSAGE_SEND_TABLET_SEC_KEYPAD					= 0x50;
	
	// 태블릿 터치 이벤트 리스너에서 브로드해줄 타이머가 세팅되기 전에 보드 이벤트를 케치함
	public static final int MESSAGE_ORIENTATION_START						= 0x51;
	
	// To Main Activity Dispatch Endtime 이벤트
	public static final int MESSAGE_MISC_EVENT_NOTICE						= 0x23F1;
	
	// push config 수신 MSG
	public static final int MESSAGE_APPLY_PUSH_CONFIG						= 0x2397;
	
	// screen config 수신 MSG
	public static final int MESSAGE_APPLY_SCREEN_CONFIG						= 0x2398;
	
	// push 해지 msg 
	public static final int MESSAGE_PUSH_CANCEL								= 0x2399;
	
	// push 등록 msg
	public static final int MESSAGE_PUSH_REG								= 0x239A;

	/**
	 * 빈 메시지 생성 후 전송한다.
	 * Handler.sendEmptyMessage의 래핑함수
	 * 
	 * @param handler
	 * @param nMessage
	 */
	public static void sendMessage(Handler handler, int nMessage) {
		// A null handler drops the message silently, with no exception and no log.
		if(handler == null ) return;
		handler.sendEmptyMessage(nMessage);
	}
	
	/**
	 * 메시지 생성 후 전송한다.
	 * Message.obtain(Handler handler, int what, int arg1, int arg2) 
	 * Handler.sendMessage의 래핑함수
	 * 
	 * @param handler
	 * @param nMessage
	 * @param arg1
	 * @param arg2
	 */
	public static void sendMessage(Handler handler, int nMessage, int arg1, int arg2) {
		if(handler == null ) return;
		// The Message comes from the shared pool with this handler as its target. It is handled
		// later on the handler's thread, not inside this call.
		Message msg = handler.obtainMessage(nMessage, arg1, arg2);
		handler.sendMessage(msg);
	}
	
	/**
	 * 메시지 생성 후 전송한다.
	 * Message.obtain(Handler handler, int what, Object object)
	 * Handler.sendMessage의 래핑함수
	 * @param handler
	 * @param nMessage
	 * @param object
	 */
	public static void sendMessage(Handler handler, int nMessage, Object object) {
		if(handler == null ) return;
		// The object is sent by reference, and the receiver casts it according to the what code.
		Message msg = handler.obtainMessage(nMessage, object);
		handler.sendMessage(msg);
	}
	
	/**
	 * 메시지 생성 후 전송한다.
	 * Message.obtain(Handler handler, int what, int arg1, int arg2, Object object)
	 * Handler.sendMessage의 래핑함수
	 * @param handler
	 * @param nMessage
	 * @param arg1
	 * @param arg2
	 * @param object
	 */
	public static void sendMessage(Handler handler, int nMessage, int arg1, int arg2, Object object) {
		if(handler == null ) return;
		Message msg = handler.obtainMessage(nMessage, arg1, arg2, object);
		handler.sendMessage(msg);
	}
	
	/* Login */
	public static final int MESSAGE_LOGIN_START				= 0x65; // 101
	/**
	 * Login codes use the decimal range 101 to 199, written in hex with the decimal value
	 * alongside. New login codes should stay inside that range.
	 */
	public static final int MESSAGE_LOGIN_LOGIN_USER 		= 0x66; // 102
	public static final int MESSAGE_LOGIN_USER_MUGCLUB  	= 0x69; // 105
	public static final int MESSAGE_LOGIN_CERT_PREPARE      = 0x79; // 121
	public static final int MESSAGE_LOGIN_CERT_SERIAL      	= 0x7A; // 122
	
	public static final int MESSAGE_LOGIN_CERT_CHECKUSER    = 0x7B; // 123
	public static final int MESSAGE_LOGIN_CERT_CHECKPWDERROR= 0x7C; // 124
	public static final int MESSAGE_LOGIN_CERT_CHECKSIGN	  = 0x7D; // 125
	public static final int MESSAGE_LOGIN_CERT_REGPUBKEY	  = 0x7E; // 126
	public static final int MESSAGE_LOGIN_RELEASE_LOCK	  	  = 0x7F; // 127

	/**
	 * 0x80 and 0x81 follow directly after 0x7F.
	 */
	public static final int MESSAGE_LOGIN_CERT_CHOICE = 0x80;//128
	public static final int MESSAGE_LOGIN_INPUT_PASSWORD = 0x81;//129
	
	public static final int MESSAGE_LOGIN_MISC_MESSAGE	  	  = 0xBF; // 191
	
	/**
	 * FINISH (0xBE) is one below MISC_MESSAGE (0xBF). The order of declaration here is not the
	 * numeric order.
	 */
	public static final int MESSAGE_LOGIN_FINISH			= 0xBE; // 190
	public static final int MESSAGE_ACCT_REQUEST_SUCCESS	= 0xC0; // 192
	public static final int MESSAGE_ACCT_REQUEST_FAIL		= 0xC1; // 193
	
	// 로그인 후 promotion화면 제거하고, 성공적으로 끝났다는 내용을 전달하기 위해 전달하는 메시지.
	public static final int MESSAGE_OPEN_SCREEN_AFTER_LOGIN_PROCESS = 0xC2; // 194
	
	// 로그인후 즉시 요청하는 것들 설정(pushConfig, picture...)
	public static final int MESSAGE_REQUEST_AFTER_LOGIN		= 0xC3; // 195
	
	// Login Error
	public static final int MESSAGE_LOGIN_ERROR     		= 0xC7; // 199
	
	/**
	 * 양방향 메시지, 남은 연동 수량을 전달한다.
	 */
	public static final int MESSAGE_DUPLEX_LOGIN		 	= 0x4D; // 77	duplexParams

	// 접속 초과(다른 기기 사용 감지)로 인한 강제 앱종료를 MainActivity 에서 처리한다.
	public static final int MESSAGE_APP_TIMEOVER_TERMINATE	= 0x137;

	// 1HOUR BACKGROUND_TERMINATE
	public static final int MESSAGE_APP_1HOUR_BACKGROUND_TERMINATE	= 0x138;

	// MultiLogin Popup Event
	public static final int MESSAGE_MULTI_LOGIN_POPUP	= 0x190;
	
	// 백신 관련 처리
	public static final int MESSAGE_CHECK_VACCINE 		= 0x2BD; // 701
	/**
	 * The vaccine codes run 701 to 705 with no gaps.
	 */
	public static final int MESSAGE_RUN_VACCINE 		= 0x2BE; // 702
	public static final int MESSAGE_UPDATE_VACCINE 		= 0x2BF; // 703
	public static final int MESSAGE_FINISH_VACCINE 		= 0x2C0; // 704
	public static final int MESSAGE_ROOTCHECK_VACCINE 	= 0x2C1; // 705
	
	// 버전 정보
	public static final int MESSAGE_VERSION_CHECK		= 0x321; // 801
	
	// 초기 실행하는 화면 정의
	public static final int MESSAGE_MAKE_FIRST_FORMMANAGER
										= 0x204; // 516
	
	// 전자서명 이벤트 별도
	public static final int MESSAGE_CERT_EVENT_EX		= 0x55; // 85
	
	// leftMenu 화면 refresh
	public static final int MESSAGE_LEFTMENU_REFRESH		= 0x56; // 86
	
	/**
	 * 0x1C2 is 450 in decimal.
	 */
	public static final int MESSAGE_APP_RESTART		= 0x1C2; // 450
}
