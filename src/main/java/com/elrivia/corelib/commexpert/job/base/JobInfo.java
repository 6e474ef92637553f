/*
 * Pairs a job class with its id and creates the job instance on first request, then reuses it.
 * Creation goes through the class's no-argument constructor. On failure the error is printed, a
 * toast is shown on the main activity if there is one, and null is returned.
 */
package com.elrivia.corelib.commexpert.job.base;

import android.app.Activity;
import android.widget.Toast;

import com.elrivia.corelib.util.Util;

public class JobInfo {
	protected JobBase m_jobObject;
	protected int m_nJobID;
	protected Class m_jobClass;

	public JobInfo(Class jobClass, int nJobID) {
		m_nJobID = nJobID;
		m_jobClass = jobClass;
	}

	JobBase getJobObject() {
		if (m_jobObject == null) {
			try {
				if (m_jobClass != null)
				{
					// Class.newInstance needs an accessible no-argument constructor; the id is
					// then copied into the job's state.
					m_jobObject = (JobBase) m_jobClass.newInstance();
					m_jobObject.setJobID(m_nJobID);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				Activity activity = Util.getMainActivity();
				if (null != activity)
				{
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		return m_jobObject;
	}

	int getJobID() {
		return m_nJobID;
	}

	Class getJobClass(){
		return m_jobClass;
	}
}
