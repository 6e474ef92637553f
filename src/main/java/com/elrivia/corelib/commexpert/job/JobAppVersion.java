/*
 * Asks the server whether this app build may run, as one step of a job sequence. onBegin sends one
 * encrypted request describing the app version and device, with tranDataLink as its receiver, and
 * keeps the returned request id so that replies for other ids are ignored. The job passes when the
 * server's download flag is N, and also when the request cannot be sent or times out. Only another
 * flag value fails the job, with ERR_APP_VERSION.
 */
package com.elrivia.corelib.commexpert.job;

import android.util.Log;

import com.mvigs.engine.baseintrf.ITranDataLink;
import com.mvigs.engine.net.data.MessageDataInfo;
import com.mvigs.engine.net.data.RequestTranData;
import com.mvigs.engine.net.data.RequestTranInfo;
import com.mvigs.engine.net.util.DataBuilder;
import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.net.session.NetSessionStandAlone;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;

public class JobAppVersion extends JobBase {
    /**
     * Id of the pending check, matched against replies and timeouts; -1 when nothing is pending or
     * after a release.
     */
    public int m_nTranIdAppVersion = -1;  // 앱 버전 조회

    @Override
    public void onCreate() {
        // nothing
    }

    @Override
    public void onBegin() {
        requestAppVersion();
    }


    @Override
    public void onEnd() {
        // nothing
    }

    /**
     * Finishes the job with the first handler argument as its code; the second argument is only
     * logged.
     */
    @Override
    public void procMsgFromHandler(int nMsg1, int nMsg2) {
        TRACE.d(getClass(), String.format("procMsgFromHandler %d, %d", nMsg1, nMsg2));
        notifyJobFinished(nMsg1);
    }

    public void requestAppVersion() {
        // The seven field widths add up to 72. The 79-byte buffer leaves one extra byte per field
        // with attributes on, and the reply skips the same 79 bytes.
        DataBuilder buildReqData = new DataBuilder(79);
        buildReqData.setAttrUse(true);
        buildReqData.setString("28B2500", 7);
        buildReqData.setString(String.valueOf(SystemUtil.getAppVersionCode()), 8);
        buildReqData.setString(SystemUtil.getDeviceModel(), 20);
        buildReqData.setString(SystemUtil.getOSVersion(), 10);
        buildReqData.setString(SystemUtil.getMacAddress(), 12);
        buildReqData.setString("", 3);
        buildReqData.setString("", 12);
        byte[] szReqData = buildReqData.getBuffer();

        RequestTranInfo infoReq = new RequestTranInfo();
        infoReq.setTranDataLink(tranDataLink);
        infoReq.setTrCode("HPDB543802C0");
        infoReq.setEncrypt(true);
        infoReq.setServerDest("H");
        infoReq.setDataMode(".func");
        infoReq.setReqData(szReqData);
        m_nTranIdAppVersion = NetSessionStandAlone.requestData(infoReq);

        // A negative id means nothing was sent and no callback will follow, so the job is finished
        // here as passed to let the sequence continue.
        if(m_nTranIdAppVersion < 0) {
            Log.e("JobAppVersion", "AppVersion Request Failed");
            notifyJobFinished(0);
        }
    }

    String LINK_URL_INSTALL = "";
    public ITranDataLink tranDataLink = new ITranDataLink() {
        @Override
        public void onRequestData(RequestTranData infoData) {
            if(infoData.getRqID() == m_nTranIdAppVersion) {
                DataBuilder buildRspData = new DataBuilder(infoData.getData(), infoData.getDataLength());

                // The reply starts with the 79 request bytes. Each field read after them is
                // followed by a one-byte skip.
                buildRspData.seek(79, 1);
                // The result and the message are read only to move the cursor past them; the
                // decision rests on the download flag alone.
                buildRspData.getString(1);   // 결과
                buildRspData.seek(1, 1);
                String s1Download = buildRspData.getString(1);
                buildRspData.seek(1, 1);
                LINK_URL_INSTALL = buildRspData.getString(256).trim();
                buildRspData.seek(1, 1);
                buildRspData.getString(4000).trim();   // 메시지
                buildRspData.seek(1, 1);

                // Only exactly N passes; any other value, blank included, is handled as an update
                // being required.
                if(s1Download.equals("N")) {   // App Version OK
                    notifyJobFinished(0);
                } else {   // App Update
                    m_oState.nResult = Const.JOB_RESULT.FAIL;
                    m_oState.nJobErrorCode = JobError.ERR_APP_VERSION;
                    m_oState.sErrorMsg = "라이브러리 버젼이 업데이트 되었습니다. \n최신버젼으로 업데이트 하셔야 실행 가능합니다.";

                    notifyJobState(Const.JOB_STATE.ERROR);
                    if (m_oListener != null) {
                        m_oListener.onJobFinished(m_oState);
                    }
                }
            }
        }

        @Override
        public void onMessageData(MessageDataInfo info) {

        }

        @Override
        public void onReleaseData(int nRqID) {
            // Clears the id for whichever request is released, without comparing nRqID.
            m_nTranIdAppVersion = -1;
        }

        @Override
        public void onRequestTimeout(int nRqID) {
            // A timeout on the pending check finishes the job as passed, the same as a failed
            // send.
            if(nRqID == m_nTranIdAppVersion) {
                Log.e("JobAppVersion", "AppVersion Check TimeOut");
                notifyJobFinished(0);
            }
        }

        @Override
        public void onSystemError(MessageDataInfo info) {

        }

        @Override
        public void onSystemWarning(MessageDataInfo info) {

        }
    };
}
