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

/**
 * class LimitedContinuousClickLinearLayout
 * 누르고 있는 동안 점점 짧아지는 간격(최소 간격까지)으로 연속 클릭 콜백을 발생시키는 LinearLayout
 */
public class LimitedContinuousClickLinearLayout extends LinearLayout {
	
	/**
	 * The Activity is required because every callback is posted through runOnUiThread. Without it
	 * the listener is never called.
	 */
	public LimitedContinuousClickLinearLayout(Context context, Activity activity) {
		super(context);
		this._my = this;
		this._my_activity = activity;
	}
	
	public LimitedContinuousClickLinearLayout(Context context, AttributeSet attrs, Activity activity) {
		super(context, attrs);
		this._my = this;
		this._my_activity = activity;
	}

	private Activity _my_activity = null;
	private LimitedContinuousClickLinearLayout _my = null;
	/**
	 * Both times start at construction. A first ACTION_DOWN within 500 ms of construction
	 * therefore does not start the timer, and only the short-tap click on ACTION_UP can fire.
	 */
	private long _my_ACTION_DOWN_time = System.currentTimeMillis();
	private long _my_ACTION_UP_time = System.currentTimeMillis();
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		TRACE.d("LimitedContinuousClickLinearLayout", String.format("onTouchEvent( event.getAction()=[%d] )", event.getAction()));

		// Disabling the view stops a repeat already running, even while the finger is still down.
		if( false == this.isEnabled() )
		{	
			this.stopContinuousClickTimer();

			TRACE.d("LimitedContinuousClickLinearLayout", String.format("onTouchEvent exit reason ( false == isEnabled() )"));
			
			return super.onTouchEvent(event);
		}

		// A view that is neither clickable nor long-clickable never repeats, but the event is
		// still passed to the superclass.
		if( !this.isLongClickable() && !this.isClickable() )
		{
			this.stopContinuousClickTimer();

			TRACE.d("LimitedContinuousClickLinearLayout", String.format("onTouchEvent exit reason ( this.isLongClickable()||this.isClickable() )"));
		}
		else
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:

				// 이전 ACTION_DOWN 후 초기 반응시간보다 오래 지났으면 타이머 재가동 시킴
				if( this._my_timer_interval_default < (System.currentTimeMillis() - this._my_ACTION_DOWN_time) )
					this.restartContinuousClickTimer();

				this._my_ACTION_DOWN_time = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_UP:

				this.stopContinuousClickTimer();

				// ACTION_DOWN 후 최소 반응시간 이내에 ACTION_UP하면 1번 클릭 발생
				if( this._my_timer_interval_min > (System.currentTimeMillis() - this._my_ACTION_DOWN_time) )
					this.callOnContinuousClick();

				this._my_ACTION_UP_time = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_MOVE:

				// 손가락을 똑바로 화면에서 떼지 못하고 아래로 끌어당기며 뗄 경우 발생한다.
				// 여기서 타이머를 멈추면 손가락을 이동시키는 중에 타이머가 제거되어 계속 누를 수 없다.

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:

				// 손가락을 화면의 바깥쪽으로 이동시킬때 발생한다.

				this.stopContinuousClickTimer();

				break;
			default:
				this.stopContinuousClickTimer();
	
				TRACE.d("LimitedContinuousClickLinearLayout", String.format("onTouchEvent exit reason ( switch default : )"));
				
				break;
			}
		}

		return super.onTouchEvent(event);
	}
	
	/** 연속 클릭 콜백 인터페이스 */
	public OnContinuousClickListener mOnContinuousClickListener;
	
	/**
	 * 연속 클릭 콜백 인터페이스형
	 */
	public interface OnContinuousClickListener {
		void onContinuousClick(View v);
	}
	
	/**
	 * 연속 클릭 콜백 등록
	 * @param listener 연속 클릭 콜백 인터페이스
	 */
	public void setOnContinuousClickListener(OnContinuousClickListener listener) {
		this.mOnContinuousClickListener = listener;
	}
	
	/**
	 * 연속 클릭 콜백 호출
	 */
	public void callOnContinuousClick()
	{
		// Both the listener and the activity must be set. If either is missing, the repetition is
		// ended instead of firing.
		if( null != this.mOnContinuousClickListener && null != this._my_activity )
		{
			this._my_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mOnContinuousClickListener.onContinuousClick(_my);
				}
			});
		}
		else
		{
			this.stopContinuousClick();
		}
	}
	
	/**
	 * 연속 클릭 종료
	 */
	public void stopContinuousClick()
	{
		this._my_play_timer = false;

		this.stopContinuousClickTimer();
	}
	
	private boolean _my_play_timer = false;													// 타이머를 계속 구동시킬 플랙
	private Timer _my_timer = null;
	private TimerTask _my_timer_task = null;
	private long _my_timer_interval_default = 500; // 초기 반응시간
	private long _my_timer_interval_min = 150; // 최소 반응시간
	/**
	 * The first repeat fires 500 ms after ACTION_DOWN. Each later delay is the previous one times
	 * 0.9, truncated to long: 450, 405, 364, 327, 294 ... 153, then held at 150.
	 */
	private long _my_timer_interval = _my_timer_interval_default;
	private double _my_timer_multiple = 0.9;														// 반응시간 변화율
	
	private void restartContinuousClickTimer()
	{
		this.stopContinuousClickTimer();
		
		this._my_play_timer = true;
		this._my_timer_interval = this._my_timer_interval_default;
		this._my_timer_task = new ContinuousClickTimerItemTask();
		final Date _when = new Date(System.currentTimeMillis() + this._my_timer_interval);
		this._my_timer = new Timer();
		this._my_timer.schedule(this._my_timer_task, _when);
	}
	
	private void nextStepContinuousClickTimer()
	{
		this._my_timer_task = new ContinuousClickTimerItemTask();

		// The compound assignment casts back to long, so the fraction is dropped each step. For
		// example 364 * 0.9 = 327.6 becomes 327.
		this._my_timer_interval *= this._my_timer_multiple;
		this._my_timer_interval = Math.max(this._my_timer_interval_min, this._my_timer_interval);

		final Date _when = new Date(System.currentTimeMillis() + this._my_timer_interval);
		
		// The previous step's timer has fired its one task; cancelling it ends its thread.
		if( null != this._my_timer )
			this._my_timer.cancel();
		this._my_timer = new Timer();
		this._my_timer.schedule(this._my_timer_task, _when);
	}
	
	private void stopContinuousClickTimer()
	{
		if( null != this._my_timer_task )
		{
			this._my_timer_task.cancel();
			this._my_timer_task = null;
		}
		
		if( null != this._my_timer )
		{
			this._my_timer.cancel();
			this._my_timer.purge();
			this._my_timer = null;
		}
		this._my_play_timer = false;
	}
	
	/**
	 * class ContinuousClickTimerItemTask
	 */
	public class ContinuousClickTimerItemTask extends TimerTask
	{
		@Override
		public void run() {	
			
			// Only the task currently stored in _my_timer_task may fire. A task that was replaced
			// or cancelled, or whose activity is finishing, clears the play flag and does nothing.
			if( this == _my._my_timer_task && null != _my_activity && false == _my_activity.isFinishing() )
			{	
				_my_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						_my.callOnContinuousClick();
						
						// callOnContinuousClick may have cleared _my_play_timer by calling
						// stopContinuousClick, and in that case the chain ends here.
						if( _my._my_play_timer )
							nextStepContinuousClickTimer();
						else
							_my.stopContinuousClickTimer();
					}
				});
			}
			else
			{
				_my._my_play_timer = false;
			}
		}
	}
}
