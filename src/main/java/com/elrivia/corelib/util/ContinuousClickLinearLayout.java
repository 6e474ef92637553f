/*
 * Repeats a click listener while the layout is held down, and the repeats speed up the longer the
 * hold lasts. A touch down schedules a one-shot Timer 500 ms ahead. Each firing task hops to the
 * UI thread through the activity, calls the listener and, if the play flag is still set, schedules
 * the next task at 0.9 times the previous delay, never below 150 ms. Lifting the finger cancels
 * the timer and fires the listener one last time, while cancel or outside ends without a call. The
 * touch handler, the timer thread and the UI thread share the current-task field and the play
 * flag, and a task that is no longer current only clears the flag.
 */
package com.elrivia.corelib.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ContinuousClickLinearLayout extends LinearLayout
{
	
	/**
	 * The activity is needed to post listener calls and timer steps onto the UI thread; with a
	 * null activity the listener is never called.
	 */
	public ContinuousClickLinearLayout(Context context,Activity activity) {
		super(context);
		
		_my = this;
		_my_activity = activity;
	}

	public ContinuousClickLinearLayout(Context context, AttributeSet attrs,Activity activity) {
		super(context, attrs);
		
		_my = this;
		_my_activity = activity;
	}
	
	private Activity _my_activity = null;
    private ContinuousClickLinearLayout _my = null;


	/**
	 * Only starts or stops the repeat timer; the event is always passed on to the superclass, so
	 * normal click, long-click and press handling still happen and decide the return value.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		String __logTag = "ContinuousClickLinearLayout";
		
       	TRACE.d(__logTag, String.format("onTouchEvent( event.getAction()=[%d] )", event.getAction()));
       	
        // 사용할 수 없으면 리턴
        if (false == this.isEnabled()) {
                stopContinuousClickTimer();
               	TRACE.d(__logTag, String.format("onTouchEvent exit reason ( false == isEnabled() )"));
                return super.onTouchEvent(event); 
        }


        // Views that are neither clickable nor long-clickable never start repeating.
        if (this.isLongClickable()||this.isClickable()) 
        {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        // Each new press restarts from the 500 ms default, so acceleration from an
                        // earlier hold does not carry over.
                        restartContinuousClickTimer();
                        break;
                case MotionEvent.ACTION_CANCEL:	// 터치중에 타이머가 취소되는경우
                case MotionEvent.ACTION_OUTSIDE:
                        stopContinuousClickTimer();
                        // cancel 에서도 이벤트 콜백 호출안함
                        break;
                // The call on release makes a short tap fire the listener once; a hold fires it
                // once per timer step plus this final time.
                case MotionEvent.ACTION_UP:
                        stopContinuousClickTimer();
                        callOnContinuousClick();
                        break;
                case MotionEvent.ACTION_MOVE:
                	// 무시
                	break;
                // Any other action, such as a second finger going down or up, stops repeating
                // without a call.
                default:
                        stopContinuousClickTimer();
                        TRACE.d(__logTag, String.format("onTouchEvent exit reason ( switch default : )"));
                        break;
                }
        } 
        else 
        {
                stopContinuousClickTimer();
               	TRACE.d(__logTag, String.format("onTouchEvent exit reason ( this.isLongClickable()||this.isClickable() )"));
        }

        return super.onTouchEvent(event);
	}	
	
	
	public void setOnContinuousClickListener(OnContinuousClickListener l) {
		this.mOnContinuousClickListener = l;
	}
	public OnContinuousClickListener mOnContinuousClickListener;
	public interface OnContinuousClickListener
	{
		void onContinuousClick(View v);
	}
	
	
	/**
	 * With no listener or no activity this clears the play flag and cancels the timer, which is
	 * how a running step learns to stop. When it is called on the UI thread, as each timer step
	 * does, runOnUiThread runs the runnable at once, so the listener has finished before the
	 * caller checks the flag.
	 */
	public void callOnContinuousClick()
	{
		if( null == this.mOnContinuousClickListener )
		{
			this.stopContinuousClick();
		}
		else
		if( null == _my_activity )
		{
			this.stopContinuousClick();
		}
		else
		{
			_my_activity.runOnUiThread(
	                new Runnable() {
	                        @Override
	                        public void run() 
	                        {
	                                mOnContinuousClickListener.onContinuousClick(_my);
	                        }
	                }
	        );
		}
	}
	
	
    /**
     * Ends repeating from outside, including from inside the listener: the cleared flag makes the
     * pending step stop instead of scheduling another.
     */
    public void stopContinuousClick()
    {
            _my_play_timer = false;
            stopContinuousClickTimer();
    }
    
    
    private boolean _my_play_timer = false;
	private Timer _my_timer = null;
	private TimerTask _my_timer_task = null;
    /**
     * Delays in milliseconds: the first step waits the default, and each later one waits the
     * previous delay times the multiple, floored at the minimum.
     */
    private long _my_timer_interval_default = 500;
    private long _my_timer_interval_min = 150;
    private long _my_timer_interval = _my_timer_interval_default;
    private double _my_timer_multiple = 0.9;
	
	/**
	 * Stopping first cancels the previous press's task and nulls the field, so if that task still
	 * runs it fails the current-task check.
	 */
	private void restartContinuousClickTimer() 
	{
            stopContinuousClickTimer();
            
            _my_play_timer = true;
            _my_timer_interval = _my_timer_interval_default;

            _my_timer_task = new ContinuousClickTimerItemTask();
            Date _when = new Date(System.currentTimeMillis() + _my_timer_interval);

            _my_timer = new Timer();
            _my_timer.schedule(_my_timer_task, _when);
    }
	
	/**
	 * Runs on the UI thread after each step. The cast truncates, so from 500 ms the delays go 450,
	 * 405, 364, 327, 294, 264, 237, 213, 191, 171, 153, and then 137 is raised to 150, where it
	 * stays.
	 */
	private void nextStepContinuousClickTimer() 
	{
            _my_timer_task = new ContinuousClickTimerItemTask();
            
            _my_timer_interval = (long) ( _my_timer_interval * _my_timer_multiple );
            _my_timer_interval = Math.max(_my_timer_interval_min, _my_timer_interval);

            Date _when = new Date(System.currentTimeMillis() + _my_timer_interval);

            // The previous step's timer has fired its one task; cancelling it ends its thread.
            if (null != _my_timer)
                    _my_timer.cancel();
            _my_timer = new Timer();
            _my_timer.schedule(_my_timer_task, _when);
    }

    /**
     * Clears both fields as well as cancelling them, so an already-queued task fails the
     * current-task check; when nothing is running it only clears the flag.
     */
    private void stopContinuousClickTimer() 
    {
	    	if (null != _my_timer_task) 
	        {
	    		_my_timer_task.cancel();
	    		_my_timer_task = null; 
	        }
	    	
            if (null != _my_timer) 
            {
                    _my_timer.cancel();
                    _my_timer.purge();
                    _my_timer = null;                            
            }
            
	        _my_play_timer = false;
    }

    
    /**
     * One step of the repeat, run on the timer's background thread, so all listener and timer work
     * is posted to the UI thread.
     */
    public class ContinuousClickTimerItemTask extends TimerTask
    {
    	@Override
		public void run() 
		{
                // A task that stop or restart has replaced or cleared, or whose activity is
                // missing or finishing, only clears the flag and posts nothing.
                if ( this != _my._my_timer_task || null == _my_activity || true == _my_activity.isFinishing() ) 
                {
                        _my._my_play_timer = false;
                } 
                else 
                {
                	_my_activity.runOnUiThread(
                            new Runnable() {
                                    @Override
                                    public void run() 
                                    {
                                            _my.callOnContinuousClick();

                                            // The flag is false here if the listener called
                                            // stopContinuousClick or if delivery found no listener
                                            // or no activity; only then does the chain end.
                                            if( _my._my_play_timer)
                                            {
                                            	nextStepContinuousClickTimer();
                                            }
                                            else
                                            {
                                            	_my.stopContinuousClickTimer();
                                            }
                                    }
                            }
                    );
                }
        }
    }

}
