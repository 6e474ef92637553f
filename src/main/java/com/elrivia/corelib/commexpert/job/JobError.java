package com.elrivia.corelib.commexpert.job;

/**
 * JOB 단위에서 부여하는 오류 정보.
 * NetErrorCode에 대한 변환점.
 */
public class JobError {
    // 오류없음
    public static final int ERR_NONE = 0;


    /**
     * 보안 관련 오류
     */
    // KEY 교환 오류, KeySwap 규칙 반영.
    public static final int ERR_KEY_EXCHANGE = 1;

    // 로그인 실패.
    public static final int ERR_LOGIN = 2;

    // 계좌리스트 요청 실패.
    public static final int ERR_ACCLIST = 3;

    // 서버 접속 실패
    public static final int ERR_CONNECT_SERVER = 4;

    // 인증서 비밀번호 오류
    public static final int ERR_CERT_PASSWORD = 5;

    // MCA Server 조회 실패
    public static final int ERR_GET_MCA_SERVER = 6;

    // App Version Check
    public static final int ERR_APP_VERSION = 7;

    // 공인인증서 토큰 발행
    public static final int ERR_LOGIN_USER = 8;
}
