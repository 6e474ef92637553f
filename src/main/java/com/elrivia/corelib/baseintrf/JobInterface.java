/*
 * Constants naming connect modes and the startup job steps, plus one hook for setting the package
 * name.
 */
package com.elrivia.corelib.baseintrf;

public interface JobInterface {
	public static final int PROC_CONNECT_NOMAL = 0;
	public static final int PROC_RECONNECT = 1;

	public static final int JOB_SCREEN_LOAD = 0;
	/**
	 * Each job id is the previous one plus one, so the steps run 0 through 5; JOB_SUCCESS and
	 * JOB_FAIL sit at 101 and 102, outside that range.
	 */
	public static final int JOB_VERSION_CHECK = JOB_SCREEN_LOAD + 1;
	public static final int JOB_KEY_EXCHANGE = JOB_VERSION_CHECK + 1;
	public static final int JOB_RECONNECT_LOGIN = JOB_KEY_EXCHANGE + 1;
	public static final int JOB_MASTER_DATA = JOB_RECONNECT_LOGIN + 1;
	public static final int JOB_CODE_GUARD = JOB_MASTER_DATA + 1;
	public static final int JOB_SUCCESS = 101;
	public static final int JOB_FAIL = 102;
	
	public void setPackageName();
}
