/*
 * Keeps a lazily created singleton holding a list of simulated-trading account records and the
 * account currently selected. The instance methods read and write through the static ms_instance
 * rather than this, so they act on whichever instance is current; after releaseManager they do
 * nothing and return null or 0. Accounts are keyed by stock account number: adding one replaces
 * any entry with the same number. The current account can be chosen by object, by account number
 * or by contest number.
 */
package com.elrivia.corelib.shared;

import android.content.Context;

import com.elrivia.corelib.shared.data.SimulationAccountInfo;

import java.util.Vector;

public class SimulationAccount {
    private static SimulationAccount ms_instance = null;
    private Vector<SimulationAccountInfo> m_vecAccountList = new Vector<>();
    /**
     * resetManager does not clear this, so a selected account stays current after the list is
     * emptied.
     */
    private SimulationAccountInfo m_infoCurrAccount = null;

    public static SimulationAccount getInstance() {
        if (null == ms_instance) {
            ms_instance = new SimulationAccount();
        }
        return ms_instance;
    }

    /**
     * Empties the existing instance's list, then installs a fresh instance with an empty list and
     * no current account.
     */
    public static void initManager(Context context) {
        if (ms_instance != null) {
            ms_instance.resetManager();
            ms_instance = null;
        }
        ms_instance = new SimulationAccount();
    }

    /**
     * Once this has run, the next getInstance call builds a new instance.
     */
    public static void releaseManager() {
        if (ms_instance == null) return;
        if (ms_instance.m_vecAccountList != null) {
            ms_instance.m_vecAccountList.removeAllElements();
        }
        ms_instance.m_vecAccountList = null;
        ms_instance = null;
    }

    public void resetManager() {
        if (ms_instance == null) return;
        ms_instance.m_vecAccountList.removeAllElements();
    }

    public void addAccountInfo(SimulationAccountInfo infoAccount) {
        if (ms_instance == null) return;

        if (ms_instance.m_vecAccountList == null) {
            ms_instance.m_vecAccountList = new Vector<>();
        }

        // Drops any entry with the same stock account number before appending, so a re-added
        // account replaces its old record and moves to the end of the list.
        for (int i = 0; i < ms_instance.m_vecAccountList.size(); i++) {
            SimulationAccountInfo account = ms_instance.m_vecAccountList.get(i);
            if (account.getStockAccountNo().equals(infoAccount.getStockAccountNo())) {
                ms_instance.m_vecAccountList.remove(account);
            }
        }
        ms_instance.m_vecAccountList.add(infoAccount);
    }

    public SimulationAccountInfo getCurrAccountInfo() {
        if (ms_instance == null) return null;
        return ms_instance.m_infoCurrAccount;
    }

    public SimulationAccountInfo getAccount(int nIndex) {
        if (ms_instance == null) return null;
        // An out-of-range index, negative included, yields null instead of throwing.
        if (nIndex >= 0 && nIndex < ms_instance.m_vecAccountList.size()) {
            return ms_instance.m_vecAccountList.get(nIndex);
        }
        return null;
    }

    public void setCurrAccountInfo(SimulationAccountInfo infoAccount) {
        if (ms_instance == null) return;
        ms_instance.m_infoCurrAccount = infoAccount;
    }

    public void setCurrAccountInfo(String sStockAccountNo) {
        if (ms_instance == null) return;

        if (ms_instance.m_vecAccountList == null) return;

        SimulationAccountInfo account;
        // Picks the first non-null entry whose account number matches; with no match, the previous
        // current account is left unchanged.
        for (int i = 0; i < ms_instance.m_vecAccountList.size(); i++) {
            account = ms_instance.m_vecAccountList.get(i);
            if (account == null) continue;

            if (account.getStockAccountNo().equals(sStockAccountNo)) {
                ms_instance.m_infoCurrAccount = account;
                break;
            }
        }
    }

    public void setCurrAccountInfoByContest(String sContestNo) {
        if (ms_instance == null) return;

        if (ms_instance.m_vecAccountList == null) return;

        SimulationAccountInfo account;
        // Runs the same first-match search as the account-number overload, but on contestNum; with
        // no match, the current selection is kept.
        for (int i = 0; i < ms_instance.m_vecAccountList.size(); i++) {
            account = ms_instance.m_vecAccountList.get(i);
            if (account == null) continue;

            if (account.contestNum.equals(sContestNo)) {
                ms_instance.m_infoCurrAccount = account;
                break;
            }
        }
    }

    public Vector<SimulationAccountInfo> getAccountList() {
        if (ms_instance == null) return null;
        // Returns the internal Vector itself, so changes a caller makes alter the stored list.
        return ms_instance.m_vecAccountList;
    }

    public int getAccountCount() {
        if (ms_instance == null) return 0;
        return ms_instance.m_vecAccountList.size();
    }
}
