package com.elrivia.corelib.commexpert.job.base;

/**
 * Implemented by JobHandler to follow the job it is running.
 */
public interface IJobStateListener
{
	//state 가 변했을때callback
	public void onJobStateChanged(JobState oState);

	//job 이 끝났을때의 callback
	public void onJobFinished(JobState oState);
	
	//job 이 끝났지만 로직상 다음작업을 처리해야했을때의 callback
	public void onJobNextMove();
}
