/*
 * Integer codes shared by the job framework, grouped in nested interfaces such as
 * Const.JOB_STATE.FINISH. JOB_RESULT goes into JobState.nResult, JOB_STATE into nState and
 * JOB_ERROR into nJobErrorCode.
 */
package com.elrivia.corelib.commexpert.job.base;

public class Const {

	public interface JOB_RESULT {
		public static final int OK = 0;
		public static final int FAIL = 1;
	}

	public interface JOB_MSG_LOGIN {
		
	}
	
	public interface JOB_MSG {
		public static final int NONE = -1;

	}

	/**
	 * A fresh JobState starts at 0, which is READY. JobHandler.stopJobs calls stop() on a job in
	 * any state other than READY or FINISH.
	 */
	public interface JOB_STATE {
		public static final int READY = 0;
		public static final int FINISH = 1;
		public static final int STARTED = 2;
		public static final int ERROR = 3;
		public static final int PROCESSING = 4;

	}

	public interface JOB_ERROR {
		public static final int NONE = -1;
		public static final int UNKNOWN = 0;
		public static final int SIZE_ZERO = 1;
		public static final int NULL_HANDLER = 2;
		public static final int NULL_JOB = 3;
	}
	
	public interface PROCESS_RESULT {
		public static final int OK = 0;
		public static final int FAIL = 1;
		public static final int PROCESSING = 2;
	}
	
}
