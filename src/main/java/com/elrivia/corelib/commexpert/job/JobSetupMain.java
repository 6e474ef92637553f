/*
 * Posts JOB_SETUP_MAIN through the manager's handler on begin; the handler delivers it back only
 * if the current job's ID equals JOB_SETUP_MAIN, and the job then finishes with arg1 (0).
 */
package com.elrivia.corelib.commexpert.job;

import com.elrivia.corelib.commexpert.job.base.JobBase;

public class JobSetupMain extends JobBase {

    @Override
    public void onCreate() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onBegin() {
        JobProcessManager.getInstance().sendMessage(JobProcessManager.JOB_SETUP_MAIN, 0, 0);
    }

    @Override
    public void procMsgFromHandler(int nMsg1, int nMsg2) {
        this.notifyJobFinished(nMsg1);
    }
}
