/*
 * Constants for a certificate and e-signature flow. One string key carries an intent purpose code
 * from 0 to 6. Result codes report a finished login, signature, update or revocation. The
 * remaining string keys name the certificate, account, amount, to-be-signed and issuance values
 * passed along with a request.
 */
package com.elrivia.corelib.security.Cert.ctl;

public class IniSafeNetConstant {

	// 전자서명 엠저버 상수
	public static final int ERROR									= -1;
	public static final String PRODUCT								= "NET SAMPLE";							// 제품명
	/**
	 * Any lookup uses the string value "porpose_of_intent" as it stands, not the constant's name.
	 */
	public static final String PURPOSE_OF_INTENT					= "porpose_of_intent";					// 용도종류
	public static final int PURPOSE_OF_INTENT_LOGIN					= 0;									// 로그인
	public static final int PURPOSE_OF_INTENT_SIGN					= 1;									// 서명
	public static final int PURPOSE_OF_INTENT_CERT_MANAGE			= 2;									// 인증서 관리
	public static final int PURPOSE_OF_INTENT_CERT_ISSUE			= 3;									// 단독발급
	public static final int PURPOSE_OF_INTENT_CERT_REISSUE			= 4;									// 재발급
	public static final int PURPOSE_OF_INTENT_CERT_UPDATE			= 5;									// 갱신
	public static final int PURPOSE_OF_INTENT_CERT_REVOKE			= 6;									// 폐지

	// 처리결과
	public static final int DONE_LOGIN								= 0 ;									// 로그인 처리가 완료되었습니다.
	public static final int DONE_SIGN								= 1 ;									// 서명 처리가 완료되었습니다.
	public static final int DONE_UPDATE								= 4 ;									// 인증서 갱신이 완료되었습니다.
	public static final int DONE_REVOKE								= 5 ;									// 인증서 폐지가 완료되었습니다.

	// 각각의 파라미터 이름들
	public static final String CERTIFICATE_INDEX					= "cert_index";							// 인증서 정보
	public static final String CERTIFICATE_ISSUER_DN				= "cert_issuer_dn";
	public static final String CERTIFICATE_SUBJECT_DN				= "cert_subject_dn";
	public static final String CERTIFICATE_SERIAL_NUMBER			= "cert_serial_num";
	public static final String ACCOUNT_NUMBER						= "account_number";						// 계좌번호
	public static final String AMOUNT_OF_MONEY						= "amount_of_money";					// 거래금액
	public static final String TO_BE_SIGNED_INFO					= "tbs_info";							// 전자서명대상 정보
	public static final String ISSUE_REF_NUM						= "issue_ref_num";						// 발급참조번호
	public static final String ISSUE_AUTH_CODE						= "issue_auth_code";					// 발급인증코드
	public static final String ISSUE_RES_CODE						= "issue_res_code";						// 발급결과코드
	public static final String ISSUE_RES_MESSAGE					= "issue_res_msg";						// 발급결과메세지
}
