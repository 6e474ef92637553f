/*
 * Wraps a certificate library so the app can list, look up, sign with, check, delete, issue, renew
 * and copy a user's certificates, and derive device IDs. Every higher operation finds its
 * certificate through getUserCertificate by DN, which turns any loader failure into null.
 * RequestCertCommand maps string commands onto worker-thread operations that show a wait dialog
 * and report to a Handler. Each report is a two-item list: a backtick-separated
 * "Ret…`Success|Failed`payload" string and the caller's objFM, sent under
 * MsgUtil.MESSAGE_CERT_EVENT_EX. Static state ties calls together: m_ICRP and m_nNewCertStep carry
 * the relay copy sequence from number request to import, and m_oContext feeds the device-ID
 * helpers.
 */
package com.elrivia.corelib.security;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.view.WindowManager;

import com.lumensoft.icrp.KSICRProtocol;
import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSCertificateLoader;
import com.lumensoft.ks.KSCertificateManager;
import com.lumensoft.ks.KSCmp;
import com.lumensoft.ks.KSException;
import com.lumensoft.ks.KSKoscom;
import com.lumensoft.ks.KSPkcs8Util;
import com.lumensoft.ks.KSSign;
import com.lumensoft.ks.KSUtil;
import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.raonsecure.ksdevice.KSDException;
import com.raonsecure.ksdevice.KSDevice;
import com.elrivia.corelib.dev.DevDefine;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.util.DataBuilder;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.MsgUtil;
import com.elrivia.corelib.util.SendMessageProgressDialog;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class CertManager {
	/**
	 * Split marker for RequestCertCommand parameters that pack two values into one string. For
	 * example "oldPw^SEPARATOR^newPw" splits through Util.split into ["oldPw", "newPw"]. A value
	 * that itself contains the marker splits into extra parts.
	 */
	public final static String SEPARATOR = "^SEPARATOR^";

	/**
	 * 사용자의 공인인증서를 관리하기 위한 정적(static) 클래스임.
	 * 주의: 이 클래스를 이용할 경우, 사용자 인증서의 보안에 특별히 주의해야 함. <br/>
	 */
	public static final String SERVER_CERT_RELAY_IP_EXPIMP = "203.0.113.1";
	/**
	 * Fallback relay port for the copy sequence. requestSimpleCertNumber and requestCertExport
	 * read ConfigUtil.CERT_RELAY_PORT first and use this value only when that setting is absent,
	 * paired with SERVER_CERT_RELAY_IP_EXPIMP as the host fallback.
	 */
	public static final int SERVER_CERT_RELAY_PORT = 10500;
	/**
	 * Issue and renewal hosts. When ConfigUtil.CERT_CA_IP is not set, DevDefine.isDevSetting()
	 * selects the TEST host, and otherwise the regular one.
	 */
	public static final String SERVER_CERT_RELAY_IP_ISSUE = "203.0.113.2", SERVER_CERT_RELAY_IP_ISSUE_TEST = "203.0.113.3";
	/**
	 * Fallback CA port used with the hosts above when ConfigUtil.CERT_CA_PORT is not set.
	 */
	public static final int SERVER_CERT_RELAY_IP_ISSUE_PORT = 4099;

	/**
	 * BRIEF_SIGN_DATA_SIZE sizes the output buffer in signCheck; callers of signCertificate and
	 * signPacketData supply their own buffer. The NEWCERT_STEP values are the copy state kept in
	 * m_nNewCertStep. NONE means no relay object yet. INIT means requestSimpleCertNumber or
	 * requestCertExport created one. IMPORT1 means import1 has returned, which requestCertImport
	 * requires.
	 */
	public static final int SIGN_DATA_SIZE = 8192, BRIEF_SIGN_DATA_SIZE = 4086, NEWCERT_STEP_NONE = 0, NEWCERT_STEP_INIT = 1, NEWCERT_STEP_IMPORT1 = 2, NEWCERT_STEP_IMPORT2 = 3;

	/**
	 * Relay protocol object shared by the number-request, import and export threads. It is created
	 * only while m_nNewCertStep is NONE and reused after that, so import2 runs on the same object
	 * that ran import1.
	 */
	public static KSICRProtocol m_ICRP = null;
	/**
	 * initializeLib is the only code here that sets it back to NONE. The worker threads read and
	 * write it with no synchronization.
	 */
	public static int m_nNewCertStep = NEWCERT_STEP_NONE;		// 신규발급 순서판단 Flag
	/**
	 * Certificate and key bytes returned by import2. They remain in these fields after
	 * saveCertAndKey has written them out.
	 */
	public static byte[] m_userCertByte, m_userKeyByte;
	/**
	 * Public-key text from the latest sign-check response, read from a 270-character field and
	 * trimmed. Every requestCertSignCheck overload overwrites it.
	 */
	public static String m_sPublicKey = "";

	/**
	 * Set by initializeLib and read by getUniqInfo1 and getUniqInfo2, so initializeLib must run
	 * before either of them.
	 */
	public static Context m_oContext = null;

	/**
	 * Receiver for the one-argument requestCertSignCheck. It must be assigned before that call,
	 * because every outcome, including a failed send, is delivered through it.
	 */
	public static ICertInterface m_oCertInterface;
    /**
     * Callback for the interface-based paths. strCmd names the operation, such as "RetSignData" or
     * "RetIsCertPasswordValid". strResult carries "Success", "Failed", "Error", or "Failed`"
     * followed by a server message.
     */
    public interface ICertInterface {
        void onCertResult(String strCmd, String strResult);						// 인증서 처리 후 호출되는 Interface
    }

	/**
	 * Its bytes are the key passed to KSDevice.getId in both getUniqInfo methods, so changing it
	 * changes every derived device ID.
	 */
	public static final String MacKey = "YOUR_MAC_KEY";

	/**
	 * CertManager 를 초기화 하는 함수임.
	 * 공인 인증 서비스 이용 전에 반드시 호출되어야 함.<br/>
	 * @param context : 공인인증서가 저장된 Context
	 */
	public static boolean initializeLib(final Context context){
		// Resets the copy state, so any number/import sequence begun before this call must start
		// again.
		m_nNewCertStep = NEWCERT_STEP_NONE;
		m_oContext = context;
		// Tries the context-taking initializer first and accepts -3700. Otherwise it calls the
		// no-argument initializer and accepts -3701. Any other pair of codes returns false, and on
		// that path the library initializer runs twice in one call.
		if(KSCertificateManager.libInitialize(context) == -3700){
			return true;
		}else if(KSCertificateManager.libInitialize() == -3701) {
			return true;
		}
		return false;
	}

    /**
     * 사용자 공인인증서들을 가져오는 함수임.(vector)<br/>
     * @param context : 공인인증서가 저장된 Context
     * @return 사용자 공인인증서들을 vector 자료구조의 형태로 반환함.
     */
    public static Vector<KSCertificate> getUserCetificateList(final Context context){
        // Stays null, not an empty vector, when the loader throws KSException, so callers must
        // check for null.
        Vector<KSCertificate> vecUserCertificateList = null;
        try {
        	vecUserCertificateList = KSCertificateLoader.getUserCertificateList(context);
		} catch (KSException exKS) {
			exKS.printStackTrace();
		}
        return vecUserCertificateList;
    }

    /** 유저 공인인증서를 구함.
     * @param context : 공인인증서가 저장된 Context
     * @param strDN : 원하는 인증서의 DN (Distinguished Name)
     * @return 헤당 DN을 가진 유저 공인인증서 객체를 반환함.
     */
    public static KSCertificate getUserCertificate(final Context context, final String strDN){
    	KSCertificate userCertificate = null;
        // Resolves the DN in two steps. It loads the whole list, then asks the loader for the DN's
        // index and picks that element from the list loaded just before. The index is meaningful
        // only against that list.
        try {
            Vector<KSCertificate> vecCert = KSCertificateLoader.getUserCertificateList(context);
            int nIndex = KSCertificateLoader.getUserCertificate(strDN, context);
            userCertificate = vecCert.get(nIndex);
        } catch (KSException exKS) {				// 못찾았을때 예외클래스
        	exKS.printStackTrace();
		} catch (UnsupportedEncodingException exUE) {
			exUE.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException exAIOOB){
			exAIOOB.printStackTrace();
		} catch (NullPointerException exNull){
			exNull.printStackTrace();
		}
        // Null after any of the four caught failures: unknown DN, encoding error, out-of-range
        // index or null list. Callers read null as "no such certificate" whatever the cause.
        return userCertificate;
    }

    /** 인증서 비밀번호 변경.
     * @param strPath : 원하는 인증서의 path
     * @param strOldPwd : 원하는 인증서의 현재 비밀번호
     * @param strNewPwd : 원하는 인증서의 변경할 비밀번호
     * @return 성공 : 0, 실패 : 실패코드
     */
    public static int changeCertPassword(final String strPath, final String strOldPwd, final String strNewPwd) {
    	// Returns 0 on success. requestCertUpdate and requestCertPasswordChange read -1001 as a
    	// wrong current password and treat every other non-zero code as a general error.
    	return KSCertificateManager.changePwd(strPath, strOldPwd, strNewPwd);
    }
    
    /** 인증서 삭제.
     * @param strPath : 삭제하고자 하는 인증서의 path
     * @return 성공 : 0, 실패 : 실패코드
     */
    public static int deleteCertificate(final String strPath) {
    	// Deletes by path and returns the library's code. requestCertDelete instead checks the
    	// password first and then uses the KSCertificate overload.
    	return KSCertificateManager.deleteCert(strPath);
    }

    /** 공개키 요청
     * @param context 
     * @param strDN : 원하는 인증서의 DN
     * @return 공개키, 실패시 null
     */
    public static byte[] getPubKey(final Context context, final String strDN){
    	KSCertificate infoCert;
        // A null DN lookup and a KSException from KSKoscom.getPubKey both end in null.
        if ((infoCert = getUserCertificate(context, strDN)) == null) {
        	return null;
        }
    	try {
			return KSKoscom.getPubKey(infoCert.getPath());
		} catch (KSException e) {
			e.printStackTrace();
		}
		return null;
    }

	/** 인증서의 Random 값 구하기.<br/>
	 * @param context 
	 * @param strDN : 원하는 인증서의 DN
	 * @param strPasswd : 원하는 인증서의 패스워드
	 * @return Random 값, 인증서가 없으면 null
	 */
    public static byte[] getRandomValue(final Context context, final String strDN, final String strPasswd){
    	KSCertificate infoCert;
        // Null here means only that no certificate matched the DN. A wrong password is left to
        // KSCertificateManager.getRandom to handle.
        if ((infoCert = getUserCertificate(context, strDN)) == null) {
        	return null;
        }
		return KSCertificateManager.getRandom(infoCert, strPasswd);
    }

    /** 사용자가 입력한 패스워드가 유효한패스워드인지 알아봄.
     * @param strPath : 원하는 인증서의 path
     * @param strPasswd : 비밀번호
     * @return 유효하면 true 반환.
     */
    public static boolean requestIsValidPassword(final String strPath, final String strPasswd){
    	// Works on a file path, whereas requestValidPassword below takes a DN and resolves the
    	// path itself.
    	return KSCertificateManager.checkPwd(strPath, strPasswd);
    }

    /** 유효한 인증서 비밀번호인지 검사
     * @param sDN 인증서DN
     * @param sPwd 인증서 비밀번호
     * @return 유효하면 true 반환. */
    public static boolean requestValidPassword(final String sDN, final String sPwd){
    	// Resolves the DN with the main activity's application context rather than a
    	// caller-supplied one. Returns false when no certificate matches.
    	KSCertificate ksCert = getUserCertificate(Util.getMainActivity().getApplicationContext(), sDN);
        if(null != ksCert){
        	return KSCertificateManager.checkPwd(ksCert.getPath(), sPwd);
        }
        return false;
    }

    /** 인증서 비밀번호의 유효성 검증.
     * @param pwd : 원하는 인증서의 비밀번호
     * @return VALID : 0, 그 외 : 오류코드(-1001, -1501 ~ -1505 등)
     */
    public static int checkPWD(final String pwd) {
    	try {
			// getBytes uses the platform default charset, and a null pwd throws
			// NullPointerException out of this method. A password rejected without a library
			// exception yields -1001. A KSException yields its errorCode, and RequestCertCommand
			// maps -1501 through -1505 to messages.
			if(!KSUtil.isValidPassword(pwd.getBytes()))
				return -1001;
		} catch (KSException e) {
			return e.errorCode;
		}
        return 0;
    }

    /**
     * 전자서명 함수.
     * 전송할 원문에 대한 전자서명의 값을 반환함.<br/>
     * @param szSignedData 전자서명 결과를 담을 버퍼
     * @param strDN 인증서 DN
     * @param szUserData 전자서명할 원문 데이터
     * @param strPwd 인증서 비밀번호
     * @return SUCCESS : 전자서명된 데이터 길이, INVAILD PASSWORD : -1, SIGN FAILED : -2
     */
    public static int signCertificate(final Context context, byte[] szSignedData, final String strDN, byte[] szUserData, final String strPwd) {
    	// Starts at -1, so a missing certificate falls through to the dialog with the "certificate
    	// not found" text.
    	int nSignResult = -1;
    	KSCertificate infoCert;
        if ((infoCert = getUserCertificate(context, strDN)) != null) {
       		// Any exception from koscomSign becomes -2, which leads to the generic failure dialog
       		// with that code.
       		try {
				nSignResult = KSKoscom.koscomSign(szSignedData, szUserData, infoCert.getPath(), strPwd);
			} catch (Exception e) {			// 실패처리
				nSignResult = -2;
			}
       		// A non-negative result is the signed length and is returned directly; -1001 returns
       		// -1 with no dialog. For example, 512 returns 512, -1001 returns -1, and a missing
       		// certificate shows the not-found dialog and returns -2.
       		if(nSignResult >= 0)
       			return nSignResult;
       		else if(nSignResult == -1001)
       			return -1;
        }
    	// 실패시 처리
    	AlertDialog.Builder builderDlg = new AlertDialog.Builder(context);
    	// Builds and shows an AlertDialog on the calling thread, so this method must run where the
    	// given context can show UI. Every path that reaches this point returns -2.
    	builderDlg.setTitle("로그인 전자서명");
    	builderDlg.setNeutralButton("확인", null);
    	// -1 is still the starting value when the lookup found nothing, or the library returned -1
    	// itself. Any other negative code is printed in the message.
    	if(nSignResult == -1)
    		builderDlg.setMessage("공인인증서를 찾을 수 없습니다.");
    	else
    		builderDlg.setMessage("전자서명 실패\n오류 코드 : " + nSignResult);
		builderDlg.create().show();

		return -2;
   }

    /**
    * 패킷 생성시 사용. 간이 전자서명 값을 얻음.
    * @param szSignedData : 전자서명 결과를 담을 버퍼
    * @return 인증서 없음 : -1, 그 외 : 간이 서명 결과
    */
   public static int signPacketData(final Context context, byte[] szSignedData, final String strDN, byte[] szUserData, final String strPwd) {
	   // Unlike signCertificate, exceptions from koscomBriefSign propagate and no dialog is shown.
	   // -1 is returned when the DN is not found; otherwise the library's result is passed through
	   // unchanged.
	   int nSignResult = -1;
   	KSCertificate infoCert;
       if ((infoCert = getUserCertificate(context, strDN)) != null) {
			nSignResult = KSKoscom.koscomBriefSign(szSignedData, szUserData, infoCert.getPath(), strPwd);
      }
       return nSignResult;
  }

    /**
     * 테스트 데이터로 간이 전자서명을 수행하여 인증서와 비밀번호를 확인함.
     * @return 인증서 없음 : -1, 그 외 : 간이 서명 결과
     */
    public static int signCheck(final Context context, final String strDN, final String strPwd) {
    	int nSignResult = -1;
    	KSCertificate infoCert;
    	// The signature is thrown away. Only the return code matters: it shows whether the
    	// certificate and password can produce a brief signature over the fixed four bytes "TEST".
    	byte[] szSignedData = new byte[BRIEF_SIGN_DATA_SIZE];
    	byte[] szUserData = {'T','E','S','T'};
    	if ((infoCert = getUserCertificate(context, strDN)) != null) {
    		nSignResult = KSKoscom.koscomBriefSign(szSignedData, szUserData, infoCert.getPath(), strPwd);
    	}
    	szSignedData = null;

    	return nSignResult;
    }

	public static int verifyUser(final Context context, final String strDN, final String strPwd, final String strJumin) {
		KSCertificate infoCert;
		// Returns -1 without calling the library when the DN is unknown. Otherwise returns the
		// library's code from checking strJumin with strPwd against the certificate at that path.
		if ((infoCert = getUserCertificate(context, strDN)) == null) {
			return -1;//인증서가 없음.
		}
		return KSCertificateManager.userVerify(infoCert.getPath(), strJumin, strPwd);
	}

    public static String getCertificateExpiredRemainDate(final Context context){
    	// Returns the expiry time text that KSCertificate reports for the session's certificate.
    	// It returns "" when the session has no DN or the DN matches no certificate.
    	String strRet = "";
        String sCertSN = SessionInfo.getCertDN();
        if(sCertSN != null){
        	KSCertificate kskscert = getUserCertificate(context, sCertSN);
            if(kskscert != null){
                strRet = kskscert.getExpiredTime();
            }
        }
        return strRet;
    }

    public static void RequestCertCommand(final Context context, final String strCmd, final String strParam1, final String strParam2, final Object objFM, final Handler handler){
        // 파라미터에 비밀번호가 포함될 수 있으므로 명령만 기록함
        TRACE.d("CertManager", String.format("RequestCertCommand=[%s]", strCmd));
        // Most branches start a worker thread whose result reaches the handler later.
        // Password-rule failures, the sign branches, the existence check and ReqCertValidUpdate
        // post their messages before this method returns. A null strCmd throws
        // NullPointerException.
        if(strCmd.equals("ReqCertNum")){
            requestSimpleCertNumber(context, objFM, handler);		// 간편인증 번호 요청
        }else if(strCmd.equals("ReqCertFileImport")){
        	// Import depends on an earlier ReqCertNum having left the copy state at IMPORT1.
        	requestCertImport(context, objFM, handler);		// 공인인증서 가져오기
        }else if(strCmd.equals("ReqCertFileExport")){
            // strParam1 may carry extra text after '^', and only the part before the first '^' is
            // used as the DN; "CN=abc^x" becomes "CN=abc". A '^' at position 0 is not cut.
            // strParam2 goes to export1 as strSimpleCertNum.
            String strDN = strParam1;
            String strSimpleCertNum = strParam2;
            int nCheck = strDN.indexOf('^');
            if(nCheck > 0)
                strDN = strDN.substring(0, nCheck);
            requestCertExport(context, strSimpleCertNum, strDN, objFM, handler);		// 공인인증서 내보내기
        }else if(strCmd.equals("ReqCertFileDelete")){
            String strCertDN = strParam1, strChkPasswd = strParam2;
            requestCertDelete(context, strCertDN, strChkPasswd, objFM, handler);		// 공인인증서 삭제
        }else if(strCmd.equals("ReqCertFileNew")){
            // strParam1 must hold the reference number and the authorization code joined by
            // SEPARATOR; with fewer than two parts, params.get(1) throws. strParam2 is the new
            // password, and it is checked locally before any network call.
            ArrayList <String> params = Util.split(strParam1, SEPARATOR);
            String sRet = "";
			ArrayList<Object> ArrRet = new ArrayList<Object>();
            int result = checkPWD(strParam2);
            switch(result){
                case 0:
                    requestCertNew(context, params.get(0), params.get(1), strParam2, objFM, handler);		// 인증서 신규발급
                    break;
                // In this branch only, each rejected password also posts MESSAGE_WHAT_dismiss to
                // the caller's handler. Codes outside 0 and -1501..-1505, such as -1001, match no
                // case and post nothing.
                case -1501:
                    sRet = String.format("RetCertFileNew`Failed`[%s]인증서 비밀번호는 10자리 이상이어야 합니다.", result);
                    ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_dismiss);		// progress Stop,
                    break;
                case -1502:
                    sRet = String.format("RetCertFileNew`Failed`[%s]인증서 비밀번호는 영문자가 포함되어야 합니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_dismiss);		// progress Stop,
                    break;
                case -1503:
                    sRet = String.format("RetCertFileNew`Failed`[%s]인증서 비밀번호는 숫자가 포함되어야 합니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_dismiss);		// progress Stop,
                    break;
                case -1504:
                    sRet = String.format("RetCertFileNew`Failed`[%s]인증서 비밀번호는 특수문자가 포함되어야 합니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_dismiss);		// progress Stop,
                    break;
                case -1505:
                    sRet = String.format("RetCertFileNew`Failed`[%s]인증서 비밀번호에 사용할 수 없는 문자가 포함되어 있습니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_dismiss);		// progress Stop,
                    break;
            }
        }else if(strCmd.equals("ReqCertFileUpdate")){
            String strCertDN = strParam1, strOldPwd, strNewPwd;
            int result;
            // strParam2 is "old SEPARATOR new". Any split with more than one part is accepted, and
            // extra parts are ignored. Only the new password goes through checkPWD; the old one is
            // used later by the renewal and the password change.
            ArrayList <String> params = Util.split(strParam2, SEPARATOR);
            if(params.size() > 1){
                String sRet = "";
                strOldPwd = params.get(0);		// 사용자가 최초 인증서 입력할때 입력한 비밀번호
                strNewPwd = params.get(1);		// 신규 인증서 비밀번호
                result = checkPWD(strNewPwd);
				ArrayList<Object> ArrRet = new ArrayList<Object>();
                switch(result){
                    case 0:
                        requestCertUpdate(context, strCertDN, strOldPwd, strNewPwd, objFM, handler);		// 인증서 갱신
                        break;
                    case -1501:
                        sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 비밀번호는 10자리 이상이어야 합니다.", result);
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						break;
                    case -1502:
                        sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 비밀번호는 영문자가 포함되어야 합니다.", result);
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						break;
                    case -1503:
                        sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 비밀번호는 숫자가 포함되어야 합니다.", result);
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						break;
                    case -1504:
                        sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 비밀번호는 특수문자가 포함되어야 합니다.", result);
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						break;
                    case -1505:
                        sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 비밀번호에 사용할 수 없는 문자가 포함되어 있습니다.", result);
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						break;
                }
            }else{
                // Fewer than two password parts: posts the 9999 failure without starting any work.
                String sRet = String.format("RetCertFileUpdate`Failed`[9999]올바른 비밀번호를 입력하여 주십시오.");
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sRet);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
            }
        }else if(strCmd.equals("ReqCertPasswordChange")){
            String strCertDN = strParam1, strOldPwd, strNewPwd;
            int result;
            ArrayList <String> passwords = Util.split(strParam2, SEPARATOR);
            // Requires exactly two parts, unlike ReqCertFileUpdate, which accepts more. Any other
            // count posts 9999 and returns.
            if(2 == passwords.size()){		// oldpwd, newpwd
                strOldPwd = passwords.get(0);
                strNewPwd = passwords.get(1);
            }else{
                String sRet = String.format("RetCertPasswordChange`Failed`[9999]올바른 비밀번호를 입력하여 주십시오.");
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sRet);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
                return;
            }
            String sRet = "";
			ArrayList<Object> ArrRet = new ArrayList<Object>();
            // Same local password-rule gate as the other branches. Codes that match no case post
            // nothing.
            result = checkPWD(strNewPwd);
            switch(result){
                case 0:
                    requestCertPasswordChange(context, strCertDN, strOldPwd, strNewPwd, objFM, handler);		// 인증서 비밀번호 변경요청
                    break;
                case -1501:
                    sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호는 10자리 이상이어야 합니다.", result);
                    ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
                    break;
                case -1502:
                    sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호는 영문자가 포함되어야 합니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
                    break;
                case -1503:
                    sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호는 숫자가 포함되어야 합니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
                    break;
                case -1504:
                    sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호는 특수문자가 포함되어야 합니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
                    break;
                case -1505:
                    sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호에 사용할 수 없는 문자가 포함되어 있습니다.", result);
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
                    break;
            }
        }else if(strCmd.equals("ReqCheckIsValidPassword")){
            // Routes to the Handler overload of isCertPasswordValid, whose success payload is
            // "DN^password".
            isCertPasswordValid(context, strParam1, strParam2, objFM, handler);		// 인증서 비밀번호 valid 체크
        }else if(strCmd.equals("ReqCertValidUpdate")){
            // Runs on the caller's thread, unlike the threaded certificate operations, and posts
            // its result before returning.
            isCertValidUpdate(context, strParam1, objFM, handler);
        }else if(strCmd.equals("ReqSignData")){				// 공인인증서 서명값 요청
            String sCertDN = strParam1, sCertPW = strParam2, sReturn = "";
            KSCertificate kskscert = getUserCertificate(context, sCertDN);
            if(kskscert == null){
                sReturn = "RetSignData`Failed`해당하는 공인인증서가 없습니다.";
            }else{
                // Signs the fixed text "abcde" to prove the password. On success the result
                // arrives later from the server callback in requestCertSignCheck, so sReturn stays
                // "" and nothing is posted here.
                String plainText = "abcde";
                byte[] signResult = null;
                try {
					signResult = KSSign.koscomSign(kskscert, plainText, sCertPW);
					requestCertSignCheck(signResult, objFM, handler);		// 서명값 전송
				} catch (KSException e) {
                    sReturn = "RetSignData`Failed` ";
					e.printStackTrace();
				}
            }
            // Posts only when a local failure has set sReturn.
            if(!sReturn.equals("")){
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
            }
        }else if(strCmd.equals("SIGN_DATA")) {
			String sCertDN = strParam1, sCertPW = strParam2, sReturn = "";
			KSCertificate kskscert = getUserCertificate(context, sCertDN);
			if (kskscert == null) {
				sReturn = "SIGN_DATA`Failed`해당하는 공인인증서가 없습니다.";
			}else{
				String plainText = "abcde";
				byte[] signResult = null;
				try {
					signResult = KSSign.koscomSign(kskscert, plainText, sCertPW);
					// Puts the signature in the payload, Base64-encoded with Base64.DEFAULT, which
					// inserts line breaks. Every KSException is reported as a wrong password.
					sReturn = "SIGN_DATA`Success`" + Base64.encodeToString(signResult, Base64.DEFAULT);
				} catch (KSException e) {
					sReturn = "SIGN_DATA`Failed`공인인증 비밀번호가 틀렸습니다.";
					e.printStackTrace();
				}
			}
			if(!sReturn.equals("")){
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
		}else if(strCmd.equals("ReqRegPublicCert")){		// 공개키 정보 등록
			String sReturn = "";
			// strParam1 is "DN:password", split on ':'. A value containing ':' is cut at that
			// colon, and fewer than two parts throws ArrayIndexOutOfBoundsException. strParam2 is
			// passed unchanged to requestRegPublicCert.
			String[] sParams = strParam1.split(":");
			String sCertDN = sParams[0], sCertPW = sParams[1];
			KSCertificate kskscert = getUserCertificate(context, sCertDN);
			if(kskscert == null){
				sReturn = "RetRegPublicCert`Failed`해당하는 공인인증서가 없습니다.";
			}else{
				String plainText = "abcde";
				byte[] signResult = null;
				try {
					signResult = KSSign.koscomSign(kskscert, plainText, sCertPW);
					requestRegPublicCert(kskscert, signResult, sCertPW, strParam2, objFM, handler);		// 서명값 전송
				} catch (KSException e) {
					sReturn = "RetRegPublicCert`Failed` ";
					e.printStackTrace();
				}
			}
			if(!sReturn.equals("")){
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
		}else if(strCmd.equals("IsExistPublicCert")){		// 인증서 존재 여부 확인
			String sReturn = "";
			KSCertificate kskscert = getUserCertificate(context, strParam1);
			if(kskscert == null){
				sReturn = "IsExistPublicCert`Failed`해당하는 공인인증서가 없습니다.";
			}else{
				try {
					// The DN was already found above, so if this second index lookup throws, the
					// result is still Success, with a blank payload instead of the index.
					int nIndex = KSCertificateLoader.getUserCertificate(strParam1, context);
					sReturn = "IsExistPublicCert`Success`" + nIndex;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					sReturn = "IsExistPublicCert`Success` ";
				} catch (KSException e) {
					e.printStackTrace();
					sReturn = "IsExistPublicCert`Success` ";
				}
			}
			if(!sReturn.equals("")){
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
		}
    }

    public static void requestSignData(final Context context, final String sCertDN, final String sPass, final ICertInterface oInterface){
		String sReturn = "";
		// Signs the same fixed text as ReqSignData, but every outcome is delivered to oInterface
		// instead of a handler.
		KSCertificate kskscert = getUserCertificate(context, sCertDN);
		if(kskscert == null){
			oInterface.onCertResult("RetSignData", "Failed");
		}else{
			String plainText = "abcde";
			byte[] signResult = null;
			try {
				signResult = KSSign.koscomSign(kskscert, plainText, sPass);
				requestCertSignCheck(signResult, oInterface);		// 서명값 전송
			} catch (KSException e) {
				oInterface.onCertResult("RetSignData", "Failed");
				e.printStackTrace();
			}
		}
	}

    /**공인인증서 존재 여부 체크
	 * @param context
	 * @param strDN : 인증서 DN
	 * @return 인증서가 존재하면 true 반환.
	 */
	public static boolean isExistPublicCert(final Context context, final String strDN){
		// True exactly when getUserCertificate finds the DN, so any lookup failure counts as
		// absent.
		KSCertificate kskscert = getUserCertificate(context, strDN);
		if(kskscert == null){
			return false;
		}
		return true;
	}

	/** 간편인증번호 요청
	 * @param context
	 * @param objFM
	 * @param handler
	 */
	public static void requestSimpleCertNumber(final Context context, final Object objFM, final Handler handler){
		// The dialog is built on the caller's thread before the worker starts. The worker only
		// posts show and dismiss messages to the dialog's handler.
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("인증번호를 요청 중입니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
				Hashtable<String, Object> msgHashTable = new Hashtable<String, Object>();				// 메세지 테이블 객체 생성
				try {
					// A relay object is created only while the step is NONE. Once it exists, later
					// calls run import1 again on that same object.
					if (m_nNewCertStep == NEWCERT_STEP_NONE) {
						String strRelayServerIP = ConfigUtil.getString(ConfigUtil.CERT_RELAY_IP, CertManager.SERVER_CERT_RELAY_IP_EXPIMP);
						int nRelayPort = ConfigUtil.getInt(ConfigUtil.CERT_RELAY_PORT, CertManager.SERVER_CERT_RELAY_PORT);
						TRACE.d("CertManager", String.format("KSICRProtocol Connect=[%s][%s]", strRelayServerIP, nRelayPort));
						m_ICRP = new KSICRProtocol(strRelayServerIP, nRelayPort);
						m_nNewCertStep = NEWCERT_STEP_INIT;
					}
					// The step becomes IMPORT1 even when the server code is not SC200, so a
					// following import request will still call import2.
					msgHashTable = m_ICRP.import1();		// SC200 응답
					m_nNewCertStep = NEWCERT_STEP_IMPORT1;
					String sMsgCode = (String)msgHashTable.get("CODE");
					String sMsg = (String)msgHashTable.get("MESSAGE");
					String sCertNum = (String)msgHashTable.get("RANDOMNUMBER");      //인증번호

					String sRet = "";
					// A null CODE throws here and ends in the 9999 branch below.
					if(sMsgCode.equals("SC200")){
						sRet = String.format("RetCertNum`Success`%s", sCertNum);
					}else{
						sRet = String.format("RetCertNum`Failed`[%s]%s", sMsgCode, sMsg);
					}
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					e.printStackTrace();
					String sRet = String.format("RetCertNum`Failed`[9999]예외발생!!");
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss);		//progress stoped
				}
				// Runs after both the success and the exception path, so the dialog gets a second
				// dismiss message in addition to the one sent above.
				MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
			}
		});
		thread.start();
	}

	public static void requestCertImport(final Context context, final Object objFM, final Handler handler){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증서를 가져오고 있습니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
				Hashtable<String, Object> msgHashTable = new Hashtable<String, Object>();				// 메세지 테이블 객체 생성

				// Import works only after a number request. Any other step posts 9997, asking the
				// user to restart the copy.
				if(m_nNewCertStep == NEWCERT_STEP_IMPORT1){
					msgHashTable = m_ICRP.import2();		// SC201 응답
					String sMsgCode = (String)msgHashTable.get("CODE");
					String sMsg = (String)msgHashTable.get("MESSAGE");
					String sRet = "";
					// On SC201 the CERT and KEY entries are stored in the static fields and then
					// written through saveCertAndKey; an IOException there reports 9998. The step
					// is left unchanged afterwards.
					if(sMsgCode.equals("SC201")){
						m_userCertByte = (byte[]) msgHashTable.get("CERT");
						m_userKeyByte = (byte[]) msgHashTable.get("KEY");
						try {
							m_ICRP.saveCertAndKey(m_userCertByte, m_userKeyByte, context);
							sRet = String.format("RetCertFileImport`Success`[0000]인증서 저장에 성공 했습니다.");
							ArrayList<Object> ArrRet = new ArrayList<Object>();
							ArrRet.add(sRet);
							ArrRet.add(objFM);
							MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						} catch (IOException e) {
							e.printStackTrace();
							sRet = String.format("RetCertFileImport`Failed`[9998]인증서 저장에 실패 했습니다.");
							ArrayList<Object> ArrRet = new ArrayList<Object>();
							ArrRet.add(sRet);
							ArrRet.add(objFM);
							MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						}
					}else{
						sRet = String.format("RetCertFileImport`Failed`[%s]%s", sMsgCode, sMsg);
						ArrayList<Object> ArrRet = new ArrayList<Object>();
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					}
				}else{
					String sRet = "";
					sRet = String.format("RetCertFileImport`Failed`[9997]인증서 복사 절차를 처음부터 다시 하세요.");
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
				}
				MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
			}
		});
		thread.start();
	}

	public static void requestCertExport(final Context context, final String strSimpleCertNum, final String strDn, final Object objFM, final Handler handler){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증서를 내보내고 있습니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Hashtable<String, Object> msgHashTable = new Hashtable<String, Object>();				// 메세지 테이블 객체 생성
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					// Export needs no earlier number request. It creates the relay object itself
					// when the step is NONE, leaving the step at INIT.
					if (m_nNewCertStep == NEWCERT_STEP_NONE) {
						String strRelayServerIP = ConfigUtil.getString(ConfigUtil.CERT_RELAY_IP, CertManager.SERVER_CERT_RELAY_IP_EXPIMP);
						int nRelayPort = ConfigUtil.getInt(ConfigUtil.CERT_RELAY_PORT, CertManager.SERVER_CERT_RELAY_PORT);
						TRACE.d("CertManager", String.format("KSICRProtocol Connect=[%s][%s]", strRelayServerIP, nRelayPort));
						m_ICRP = new KSICRProtocol(strRelayServerIP, nRelayPort);
						m_nNewCertStep = NEWCERT_STEP_INIT;
					}
					KSCertificate kskscert = getUserCertificate(context, strDn);
					if(kskscert != null){
						String sCertPath = kskscert.getPath();
						// Reads the certificate and key bytes from the certificate's path and
						// sends them through export1 with strSimpleCertNum. Only SC202 counts as
						// success.
						msgHashTable = m_ICRP.export1(m_ICRP.getCert(sCertPath), m_ICRP.getKey(sCertPath), strSimpleCertNum);		// SC202 응답
						String sMsgCode = (String)msgHashTable.get("CODE");
						String sMsg = (String)msgHashTable.get("MESSAGE");
						String sRet = "";
						if(sMsgCode.equals("SC202")){
							sRet = String.format("RetCertFileExport`Success`[0000]인증서를 성공적으로 내보냈습니다");
							ArrayList<Object> ArrRet = new ArrayList<Object>();
							ArrRet.add(sRet);
							ArrRet.add(objFM);
							MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						}else{
							sRet = String.format("RetCertFileExport`Failed`[%s]%s", sMsgCode, sMsg);
							ArrayList<Object> ArrRet = new ArrayList<Object>();
							ArrRet.add(sRet);
							ArrRet.add(objFM);
							MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
						}
					}else{
						String sRet = "";
						sRet = String.format("RetCertFileExport`Failed`[9996]선택된 인증서가 없습니다.");
						ArrayList<Object> ArrRet = new ArrayList<Object>();
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					}
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					e.printStackTrace();
					String sRet = String.format("RetCertFileExport`Failed`[9999]예외발생!!");
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		thread.start();
	}

	public static void requestCertDelete(final Context context, final String strDn, final String strChkPasswd, final Object objFM, final Handler handler){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증서를 삭제중입니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					KSCmp cmp = new KSCmp();
					// Throws for an unknown DN, and the catch below then posts 9999.
					int nIndex = KSCertificateLoader.getUserCertificate(strDn, context);		// 못찾았을때 예외클래스
					Vector<KSCertificate> vCert = KSCertificateLoader.getUserCertificateList(context);
					KSCertificate selCert = vCert.elementAt(nIndex);
					boolean bChkPasswd = false;
					KSPkcs8Util checkpassword = new KSPkcs8Util();
					byte[] ucUserKeyByte = null;
					// Reads the stored key from the certificate path and checks the password
					// against it locally. Deletion happens only when that check passes; otherwise
					// the result is 9995.
					ucUserKeyByte = cmp.getKeyFromLocal(selCert.getPath());
					bChkPasswd =  checkpassword.checkPwd(ucUserKeyByte, strChkPasswd);
					String sRet = "";
					if(bChkPasswd){
						// A 0 from deleteCert posts Success; any other code posts 9994.
						int nRet = KSCertificateManager.deleteCert(selCert);
						if(nRet == 0){		// 삭제 성공
							sRet = String.format("RetCertFileDelete`Success`[0000]인증서 폐기가 되었습니다.");
						} else {
							sRet = String.format("RetCertFileDelete`Failed`[9994]인증서 폐기가 되지 않았습니다.");
						}
						ArrayList<Object> ArrRet = new ArrayList<Object>();
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					} else {
						sRet = String.format("RetCertFileDelete`Failed`[9995]인증서 암호가 틀립니다.");
						ArrayList<Object> ArrRet = new ArrayList<Object>();
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					}
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					e.printStackTrace();
					String sRet = String.format("RetCertFileDelete`Failed`[9999]예외발생!!");
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		thread.start();
	}

	public static void requestCertNew(final Context context, final String strRefNum, final String strAuthCode, final String strPasswd, final Object objFM, final Handler handler){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증서를 발급중입니다...", true, false);
		TRACE.e("CertManager", String.format("Called requestCertNew( strRefNum=[%s]", strRefNum));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					Hashtable<String, Object> msgHashTable = new Hashtable<String, Object>();				// 메세지 테이블 객체 생성
					KSCmp cmp = new KSCmp();
					// Issues over the CA connection, with host and port from ConfigUtil and the
					// fallbacks above; the test host applies in dev settings. strRefNum,
					// strAuthCode and strPasswd are passed as given, along with the two numeric
					// arguments.
					msgHashTable = cmp.issue(strRefNum, strAuthCode,strPasswd, ConfigUtil.getString(ConfigUtil.CERT_CA_IP, DevDefine.isDevSetting() ? SERVER_CERT_RELAY_IP_ISSUE_TEST : SERVER_CERT_RELAY_IP_ISSUE), ConfigUtil.getInt(ConfigUtil.CERT_CA_PORT, SERVER_CERT_RELAY_IP_ISSUE_PORT), 300, 256, context);
					String sMsgCode = (String) msgHashTable.get("CODE");
					String sMsg = (String) msgHashTable.get("MESSAGE");
					String sRet = "";
					TRACE.e("CertManager", String.format("after called cmp.issue>> sMsgCode=[%s], sMsg=[%s]", sMsgCode, sMsg));
					// CMP200 is the only success code. The payload is "subjectDN^today ~ expiry",
					// with today's date standing in as the start of validity.
					if (sMsgCode.equals("CMP200")) {
						KSCertificate ksCert = new KSCertificate(cmp.cert, cmp.certPath);        // 발급된 인증서로 KSCertificate 을 생성함
						Calendar cl = Calendar.getInstance();
						// Calendar.MONTH is zero-based, so 1 is added and the first month prints
						// as "01". All three parts are zero-padded into yyyy.MM.dd.
						String todayDate = String.format("%04d.%02d.%02d", cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH));
						sRet = String.format("RetCertFileNew`Success`%s^%s ~ %s", ksCert.getSubjectDn(), todayDate, ksCert.getExpiredTime());
						ArrayList<Object> ArrRet = new ArrayList<Object>();
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					} else {
						sRet = String.format("RetCertFileNew`Failed`[%s]%s", sMsgCode, sMsg);
						ArrayList<Object> ArrRet = new ArrayList<Object>();
						ArrRet.add(sRet);
						ArrRet.add(objFM);
						MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					}
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					e.printStackTrace();
					String sRet = String.format("RetCertFileNew`Failed`[9999]예외발생!!");
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		thread.start();
	}

	public static void requestCertUpdate(final Context context, final String strDn, final String strOldPwd, final String strNewPwd, final Object objFM, final Handler handler){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증서를 갱신중입니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					Hashtable<String, Object> msgHashTable = new Hashtable<String, Object>();				// 메세지 테이블 객체 생성
					KSCmp cmp = new KSCmp();
					// Throws for an unknown DN, which is reported as 9999.
					int nIndex = KSCertificateLoader.getUserCertificate(strDn, context);		// 못찾았을때 예외클래스
					Vector<KSCertificate> vCert = KSCertificateLoader.getUserCertificateList(context);
					KSCertificate selCert = vCert.elementAt(nIndex);
					String sRet = "";
					// Renews using the current password. The new password is applied only after
					// the CA answers CMP201.
					msgHashTable = cmp.update(selCert.getPath(), strOldPwd, ConfigUtil.getString(ConfigUtil.CERT_CA_IP, DevDefine.isDevSetting() ? SERVER_CERT_RELAY_IP_ISSUE_TEST : SERVER_CERT_RELAY_IP_ISSUE), ConfigUtil.getInt(ConfigUtil.CERT_CA_PORT, SERVER_CERT_RELAY_IP_ISSUE_PORT), 300, 256, context);
					String sMsgCode = (String)msgHashTable.get("CODE");
					String sMsg = (String)msgHashTable.get("MESSAGE");
					if(sMsgCode.equals("CMP201")){			// 갱신 성공 code
						// Looks the certificate up again by DN after renewal, so the password
						// change and the reported expiry use what is stored now. A null result
						// throws and ends as 9999.
						KSCertificate certificate = getUserCertificate(context, strDn);			// dn 으로 공인인증서의 정보를 가져옴
						int result = changeCertPassword(certificate.getPath(), strOldPwd, strNewPwd);
						switch(result){
						case 0:
							Calendar cl = Calendar.getInstance();
							String todayDate = String.format("%04d.%02d.%02d", cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH));
							sRet = String.format("RetCertFileUpdate`Success`%s^%s ~ %s", certificate.getSubjectDn(), todayDate, certificate.getExpiredTime());
							break;
						case -1001:
							sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 비밀번호가 올바르지 않습니다.", result);
							break; 
						default:
							sRet = String.format("RetCertFileUpdate`Failed`[%s]인증서 갱신 중 오류가 발생하였습니다.", result);
							break;
						}
					}else{
						sRet = String.format("RetCertFileUpdate`Failed`[%s]%s", sMsgCode, sMsg);
					}
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					e.printStackTrace();
					String sRet = String.format("RetCertFileUpdate`Failed`[9999]예외발생!!");
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		thread.start();
	}
    /**
     * 인증서 비밀번호를 갱신하기 위한 작업 요청.<br/>
     * @param context
     * @param strDn : 대상 인증서의 DN
     * @param strOldPwd : 현재 pwd
     * @param strNewPwd : 변경할 pwd
     */
    public static void requestCertPasswordChange(final Context context, final String strDn, final String strOldPwd, final String strNewPwd, final Object objFM, final Handler handler){
    	final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증 비밀번호 변경중입니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					// 1. 선택한 인증서 DN 값으로 공인인증서 정보를 찾음.(filename 등)
					KSCertificate certificate = getUserCertificate(context, strDn);
					String sRet = null;
					if(certificate != null){
						// 2. 공인인증서 정보와 각 값을 이용해 pwd 변경함
						String certPath = certificate.getPath();
						TRACE.e("CertManager", "_string_CertPath=["+certPath+"]");
						// Maps 0 to Success, -1001 to a wrong current password, and every other
						// code to a general failure. Each message is tagged with the code.
						int nResult = changeCertPassword(certPath, strOldPwd, strNewPwd);
						switch(nResult){
						case 0: // 성공
							sRet = String.format("RetCertPasswordChange`Success`[%s]인증서 비밀번호가 정상적으로 변경되었습니다.", nResult);
							break;
						case -1001: // 이전 비번칸이 틀림
							sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호가 올바르지 않습니다.", nResult);
							break;
						default:
							sRet = String.format("RetCertPasswordChange`Failed`[%s]인증서 비밀번호 변경 중 오류가 발생하였습니다.", nResult);
							break;
						}
					}else{
						sRet = String.format("RetCertPasswordChange`Failed`[9999]선택된 인증서가 없습니다.");
					}
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					// On an exception this only dismisses the dialog; no result message reaches
					// the handler.
					e.printStackTrace();
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		if(null != thread){
			thread.start();
		}
    }

    /**
     * 사용자가 입력한 인증서 비밀번호가 유효한지 체크요청.<br/>
     * @param context
     * @param strDn : 대상 인증서의 DN
     * @param strPassword : 확인할 pwd
     * @param oInterface : 결과를 전달받을 Interface
     */
	public static void isCertPasswordValid(final Context context, final String strDn, final String strPassword, final ICertInterface oInterface){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증 비밀번호 확인중입니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					// 1. 선택한 인증서 DN 값으로 공인인증서 정보를 찾음.(filename 등)
					KSCertificate certificate = getUserCertificate(context, strDn);
					// Reports "Error" when the DN is unknown, and otherwise "Success" or "Failed"
					// from the path-based password check. The callback runs on the worker thread.
					if(null != certificate){
						boolean bResult = requestIsValidPassword(certificate.getPath(), strPassword);
						if(bResult){
							oInterface.onCertResult("RetIsCertPasswordValid", "Success");
						}else{
							oInterface.onCertResult("RetIsCertPasswordValid", "Failed");
						}
					}else{
						oInterface.onCertResult("RetIsCertPasswordValid", "Error");
					}
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					// On an exception only the dialog is dismissed, and oInterface is not called.
					e.printStackTrace();
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		if(null != thread){
			thread.start();
		}
    }

	public static void isCertPasswordValid(final Context context, final String strDn, final String strPassword, final Object objFM, final Handler handler){
		final SendMessageProgressDialog progressDialog = MakeWaitProgressDialog("공인인증 비밀번호 확인중입니다...", true, false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_show);		//progress started
					// 1. 선택한 인증서 DN 값으로 공인인증서 정보를 찾음.(filename 등)
					KSCertificate certificate = getUserCertificate(context, strDn);
					String sRet;
					if(null != certificate){
						boolean bResult = requestIsValidPassword(certificate.getPath(), strPassword);
						if(bResult){
							// The success payload joins the DN and the password with '^'. A wrong
							// password gives Failed with 9001, and an unknown DN is tagged Error
							// with 9999.
							sRet = String.format("RetIsCertPasswordValid`Success`%s^%s", strDn, strPassword);
						}else{
							sRet = String.format("RetIsCertPasswordValid`Failed`[9001]잘못된 인증서 비밀번호입니다.");
						}
					}else{
						sRet = String.format("RetIsCertPasswordValid`Error`[9999]선택된 인증서가 없습니다.");
					}
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sRet);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				} catch (Exception e) {
					e.printStackTrace();
					MsgUtil.sendMessage(progressDialog.getHandler(), SendMessageProgressDialog.MESSAGE_WHAT_dismiss); 		//progress stoped
				}
			}
		});
		if(null != thread){
			thread.start();
		}
	}

	/** 인증서 갱신 기한 체크
	 * 만료일 30일 이전부터 Success, 아닌 경우 Failed 를 handler 로 전달함.
	 * @param context
	 * @param strDN : 인증서 DN
	 * @param objFM : javascript interface 객체
	 */
	public static void isCertValidUpdate(final Context context, final String strDN, final Object objFM, final Handler handler){
		// Runs on the caller's thread and posts a single result at the end.
		KSCertificate kskscert = getUserCertificate(context, strDN);
		String sRet;
		if(null != kskscert){
			int nRetValue = 30;		// 갱신가능일수(만료일 30일전)
			final int MILLISECSPERDAY = 24*60*60*1000;
			String sExpiredTime = kskscert.getExpiredTime();
			// Expects the expiry text to begin with year, month and day separated by dots; parts
			// after the third are ignored. A non-numeric or missing part throws
			// NumberFormatException or ArrayIndexOutOfBoundsException to the caller.
			String[] arrExpiredTime = sExpiredTime.split("\\.");
			Calendar oCalendar = Calendar.getInstance();

			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
			// Calendar 의 월은 0 부터 시작함
			c.set(Integer.parseInt(arrExpiredTime[0]), Integer.parseInt(arrExpiredTime[1]) - 1, Integer.parseInt(arrExpiredTime[2]));
			// Subtracts 30 days. Long.parseLong("-30") is a long, so -30 × 86,400,000 =
			// -2,592,000,000 ms is computed in long arithmetic; that value is beyond int range. c
			// keeps the current time of day, because only the date fields were set.
			long difftime = c.getTimeInMillis() + Long.parseLong("-" + nRetValue) * MILLISECSPERDAY;
			c.setTimeInMillis(difftime);
			String tmpDate = dateformat.format(c.getTime());
			String toDay = dateformat.format(oCalendar.getTime());
			// Both dates become yyyyMMdd numbers, which compare in date order. Success when the
			// threshold is today or earlier: an expiry 30 days ahead gives a threshold equal to
			// today and passes, while 31 days ahead fails.
			long lTempDay = Long.parseLong(tmpDate);
			long lToDay = Long.parseLong(toDay);
			if(lTempDay <= lToDay){
				sRet = "RetCertValidUpdate`Success`" + sExpiredTime;
			}else{
				sRet = "RetCertValidUpdate`Failed`만료일 30일 이전에만 갱신 가능합니다.(만료일자:" + sExpiredTime + ")";
			}
		}else{
			sRet = "RetCertValidUpdate`Failed`해당하는 공인인증서가 없습니다.";
		}
		ArrayList<Object> ArrRet = new ArrayList<Object>();
		ArrRet.add(sRet);
		ArrRet.add(objFM);
		MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
	}

	/**
	 * 프로그레스 생성때 사용하는 공통함수
	 * @param message
	 * @param indeterminate
	 * @param cancelable
	 * @return 생성된 프로그레스 다이얼로그
	 */
	public static SendMessageProgressDialog MakeWaitProgressDialog(String message, boolean indeterminate, boolean cancelable){
		// Built on the main activity, so it must be called from a thread that can create UI.
		// Dimming behind the dialog is cleared, and callers drive show and dismiss through its
		// handler.
		SendMessageProgressDialog progressDialog = new SendMessageProgressDialog(Util.getMainActivity());
		progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(cancelable);
		return progressDialog;
	}

	// 서명값 전송 (결과는 m_oCertInterface 로 전달)
	public static void requestCertSignCheck(byte[] signData){
		// Request layout: a 12-char user ID, a 4-char decimal signature length, then the signature
		// in a 3072-byte zero-padded field. That is 12 + 4 + 3072 = 3088 bytes of field data in
		// the 3091-byte buffer; a 1500-byte signature writes "1500" as its length.
		DataBuilder buildReqData = new DataBuilder(3091);			// 전송패킷
		buildReqData.setAttrUse(true);
		buildReqData.setStringNE(SessionInfo.getUserID(), 12);		// 매체인/id
		buildReqData.setStringNE(String.format("%d", signData.length), 4);
		buildReqData.setBytes(signData, signData.length, 3072, (byte)0);
		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(new ITranDataLink() {
			@Override
			public void onSystemWarning(MessageDataInfo msgInfo){
				// Warning, error and timeout all report a plain Failed, so the receiver cannot
				// tell them apart.
				m_oCertInterface.onCertResult("RetSignData", "Failed");
			}
			@Override
			public void onSystemError(MessageDataInfo msgInfo){
				m_oCertInterface.onCertResult("RetSignData", "Failed");
			}
			@Override
			public void onRequestTimeout(int nRequestId){
				m_oCertInterface.onCertResult("RetSignData", "Failed");
			}

			@Override
			public void onMessageData(MessageDataInfo msgInfo){
			}

			@Override
			public void onRequestData(RequestTranData infoData){
				DataBuilder buildRspData = new DataBuilder(infoData.getData(), infoData.getDataLength());
				buildRspData.setAttrUse(false);
				// Reading starts after 3091 bytes, the request-sized block. Then come a 270-char
				// public key, an ignored 4-char field, a 1-char flag and a 128-char message; each
				// single-byte seek steps over the byte after a field.
				buildRspData.seek(3091, 1);
				m_sPublicKey = buildRspData.getStringNE(270).trim();		// 공개키
				buildRspData.seek(1, 1);
				buildRspData.getStringNE(4);
				buildRspData.seek(1, 1);
				String sFlag = buildRspData.getStringNE(1);
				buildRspData.seek(1, 1);
				String sMessage = buildRspData.getStringNENF(128).trim();
				if(sMessage.equals(""))
					sMessage = " ";
				// Flag "0" means success. This overload drops the server message, so only Success
				// or Failed reaches m_oCertInterface.
				if(sFlag.equals("0")){
					// 성공
					m_oCertInterface.onCertResult("RetSignData", "Success");
				}else{
					// 실패
					m_oCertInterface.onCertResult("RetSignData", "Failed");
				}
			}
			@Override
			public void onReleaseData(int nDataId){
				
			}
		});
		infoReq.setTrCode("HMCM100019S0");
		infoReq.setEncrypt(true);
		infoReq.setServerDest("H");
		infoReq.setDataMode(".func");
		byte[] szReqData = buildReqData.getBuffer();
		infoReq.setReqData(szReqData);
		// A negative return means the request was not sent, so the failure is reported at once.
		if(NetSessionStandAlone.requestData(infoReq) < 0){
			m_oCertInterface.onCertResult("RetSignData", "Failed");
		}
	}

	/**
	 * Same packet and response parsing as the overload above, but results go to the given
	 * oInterface. A server failure carries its message as "Failed`message".
	 */
	public static void requestCertSignCheck(byte[] signData, final ICertInterface oInterface){
		DataBuilder buildReqData = new DataBuilder(3091);			// 전송패킷
		buildReqData.setAttrUse(true);
		buildReqData.setStringNE(SessionInfo.getUserID(), 12);		// 매체인/id
		buildReqData.setStringNE(String.format("%d", signData.length), 4);
		buildReqData.setBytes(signData, signData.length, 3072, (byte)0);
		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(new ITranDataLink() {
			@Override
			public void onSystemWarning(MessageDataInfo msgInfo){
				oInterface.onCertResult("RetSignData", "Failed");
			}
			@Override
			public void onSystemError(MessageDataInfo msgInfo){
				oInterface.onCertResult("RetSignData", "Failed");
			}
			@Override
			public void onRequestTimeout(int nRequestId){
				oInterface.onCertResult("RetSignData", "Failed");
			}

			@Override
			public void onMessageData(MessageDataInfo msgInfo){
			}

			@Override
			public void onRequestData(RequestTranData infoData){
				DataBuilder buildRspData = new DataBuilder(infoData.getData(), infoData.getDataLength());
				buildRspData.setAttrUse(false);
				buildRspData.seek(3091, 1);
				m_sPublicKey = buildRspData.getStringNE(270).trim();		// 공개키
				buildRspData.seek(1, 1);
				buildRspData.getStringNE(4);
				buildRspData.seek(1, 1);
				String sFlag = buildRspData.getStringNE(1);
				buildRspData.seek(1, 1);
				String sMessage = buildRspData.getStringNENF(128).trim();
				// An empty message becomes a single space, so the backtick-joined result always
				// ends with a non-empty field.
				if(sMessage.equals(""))
					sMessage = " ";
				if(sFlag.equals("0")){
					// 성공
					oInterface.onCertResult("RetSignData", "Success");
				}else{
					// 실패
					oInterface.onCertResult("RetSignData", "Failed`" + sMessage);
				}
			}
			@Override
			public void onReleaseData(int nDataId){

			}
		});
		infoReq.setTrCode("HMCM100019S0");
		infoReq.setEncrypt(true);
		infoReq.setServerDest("H");
		infoReq.setDataMode(".func");
		byte[] szReqData = buildReqData.getBuffer();
		infoReq.setReqData(szReqData);
		if(NetSessionStandAlone.requestData(infoReq) < 0){
			oInterface.onCertResult("RetSignData", "Failed");
		}
	}

	// 서명값 전송 (결과는 handler 로 전달)
	public static void requestCertSignCheck(byte[] signData, final Object objFM, final Handler handler){
		// Handler variant of the sign check. Transport failures post "RetSignData`Failed` ", and a
		// server answer posts Success or Failed with the server message, always paired with objFM.
		DataBuilder buildReqData = new DataBuilder(3091);			// 전송패킷
		buildReqData.setAttrUse(true);
		buildReqData.setStringNE(SessionInfo.getUserID(), 12);		// 매체인/id
		buildReqData.setStringNE(String.format("%d", signData.length), 4);
		buildReqData.setBytes(signData, signData.length, 3072, (byte)0);
		RequestTranInfo infoReq = new RequestTranInfo();
		infoReq.setTranDataLink(new ITranDataLink() {
			@Override
			public void onSystemWarning(MessageDataInfo msgInfo){
				String sReturn = "RetSignData`Failed` ";
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
			@Override
			public void onSystemError(MessageDataInfo msgInfo){
				String sReturn = "RetSignData`Failed` ";
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
			@Override
			public void onRequestTimeout(int nRequestId){
				String sReturn = "RetSignData`Failed` ";
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}

			@Override
			public void onMessageData(MessageDataInfo msgInfo){
			}

			@Override
			public void onRequestData(RequestTranData infoData){
				DataBuilder buildRspData = new DataBuilder(infoData.getData(), infoData.getDataLength());
				buildRspData.setAttrUse(false);
				buildRspData.seek(3091, 1);
				m_sPublicKey = buildRspData.getStringNE(270).trim();		// 공개키
				buildRspData.seek(1, 1);
				buildRspData.getStringNE(4);
				buildRspData.seek(1, 1);
				String sFlag = buildRspData.getStringNE(1);
				buildRspData.seek(1, 1);
				String sMessage = buildRspData.getStringNENF(128).trim();
				if(sMessage.equals(""))
					sMessage = " ";

				String sReturn = "";
				// Both outcomes carry the server message; a success payload is that message, not
				// the signature.
				if(sFlag.equals("0")){
					// 성공
                    sReturn = "RetSignData`Success`" + sMessage;
				}else{
					// 실패
                    sReturn = "RetSignData`Failed`" + sMessage;
				}
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
			@Override
			public void onReleaseData(int nDataId){

			}
		});
		infoReq.setTrCode("HMCM100019S0");
		infoReq.setEncrypt(true);
		infoReq.setServerDest("H");
		infoReq.setDataMode(".func");
		byte[] szReqData = buildReqData.getBuffer();
		infoReq.setReqData(szReqData);
		if(NetSessionStandAlone.requestData(infoReq) < 0){
			String sReturn = "RetSignData`Failed` ";
			ArrayList<Object> ArrRet = new ArrayList<Object>();
			ArrRet.add(sReturn);
			ArrRet.add(objFM);
			MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
		}
	}

	// 공개키 정보 등록
	public static void requestRegPublicCert(final KSCertificate kskscert, final byte[] signData, final String sCertPW, final String strParam, final Object objFM, final Handler handler){
		String sReturn = "";
		// strParam must hold six ':'-separated fields, in the order sUserID, sUserPW, sAccountNO,
		// sAccountPW, sJuminNO, sName. Fewer throws ArrayIndexOutOfBoundsException, and a ':'
		// inside a value shifts every later field.
		String[] sParams = strParam.split(":");
		String sUserID = sParams[0], sUserPW = sParams[1], sAccountNO = sParams[2], sAccountPW = sParams[3], sJuminNO = sParams[4], sName = sParams[5];
		// Reads the random value from the certificate with its password. A null or empty result
		// posts Failed before any packet is built.
		byte[] randomData = KSCertificateManager.getRandom(kskscert.getPath(), sCertPW);
		if(randomData == null || randomData.length == 0){
			sReturn = "RetRegPublicCert`Failed` ";
			ArrayList<Object> ArrRet = new ArrayList<Object>();
			ArrRet.add(sReturn);
			ArrRet.add(objFM);
			MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
		}else{
			// Base64.DEFAULT output includes line breaks. The encoded lengths, not the raw ones,
			// are written into the 4-char length fields.
			byte[] encodeSignData = Base64.encode(signData, Base64.DEFAULT);
			byte[] encodeRandomData = Base64.encode(randomData, Base64.DEFAULT);
			// Field data totals 12 + 44 + 10 + 44 + 13 + 60 + 4 + 3072 + 4 + 128 = 3391 bytes
			// inside the 3401-byte buffer. The response is read after skipping those 3401 bytes.
			DataBuilder buildReqData = new DataBuilder(3401);			// 전송패킷
			buildReqData.setAttrUse(true);
			buildReqData.setStringNE(sUserID, 12);		// 사용자ID 
			buildReqData.setStringNE(sUserPW, 44);		// 사용자pw
			buildReqData.setStringNE(sAccountNO, 10);		// 사용자 계좌번호
			buildReqData.setStringNE(sAccountPW, 44);		// 계좌비밀번호
			buildReqData.setStringNE(sJuminNO, 13);		// 주민번호
			buildReqData.setStringNE(sName, 60);		// 사용자명
			buildReqData.setStringNE(String.format("%d", encodeSignData.length), 4);
			buildReqData.setBytes(encodeSignData, encodeSignData.length, 3072, (byte)0);
			buildReqData.setStringNE(String.format("%d", encodeRandomData.length), 4);
			buildReqData.setBytes(encodeRandomData, encodeRandomData.length, 128, (byte)0);
			RequestTranInfo infoReq = new RequestTranInfo();
			infoReq.setTranDataLink(new ITranDataLink() {
				@Override
				public void onSystemWarning(MessageDataInfo msgInfo){
					String sReturn = "RetRegPublicCert`Failed` ";
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sReturn);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
				}
				@Override
				public void onSystemError(MessageDataInfo msgInfo){
					String sReturn = "RetRegPublicCert`Failed` ";
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sReturn);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
				}
				@Override
				public void onRequestTimeout(int nRequestId){
					String sReturn = "RetRegPublicCert`Failed` ";
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sReturn);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
				}

				@Override
				public void onMessageData(MessageDataInfo msgInfo){
				}

				@Override
				public void onRequestData(RequestTranData infoData){
					DataBuilder buildRspData = new DataBuilder(infoData.getData(), infoData.getDataLength());
					buildRspData.setAttrUse(false);
					buildRspData.seek(3401, 1);
					String sFlag = buildRspData.getStringNE(1);

					String sReturn = "";
					// This transaction treats flag "1" as success, unlike the sign check, where
					// "0" is success. The flag itself is the payload either way.
					if(sFlag.equals("1")){		// 성공
						sReturn = "RetRegPublicCert`Success`" + sFlag;
					}else{			// 실패
						sReturn = "RetRegPublicCert`Failed`" + sFlag;
					}
					ArrayList<Object> ArrRet = new ArrayList<Object>();
					ArrRet.add(sReturn);
					ArrRet.add(objFM);
					MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
				}
				@Override
				public void onReleaseData(int nDataId){

				}
			});
			infoReq.setTrCode("HMCM100015H0");		// 공개키 등록
			infoReq.setEncrypt(true);
			infoReq.setServerDest("H");
			infoReq.setDataMode(".func");
			byte[] szReqData = buildReqData.getBuffer();
			infoReq.setReqData(szReqData);
			if(NetSessionStandAlone.requestData(infoReq) < 0){
				sReturn = "RetRegPublicCert`Failed` ";
				ArrayList<Object> ArrRet = new ArrayList<Object>();
				ArrRet.add(sReturn);
				ArrRet.add(objFM);
				MsgUtil.sendMessage(handler, MsgUtil.MESSAGE_CERT_EVENT_EX, ArrRet);
			}
		}
	}

	/**RAONSECURE DEVICE 사용함수들.*/
	public static String getUniqInfo1(){
		String sReturn = "";
		KSDevice ksDevice = new KSDevice(m_oContext,"sha1");
		try {
			// Concatenates the hex serial number and the hex Android ID and passes them, with
			// MacKey's bytes, to KSDevice.getId. Uses m_oContext, so initializeLib must have run.
			// Returns "" if KSDevice throws.
			sReturn = ksDevice.getId(CertManager.getSerialNo(m_oContext, true) + getAndroidId(m_oContext, true), MacKey.getBytes());
		} catch (KSDException e) {
			e.printStackTrace();
		}
		return sReturn;
	}

	public static String getUniqInfo2(){
		String sSerialNo = "", sReturn = "";
		KSDevice ksDevice = new KSDevice(m_oContext,"sha1");
		// Tests the non-hex SIM serial for emptiness, then uses the hex SIM serial. With no SIM
		// serial it falls back to the hex Wi-Fi MAC, keyed with MacKey as in getUniqInfo1.
		if(getSimSerialNo(m_oContext, false).length() > 0)
			sSerialNo = getSimSerialNo(m_oContext, true);
		else
			sSerialNo = getWifiMac(m_oContext, true);
		try {
			sReturn = ksDevice.getId(sSerialNo, MacKey.getBytes());
		} catch (KSDException e) {
			e.printStackTrace();
		}
		return sReturn;
	}

	public static String getSerialNo(final Context context, final boolean isHex) {
		// Each device helper builds a fresh KSDevice with the "sha1" setting. It returns "" when a
		// KSDException is thrown, so an empty string covers both missing and failed values; isHex
		// selects the hex form.
		KSDevice ksDevice = new KSDevice(context,"sha1");
		String serialNo = "";
		try {
			serialNo = ksDevice.getSerialNo(isHex);
		} catch (KSDException e) {
			e.printStackTrace();
		}
		return serialNo;
	}

	public static String getAndroidId(final Context context, final boolean isHex) {
		KSDevice ksDevice = new KSDevice(context,"sha1");
		String androidID = "";
		try {
			// Returns "" on KSDException, which getUniqInfo1 then concatenates without a check.
			androidID = ksDevice.getAndroidId(isHex);
		} catch (KSDException e) {
			e.printStackTrace();
		}
		return androidID;
	}

	public static String getSimSerialNo(final Context context, final boolean isHex) {
		KSDevice ksDevice = new KSDevice(context,"sha1");
		String serialNo = "";
		try {
			// getUniqInfo2 treats an empty result here as "no SIM serial" and switches to the
			// Wi-Fi MAC.
			serialNo = ksDevice.getSimSerialNo(isHex);
		} catch (KSDException e) {
			e.printStackTrace();
		}
		return serialNo;
	}

	public static String getWifiMac(final Context context, final boolean isHex) {
		KSDevice ksDevice = new KSDevice(context,"sha1");
		String wifiMac = "";
		try {
			// Returns "" on KSDException, and getUniqInfo2 then passes that empty value to getId.
			wifiMac = ksDevice.getWifiMac(isHex);
		} catch (KSDException e) {
			e.printStackTrace();
		}
		return wifiMac;
	}
	
}
