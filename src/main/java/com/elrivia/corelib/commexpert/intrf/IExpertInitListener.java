package com.elrivia.corelib.commexpert.intrf;

/**
 * Callbacks for the init steps [0] to [4], then onInitFinished. onRequiredRefresh is outside that
 * step numbering.
 */
public interface IExpertInitListener {
    /**
     * 초기화 Step ( [0] Connect to Session)
     */
    void onSessionConnecting();
    /**
     * 초기화 Step ( [1] Connect to Session)
     * 서버와 접속 상태
     * @param bConnected - 접속 성공여부
     */
    void onSessionConnected(boolean bConnected, String sMessage);

    /**
     * 초기화 Step ( [2] AppVersion Check)
     * 앱버전 체크 결과
     * @param bState - 인증 성공 여부
     */
    void onAppVersionState(boolean bState);

    /**
     * 초기화 Step ( [3] Master Down Check)
     * 서버 공지 체크 결과
     * @param bState - 공지사항 확인
     */
    void onMasterDownState(boolean bState);

    /**
     * 초기화 Step ( [4] Master File Down Check)
     * 마스터 데이터 최신화 결과
     * @param bState 데이터 최신화 결과
     */
    void onMasterLoadState(boolean bState);

    /**
     * 초기화 완료
     */
    void onInitFinished();

    /**
     * 업데이트
     */
    void onRequiredRefresh();
}
