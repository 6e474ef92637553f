/*
 * Runs a list of JobBase classes one after another through an Android Handler. beginHandler resets
 * the counters and posts MSG_REQUEST_DO_NEXT_JOB. doNextJob then creates the next job, wires this
 * handler in as its handler and listener, and executes it. Each successful finish posts the next
 * request. When the finish count reaches the list size, MSG_JOB_ALL_COMPLETE and then
 * MSG_JOB_CLEAN tear the list down. When the index passes the end, endHandler tells the owner.
 */
package com.elrivia.corelib.commexpert.job.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrivia.corelib.commexpert.job.JobProcessManager;
import com.elrivia.corelib.util.TRACE;

import java.util.ArrayList;

public class JobHandler implements IJobStateListener, Handler.Callback {
	protected static final int MSG_JOB_ALL_COMPLETE = 0;
	protected static final int MSG_JOB_CLEAN = 1;

	protected static final int MSG_REQUEST_DO_NEXT_JOB = 101;

	private IJobHandleStateListener m_oListener;
	/**
	 * Counts jobs that reached FINISH; compared with the list size to detect completion.
	 */
	private int m_nFinishCount;
	/**
	 * Index of the job fetched last. It starts at -1 so the first increment in getNextJob lands on
	 * 0.
	 */
	private int m_nHandleIdx;
	private JobBase m_oCurJob;
	private ArrayList<JobInfo> m_arrJobs;

	private Handler m_handler;
	private boolean m_isJobStop;
	private JobProcessManager m_oManager;

	public JobHandler(IJobHandleStateListener oListener) {
		// Handler(Callback) binds to the Looper of the constructing thread, so every job step
		// below runs on that thread.
		m_handler = new Handler(this);
		m_isJobStop = false;
		m_nFinishCount = 0;
		m_nHandleIdx = -1;

		init();
		m_oListener = oListener;
	}

	public void addJob(Class classJob, int nID) {
		m_arrJobs.add(new JobInfo(classJob, nID));
	}

	/**
	 * While a run is in progress, inserting at or before the current index shifts later jobs up.
	 * getNextJob would then return a job that has already run.
	 */
	public void addJob(int nIndex, Class classJob, int nID) {
		m_arrJobs.add(nIndex, new JobInfo(classJob, nID));
	}

	public void beginHandler() {
		m_nFinishCount = 0;
		m_nHandleIdx = -1;
		callHandlerStart();
		requestDoNextJob();
	}

	public void callHandlerStart() {
		if (m_oListener != null) {
			m_oListener.onHandleStarted(this);
		}
	}

	public void clean() {
		// With the list set to null, addJob, delJob, getNextJob and onJobStateChanged throw until
		// init creates a new list.
		m_arrJobs = null;

		m_nFinishCount = 0;
		m_nHandleIdx = -1;

		m_oCurJob = null;
		m_oListener = null;

	}

	public void delJob(Class classJob) {
		for (JobInfo info : m_arrJobs) {
			if (info.getJobClass() == classJob) {
				// Removes only the first matching entry. Breaking right after remove avoids
				// continuing the for-each over a modified list.
				m_arrJobs.remove(info);
				break;
			}
		}
	}

	public void doNextJob() {
		try {
			// Once stopJobs has set the flag, queued requests return here without calling
			// endHandler.
			if (m_isJobStop == true) {
				return;
			}

			JobBase oJob = getNextJob();

			if (oJob != null) {
				m_oCurJob = oJob;

				TRACE.d(getClass(), String.format("execute %s", m_oCurJob.getClass().getSimpleName()));
				oJob.execute();
			} else {
				endHandler();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("JobHandler", e.getMessage());
			// Failing to create or start a job ends the whole handler rather than skipping it. For
			// example, if newInstance fails, getJobObject returns null and oJob.create() throws,
			// which lands here.
			endHandler();
		}
	}

	public void endHandler() {
		if (m_oListener != null) {
			m_oListener.onHandleFinished(this);
		}
	}

	public Context getContext() {
		return m_oManager.getContext();
	}

	public JobBase getCurrentJob() {
		return m_oCurJob;
	}

	public JobBase getNextJob() {
		// With three jobs, successive calls use indexes 0, 1 and 2. Index 3 is not less than the
		// size, so null comes back and doNextJob ends the handler.
		m_nHandleIdx++;

		if (m_nHandleIdx >= m_arrJobs.size()) {
			return null;
		}

		JobInfo info = m_arrJobs.get(m_nHandleIdx);

		JobBase oJob = info.getJobObject();

		// create runs before setHandler, so onCreate cannot use getContext or the handler.
		oJob.create();

		oJob.setHandler(this);
		oJob.setIJobStateListener(this);

		return oJob;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_JOB_ALL_COMPLETE:
			// Clean is posted as a new message so it runs after messages already queued. When the
			// last job finishes, the queue holds ALL_COMPLETE then DO_NEXT. DO_NEXT finds no job
			// and calls endHandler before CLEAN nulls the list.
			m_handler.sendEmptyMessage(MSG_JOB_CLEAN);
			break;
		case MSG_JOB_CLEAN:
			clean();
			break;
		case MSG_REQUEST_DO_NEXT_JOB:
			doNextJob();
			break;
		}
		// Returning false also lets the Handler's own handleMessage run, which does nothing for a
		// plain Handler.
		return false;
	}

	public void init() {
		if (m_arrJobs == null) {
			m_arrJobs = new ArrayList<JobInfo>();
		}
	}

	@Override
	public void onJobFinished(JobState oState) {
		if (m_oListener != null) {
			// With a listener, a -1 reply or a FAIL result halts the chain. With no listener, the
			// next job runs whatever the result.
			int nRet = m_oListener.onJobFinished(oState);

			if (nRet == -1) {
				return;
			}

			if (oState.nResult == Const.JOB_RESULT.FAIL) {
				return;
			}
		}

		requestDoNextJob();
	}

	@Override
	public void onJobNextMove() {
		requestDoNextJob();
	}

	@Override
	public void onJobStateChanged(JobState oState) {

		if (m_oListener != null) {
			m_oListener.onJobStateChanged(oState);
		}

		if (oState.nState == Const.JOB_STATE.FINISH) {
			// Only FINISH counts, so a run where a job ends in ERROR never reaches the size and
			// never posts MSG_JOB_ALL_COMPLETE.
			m_nFinishCount++;

			if (m_nFinishCount == m_arrJobs.size()) {
				m_handler.sendEmptyMessage(MSG_JOB_ALL_COMPLETE);
			}
		}
	}

	public void requestDoNextJob() {
		m_handler.sendEmptyMessage(MSG_REQUEST_DO_NEXT_JOB);
	}

	public void setProcessManager(JobProcessManager oManager) {
		m_oManager = oManager;
	}

	/**
	 * The flag is set first so a queued MSG_REQUEST_DO_NEXT_JOB returns without starting another
	 * job; only created jobs not in READY or FINISH get stop(). After clean() there is no list and
	 * nothing left to stop.
	 */
	public void stopJobs() {
		m_isJobStop = true;
		if (m_arrJobs == null) {
			return;
		}

		for (JobInfo info : m_arrJobs) {
			// Reads the field directly instead of calling getJobObject, so jobs never created are
			// not built just to be stopped.
			JobBase oJob = info.m_jobObject;

			// 작업중인 job이 있다면 정지한다.
			if (oJob != null) {
				if (oJob.getState().nState != Const.JOB_STATE.FINISH && oJob.getState().nState != Const.JOB_STATE.READY) {
					oJob.stop();
				}
			}
		}

	}

}
