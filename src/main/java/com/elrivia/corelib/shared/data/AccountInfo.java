/*
 * Holds one account's identity, product, branch and holding/valuation values as strings, plus a
 * numeric sequence, and keeps class-wide state in a "recent account" slot and a history list
 * ordered most-recently-added first. The no-argument and account-number constructors fill every
 * string with "" and take the sequence from the current history size, while the copy constructor
 * duplicates another instance field by field. Setters ignore null or empty input, so once a field
 * holds text it can only be replaced, never blanked. Two formatters join account number, product
 * code and contract with hyphens for display. Because the sequence is read from the history list,
 * the number a new object gets depends on how many addAccountHistory calls ran before it.
 */
package com.elrivia.corelib.shared.data;

import java.util.ArrayList;

public class AccountInfo {

	/**
	 * All string fields are read and written directly as well as through the accessors below, so
	 * code that assigns the public fields skips the null/empty guard the setters apply.
	 */
	public String m_sAccCANo;		// 계좌번호
	public String m_sAccPRCD;		// 상품코드
	public String m_sAccPRNAME;	// 상품명
	public String m_sAccCAName;	// 성명
	public String m_sOpenORGCD;	// 개설지점번호
	public String m_sOpenORGNM;	// 개설지점명
	public String m_sAdminORGCD;	// 관리지점번호
	public String m_sAdminORGNM;	// 관리지점명
	public String m_sOverSeaAble;	// 해외사용 가능여부
	public String m_sAbleRange;	// 사용가능 가능여부
	public String m_sSmartAble;	// 스마트 사용가능 가능여부
	public String m_sCMA;		// CMA 이체
	public String m_sAccByName;	// 조회계좌 명칭

	/**
	 * Assigned from the history size plus one at construction, copied as-is by the copy
	 * constructor, and otherwise only changed by setAccSeq; it is printed by toString.
	 */
	public long m_lAccSeq;

	/**
	 * Both password fields are plain strings copied by the copy constructor like every other
	 * field.
	 */
	public String m_sAccPWD;		// 계좌 비밀번호
	public String m_sAccEncPWD;	// 비밀번호 암호화 정보
	public String m_sPRDTContract;	// 상품약정
	public String m_sRNCNo;		// 실명번호
	public String m_sPDNO;			// 종목번호
	public String m_sProTypeCD;	// 상품유형 코드
	public String m_sPRDTName;		// 종목명
	public String m_sPRDTABRVName;	// 종목약명
	public String m_sCTRTSTCD;				// 계약 상태 코드
	public String m_sCTRTSTNAME;			// 계약 상태 명
	public String m_sFIRPCHS_DT;			// 최초 매수 일자
	public String m_sLAST_TR_DT;			// 최종 거래 일자
	public String m_sCTRL_EX_DT;			// 만기 일자
	public String m_sPCHS_AVG_UNPR;		// 매입 평균 가격
	public String m_sBSPR;					// 매매기준가격
	public String m_sCBLC_PRCA;			// 예치금 잔고 금액
	public String m_sSTTL_PRAR_DT;			// 정산지급 일자
	public String m_sFSTX;					// 정률세 금액
	public String m_sRSDX;					// 정액세 금액
	public String m_sICTX;					// 소득세 금액
	public String m_sRPCH_FEE;				// 해지 수수료
	public String m_sDRWG_PSBL_AMT;			// 인출 가능 금액
	public String m_sBFTX_EVLU_AMT;		// 세전 평가 금액
	public String m_sCBLC_SHQT;			// 잔고 주수
	public String m_sTAX_RDEM_KIND_CD;		// 세금환매종류 코드
	public String m_sTAX_RDEM_KIND_CD_NAME; // 세금환매종류 코드 명
	public String m_sMGCO_EXONO;			// 운용사 거래소 번호
	public String m_sEXORG_NAME;			// 거래소명
	public String m_sFUND_TYPE_CD;			// 펀드유형 코드
	public String m_sFUND_TYPE_NAME;		// 펀드유형 명
	public String m_sAFTX_EVLU_AMT;		// 세후 평가 금액
	public String m_sAFRS_PMSS_RNGE_DVSN_CD;	// 금융거래한도계좌여부
	public String m_sAFRS_PMSS_RNGE_DVSN_CD_NAME;// 금융거래한도계좌여부 명
	public String m_sACNT_ADMN_ORGNO;			// 계좌 관리 지점번호
	public String m_sBSPR_APLY_DT;				// 기준가 적용 일자
	public String m_sSVNG_KIND_CD;				// 저축 종류 코드
	public String m_sSVNG_KIND_NAME;			// 저축 종류
	public String m_sFUND_SALE_TYPE_CD;		// 펀드판매유형 코드
	public String m_sFUND_TYPE_CD_NAME;		// 펀드유형 코드 명
	public String m_sMFND_TYPE_CD;				// 모펀드유형 코드
	public String m_sCOM_TYPE_CD_NAME;			// 합성유형 코드 명
	public String m_sADD_PCHS_PSBL_YN;			// 추가매입가능여부


	/**
	 * Class-wide slot written only through setRecentAccount; no method here reads it to derive
	 * anything, and it stays null until set.
	 */
	private static AccountInfo m_oRecentAccount = null;
	/**
	 * Shared by every instance; created lazily by the first two constructors and by
	 * addAccountHistory, so it remains null if only the copy constructor or the guarded
	 * constructor with empty input has run.
	 */
	private static ArrayList<AccountInfo> m_aAccountHistory = null;
	/**
	 * Gives a blank record whose string fields are all "" rather than null, so the formatters and
	 * equals checks in getAccountNoText work on it without null handling.
	 */
	public AccountInfo(){

		if(m_aAccountHistory == null)
			m_aAccountHistory = new ArrayList<AccountInfo>();

		m_sAccCANo = "";
		m_sAccPRCD = "";
		m_sAccPRNAME = "";
		m_sAccCAName = "";
		m_sOpenORGCD = "";
		m_sOpenORGNM = "";
		m_sAdminORGCD = "";
		m_sAdminORGNM = "";
		m_sOverSeaAble = "";
		m_sAbleRange = "";
		m_sSmartAble = "";
		m_sCMA = "";
		m_sAccByName = "";

		// The constructor never adds itself to the history, so the number reflects earlier
		// addAccountHistory calls: with three distinct accounts recorded, a new object gets 4, and
		// the next one also gets 4 unless another account is added in between.
		m_lAccSeq = m_aAccountHistory.size() + 1;

		m_sAccPWD = "";
		m_sAccEncPWD = "";
		m_sPRDTContract = "";
		m_sRNCNo = "";
		m_sPDNO = "";
		m_sProTypeCD = "";
		m_sPRDTName = "";
		m_sPRDTABRVName = "";
		m_sCTRTSTCD = "";
		m_sCTRTSTNAME = "";
		m_sFIRPCHS_DT = "";
		m_sLAST_TR_DT = "";
		m_sCTRL_EX_DT = "";
		m_sPCHS_AVG_UNPR = "";
		m_sBSPR = "";
		m_sCBLC_PRCA = "";
		m_sSTTL_PRAR_DT = "";
		m_sFSTX = "";
		m_sRSDX = "";
		m_sICTX = "";
		m_sRPCH_FEE = "";
		m_sDRWG_PSBL_AMT = "";
		m_sBFTX_EVLU_AMT = "";
		m_sCBLC_SHQT = "";
		m_sTAX_RDEM_KIND_CD = "";
		m_sTAX_RDEM_KIND_CD_NAME = "";
		m_sMGCO_EXONO = "";
		m_sEXORG_NAME = "";
		m_sFUND_TYPE_CD = "";
		m_sFUND_TYPE_NAME = "";
		m_sAFTX_EVLU_AMT = "";
		m_sAFRS_PMSS_RNGE_DVSN_CD = "";
		m_sAFRS_PMSS_RNGE_DVSN_CD_NAME = "";
		m_sACNT_ADMN_ORGNO = "";
		m_sBSPR_APLY_DT = "";
		m_sSVNG_KIND_CD = "";
		m_sSVNG_KIND_NAME = "";
		m_sFUND_SALE_TYPE_CD = "";
		m_sFUND_TYPE_CD_NAME = "";
		m_sMFND_TYPE_CD = "";
		m_sCOM_TYPE_CD_NAME = "";
		m_sADD_PCHS_PSBL_YN = "";

	}
	
	/**
	 * Same initialisation as the no-argument constructor but with the account number filled in
	 * from the argument.
	 */
	public AccountInfo(String strAccountNo){

		// On null or "" the constructor returns before any assignment, leaving every string field
		// null and the sequence at 0, and the history list is not created.
		if(strAccountNo == null || strAccountNo.equals(""))
			return;
		
		if(m_aAccountHistory == null)
			m_aAccountHistory = new ArrayList<AccountInfo>();

		m_sAccCANo = strAccountNo;
		m_sAccPRCD = "";
		m_sAccPRNAME = "";
		m_sAccCAName = "";
		m_sOpenORGCD = "";
		m_sOpenORGNM = "";
		m_sAdminORGCD = "";
		m_sAdminORGNM = "";
		m_sOverSeaAble = "";
		m_sAbleRange = "";
		m_sSmartAble = "";
		m_sCMA = "";
		m_sAccByName = "";

		// Counts the same way as in the no-argument constructor, so two objects built back to back
		// without an addAccountHistory call share a sequence number.
		m_lAccSeq = m_aAccountHistory.size() + 1;

		m_sAccPWD = "";
		m_sAccEncPWD = "";
		m_sPRDTContract = "";
		m_sRNCNo = "";
		m_sPDNO = "";
		m_sProTypeCD = "";
		m_sPRDTName = "";
		m_sPRDTABRVName = "";
		m_sCTRTSTCD = "";
		m_sCTRTSTNAME = "";
		m_sFIRPCHS_DT = "";
		m_sLAST_TR_DT = "";
		m_sCTRL_EX_DT = "";
		m_sPCHS_AVG_UNPR = "";
		m_sBSPR = "";
		m_sCBLC_PRCA = "";
		m_sSTTL_PRAR_DT = "";
		m_sFSTX = "";
		m_sRSDX = "";
		m_sICTX = "";
		m_sRPCH_FEE = "";
		m_sDRWG_PSBL_AMT = "";
		m_sBFTX_EVLU_AMT = "";
		m_sCBLC_SHQT = "";
		m_sTAX_RDEM_KIND_CD = "";
		m_sTAX_RDEM_KIND_CD_NAME = "";
		m_sMGCO_EXONO = "";
		m_sEXORG_NAME = "";
		m_sFUND_TYPE_CD = "";
		m_sFUND_TYPE_NAME = "";
		m_sAFTX_EVLU_AMT = "";
		m_sAFRS_PMSS_RNGE_DVSN_CD = "";
		m_sAFRS_PMSS_RNGE_DVSN_CD_NAME = "";
		m_sACNT_ADMN_ORGNO = "";
		m_sBSPR_APLY_DT = "";
		m_sSVNG_KIND_CD = "";
		m_sSVNG_KIND_NAME = "";
		m_sFUND_SALE_TYPE_CD = "";
		m_sFUND_TYPE_CD_NAME = "";
		m_sMFND_TYPE_CD = "";
		m_sCOM_TYPE_CD_NAME = "";
		m_sADD_PCHS_PSBL_YN = "";

	}

	/**
	 * Copies every field, including the sequence, from the given instance; the history list is
	 * neither read nor created here.
	 */
	public AccountInfo(AccountInfo infoAccount){

		// With null input all string fields stay null and the sequence stays 0.
		if(infoAccount == null)
			return;

		m_sAccCANo = infoAccount.m_sAccCANo;
		m_sAccPRCD = infoAccount.m_sAccPRCD;
		m_sAccPRNAME = infoAccount.m_sAccPRNAME;
		m_sAccCAName = infoAccount.m_sAccCAName;
		m_sOpenORGCD = infoAccount.m_sOpenORGCD;
		m_sOpenORGNM = infoAccount.m_sOpenORGNM;
		m_sAdminORGCD = infoAccount.m_sAdminORGCD;
		m_sAdminORGNM = infoAccount.m_sAdminORGNM;
		m_sOverSeaAble = infoAccount.m_sOverSeaAble;
		m_sAbleRange = infoAccount.m_sAbleRange;
		m_sSmartAble = infoAccount.m_sSmartAble;
		m_sCMA = infoAccount.m_sCMA;
		m_sAccByName = infoAccount.m_sAccByName;

		// Keeping the source's sequence means the copy reports the same number, while being a
		// distinct object for identity-based list removal.
		m_lAccSeq = infoAccount.m_lAccSeq;

		m_sAccPWD = infoAccount.m_sAccPWD;
		m_sAccEncPWD = infoAccount.m_sAccEncPWD;
		m_sPRDTContract = infoAccount.m_sPRDTContract;
		m_sRNCNo = infoAccount.m_sRNCNo;
		m_sPDNO = infoAccount.m_sPDNO;
		m_sProTypeCD = infoAccount.m_sProTypeCD;
		m_sPRDTName = infoAccount.m_sPRDTName;
		m_sPRDTABRVName = infoAccount.m_sPRDTABRVName;
		m_sCTRTSTCD = infoAccount.m_sCTRTSTCD;
		m_sCTRTSTNAME = infoAccount.m_sCTRTSTNAME;
		m_sFIRPCHS_DT = infoAccount.m_sFIRPCHS_DT;
		m_sLAST_TR_DT = infoAccount.m_sLAST_TR_DT;
		m_sCTRL_EX_DT = infoAccount.m_sCTRL_EX_DT;
		m_sPCHS_AVG_UNPR = infoAccount.m_sPCHS_AVG_UNPR;
		m_sBSPR = infoAccount.m_sBSPR;
		m_sCBLC_PRCA = infoAccount.m_sCBLC_PRCA;
		m_sSTTL_PRAR_DT = infoAccount.m_sSTTL_PRAR_DT;
		m_sFSTX = infoAccount.m_sFSTX;
		m_sRSDX = infoAccount.m_sRSDX;
		m_sICTX = infoAccount.m_sICTX;
		m_sRPCH_FEE = infoAccount.m_sRPCH_FEE;
		m_sDRWG_PSBL_AMT = infoAccount.m_sDRWG_PSBL_AMT;
		m_sBFTX_EVLU_AMT = infoAccount.m_sBFTX_EVLU_AMT;
		m_sCBLC_SHQT = infoAccount.m_sCBLC_SHQT;
		m_sTAX_RDEM_KIND_CD = infoAccount.m_sTAX_RDEM_KIND_CD;
		m_sTAX_RDEM_KIND_CD_NAME = infoAccount.m_sTAX_RDEM_KIND_CD_NAME;
		m_sMGCO_EXONO = infoAccount.m_sMGCO_EXONO;
		m_sEXORG_NAME = infoAccount.m_sEXORG_NAME;
		m_sFUND_TYPE_CD = infoAccount.m_sFUND_TYPE_CD;
		m_sFUND_TYPE_NAME = infoAccount.m_sFUND_TYPE_NAME;
		m_sAFTX_EVLU_AMT = infoAccount.m_sAFTX_EVLU_AMT;
		m_sAFRS_PMSS_RNGE_DVSN_CD = infoAccount.m_sAFRS_PMSS_RNGE_DVSN_CD;
		m_sAFRS_PMSS_RNGE_DVSN_CD_NAME = infoAccount.m_sAFRS_PMSS_RNGE_DVSN_CD_NAME;
		m_sACNT_ADMN_ORGNO = infoAccount.m_sACNT_ADMN_ORGNO;
		m_sBSPR_APLY_DT = infoAccount.m_sBSPR_APLY_DT;
		m_sSVNG_KIND_CD = infoAccount.m_sSVNG_KIND_CD;
		m_sSVNG_KIND_NAME = infoAccount.m_sSVNG_KIND_NAME;
		m_sFUND_SALE_TYPE_CD = infoAccount.m_sFUND_SALE_TYPE_CD;
		m_sFUND_TYPE_CD_NAME = infoAccount.m_sFUND_TYPE_CD_NAME;
		m_sMFND_TYPE_CD = infoAccount.m_sMFND_TYPE_CD;
		m_sCOM_TYPE_CD_NAME = infoAccount.m_sCOM_TYPE_CD_NAME;
		m_sADD_PCHS_PSBL_YN = infoAccount.m_sADD_PCHS_PSBL_YN;


	}

	/**
	 * Every string setter follows this pattern: null or "" leaves the current value untouched, so
	 * passing "" cannot clear a field that already holds text.
	 */
	public void setAccCANo(String sAccNo){
		if(sAccNo == null || sAccNo.equals(""))
			return;

		m_sAccCANo = sAccNo;
	}
	public String getAccCANo(){
		return m_sAccCANo;
	}

	public void setAccPRCD(String sAccPRCD){
		if(sAccPRCD == null || sAccPRCD.equals(""))
			return;

		m_sAccPRCD = sAccPRCD;
	}
	public String getAccPRCD(){
		return m_sAccPRCD;
	}

	public void setAccPRNAME(String sAccPRNAME){
		if(sAccPRNAME == null || sAccPRNAME.equals(""))
			return;

		m_sAccPRNAME = sAccPRNAME;
	}
	public String getAccPRNAME(){
		return m_sAccPRNAME;
	}

	public void setAccCAName(String sAccCAName){
		if(sAccCAName == null || sAccCAName.equals(""))
			return;

		m_sAccCAName = sAccCAName;
	}
	public String getAccCAName(){
		return m_sAccCAName;
	}

	public void setOpenORGCD(String sOpenORGCD){
		if(sOpenORGCD == null || sOpenORGCD.equals(""))
			return;

		m_sOpenORGCD = sOpenORGCD;
	}
	public String getOpenORGCD(){
		return m_sOpenORGCD;
	}

	public void setOpenORGNM(String sOpenORGNM){
		if(sOpenORGNM == null || sOpenORGNM.equals(""))
			return;

		m_sOpenORGNM = sOpenORGNM;
	}
	public String getOpenORGNM(){
		return m_sOpenORGNM;
	}

	public void setAdminORGCD(String sAdminORGCD){
		if(sAdminORGCD == null || sAdminORGCD.equals(""))
			return;

		m_sAdminORGCD = sAdminORGCD;
	}
	public String getAdminORGCD(){
		return m_sAdminORGCD;
	}

	public void setAdminORGNM(String sAdminORGNM){
		if(sAdminORGNM == null || sAdminORGNM.equals(""))
			return;

		m_sAdminORGNM = sAdminORGNM;
	}
	public String getAdminORGNM(){
		return m_sAdminORGNM;
	}

	public void setOverSeaAble(String sOverSeaAble){
		if(sOverSeaAble == null || sOverSeaAble.equals(""))
			return;

		m_sOverSeaAble = sOverSeaAble;
	}
	public String getOverSeaAble(){
		return m_sOverSeaAble;
	}

	public void setAbleRange(String sAbleRange){
		if(sAbleRange == null || sAbleRange.equals(""))
			return;

		m_sAbleRange = sAbleRange;
	}
	public String getAbleRange(){
		return m_sAbleRange;
	}

	public void setSmartAble(String sSmartAble){
		if(sSmartAble == null || sSmartAble.equals(""))
			return;

		m_sSmartAble = sSmartAble;
	}
	public String getSmartAble(){
		return m_sSmartAble;
	}

	public void setCMA(String sCMA){
		if(sCMA == null || sCMA.equals(""))
			return;

		m_sCMA = sCMA;
	}
	public String getCMA(){
		return m_sCMA;
	}

	public void setAccByName(String sAccByName){
		if(sAccByName == null || sAccByName.equals(""))
			return;

		m_sAccByName = sAccByName;
	}
	public String getAccByName(){
		return m_sAccByName;
	}

	/**
	 * The only setter without a guard; any long, including 0 or negative values, is stored.
	 */
	public void setAccSeq(long lAccSeq){
		m_lAccSeq = lAccSeq;
	}
	public long getAccSeq(){
		return m_lAccSeq;
	}

	/**
	 * Uses the same null/empty guard as the other setters, so an existing password value can be
	 * overwritten but not cleared through this method.
	 */
	public void setAccPWD(String sAccPWD){
		if(sAccPWD == null || sAccPWD.equals(""))
			return;

		m_sAccPWD = sAccPWD;
	}
	public String getAccPWD(){
		return m_sAccPWD;
	}

	public void setAccEncPWD(String sAccEncPWD){
		if(sAccEncPWD == null || sAccEncPWD.equals(""))
			return;

		m_sAccEncPWD = sAccEncPWD;
	}
	public String getAccEncPWD(){
		return m_sAccEncPWD;
	}

	public void setPRDTContract(String sPRDTContract){
		if(sPRDTContract == null || sPRDTContract.equals(""))
			return;

		m_sPRDTContract = sPRDTContract;
	}
	public String getPRDTContract(){
		return m_sPRDTContract;
	}

	public void setRNCNo(String sRNCNo){
		if(sRNCNo == null || sRNCNo.equals(""))
			return;

		m_sRNCNo = sRNCNo;
	}
	public String getRNCNo(){
		return m_sRNCNo;
	}

	public void setPDNO(String sPDNO){
		if(sPDNO == null || sPDNO.equals(""))
			return;

		m_sPDNO = sPDNO;
	}
	public String getPDNO(){
		return m_sPDNO;
	}

	public void setProTypeCD(String sProTypeCD){
		if(sProTypeCD == null || sProTypeCD.equals(""))
			return;

		m_sProTypeCD = sProTypeCD;
	}
	public String getProTypeCD(){
		return m_sProTypeCD;
	}

	public void setPRDTName(String sPRDTName){
		if(sPRDTName == null || sPRDTName.equals(""))
			return;

		m_sPRDTName = sPRDTName;
	}
	public String getPRDTName(){
		return m_sPRDTName;
	}

	public void setPRDTABRVName(String sPRDTABRVName){
		if(sPRDTABRVName == null || sPRDTABRVName.equals(""))
			return;

		m_sPRDTABRVName = sPRDTABRVName;
	}
	public String getPRDTABRVName(){
		return m_sPRDTABRVName;
	}

	public void setCTRTSTCD(String sCTRTSTCD){
		if(sCTRTSTCD == null || sCTRTSTCD.equals(""))
			return;

		m_sCTRTSTCD = sCTRTSTCD;
	}
	public String getCTRTSTCD(){
		return m_sCTRTSTCD;
	}

	public void setCTRTSTNAME(String sCTRTSTNAME){
		if(sCTRTSTNAME == null || sCTRTSTNAME.equals(""))
			return;

		m_sCTRTSTNAME = sCTRTSTNAME;
	}
	public String getCTRTSTNAME(){
		return m_sCTRTSTNAME;
	}

	public void setFIRPCHS_DT(String sFIRPCHS_DT){
		if(sFIRPCHS_DT == null || sFIRPCHS_DT.equals(""))
			return;

		m_sFIRPCHS_DT = sFIRPCHS_DT;
	}
	public String getFIRPCHS_DT(){
		return m_sFIRPCHS_DT;
	}

	public void setLAST_TR_DT(String sLAST_TR_DT){
		if(sLAST_TR_DT == null || sLAST_TR_DT.equals(""))
			return;

		m_sLAST_TR_DT = sLAST_TR_DT;
	}
	public String getLAST_TR_DT(){
		return m_sLAST_TR_DT;
	}

	public void setCTRL_EX_DT(String sCTRL_EX_DT){
		if(sCTRL_EX_DT == null || sCTRL_EX_DT.equals(""))
			return;

		m_sCTRL_EX_DT = sCTRL_EX_DT;
	}
	public String getCTRL_EX_DT(){
		return m_sCTRL_EX_DT;
	}

	public void setPCHS_AVG_UNPR(String sPCHS_AVG_UNPR){
		if(sPCHS_AVG_UNPR == null || sPCHS_AVG_UNPR.equals(""))
			return;

		m_sPCHS_AVG_UNPR = sPCHS_AVG_UNPR;
	}
	public String getPCHS_AVG_UNPR(){
		return m_sPCHS_AVG_UNPR;
	}

	public void setBSPR(String sBSPR){
		if(sBSPR == null || sBSPR.equals(""))
			return;

		m_sBSPR = sBSPR;
	}
	public String getBSPR(){
		return m_sBSPR;
	}

	public void setCBLC_PRCA(String sCBLC_PRCA){
		if(sCBLC_PRCA == null || sCBLC_PRCA.equals(""))
			return;

		m_sCBLC_PRCA = sCBLC_PRCA;
	}
	public String getCBLC_PRCA(){
		return m_sCBLC_PRCA;
	}

	public void setSTTL_PRAR_DT(String sSTTL_PRAR_DT){
		if(sSTTL_PRAR_DT == null || sSTTL_PRAR_DT.equals(""))
			return;

		m_sSTTL_PRAR_DT = sSTTL_PRAR_DT;
	}
	public String getSTTL_PRAR_DT(){
		return m_sSTTL_PRAR_DT;
	}

	public void setFSTX(String sFSTX){
		if(sFSTX == null || sFSTX.equals(""))
			return;

		m_sFSTX = sFSTX;
	}
	public String getFSTX(){
		return m_sFSTX;
	}

	public void setRSDX(String sRSDX){
		if(sRSDX == null || sRSDX.equals(""))
			return;

		m_sRSDX = sRSDX;
	}
	public String getRSDX(){
		return m_sRSDX;
	}

	public void setICTX(String sICTX){
		if(sICTX == null || sICTX.equals(""))
			return;

		m_sICTX = sICTX;
	}
	public String getICTX(){
		return m_sICTX;
	}

	public void setRPCH_FEE(String sRPCH_FEE){
		if(sRPCH_FEE == null || sRPCH_FEE.equals(""))
			return;

		m_sRPCH_FEE = sRPCH_FEE;
	}
	public String getRPCH_FEE(){
		return m_sRPCH_FEE;
	}

	public void setDRWG_PSBL_AMT(String sDRWG_PSBL_AMT){
		if(sDRWG_PSBL_AMT == null || sDRWG_PSBL_AMT.equals(""))
			return;

		m_sDRWG_PSBL_AMT = sDRWG_PSBL_AMT;
	}
	public String getDRWG_PSBL_AMT(){
		return m_sDRWG_PSBL_AMT;
	}

	public void setBFTX_EVLU_AMT(String sBFTX_EVLU_AMT){
		if(sBFTX_EVLU_AMT == null || sBFTX_EVLU_AMT.equals(""))
			return;

		m_sBFTX_EVLU_AMT = sBFTX_EVLU_AMT;
	}
	public String getBFTX_EVLU_AMT(){
		return m_sBFTX_EVLU_AMT;
	}

	public void setCBLC_SHQT(String sCBLC_SHQT){
		if(sCBLC_SHQT == null || sCBLC_SHQT.equals(""))
			return;

		m_sCBLC_SHQT = sCBLC_SHQT;
	}
	public String getCBLC_SHQT(){
		return m_sCBLC_SHQT;
	}

	public void setTAX_RDEM_KIND_CD(String sTAX_RDEM_KIND_CD){
		if(sTAX_RDEM_KIND_CD == null || sTAX_RDEM_KIND_CD.equals(""))
			return;

		m_sTAX_RDEM_KIND_CD = sTAX_RDEM_KIND_CD;
	}
	public String getTAX_RDEM_KIND_CD(){
		return m_sTAX_RDEM_KIND_CD;
	}
	
	/**
	 * Code and name pairs such as this one are set independently, so nothing keeps a code in step
	 * with its name.
	 */
	public void setTAX_RDEM_KIND_CD_NAME(String sTAX_RDEM_KIND_CD_NAME){
		if(sTAX_RDEM_KIND_CD_NAME == null || sTAX_RDEM_KIND_CD_NAME.equals(""))
			return;

		m_sTAX_RDEM_KIND_CD_NAME = sTAX_RDEM_KIND_CD_NAME;
	}
	public String getTAX_RDEM_KIND_CD_NAME(){
		return m_sTAX_RDEM_KIND_CD_NAME;
	}

	public void setMGCO_EXONO(String sMGCO_EXONO){
		if(sMGCO_EXONO == null || sMGCO_EXONO.equals(""))
			return;

		m_sMGCO_EXONO = sMGCO_EXONO;
	}
	public String getMGCO_EXONO(){
		return m_sMGCO_EXONO;
	}

	public void setEXORG_NAME(String sEXORG_NAME){
		if(sEXORG_NAME == null || sEXORG_NAME.equals(""))
			return;

		m_sEXORG_NAME = sEXORG_NAME;
	}
	public String getEXORG_NAME(){
		return m_sEXORG_NAME;
	}

	public void setFUND_TYPE_CD(String sFUND_TYPE_CD){
		if(sFUND_TYPE_CD == null || sFUND_TYPE_CD.equals(""))
			return;

		m_sFUND_TYPE_CD = sFUND_TYPE_CD;
	}
	public String getFUND_TYPE_CD(){
		return m_sFUND_TYPE_CD;
	}

	public void setFUND_TYPE_NAME(String sFUND_TYPE_NAME){
		if(sFUND_TYPE_NAME == null || sFUND_TYPE_NAME.equals(""))
			return;

		m_sFUND_TYPE_NAME = sFUND_TYPE_NAME;
	}
	public String getFUND_TYPE_NAME(){
		return m_sFUND_TYPE_NAME;
	}

	public void setAFTX_EVLU_AMT(String sAFTX_EVLU_AMT){
		if(sAFTX_EVLU_AMT == null || sAFTX_EVLU_AMT.equals(""))
			return;

		m_sAFTX_EVLU_AMT = sAFTX_EVLU_AMT;
	}
	public String getAFTX_EVLU_AMT(){
		return m_sAFTX_EVLU_AMT;
	}

	public void setAFRS_PMSS_RNGE_DVSN_CD(String sAFRS_PMSS_RNGE_DVSN_CD){
		if(sAFRS_PMSS_RNGE_DVSN_CD == null || sAFRS_PMSS_RNGE_DVSN_CD.equals(""))
			return;

		m_sAFRS_PMSS_RNGE_DVSN_CD = sAFRS_PMSS_RNGE_DVSN_CD;
	}
	public String getAFRS_PMSS_RNGE_DVSN_CD(){
		return m_sAFRS_PMSS_RNGE_DVSN_CD;
	}

	public void setAFRS_PMSS_RNGE_DVSN_CD_NAME(String sAFRS_PMSS_RNGE_DVSN_CD_NAME){
		if(sAFRS_PMSS_RNGE_DVSN_CD_NAME == null || sAFRS_PMSS_RNGE_DVSN_CD_NAME.equals(""))
			return;

		m_sAFRS_PMSS_RNGE_DVSN_CD_NAME = sAFRS_PMSS_RNGE_DVSN_CD_NAME;
	}
	public String getAFRS_PMSS_RNGE_DVSN_CD_NAME(){
		return m_sAFRS_PMSS_RNGE_DVSN_CD_NAME;
	}

	public void setACNT_ADMN_ORGNO(String sACNT_ADMN_ORGNO){
		if(sACNT_ADMN_ORGNO == null || sACNT_ADMN_ORGNO.equals(""))
			return;

		m_sACNT_ADMN_ORGNO = sACNT_ADMN_ORGNO;
	}
	public String getACNT_ADMN_ORGNO(){
		return m_sACNT_ADMN_ORGNO;
	}

	public void setBSPR_APLY_DT(String sBSPR_APLY_DT){
		if(sBSPR_APLY_DT == null || sBSPR_APLY_DT.equals(""))
			return;

		m_sBSPR_APLY_DT = sBSPR_APLY_DT;
	}
	public String getBSPR_APLY_DT(){
		return m_sBSPR_APLY_DT;
	}

	public void setSVNG_KIND_CD(String sSVNG_KIND_CD){
		if(sSVNG_KIND_CD == null || sSVNG_KIND_CD.equals(""))
			return;

		m_sSVNG_KIND_CD = sSVNG_KIND_CD;
	}
	public String getSVNG_KIND_CD(){
		return m_sSVNG_KIND_CD;
	}

	public void setSVNG_KIND_NAME(String sSVNG_KIND_NAME){
		if(sSVNG_KIND_NAME == null || sSVNG_KIND_NAME.equals(""))
			return;

		m_sSVNG_KIND_NAME = sSVNG_KIND_NAME;
	}
	public String getSVNG_KIND_NAME(){
		return m_sSVNG_KIND_NAME;
	}

	public void setFUND_SALE_TYPE_CD(String sFUND_SALE_TYPE_CD){
		if(sFUND_SALE_TYPE_CD == null || sFUND_SALE_TYPE_CD.equals(""))
			return;

		m_sFUND_SALE_TYPE_CD = sFUND_SALE_TYPE_CD;
	}
	public String getFUND_SALE_TYPE_CD(){
		return m_sFUND_SALE_TYPE_CD;
	}

	public void setFUND_TYPE_CD_NAME(String sFUND_TYPE_CD_NAME){
		if(sFUND_TYPE_CD_NAME == null || sFUND_TYPE_CD_NAME.equals(""))
			return;

		m_sFUND_TYPE_CD_NAME = sFUND_TYPE_CD_NAME;
	}
	public String getFUND_TYPE_CD_NAME(){
		return m_sFUND_TYPE_CD_NAME;
	}

	public void setMFND_TYPE_CD(String sMFND_TYPE_CD){
		if(sMFND_TYPE_CD == null || sMFND_TYPE_CD.equals(""))
			return;

		m_sMFND_TYPE_CD = sMFND_TYPE_CD;
	}
	public String getMFND_TYPE_CD(){
		return m_sMFND_TYPE_CD;
	}

	public void setCOM_TYPE_CD_NAME(String sCOM_TYPE_CD_NAME){
		if(sCOM_TYPE_CD_NAME == null || sCOM_TYPE_CD_NAME.equals(""))
			return;

		m_sCOM_TYPE_CD_NAME = sCOM_TYPE_CD_NAME;
	}
	public String getCOM_TYPE_CD_NAME(){
		return m_sCOM_TYPE_CD_NAME;
	}

	public void setADD_PCHS_PSBL_YN(String sADD_PCHS_PSBL_YN){
		if(sADD_PCHS_PSBL_YN == null || sADD_PCHS_PSBL_YN.equals(""))
			return;

		m_sADD_PCHS_PSBL_YN = sADD_PCHS_PSBL_YN;
	}
	public String getADD_PCHS_PSBL_YN(){
		return m_sADD_PCHS_PSBL_YN;
	}

	/**
	 * Starts from the account number and appends "-product" and then "-contract" for each part
	 * that is non-null and non-empty, e.g. "12345678", "01", "" gives "12345678-01".
	 */
	public String getAccountNoText(){
		String sAccountNo = m_sAccCANo;
		// Each suffix is checked on its own, so a missing product code with a present contract
		// still yields "12345678-<contract>", unlike the style-based overload which needs every
		// earlier part.
		if(m_sAccPRCD != null && !m_sAccPRCD.equals(""))
			sAccountNo += "-" + m_sAccPRCD;
		if (m_sPRDTContract != null  && !m_sPRDTContract.equals(""))
			sAccountNo += "-" + m_sPRDTContract;

		return sAccountNo;
	}

    /** 문자 형식에 따른 계좌번호 출력 (0x08: 약정 포함, 0x04: 상품코드 포함, 0x01: 계좌번호만) */
    public String getAccountNoText( byte style )
    {
        // With no matching style bit or missing parts the method returns this empty string.
        String sAccountNo = "";
        // Acts only as a marker for which format was picked; the values 14, 10 and 8 are compared
        // against each other below and are not used as lengths anywhere.
        int accountNoLen = 0;

        // Flags are tried from the fullest format down; a later flag only applies if an earlier
        // one did not succeed, so style 0x0C with an empty contract falls through to the
        // account-plus-product form.
        if( ( style & 8 ) != 0 )
        {
            // The full form needs all three parts present; if any is null or empty this branch
            // leaves the marker at 0.
            if( (m_sAccCANo != null && !m_sAccCANo.equals("") ) && ( m_sAccPRCD != null && !m_sAccPRCD.equals("") ) && ( m_sPRDTContract != null && !m_sPRDTContract.equals("") ))
            {
                accountNoLen = 14;
            }
        }

        // Reached either when bit 0x08 is absent or when it was set but a part was missing, e.g.
        // style 0x0D, CANo "12345678", PRCD "01", contract "" gives "12345678-01".
        if( accountNoLen == 0 && ( style & 4 ) != 0 )
        {
            if ((m_sAccCANo != null && !m_sAccCANo.equals("") ) && ( m_sAccPRCD != null && !m_sAccPRCD.equals("") ))
            {
               accountNoLen = 10;
            }
        }

        // Last fallback: with style 0x01 and only the account number present the result is that
        // number alone; style 0x08 alone with an empty contract yields "" because no lower bit is
        // set.
        if( accountNoLen == 0 && ( style & 1 ) != 0 )
        {
            if( m_sAccCANo != null && !m_sAccCANo.equals("") )
            {
                accountNoLen = 8;
            }
        }
        // Builds the text from the chosen marker; the parts are known to be non-empty here because
        // each marker was only set after its checks passed.
        if( accountNoLen == 14 )
        { 
            sAccountNo = m_sAccCANo + "-" + m_sAccPRCD + "-" + m_sPRDTContract;
        }
        else if( accountNoLen == 10 )
        {
            sAccountNo = m_sAccCANo + "-" + m_sAccPRCD;
        }
        else if( accountNoLen == 8 )
        {
            sAccountNo = m_sAccCANo;
        }
        return sAccountNo;
    }

	/**
	 * Stores the reference as given, including null; it is not added to the history list and the
	 * history methods do not touch it.
	 */
	public static void setRecentAccount(AccountInfo acntInfo){
		m_oRecentAccount = acntInfo;
	}
	public static AccountInfo getRecentAccount(){
		return m_oRecentAccount;
	}
	/**
	 * Moves the given object to the front of the history so the list stays ordered
	 * most-recently-added first without duplicating an object already present.
	 */
	public static void addAccountHistory(AccountInfo acntInfo){
		// Needed when no constructor has created the list yet, for example when only
		// copy-constructed objects exist.
		if(m_aAccountHistory == null)
			m_aAccountHistory = new ArrayList<AccountInfo>();

		// AccountInfo does not override equals, so removal matches by identity: a copy made with
		// the copy constructor counts as a different entry and both can appear in the list.
		m_aAccountHistory.remove( acntInfo );
		// Re-adding an object already present leaves the size unchanged, so later constructors
		// keep receiving the same sequence number; a new object grows the list by one.
		m_aAccountHistory.add( 0, acntInfo );
	}
    
	/**
	 * Returns the shared list itself, not a copy, so changes made by the caller affect the history
	 * seen everywhere; it may be null before any list was created.
	 */
	public static ArrayList<AccountInfo> getAccountHistory(){
		return m_aAccountHistory;
	}

	@Override
	public String toString(){
		// Prints account number, name, sequence, product code and product name in brackets, e.g.
		// "[12345678][Kim][4][01][Fund A]"; null fields appear as "null" via String.format.
		return String.format("[%s][%s][%d][%s][%s]" ,  m_sAccCANo , m_sAccCAName, m_lAccSeq, m_sAccPRCD, m_sAccPRNAME);

	}
}
