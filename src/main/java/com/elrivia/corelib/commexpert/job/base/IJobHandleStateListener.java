/*
 * Callbacks a JobHandler makes to its owner as its job list starts, as jobs change state or
 * finish, and when the list ends.
 */
package com.elrivia.corelib.commexpert.job.base;

public interface IJobHandleStateListener
{

	public void onJobStateChanged(JobState oState);

	/**
	 * Returning -1 stops JobHandler from advancing to the next job.
	 */
	public int onJobFinished(JobState oState);

	public void onHandleFinished(JobHandler oHandle);

	public void onHandleStarted(JobHandler oHandle);

}
