/*
 * Base class for one step run by JobHandler. Each job owns a JobState that links back to the job.
 * The handler creates the job, sets its handler and listener, and calls execute, which records the
 * start time, marks STARTED and runs onBegin. A subclass ends with notifyJobFinished or
 * notifyJobErrorFinished, which write the result into the state and report to the listener.
 * Exceptions thrown by onCreate, onBegin and onEnd are printed and swallowed.
 */
package com.elrivia.corelib.commexpert.job.base;

import android.content.Context;

import com.elrivia.corelib.util.TRACE;

public abstract class JobBase {
	protected JobHandler m_oHandler;
	protected JobState m_oState;
	protected IJobStateListener m_oListener;

	/**
	 * Set by execute. traceWorkingMilli logs now minus this value, for example 1500 for a job
	 * started 1.5 s earlier.
	 */
	protected long jobStartMilli = -1;

	public void checkStartMilli() {
		jobStartMilli = System.currentTimeMillis();

	}

	public void traceWorkingMilli(String sLog) {
		TRACE.d(getClass().getSimpleName(), String.format("%s traceWorkingMilli=[%d]", sLog, System.currentTimeMillis() - jobStartMilli));
	}

	public abstract void onCreate();

	public abstract void onBegin();

	public abstract void onEnd();

	public JobBase() {
		m_oState = new JobState();
		// The back link lets listeners that receive only a JobState reach the job itself.
		m_oState.oJob = this;
	}

	public void setJobID(int nID) {
		m_oState.nId = nID;
	}

	public int getJobID() {
		return m_oState.nId;
	}

	public void setHandler(JobHandler oHandler) {
		m_oHandler = oHandler;
	}

	public void setErrorCode(String sCode) {
		m_oState.sErrorCode = sCode;
	}

	public String getErrorCode() {
		return m_oState.sErrorCode;
	}

	public void setErrorMessage(String sMsg) {
		m_oState.sErrorMsg = sMsg;
	}

	public String getErrorMessage() {
		return m_oState.sErrorMsg;
	}

	public Context getContext() {
		// Valid only after setHandler; the context comes from the handler's process manager.
		return m_oHandler.getContext();
	}

	public JobState getState() {
		return m_oState;
	}

	public JobHandler getHandler() {
		return m_oHandler;
	}

	public void setIJobStateListener(IJobStateListener oListener) {
		m_oListener = oListener;
	}

	public void create() {
		try {
			onCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			traceWorkingMilli(JobBase.this.getClass().getSimpleName());
			onEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void execute() {
		try {
			checkStartMilli();

			// STARTED is set without notifying the listener, so the handler's onJobStateChanged
			// never sees it.
			setState(Const.JOB_STATE.STARTED);
			onBegin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setState(int nState) {
		m_oState.nState = nState;
	}

	public void notifyJobState(int nState) {
		setState(nState);

		if (m_oListener != null) {
			m_oListener.onJobStateChanged(m_oState);
		}
	}

	public void notifyJobErrorFinished(int nErrorCode) {
		// The failure path sets ERROR, then calls onJobFinished. Unlike notifyJobFinished, it does
		// not call onEnd.
		m_oState.nResult = Const.JOB_RESULT.FAIL;
		m_oState.nJobErrorCode = nErrorCode;
		notifyJobState(Const.JOB_STATE.ERROR);

		if (m_oListener != null) {
			m_oListener.onJobFinished(m_oState);
		}
	}

	public void notifyJobFinished(int nMsgCode) {
		m_oState.nResult = Const.JOB_RESULT.OK;
		m_oState.nMsgCode = nMsgCode;
		// FINISH is reported first so the handler counts it before onJobFinished asks for the next
		// job.
		notifyJobState(Const.JOB_STATE.FINISH);

		traceWorkingMilli(JobBase.this.getClass().getSimpleName());

		if (m_oListener != null) {
			m_oListener.onJobFinished(m_oState);
		}

		onEnd();
	}

	/**
	 * Lets a job ask the handler to start the next job without reporting a finish.
	 */
	public void notifyJobNextMove() {
		if (m_oListener != null) {
			m_oListener.onJobNextMove();
		}
	}

	/**
	 * Subclasses override this to handle messages; the base version does nothing.
	 */
	public void procMsgFromHandler(int nMsg1, int nMsg2) {

	}
}
