package com.elrivia.corelib.commexpert.intrf;

/**
 * Login steps carry on from the init numbering at [5] to [7], and onLoginFinished closes the
 * sequence.
 */
public interface IExpertLoginListener {
    /**
     * 로그인 Step ( [5] Login Auth)
     * 서버와 로그인 결과
     * @param bSuccess - 인증 성공 여부
     */
    void onLoginResult(boolean bSuccess, String sMessage);

    /**
     * 로그인 Step ( [6] Account List)
     * 서버 계좌 조회 결과
     * @param bSuccess - 조회 성공 여부
     */
    void onAccListResult(boolean bSuccess, String sMessage);

    /**
     * 로그인 Step ( [7] Public Cert)
     * 공인인증서 처리 결과
     * @param bSuccess - 처리 성공 여부
     */
    void onPublicCertResult(boolean bSuccess);

    /**
     * 로그인 절차 종료
     */
    void onLoginFinished();
}
