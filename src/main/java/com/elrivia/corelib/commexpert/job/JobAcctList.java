package com.elrivia.corelib.commexpert.job;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.net.util.DataBuilder;
import com.elrivia.corelib.shared.AccntManager;
import com.elrivia.corelib.shared.SimulationAccount;
import com.elrivia.corelib.shared.data.AccountInfo;
import com.elrivia.corelib.shared.data.SimulationAccountInfo;
import com.elrivia.corelib.util.ConfigUtil;

import java.io.UnsupportedEncodingException;

import net.midou.lib.__String;

/**
 * Loads the account list. It uses the MOTU request when ConfigUtil.getMotu() is set, otherwise
 * TAC6850R. The job is its own ITranDataLink.
 */
public class JobAcctList extends JobBase implements ITranDataLink {
    /**
     * -1 means no request is pending. onRequestData matches incoming ids against these two fields.
     */
    int m_nRqID_ACCOUNTLIST = -1; // 계좌리스트 ID
    int m_nRqID_SIMULATIONACCOUNTLIST = -1; // MOTU 계좌리스트 ID

    @Override
    public void onCreate() {

    }

    @Override
    public void onBegin() {
        String sUserID = ConfigUtil.getSessionUserId();

        if (ConfigUtil.getMotu()) {
            SimulationAccount.getInstance().resetManager();  // MOTU 계좌 리스트 초기화
            requestSimulationAccountList(sUserID);
        }
        else {
            // First page: service code 1101, CMA code 00, and blank fetch and next keys.
            AccntManager.getInstance().resetManager();  // 계좌 리스트 초기화
            requestAccountList(sUserID, "1101", "00", "", "");
        }
    }

    @Override
    public void onEnd() {

    }

    // ***********************************************************
    // 개인 고객 계좌 리스트 조회 (TAC6850R)
    // ***********************************************************
    public static final String TR_ACCOUNT_LIST = "TAC6850R"; // 개인 고객 계좌 리스트 조회

    /**
     * 계좌 리스트 조회 요청 (개인고객)
     * @param strUserId     사용자ID
     * @param sServiceCode  서비스구분코드 (1101-기본값)
     * @param sCMACode      거래처구분 자료 (00-기본값)
     * @param sFK           Fetch 키
     * @param sNK           Next 키
     */
    public void requestAccountList(String strUserId, String sServiceCode, String sCMACode, String sFK, String sNK) {
        // TAC6850R
        DataBuilder buildReqData = new DataBuilder(414);
        buildReqData.setAttrUse(false);
        buildReqData.setStringNE(strUserId, 8); // 사용자ID
        buildReqData.setStringNE(sServiceCode, 4);    // 서비스구분코드 (1101-기본값)
        buildReqData.setStringNE(sCMACode, 2);    // 거래처구분자료 (00-기본값)
        buildReqData.setStringNE(sFK, 200);  // Fetch 키 - 첫 조회 blank , 다음 조회시 직전에 받은 값
        buildReqData.setStringNE(sNK, 200); // Next 키 - 첫 조회 blank , 다음 조회시 직전에 받은 값

        RequestTranInfo infoReq = new RequestTranInfo();
        infoReq.setTranDataLink(this);
        infoReq.setTrCode(TR_ACCOUNT_LIST);
        infoReq.setEncrypt(true);
        infoReq.setServerDest("C");
        infoReq.setDataMode(".func");
        byte[] szReqData = buildReqData.getBuffer();
        infoReq.setReqData(szReqData);

        m_nRqID_ACCOUNTLIST = NetSessionStandAlone.requestData(infoReq);
    }

    /**
     * 계좌 리스트 업데이트(개인고객, 다계좌 고객)
     * @param szRecvData
     * @param nRecvLength
     * @throws UnsupportedEncodingException
     */
    public void processAccountList(String sContKey, byte[] szRecvData, int nRecvLength) throws UnsupportedEncodingException {
        // A null or empty response returns without finishing or failing the job.
        if (szRecvData == null || nRecvLength <= 0) return;

        // 수신 데이터 처리
        DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);
        // The response echoes the request header at the same widths, so these keys can be sent
        // back unchanged for the next page.
        String sHMID = buildRspData.getString(8);        // 사용자ID
        String sServiceCode = buildRspData.getString(4); // 서비스구분코드
        String sCMACode = buildRspData.getString(2);      // 거래처구분자료
        String sFK = buildRspData.getString(200);        // Fetch 키
        String sNK = buildRspData.getString(200);        // Next 키
        // The count is 4 characters. Each record then takes 8+2+60+60+5+60+5+60+1+2+1+1+60+4+40 =
        // 369 bytes.
        int nOutputCnt = __String.toint(buildRspData.getString(4)); // 계좌수

        AccntManager mgrAccount = AccntManager.getInstance();

        // account 정보 수신
        for (int i = 0; i < nOutputCnt; i++) {
            AccountInfo newAccount = new AccountInfo();
            newAccount.m_sAccCANo = buildRspData.getString(8);      // 계좌 번호
            newAccount.m_sAccPRCD = buildRspData.getString(2);     // 계좌 상품 종목 코드
            newAccount.m_sAccPRNAME = buildRspData.getString(60).trim();   // 계좌 상품명
            newAccount.m_sAccCAName = buildRspData.getString(60).trim();   // 계좌 종합자산관리명
            newAccount.m_sOpenORGCD = buildRspData.getString(5);    // 개설지점 코드
            newAccount.m_sOpenORGNM = buildRspData.getString(60).trim();   // 개설지점 명

            newAccount.m_sAdminORGCD = buildRspData.getString(5);   // 관리지점 코드
            newAccount.m_sAdminORGNM = buildRspData.getString(60).trim();  // 관리지점 명
            newAccount.m_sOverSeaAble = buildRspData.getString(1);  // 해외 거래 가능여부
            newAccount.m_sAbleRange = buildRspData.getString(2);    // 거래 가능 범위
            newAccount.m_sSmartAble = buildRspData.getString(1);    // 스마트  가능여부
            newAccount.m_sCMA = buildRspData.getString(1);          // CMA 계좌 여부
            newAccount.m_sAccByName = buildRspData.getString(60).trim();   // 계좌별칭명
            newAccount.m_lAccSeq = __String.tolong(buildRspData.getString(4));     // 계좌순서
            // Skips the 40 reserved bytes so the next record starts at its own offset.
            buildRspData.seek(40, 1);        // 예비

            mgrAccount.addAccount(newAccount);
        }

        // A non-blank next key means more pages: request again with the keys just read. Only the
        // last page finishes the job.
        if (sNK.trim().length() > 0){
            requestAccountList(sHMID, sServiceCode, sCMACode, sFK, sNK);
        } else {
            notifyJobFinished(0);
        }
    }

    // ------------------------------------------------------------
    // Motu 계좌 리스트 조회 (HMCM774700V0)
    // ------------------------------------------------------------
    public static final String TR_SIMULATION_ACCOUNT_LIST = "HMCM774700V0"; // MOTU 계좌 리스트 조회

    /**
     * MOTU 계좌 리스트 조회 요청
     * @param sUserID 사용자 ID
     */
    public void requestSimulationAccountList(String sUserID) {
        // HMCM774700V0
        DataBuilder buildReqData = new DataBuilder(9);
        // Attribute use is on here. The 9-byte buffer holds the 8-byte ID plus one byte.
        buildReqData.setAttrUse(true);

        buildReqData.setStringNE(sUserID, 8); // k_HMID - 사용자 ID

        byte[] szReqData = buildReqData.getBuffer();

        RequestTranInfo infoReq = new RequestTranInfo();
        infoReq.setTranDataLink(this);
        infoReq.setTrCode(TR_SIMULATION_ACCOUNT_LIST);
        infoReq.setEncrypt(true);
        infoReq.setCompress(true);
        infoReq.setServerDest("V");
        infoReq.setDataMode(".func");
        // Only this request sets an explicit timeout. A timeout is reported through
        // processFailAccountList like any other.
        infoReq.setTimeOutInterval(5L);
        infoReq.setReqData(szReqData);
        m_nRqID_SIMULATIONACCOUNTLIST = NetSessionStandAlone.requestData(infoReq);
    }

    /**
     * MOTU 계좌 리스트 처리
     * @param szRecvData
     * @param nRecvLength
     * @throws UnsupportedEncodingException
     */
    public void processSimulationAccountList(byte[] szRecvData, int nRecvLength) throws UnsupportedEncodingException {
        if (szRecvData == null || nRecvLength <= 0) return;

        // 수신 데이터 처리
        DataBuilder buildRspData = new DataBuilder(szRecvData, nRecvLength);

        // Each field is followed by one extra byte, so the 8-byte user ID takes 9.
        buildRspData.seek(9, 1); // 사용자 ID skip
        // The count is 2 characters, followed by one type byte before the records begin.
        int nOutputCnt = __String.toint(buildRspData.getString(2)); // outarray Count
        buildRspData.seek(1, 1); // outarray type

        for (int i = 0; i < nOutputCnt; i++) {
            // account 초기화
            SimulationAccountInfo accountInfo = new SimulationAccountInfo();

            // 대회 구분
            accountInfo.contestGubun = buildRspData.getString(1);

            // If the byte after the contest code is 0xFF, the loop stops and this partial record
            // is not added.
            if ((buildRspData.getByte() & 0xFF) == 0xFF)
                break;

            // 대회 참가여부
            accountInfo.contestJoin = buildRspData.getString(1);
            buildRspData.seek(1, 1);

            // 대회번호
            accountInfo.contestNum = buildRspData.getString(3);
            buildRspData.seek(1, 1);

            // 대회명
            accountInfo.contestName = buildRspData.getString(30).trim();
            buildRspData.seek(1, 1);

            // 주식 지점번호
            accountInfo.stockBranchNo = buildRspData.getString(5);
            buildRspData.seek(1, 1);

            // 주식 계좌번호
            accountInfo.stockAccountNo = buildRspData.getString(10);
            buildRspData.seek(1, 1);

            // 주식 계좌명
            accountInfo.stockAccountName = buildRspData.getString(20).trim();
            buildRspData.seek(1, 1);

            // 선물옵션 지점번호
            accountInfo.futureBranchNo = buildRspData.getString(5);
            buildRspData.seek(1, 1);

            // 선물옵션 계좌번호
            accountInfo.futureAccountNo = buildRspData.getString(10);
            buildRspData.seek(1, 1);

            // 선물옵션 계좌명
            accountInfo.futureAccountName = buildRspData.getString(20).trim();
            buildRspData.seek(1, 1);

            // Records are appended to SimulationAccount, which onBegin cleared.
            SimulationAccount.getInstance().addAccountInfo(accountInfo);
        }

        // Finishes with 0 even when no records were read. This list has no continuation.
        notifyJobFinished(0);
    }

    @Override
    public void onRequestData(RequestTranData infoData) {
        int nRqID = infoData.getRqID();

        // Dispatches on which request id this response answers.
        if (nRqID == m_nRqID_ACCOUNTLIST) {
            try {
                processAccountList(infoData.getContKey(), infoData.getData(), infoData.getDataLength());
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed. The job is neither finished nor failed.
                e.printStackTrace();
            }
        }
        else if (nRqID == m_nRqID_SIMULATIONACCOUNTLIST) {
            try {
                processSimulationAccountList(infoData.getData(), infoData.getDataLength());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReleaseData(int nRqID) {
        // Resets the regular-list id once its own request is released (a next-page request may
        // already have replaced it). The MOTU id is left as it is.
        if (nRqID == m_nRqID_ACCOUNTLIST) m_nRqID_ACCOUNTLIST = -1;
    }

    @Override
    public void onRequestTimeout(int nRqID) {
        processFailAccountList("계좌리스트 조회 실패 (타임 아웃)");
    }

    /**
     * Marks the job failed with ERR_ACCLIST, reports that state, then passes it straight to the
     * listener instead of calling notifyJobFinished.
     */
    public void processFailAccountList(String sErrorMsg) {
        m_oState.nResult = Const.JOB_RESULT.FAIL;
        m_oState.nJobErrorCode = JobError.ERR_ACCLIST;
        m_oState.sErrorMsg = sErrorMsg;
        notifyJobState(JobError.ERR_ACCLIST);

        if (m_oListener != null) {
            m_oListener.onJobFinished(m_oState);
        }
    }

    @Override
    public void onMessageData(MessageDataInfo info) {

    }

    @Override
    public void onSystemError(MessageDataInfo info) {
        processFailAccountList(String.format("[%s] %s", info.getMessageCode(), info.getMessage()));
    }

    @Override
    public void onSystemWarning(MessageDataInfo info) {
        // A warning fails the job the same way an error does, with the text formatted as "[code]
        // message".
        processFailAccountList(String.format("[%s] %s", info.getMessageCode(), info.getMessage()));
    }
}
