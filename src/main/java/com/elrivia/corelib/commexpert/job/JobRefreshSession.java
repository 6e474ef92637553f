/*
 * Job with no work of its own: it finishes as soon as it begins, passing PROC_CONNECT (0) to
 * notifyJobFinished; a handler message routed to it finishes it with that message's first
 * argument.
 */
package com.elrivia.corelib.commexpert.job;

import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.util.TRACE;

public class JobRefreshSession extends JobBase {
    @Override
    public void onCreate() {
    }

    @Override
    public void onBegin() {
        this.notifyJobFinished(JobProcessManager.PROC_CONNECT);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void procMsgFromHandler(int nMsg1, int nMsg2) {
        TRACE.d(getClass(), String.format("procMsgFromHandler %d, %d", nMsg1, nMsg2));
        this.notifyJobFinished(nMsg1);
    }
}
