package com.elrivia.corelib.commexpert.job;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.net.util.DataBuilder;
import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.ConfigUtil;
import com.elrivia.corelib.util.TRACE;

/**
 * Login job run inside the connect processes. A request ID of -1 means no request of that kind is
 * pending. Replies are routed by matching these IDs.
 */
public class JobLogin extends JobBase implements ITranDataLink {
    protected boolean m_isReconnect = false; // 재 접속여부
    private int m_nRqID = -1;
    private int m_nTranIdUseID = -1; // 사용자 ID 구분 조회 요청 ID
    private int m_nRqID_SIMULATIONLOGIN = -1;
    /**
     * Corporate flag written into the login request. The ID check reply sets it to "Y" for type
     * "02" or "03" and to "N" otherwise.
     */
    private String m_Corp = "N";

    // 로그인 시도- 프로파일에 있으면 로그인 통신을, 없으면 로그아웃 시킴
    private void startLogin() {
        String sUserID = ConfigUtil.getSessionUserId();
        String sPassWord = ConfigUtil.getSessionUserPW();

        // 아이디, 비번 없으면 로그아웃
        if (null == sUserID || sUserID.equals("") || null == sPassWord || sPassWord.equals("")) {
            // Records result 0, sends no request and ends the job as a failed login.
            SessionInfo.setLoginResult(0);
            notifyJobErrorFinished(JobError.ERR_LOGIN);
            return;
        }

        // 모의투자 로그인 시도
        if (ConfigUtil.getMotu()) {
            requestSimulationLogin(sUserID, sPassWord);
        }
        // 일반 로그인 시도
        else {
            requestLogin(sUserID, sPassWord);
        }
    }

    /**
     * 모의투자 로그인 요청
     */
    public void requestSimulationLogin(String sUserID, String sPassWord) {
        // 0x48 is 72 bytes, the sum of the fields below: 12 + 44 + 1 + 15.
        DataBuilder buildReqData = new DataBuilder(0x48);

        buildReqData.setAttrUse(false); // 속성을 사용하지 않음

        // ID
        buildReqData.setString(sUserID, 12);

        // 비밀번호
        buildReqData.setString(sPassWord, 44);

        // FILLER
        buildReqData.setString("A", 1);

        // 서버 IP
        buildReqData.setString(SessionInfo.ms_strServerIP, 15);

        byte[] szReqData = buildReqData.getBuffer();

        // Only this request sets compression and a timeout. The returned request ID is kept so the
        // reply can be matched in onRequestData.
        RequestTranInfo infoReq = new RequestTranInfo();
        // 1. 콜백 데이터 연결
        infoReq.setTranDataLink(this);
        // 2. TR 코드
        infoReq.setTrCode("HMCM100075H0");
        // 3. 데이터 암호화 대상 여부 (true:암호화)
        infoReq.setEncrypt(true);
        // 4. 압축여부 설정 (true:압축)
        infoReq.setCompress(true);
        // 5. 서버
        infoReq.setServerDest("H");
        // 6. 데이터 전송 모드 (.func)
        infoReq.setDataMode(".func");
        // 7. 요청 타임아웃
        infoReq.setTimeOutInterval(5L);
        // 8. 요청 데이터 입력
        infoReq.setReqData(szReqData);
        // 9. 요청
        m_nRqID_SIMULATIONLOGIN = NetSessionStandAlone.requestData(infoReq);
    }

    /**
     * 모의투자 로그인 응답 처리
     */
    public void processSimulationLogin(byte[] szRecvData, int nRecvLength) {
        // An empty or missing reply is ignored, and the job keeps waiting.
        if (null == szRecvData || nRecvLength <= 0)
            return;
        DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);

        // The two-character result code follows the first 72 bytes, the same width as the request.
        buildRspData.seek(72, 1);

        // MSG KEY (메시지키 (’00’ 이면 정상처리 , 이외 FAIL 처리))
        String strResult = buildRspData.getString(2);

        // Only "00" counts as success. Any other code is treated as a failure and its message is
        // read.
        if (strResult.equals("00")) {
            String sID = ConfigUtil.getSessionUserId();
            String sPassword = ConfigUtil.getSessionUserPW();

            buildRspData.seek(128, 1);

            // 접속
            String sConnectID = buildRspData.getString(4).trim();

            // 아이디 저장
            SessionInfo.setUserID(sID);
            LoginInfo.getInstance();
            LoginInfo.setLoginSuccess(sID);
            // 사용자 비밀번호 세션에 저장
            SessionInfo.setUserEncPwd(sPassword);
            // This reply carries no name, customer number, permission or client ID, so these are
            // cleared rather than kept from an earlier session.
            SessionInfo.setUserName("");
            SessionInfo.setCustomNo("");
            SessionInfo.setUserPermission("");
            SessionInfo.setSemiCust(false);
            SessionInfo.setConnectID(sConnectID);
            SessionInfo.setClientUniqID("");
            // Login result 7 marks this path. The regular login stores 5.
            SessionInfo.setLoginResult(7);
            SessionInfo.setSimulationLoginSuccess();
            // 프로세스 종료
            this.notifyJobFinished(JobProcessManager.PROC_CONNECT);
        }
        // 실패 처리
        else {
            // One byte separates the code from the 512-byte error message.
            buildRspData.seek(1, 1);

            // 에러 메시지
            String strMessage = buildRspData.getString(512).trim();
            // 결과
            m_oState.nResult = Const.JOB_RESULT.FAIL;
            // 작업 에러 코드
            m_oState.nJobErrorCode = JobError.ERR_LOGIN;
            // 에러 메시지
            m_oState.sErrorMsg = strMessage;
            // Job 상태 통지
            notifyJobState(Const.JOB_STATE.ERROR);
            // 리스너에 통지
            if (null != m_oListener) {
                m_oListener.onJobFinished(m_oState);
            }
        }
    }

    /**
     * Regular login request. 0x7D is 125 bytes: 12 + 44 + six one-byte flags + 63 bytes of
     * padding. m_Corp must already be set by the ID check.
     */
    private void requestLogin(String sUserID, String sPassWord) {
        // 데이터 생성
        DataBuilder buildReqData = new DataBuilder(0x7D);

        // 속성을 사용하지 않음
        buildReqData.setAttrUse(false);

        // ID
        buildReqData.setString(sUserID, 12);

        // 비밀번호
        buildReqData.setString(sPassWord, 44);

        // 통신구분
        buildReqData.setString("x", 1);

        buildReqData.setString("1", 1);

        buildReqData.setString("0", 1);

        buildReqData.setString("0", 1);

        buildReqData.setString("0", 1);

        // 법인여부(Y, N)
        buildReqData.setString(m_Corp, 1);

        // 나머지 공백
        buildReqData.setString("", 21 * 3);

        byte[] szReqData = buildReqData.getBuffer();

        RequestTranInfo infoReq = new RequestTranInfo();
        // 1. 콜백 데이터 연결
        infoReq.setTranDataLink(this);
        // 2. TR 코드
        infoReq.setTrCode("HMCM100031H2");
        // 3. 데이터 암호화 대상 여부 (true:암호화)
        infoReq.setEncrypt(true);
        // 4.서버
        infoReq.setServerDest("H");
        // 5. 데이터 전송 모드 (.func)
        infoReq.setDataMode(".func");
        // set.요청 데이터 입력
        infoReq.setReqData(szReqData);
        // 6.요청
        m_nRqID = NetSessionStandAlone.requestData(infoReq);
    }

    /**
     * Handles the regular login reply. Its result byte follows the first 125 bytes, the same width
     * as the request.
     */
    private void processAutoLogin(byte[] szRecvData, int nRecvLength) {
        if (null == szRecvData || nRecvLength <= 0)
            return;

        DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);

        buildRspData.seek(125, 1);

        // 로그인 결과
        String strResult = buildRspData.getString(1);

        // Both "0" and "4" count as success.
        if (strResult.equals("0") || strResult.equals("4")) {
            // The message is read only to move past its 512 bytes to the user fields.
            buildRspData.seek(1, 1);
            // 메시지 (사용하지 않음)
            buildRspData.getString(512).trim();

            String sID = ConfigUtil.getSessionUserId();
            String sPassword = ConfigUtil.getSessionUserPW();
            // 사용자 이름
            String sName = buildRspData.getString(60).trim();
            // 고객번호
            String sCustomerNo = buildRspData.getString(9).trim();
            // 권한
            String sPerm = buildRspData.getString(1).trim();
            buildRspData.seek(2, 1);
            // 접속
            String sConnectID = buildRspData.getString(4).trim();
            // 클라이언트 고유 ID
            String sClientUniqID = buildRspData.getString(36).trim();

            // 개인 고객 세션 정보 저장
            SessionInfo.setUserID(sID);
            LoginInfo.getInstance();
            LoginInfo.setLoginSuccess(sID);
            SessionInfo.setUserEncPwd(sPassword);
            SessionInfo.setUserName(sName);
            SessionInfo.setCustomNo(sCustomerNo);
            SessionInfo.setUserPermission(sPerm);
            SessionInfo.setSemiCust(false);
            SessionInfo.setConnectID(sConnectID);
            SessionInfo.setClientUniqID(sClientUniqID);
            // Result 5 and customer type "5" mark this path. The certificate password is also
            // copied from the profile.
            SessionInfo.setLoginResult(5);
            SessionInfo.setCertLoginSuccess();
            SessionInfo.setCustType("5");
            SessionInfo.setCertPwd(ConfigUtil.getCertPassword());
            // 프로세스 종료
            notifyJobFinished(0);
        } else {
            buildRspData.seek(1, 1);
            String strErrorMsg = buildRspData.getString(512).trim();

            // 결과
            m_oState.nResult = Const.JOB_RESULT.FAIL;
            // 작업 에러 코드
            m_oState.nJobErrorCode = JobError.ERR_LOGIN;
            // 에러 메시지
            m_oState.sErrorMsg = strErrorMsg;
            // 정보가 잘못되었어요.
            notifyJobState(Const.JOB_STATE.ERROR);
            // 리스너에 실패 통지
            if (null != m_oListener) {
                m_oListener.onJobFinished(m_oState);
            }
        }
    }

    /**
     * Failure path shared by timeouts and system messages. nResult 1 is what
     * JobProcessManager.onJobFinished treats as a failed process.
     */
    private void processFailLogin(String sErrorMsg) {
        m_oState.nResult = Const.JOB_RESULT.FAIL; // 결과
        m_oState.nJobErrorCode = JobError.ERR_LOGIN; // 작업 에러 코드
        m_oState.sErrorMsg = sErrorMsg; // 에러 메시지
        notifyJobState(Const.JOB_STATE.ERROR); // 정보가 잘못되었어요.
        if (null != m_oListener) // 리스너에 실패 통지
            m_oListener.onJobFinished(m_oState);
    }

    /**
     * 사용자 ID 구분 조회 요청
     */
    private void requestUseIDCheck() {
        // The request body is only the user ID, in an 8-byte field.
        DataBuilder buildReqData = new DataBuilder(0x08);

        // 속성을 사용하지 않음
        buildReqData.setAttrUse(false);

        // ID
        String sUserID = ConfigUtil.getSessionUserId();
        buildReqData.setString(sUserID, 8);

        byte[] szReqData = buildReqData.getBuffer();

        RequestTranInfo infoReq = new RequestTranInfo();
        // 콜백 데이터 연결
        infoReq.setTranDataLink(this);
        // TR 코드
        infoReq.setTrCode("TRI0061R");
        // 데이터 암호화 대상 여부 (true:암호화)
        infoReq.setEncrypt(true);
        // 서버
        infoReq.setServerDest("C");
        // 데이터 전송 모드 (.func)
        infoReq.setDataMode(".func");
        // 요청 데이터 입력
        infoReq.setReqData(szReqData);
        // 요청
        m_nTranIdUseID = NetSessionStandAlone.requestData(infoReq);
    }

    /**
     * 사용자 ID 구분 조회 응답 처리 (법인 여부 설정 후 로그인)
     */
    private void processUseIDCheck(byte[] szRecvData, int nRecvLength) {
        // An empty reply stops the flow here, so startLogin is never reached.
        if (null == szRecvData || nRecvLength <= 0)
            return;

        DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);

        // Two skips come before the two-character personal/corporate code.
        buildRspData.seek(8, 1);
        buildRspData.seek(2, 1);

        // 개인/법인 구분
        String sPersonal = buildRspData.getString(2);

        // Reset first so a repeated check does not keep a "Y" from an earlier reply.
        m_Corp = "N";
        if (sPersonal.equals("02") || sPersonal.equals("03")) {
            m_Corp = "Y";
        }

        // The login request goes out only after this reply, because it carries m_Corp.
        startLogin();
    }

    @Override
    public void onCreate() {
        // 프로세스를 현재작업에 의해서 재접속 여부 확인
        int nProcessID = JobProcessManager.getInstance().getCurrentProcessID();
        // Processes 2, 3 and 4 mark this job as a reconnect.
        if (nProcessID == JobProcessManager.PROC_RECONNECT || nProcessID == JobProcessManager.PROC_RECONNECT_ONLY_QUERY
                || nProcessID == JobProcessManager.PROC_RECONNECT_CERT) {
            m_isReconnect = true;
        }
    }

    /**
     * The simulation request has no corporate flag, so it skips the ID check.
     */
    @Override
    public void onBegin() {
        // 모의투자이면 바로 로그인, 아니면 사용자 ID 구분 조회 후 로그인
        if (ConfigUtil.getMotu()) {
            startLogin();
        } else {
            requestUseIDCheck();
        }
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void procMsgFromHandler(int nMsg1, int nMsg2) {
        // Ends the job, using the first message argument as the finish code.
        TRACE.d(getClass(), String.format("procMsgFromHandler %d, %d", nMsg1, nMsg2));
        notifyJobFinished(nMsg1);
    }

    @Override
    public void onMessageData(MessageDataInfo messageInfo) {
    }

    // 데이터 해제
    @Override
    public void onReleaseData(int nRqId) {
        // Clearing the ID means a late reply for a released request matches nothing in
        // onRequestData.
        if (m_nRqID == nRqId) {
            m_nRqID = -1;
        } else if (m_nTranIdUseID == nRqId) {
            m_nTranIdUseID = -1;
        } else if (m_nRqID_SIMULATIONLOGIN == nRqId) {
            m_nRqID_SIMULATIONLOGIN = -1;
        }
    }

    // 데이터 수신
    @Override
    public void onRequestData(RequestTranData tranData) {
        // 로그인
        if (m_nRqID == tranData.getRqID()) {
            processAutoLogin(tranData.getData(), tranData.getDataLength());
        } else if (m_nTranIdUseID == tranData.getRqID()) {
            processUseIDCheck(tranData.getData(), tranData.getDataLength());
        } else if (m_nRqID_SIMULATIONLOGIN == tranData.getRqID()) {
            processSimulationLogin(tranData.getData(), tranData.getDataLength());
        }
    }

    /**
     * Any timeout reaching this job fails the login, whichever pending request it belongs to.
     */
    @Override
    public void onRequestTimeout(int nRqId) {
        // 타임 아웃 시 로그인 실패 처리
        processFailLogin("로그인 실패 (타임 아웃)");
    }

    @Override
    public void onSystemError(MessageDataInfo messageInfo) {
        // 시스템 에러 시 로그인 실패 처리
        processFailLogin(String.format("[%s] %s", messageInfo.getMessageCode(), messageInfo.getMessage()));
    }

    /**
     * A warning ends the login as a failure, the same as an error.
     */
    @Override
    public void onSystemWarning(MessageDataInfo messageInfo) {
        // 시스템 경고 시 로그인 실패 처리
        processFailLogin(String.format("[%s] %s", messageInfo.getMessageCode(), messageInfo.getMessage()));

    }

}
