/*
 * Plain data holder for one simulation-contest account: four contest fields, a branch/account/name
 * triple for stock and another for futures, and a plain and an encoded password. Every field is a
 * public string that starts empty, so a read never sees null unless a caller assigns one. Getters
 * cover only some fields; the rest are read directly.
 */
package com.elrivia.corelib.shared.data;

public class SimulationAccountInfo {

    public String contestGubun = "";
    public String contestJoin = "";
    public String contestNum = "";
    public String contestName = "";

    public String stockBranchNo = "";
    public String stockAccountNo = "";
    public String stockAccountName = "";

    public String futureBranchNo = "";
    public String futureAccountNo = "";
    public String futureAccountName = "";

    public String sAccPWD = "";
    public String sAccEncPWD = "";

    /**
     * Sets every field to the empty string again, the same values the field initializers give.
     */
    public SimulationAccountInfo() {
    	super();
    	
    	contestGubun		= "";
    	contestJoin			= "";
    	contestNum			= "";
    	contestName			= "";
    	
    	stockBranchNo		= "";
    	stockAccountNo		= "";
    	stockAccountName	= "";
    	
    	futureBranchNo		= "";
    	futureAccountNo		= "";
    	futureAccountName	= "";
    	
    	sAccPWD				= "";
        sAccEncPWD			= "";
    }

    public String getStockBranchNo() {
        return stockBranchNo;
    }

    public String getStockAccountNo() {
        return stockAccountNo;
    }

    public String getStockAccountName() {
        return stockAccountName;
    }

    public String getFutureAccountNo() {
        return futureAccountNo;
    }

    public String getFutureAccountName() {
        return futureAccountName;
    }
    
    /**
     * Both password setters store whatever they receive, null included, and neither one changes
     * the other value.
     */
    public void setAccountPwd(String sPwd) { sAccPWD = sPwd; }
    public String getAccountPwd() { return sAccPWD; }

    public void setAccountEncPwd(String sEncPwd) { sAccEncPWD = sEncPwd; }
    public String getAccountEncPwd() { return sAccEncPWD; }

    @Override
    public String toString(){
        // Joins the stock account number and name with a colon, e.g. number 1001 and name A give
        // "1001:A"; the futures fields are not used.
        return String.format("%s:%s", stockAccountNo,stockAccountName);
    }
}
