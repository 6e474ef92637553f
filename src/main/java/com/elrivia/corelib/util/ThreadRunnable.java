/*
 * Runnable whose run calls the listener set at that moment, and does nothing when none is set.
 */
package com.elrivia.corelib.util;

/**
 * A Runnable whose work is given by a listener.
 */
public class ThreadRunnable implements Runnable
{
	public interface OnRunListener
	{
		void onRun();
	}

	private OnRunListener m_listener = null;

	public void setOnRunListener(OnRunListener listener)
	{
		m_listener = listener;
	}

	@Override
	public void run()
	{
		if (m_listener != null)
			m_listener.onRun();
	}
}
