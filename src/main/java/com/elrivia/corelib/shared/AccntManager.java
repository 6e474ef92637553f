/*
 * Keeps the signed-in user's account records in a lazily created singleton, together with a
 * product-code-to-name map and a current account. Lookups match on account number, product code
 * and contract, either alone or combined. A user-chosen order is saved as Base64 lines in
 * "user/AccountOrder.dat" under FileIOUtil's SD storage. To restore it, call getAccountOrder to
 * read the numbers into a vector, then applyAccountOrder to move matching records to the front.
 * reorderAccountOrder applies a new order and then saves the resulting full order.
 */
package com.elrivia.corelib.shared;

import android.content.Context;

import com.elrivia.corelib.security.SecManager;
import com.elrivia.corelib.shared.data.AccountInfo;
import com.elrivia.corelib.util.FileIOUtil;
import com.elrivia.corelib.util.TRACE;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Vector;

public class AccntManager {
	// 로그 태그
	private static final String 					LOG_TAG				= "계좌관리자";

	public static final String						ACCOUNT_ORDER_FILENAME	= "AccountOrder.dat";
	
	public static final int							FILEIO_BUFFERSIZE	= 8 * 1024;



	/**
	 * getInstance creates this on demand, initManager replaces it and releaseManager nulls it, so
	 * the next getInstance after a release builds an empty manager.
	 */
	private static AccntManager						ms_instance			= null;

	// 계좌 목록
	private Vector<AccountInfo>	m_vecAccountList		= new Vector<>();
	/**
	 * Keyed by m_sAccPRCD and read only by getAccountProductName. resetManager leaves it filled.
	 */
	private HashMap<String, String>	m_mapAccountProduct		= new HashMap<>();

	// 현재 계좌 정보
	private AccountInfo								m_infoCurrAccount	= null;



	public static AccntManager getInstance() {

		if (ms_instance == null) {
			ms_instance = new AccntManager();
		}
		return ms_instance;
	}

	/**
	 * The old instance's list and current account are cleared before it is dropped, so any caller
	 * still holding it sees an empty list.
	 */
	public static void initManager(Context context) {

		if (ms_instance != null) {
			ms_instance.resetManager();
			ms_instance = null;
		}
		ms_instance = new AccntManager();
	}

	// 단턴 스레드에서만 동작되도록 보장 필요
	public static void releaseManager() {
		if (ms_instance == null) {
			return;
		}

		if (ms_instance.m_vecAccountList != null) {
			ms_instance.m_vecAccountList.removeAllElements();
		}

		if (ms_instance.m_mapAccountProduct != null) {
			ms_instance.m_mapAccountProduct.clear();
		}

		ms_instance.m_vecAccountList = null;
		ms_instance.m_mapAccountProduct = null;

		ms_instance = null;
	}

	public void resetManager() {
		m_vecAccountList.removeAllElements();
		m_infoCurrAccount = null;
	}

	public static AccountInfo newAccount() {

		return new AccountInfo();
	}

	/**
	 * The manager keeps the caller's vector itself, so later changes on either side are shared.
	 * The previous vector is emptied first, and m_infoCurrAccount is left as it was.
	 */
	public void setAccountList(Vector<AccountInfo> vecAccountList) {
		if (m_vecAccountList != null) {
			m_vecAccountList.clear();
		}
		m_vecAccountList = vecAccountList;
	}

	// 현재 계좌 데이터 반환 (없으면 첫 계좌로 설정)
	public AccountInfo getCurrAccountInfo() {
		if (m_infoCurrAccount == null) {
			m_infoCurrAccount = m_vecAccountList.size() > 0 ? m_vecAccountList.get(0) : null;
		}

		return m_infoCurrAccount;
	}

	public void setCurrAccountInfo(AccountInfo infoAccount) {
		m_infoCurrAccount = infoAccount;
	}

	// 저장된 개좌 개수 리턴
	public int getAccountCount() {
		return m_vecAccountList.size();
	}

	// 계좌 데이터 추가 (같은 계좌가 있으면 교체)
	public void addAccount(AccountInfo infoAccount) {

		// Replacing in place keeps the record's position, so an applied order survives a refresh.
		int nIndex = getAccountIndex(infoAccount.m_sAccCANo, infoAccount.m_sAccPRCD, infoAccount.m_sPRDTContract);
		if (nIndex >= 0) {
			m_vecAccountList.set(nIndex, infoAccount);
		} else {
			m_vecAccountList.add(infoAccount);
		}
	}

	public void addAccount(String strAccountNo, String strAccPRCD, String strAccPRNAME, String strAccCAName,
		String strOpenORGCD, String strOpenORGNM, String strAdminORGCD, String strAdminORGNM, String strOverSeaAble,
		String strAbleRange, String strSmartAble, String strCMA, String strAccByName, long lAccSeq) {
		// m_sPRDTContract is not set here, so the match in addAccount uses AccountInfo's default
		// contract value.
		AccountInfo infoAccount = new AccountInfo();
		infoAccount.m_sAccCANo = strAccountNo;
		infoAccount.m_sAccPRCD = strAccPRCD;
		infoAccount.m_sAccPRNAME = strAccPRNAME;
		infoAccount.m_sAccCAName = strAccCAName;
		infoAccount.m_sOpenORGCD = strOpenORGCD;
		infoAccount.m_sOpenORGNM = strOpenORGNM;
		infoAccount.m_sAdminORGCD = strAdminORGCD;
		infoAccount.m_sAdminORGNM = strAdminORGNM;
		infoAccount.m_sOverSeaAble = strOverSeaAble;
		infoAccount.m_sAbleRange = strAbleRange;
		infoAccount.m_sSmartAble = strSmartAble;
		infoAccount.m_sCMA = strCMA;
		infoAccount.m_sAccByName = strAccByName;
		infoAccount.m_lAccSeq = lAccSeq;

		addAccount(infoAccount);
	}

	/**
	 * Compares the account number only and returns the first match in list order.
	 */
	public int getAccountIndex(String strAccountNo) {
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			if (m_vecAccountList.get(i).m_sAccCANo.equals(strAccountNo)) {
				return i;
			}
		}
		return -1;
	}

	public int getAccountIndex(String strAccountNo, String strAccountPRCD, String strPRDT) {
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			if (m_vecAccountList.get(i).m_sAccCANo.equals(strAccountNo)
					&& m_vecAccountList.get(i).m_sAccPRCD.equals(strAccountPRCD)
					&& m_vecAccountList.get(i).m_sPRDTContract.equals(strPRDT)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isAccountExist(String strAccountNo) {
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			if (m_vecAccountList.get(i).m_sAccCANo.equals(strAccountNo)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAccountExist(String strFirst, String strMid, String strLast) {
		// "00" as the middle part works as a wildcard. With first "123" and last "456", the stored
		// number "12399456" matches, because only characters 0–2 and 5 onward are compared. Every
		// stored number must have at least 5 characters, or substring throws.
		if (!strMid.equals("00")) {
			return isAccountExist(strFirst + strMid + strLast);
		}

		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			String strData = m_vecAccountList.get(i).m_sAccCANo;
			String strTemp1 = strData.substring(0, 3);
			String strTemp2 = strData.substring(5);

			if (strTemp1.equals(strFirst) && strTemp2.equals(strLast)) {
				return true;
			}
		}

		return false;
	}
	
	public AccountInfo getAccount(String strAccountNo) {
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			final AccountInfo accountInfo = m_vecAccountList.get(i);

			// The input's length selects the key. 8 characters match the number. 10 characters,
			// such as "1234567801", split into "12345678" and product code "01". 14 characters add
			// a 4-character contract. Any other length is compared as a whole number. The first
			// match in list order wins.
			if (strAccountNo.length() == 8) {
				if (accountInfo.m_sAccCANo.equals(strAccountNo)) {
					return accountInfo;
				}
			}
			else if( strAccountNo.length() == 10 ) {
				if (accountInfo.m_sAccCANo.equals(strAccountNo.substring(0, 8))
						&& accountInfo.m_sAccPRCD.equals(strAccountNo.substring(8, 10))) {
					return accountInfo;
				}
			}
			else if (strAccountNo.length() == 14) {
				if (accountInfo.m_sAccCANo.equals(strAccountNo.substring(0, 8))
						&& accountInfo.m_sAccPRCD.equals(strAccountNo.substring(8, 10))
						&& accountInfo.m_sPRDTContract.equals(strAccountNo.substring(10, 14))) {
					return accountInfo;
				}
			}
			else {
				if (accountInfo.m_sAccCANo.equals(strAccountNo)) {
					return accountInfo;
				}
			}
		}
		
		return null;
	}

	public AccountInfo getAccount(String sAccountNo, String sAccountPrcd) {

		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			final AccountInfo accountInfo = m_vecAccountList.get(i);
			// Only records whose contract is the empty string can match.
			if (accountInfo != null && accountInfo.m_sAccCANo.equals(sAccountNo)
					&& accountInfo.m_sAccPRCD.equals(sAccountPrcd)
					&& accountInfo.m_sPRDTContract.equals("")) {
				return accountInfo;
			}
		}
		return null;
	}

	public AccountInfo getAccount(int nIndex) {

		if (nIndex < 0 || nIndex >= m_vecAccountList.size()) {
			return null;
		}
		return m_vecAccountList.get(nIndex);
	}

	public String getAccountName(String strAccountNo) {
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			if (m_vecAccountList.get(i).m_sAccCANo.equals(strAccountNo)) {
				return m_vecAccountList.get(i).m_sAccCAName;
			}
		}
		return "";
	}

	public String getAccountProductName(String strAccountNo) {
		// getAccount(String) handles the lookup, so 8-, 10- and 14-character inputs all work.
		// Returns "" when there is no record or no map entry.
		AccountInfo infoAccount = getAccount(strAccountNo);
		if (infoAccount == null) {
			return "";
		}
		return getAccountProductName(infoAccount);
	}

	public String getAccountProductName(AccountInfo infoAccount) {
		if (infoAccount != null) {
			String strKey = infoAccount.m_sAccPRCD;
			if (m_mapAccountProduct.containsKey(strKey)) {
				return m_mapAccountProduct.get(strKey);
			}
		}
		return "";
	}

	public void setAccountPwd(final String sAccCANo, final String sAccPRCD, final String sPWD, final String sEncPWD) {

		// Every matching record is updated, not just the first, which covers all contracts under
		// that number and product code.
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			final AccountInfo accountInfo = m_vecAccountList.get(i);
			if (accountInfo != null && accountInfo.m_sAccCANo.equals(sAccCANo) && accountInfo.m_sAccPRCD.equals(sAccPRCD)) {
				accountInfo.setAccPWD(sPWD);
				accountInfo.setAccEncPWD(sEncPWD);
			}
		}
	}

	/**
	 * Moves every record with this number to nStartIndex onward, keeping their relative order, and
	 * returns the next free slot. For example, [A1,B,A2] with start 0 becomes [A1,A2,B] and
	 * returns 2. An unknown number returns the start unchanged. Returns -1 once the start is past
	 * the end.
	 */
	private int moveAccountAt(int nStartIndex, String strAccountNo) {
		if (nStartIndex >= m_vecAccountList.size()) {
			return -1;
		}

		for (int i = nStartIndex; i < m_vecAccountList.size(); ++i) {
			if (m_vecAccountList.get(i).m_sAccCANo.equals(strAccountNo)) {
				if (i != nStartIndex) {
					AccountInfo infoAccount = m_vecAccountList.remove(i);
					m_vecAccountList.insertElementAt(infoAccount, nStartIndex);
				}
				nStartIndex++;
			}
		}

		return nStartIndex;
	}

	public void saveAccountOrderList(Context context, String strUserId) {

		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) {
			return;
		}
		
		OutputStream osFile = utilIO.getOutputStreamFromSD("user/AccountOrder.dat");
		if (osFile == null) {
			return;
		}

		try {
			BufferedWriter bufWritter = new BufferedWriter(new OutputStreamWriter(osFile, "euc-kr"));
			bufWritter.write(SecManager.getEncodeText(strUserId));
			bufWritter.newLine();

			for (int i = 0; i < m_vecAccountList.size(); ++i) {
				bufWritter.write(SecManager.getEncodeText(m_vecAccountList.get(i).m_sAccCANo));
				bufWritter.newLine();
			}

			bufWritter.close();
		}
		catch (IOException e) {
		}
	}

	public boolean applyAccountOrder(Vector<String> vecAccnt) {
		if (vecAccnt == null) {
			return false;
		}

		if (vecAccnt.size() <= 0) {
			return false;
		}

		int nStartIndex = 0;
		// Each number claims the next slots in turn. Records never named keep their relative order
		// after all the named ones. The method still returns true when the loop stops early.
		for (int i = 0; i < vecAccnt.size(); ++i) {
			nStartIndex = moveAccountAt(nStartIndex, vecAccnt.get(i));
			if (nStartIndex < 0) {
				break;
			}
		}

		return true;
	}

	public void getAccountOrder(Vector<String> vecAccnt, Context context, String strUserId) {

		FileIOUtil utilIO = FileIOUtil.getInstance(context);
		if (utilIO == null) {
			return;
		}
		InputStream isFile = utilIO.getInputStreamFromSD("user/AccountOrder.dat");
		if (isFile == null) {
			return;
		}

		Vector<String> arrLoadOrderList = new Vector<>();
		String strBuffer = null;
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(isFile, "euc-kr"));
			// Each line is kept undecoded until the owner check below.
			while ((strBuffer = bufReader.readLine()) != null) {
				arrLoadOrderList.add(strBuffer);
			}

			bufReader.close();
		}
		catch (IOException exIO) {
			return;
		}

		if (arrLoadOrderList.size() <= 0) {
			return;
		}

		String strSaveID = SecManager.getDecodeText(arrLoadOrderList.get(0));
		// A file saved for another user adds nothing, and neither does a missing, unreadable or
		// empty file. Matching entries are appended to vecAccnt without clearing it first.
		if (!strSaveID.equals(strUserId)) {
			return;
		}

		for (int i = 1; i < arrLoadOrderList.size(); ++i) {
			vecAccnt.add(SecManager.getDecodeText(arrLoadOrderList.get(i)));
		}
	}

	public void reorderAccountOrder(Vector<String> vecAccnt, Context context, String strUserId) {

		if (vecAccnt == null || vecAccnt.size() == 0) {
			return;
		}

		// Applying before saving means the file records the merged order, including records not
		// named in vecAccnt.
		applyAccountOrder(vecAccnt);
		saveAccountOrderList(context, strUserId);
	}

	public void writeLog() {
		TRACE.d(LOG_TAG, "계좌수 : " + m_vecAccountList.size());
		for (int i = 0; i < m_vecAccountList.size(); ++i) {
			TRACE.d(LOG_TAG, "계좌[" + i + "] " + m_vecAccountList.get(i).toString());
		}
	}
}
