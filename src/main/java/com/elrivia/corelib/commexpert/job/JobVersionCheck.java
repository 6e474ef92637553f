package com.elrivia.corelib.commexpert.job;

import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.update.UpdateProcess;
import com.elrivia.corelib.util.Util;

public class JobVersionCheck extends JobBase
{
	@Override
	public void onCreate()
	{
		
	}

	@Override
	public void onBegin()
	{
		// Reports OK right after startUpdate returns, without waiting for any later result of the
		// update.
		UpdateProcess procUpdate = UpdateProcess.getInstance(Util.getMainActivity());
		procUpdate.startUpdate();
		
		notifyJobFinished(Const.JOB_RESULT.OK);
	}

	@Override
	public void onEnd()
	{
		
	}
	
	@Override
	public void procMsgFromHandler(int nMsg1, int nMsg2)
	{

		notifyJobFinished(nMsg1);
	}
}
