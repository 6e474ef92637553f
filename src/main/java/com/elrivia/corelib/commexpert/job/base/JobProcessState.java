/*
 * Carries a process id and result together with a job's state for IProcessListener.
 */
package com.elrivia.corelib.commexpert.job.base;

public class JobProcessState {
	public int nProcessId;
	public int nProcessResult;
	public JobState oJobData;
}
