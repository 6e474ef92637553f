/*
 * Receives process-level results and job states, both wrapped in JobProcessState.
 */
package com.elrivia.corelib.commexpert.job.base;

public interface IProcessListener
{
	public void onNotifyResult(JobProcessState oState);

	public void onNotifyJobState(JobProcessState oState);
}
