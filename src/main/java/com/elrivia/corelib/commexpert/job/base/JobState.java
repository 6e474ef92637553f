/*
 * Mutable record a job shares with its listeners: result, state, id, message code, error details
 * and a link back to the job.
 */
package com.elrivia.corelib.commexpert.job.base;

public class JobState {
	public int nResult;
	public JobBase oJob;
	public int nId;
	public int nState;
	public Object oParam;
	public int nMsgCode;
	public int nHandlerOption;
	public int nJobErrorCode;
	public String sErrorMsg;
	public String sErrorCode;
}
