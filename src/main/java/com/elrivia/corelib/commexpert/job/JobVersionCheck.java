/*
 * Runs the app update as one step of the job chain. onBegin starts an UpdateProcess on the main
 * activity with this job as its listener. When the update reports completion, OK or FAIL (chosen
 * by isFailed) is sent to JobProcessManager under JOB_VERSION_CHECK. The job finishes in
 * procMsgFromHandler.
 */
package com.elrivia.corelib.commexpert.job;

import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.update.UpdateProcess;
import com.elrivia.corelib.util.Util;

public class JobVersionCheck extends JobBase implements UpdateProcess.OnUpdateProcessListener
{
	private UpdateProcess m_procUpdate = null;

	@Override
	public void onCreate()
	{
		
	}

	@Override
	public void onBegin()
	{
		// Finishes when the update reports its end (onUpdateCompleted), with its result.
		m_procUpdate = new UpdateProcess(Util.getMainActivity(), this);
		m_procUpdate.startUpdate();
	}

	@Override
	public void onUpdateStart(int nTotalSize)
	{
	}

	@Override
	public void onUpdateDownload(int nFileSize)
	{
	}

	@Override
	public void onUpdateCompleted(boolean isScreenUpdate)
	{
		// Only isFailed decides the result; isScreenUpdate does not affect it.
		JobProcessManager.getInstance().sendMessage(JobProcessManager.JOB_VERSION_CHECK, m_procUpdate.isFailed() ? Const.JOB_RESULT.FAIL : Const.JOB_RESULT.OK, 0);
	}

	@Override
	public void onEnd()
	{
		
	}
	
	@Override
	public void procMsgFromHandler(int nMsg1, int nMsg2)
	{

		// nMsg1 is stored as the message code, and notifyJobFinished marks the job result OK
		// whatever its value.
		notifyJobFinished(nMsg1);
	}
}
