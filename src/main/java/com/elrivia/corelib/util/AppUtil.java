/*
 * Static helpers that read the running-task list to tell whether this app is in front, is still
 * running, or which task holds a given activity, and that switch to the previous task or to the
 * home screen. A static status field starts at APP_STATUS_NONE. setAppStatusActivated and
 * setAppStatusClosed set it from activity callbacks, and checkAppStatusChanged compares it with
 * what it observes and overwrites it to report transitions. initAppInfo must run before
 * isAppRunning, because that method matches task root-activity class names against the stored
 * name. A nested receiver logs screen on/off broadcasts; the instance returned by
 * initScreenStateReceiver must later be passed to releaseScreenStateReceiver.
 */
package com.elrivia.corelib.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.List;

/**
 *  = Task란 함은 백그라운드에서 동작하고 있는 App 리스트로 이해하면 됩니다.<br>
 *  앱 상태 및 Task 관련 공용 유틸리티 클래스
 */

public class AppUtil
{
	public final static String LOG_TAG = "AppUtil";
	
	/**
	 * Class name that isAppRunning compares with each task's root activity using equals, so it
	 * must match the ComponentName class string exactly; while it is null no task matches and
	 * isAppRunning returns false.
	 */
	private static String ms_sAppClassName;

	/**
	 * 앱 정보를 초기화 합니다.
	 * @param sAppClassName 앱에서 기본으로 띄우는 Activity Class 이름 (FullName or SimpleName)
	 */
	public static void initAppInfo(String sAppClassName)
	{
		ms_sAppClassName = sAppClassName;
	}

	/**
	 * 앱이 전면에서 실행중인지 여부를 확인합니다. <br>
	 * 해당 앱의 Activity가 실행될 때 호출되어야 합니다.
	 * @param context App Context
	 * @return 실행중일 경우에는 true, 아닐 경우에는 false
	 */ 
	public static boolean isAppForeground(Context context) 
	{ 
		String strPackageName = context.getApplicationInfo().packageName; 

		ActivityManager mgrActivity = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Only entry 0 is used, because the list comes most recent first and that entry is the
		// task in front; the limit of 10 just bounds the query.
		List<ActivityManager.RunningTaskInfo> list = mgrActivity.getRunningTasks(10); 

		if (list.size() < 1)
			return false; 

		ActivityManager.RunningTaskInfo info = list.get(0); 
		// A task counts as this app's when its root activity belongs to this package, whichever
		// activity is on top of it.
		if (info.baseActivity.getPackageName().equals(strPackageName)) 
			return true;
		return false; 
	}

	/**
	 * 백그라운드에서 앱이 실행중인지 여부를 체크합니다. <br>
	 * 이 앱(Activity)가 실행될 때 호출되어야 합니다.
	 * @param context App Context
	 * @return TRUE=실행중, FALSE=실행중이지 않음
	 */
	public static boolean isAppRunning(Context context) 
	{ 
		ActivityManager mgrActivity = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> list = mgrActivity.getRunningTasks(10); 

		// Any of up to 10 tasks may match, not only the front one, so a task sitting in the
		// background still counts as running.
		for (ActivityManager.RunningTaskInfo info : list)
		{
			String strClassName= info.baseActivity.getClassName(); 
			if(strClassName != null &&  strClassName.equals(ms_sAppClassName))
			{
				return true; 
			}
		} 
		return false; 
	}

	/**
	 * 특정 App(Activity)의 TaskID 를 리턴합니다.<br>
	 * 예1)isAppRunning 메쏘드로 앱(Activity)이 실행중임을 확인한 후<br>
	 * 예2)port restart타입의 Activity를 invoke하고자 할 경우에 유용합니다.<br>
	 * 
	 * @param context App Context
	 * @param strClassName task id 를 조회하고자 하는 Activity Class 문자열
	 * @return task ID값
	 */
	public static int getTaskId(Context context, String strClassName)
	{
		ActivityManager mgrActivity = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Looks through up to 100 tasks, more than the 10 used elsewhere, and returns the id of
		// the first task whose root activity class equals strClassName, or -1 when none does.
		List<ActivityManager.RunningTaskInfo> list = mgrActivity.getRunningTasks(100); 

		for (ActivityManager.RunningTaskInfo info : list)
		{
			if(info.baseActivity.getClassName().equals(strClassName))
			{
				return info.id;
			}
		} 
		return -1;
	}

	/**
	 * Codes shared by the status field, getLastAppStatus and getAppStatusText;
	 * checkAppStatusChanged also returns -1 for "no change", the same value as APP_STATUS_NONE.
	 */
	public static final int APP_STATUS_NONE				= -1;
	public static final int APP_STATUS_ACTIVATED		= 0;
	public static final int APP_STATUS_INACTIVATED		= 1;

	/**
	 * Last recorded status; it stays APP_STATUS_NONE until one of the setters or
	 * checkAppStatusChanged writes it.
	 */
	private static int ms_nAppStatus					= APP_STATUS_NONE;

	/**
	 * 해당 앱이 활성화되었음을 이 메쏘드를 호출하여 표시합니다.<br>
	 * Activity의 onResume 메쏘드에서 호출되어야 합니다. <br>
	 */ 
	public static void setAppStatusActivated()
	{
		ms_nAppStatus = APP_STATUS_ACTIVATED;
	}
	
	/**
	 * 해당 앱이 종료되었음을 이 메쏘드를 호출하여 표시합니다.<br>
	 * Home 버튼을 눌렀을 경우 onPause, onStop 메쏘드에서 호출되어야 합니다. <br>
	 */
	public static void setAppStatusClosed()
	{
		ms_nAppStatus = APP_STATUS_INACTIVATED;
	}
	
	/**
	 * App의 마지막 상태를 받듭니다.<br>
	 * @return -1=초기화, 0=앱활성화, 1=앱 비활성화(백그라운드 전환)
	 */
	public static int getLastAppStatus()
	{
		return ms_nAppStatus;
	}
		
	/**
	 * 현재 App 상태를 체크하여 이전 상태(마지막상태)와 비교하여<br>
	 * 상태가 변경된 엘리먼트가 무엇인지 파악할 수 있습니다. 
	 * 앱상태전환 여부, <화면복귀/화면종료> 여부 등.
	 * @param context App Context
	 * @return -1=변화없음, 0=화면활성화, 1=화면비활성화(백그라운드전환) 이렇게3종류가 리턴됩니다.
	 */
	public static int checkAppStatusChanged(Context context)
	{
		// Starts as inactive and becomes active only when the screen is on and the front task's
		// root activity is in this package.
		int nCurAppStatus = APP_STATUS_INACTIVATED;
		// Check screen-on/off
		PowerManager mgrPower = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if (mgrPower.isScreenOn())
		{
			String strPackageName = context.getApplicationInfo().packageName; 
			ActivityManager mgrActivity = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
			List<ActivityManager.RunningTaskInfo> list = mgrActivity.getRunningTasks(10); 

			// An empty task list leaves the current status inactive.
			if (list.size() > 0)
			{
				ActivityManager.RunningTaskInfo info = list.get(0); 
				if (info != null)
				{
					if (info.baseActivity.getPackageName().equals(strPackageName)) 
						nCurAppStatus = APP_STATUS_ACTIVATED;
					else 
						nCurAppStatus = APP_STATUS_INACTIVATED;
				}
			}
			else nCurAppStatus = APP_STATUS_INACTIVATED;
		}
		else
		{
			nCurAppStatus = APP_STATUS_INACTIVATED;
		}
		// When nothing has changed, -1 is returned and the stored field is left as it is.
		if (ms_nAppStatus == nCurAppStatus)
		{
			return -1;
		}
		// A move from APP_STATUS_NONE to either state matches neither branch, so the result stays
		// -1 while the field is still updated. For example, a first call with the screen on and
		// the app in front stores 0 and returns -1; a later call after pressing Home stores 1 and
		// returns 1.
		int nReturnStatus = -1;
		if(ms_nAppStatus == APP_STATUS_ACTIVATED && nCurAppStatus == APP_STATUS_INACTIVATED)
			nReturnStatus = APP_STATUS_INACTIVATED;
		else if (ms_nAppStatus == APP_STATUS_INACTIVATED && nCurAppStatus == APP_STATUS_ACTIVATED)
			nReturnStatus = APP_STATUS_ACTIVATED;
		// Stored only after the comparison, so the next call compares against this observation.
		ms_nAppStatus = nCurAppStatus;
		return nReturnStatus;
	}

	/**
	 * 현재 앱의 상태문자열을 반환합니다.
	 * @param nStatus 앱상태 코드
	 * @return 변환된 앱상태치에 문자열
	 */
	public static String getAppStatusText(int nStatus)
	{
		// Any code other than 0 or 1, including -1, maps to the "없음" text.
		if(nStatus == APP_STATUS_ACTIVATED)
			return "활성";
		else if(nStatus == APP_STATUS_INACTIVATED)
			return "비활성";
		else
			return "없음";
	}

	/**
	 * (화면 감지용) 화면 ON/OFF 상태 표시용 브로드캐스트 수신 리시버
	 */
	public static class ScreenStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the two screen actions added in initScreenStateReceiver are handled; any other
			// action falls through both branches and is ignored.
			String strAction = intent.getAction();
			//디바이스 화면이 켜졌을때 일어나는 action
			if(strAction.equals(Intent.ACTION_SCREEN_ON))
			{
				handleScreenOn(context, intent);
			}
			//디바이스 화면이 꺼졌을때 일어나는 action
			else if(strAction.equals(Intent.ACTION_SCREEN_OFF))
			{
				handleScreenOff(context, intent);
			}
		}

		/**
		 * Only logs the screen-on event.
		 */
		private void handleScreenOn(Context context, Intent intent)
		{
			// 화면복귀시 처리할 사항 
			TRACE.d(LOG_TAG, "화면 켜졌습니다.");
		}

		private void handleScreenOff(Context context, Intent intent)
		{
			// 화면이 비활성화(꺼짐)될 때 처리할 사항
			TRACE.d(LOG_TAG, "화면 꺼졌습니다.");
		}
	}

	/**
	 * AppUtil 화면ON/OFF를 감지하기 위한 브로드캐스트 리시버를 초기화합니다.
	 * @param context
	 * @return 브로드캐스트리시버 객체
	 */
	public static ScreenStateReceiver initScreenStateReceiver(Context context)
	{
		// Each call creates and registers a new receiver; the caller must keep the returned
		// object, because releaseScreenStateReceiver unregisters exactly that instance.
		ScreenStateReceiver recvState = new ScreenStateReceiver(); 
		IntentFilter filter = new IntentFilter();
		//화면 커졌을때 필터
		filter.addAction(Intent.ACTION_SCREEN_ON);
		//화면 꺼졌을때 필터 
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		//브로드 캐스트 등록.
		context.registerReceiver(recvState, filter);
		return recvState;
	}   

	/**
	 * screen on/off broadcast receiver 해제
	 * @param context
	 * @param recvState
	 */
	public static void releaseScreenStateReceiver(Context context, ScreenStateReceiver recvState)
	{
		// A null receiver, one that was never created, is ignored so release can be called
		// unconditionally.
		if (recvState == null)
			return;
		context.unregisterReceiver(recvState);
	}


	/**
	 * 이전 Task의 앱으로 전환합니다.
	 */
	public static void goToPreviousApp(Context context) 
	{
		ActivityManager mgrActivity = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> list = mgrActivity.getRunningTasks(10); 
		// At least two tasks are needed: index 0 is the current task and index 1 the one used just
		// before it.
		if(list.size() < 2)
			return;

		//(현재Task[0] > 이전Task[1])
		ActivityManager.RunningTaskInfo info = list.get(1);
		if(null == info)
			return;

		if(null == info.topActivity)
			return;
		
		TRACE.d(LOG_TAG, String.format("goToPreviousApp > [%s]", info.topActivity.getClassName()));
		// Builds an explicit intent for the previous task's top activity rather than its root
		// activity.
		Intent intentStart = new Intent().setComponent(info.topActivity);
		intentStart.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// Wrapped in a one-shot PendingIntent with request code 0 and sent at once; if it has been
		// canceled, the stack trace is printed and nothing else happens.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentStart, PendingIntent.FLAG_ONE_SHOT); 
		try
		{
			pendingIntent.send();
		
		} catch (PendingIntent.CanceledException e)
		{
			e.printStackTrace();
		} 
	}

	/**
	 * 현재 실행중인 앱을 백그라운드 상태로 돌리고, Home 앱 화면으로 전환합니다.<br>
	 */
	public static void goHome()
	{
		// Uses the context returned by Util.getMainActivity(); if that is null, the overload
		// returns without doing anything.
		Context ctxMainActivity = Util.getMainActivity();
		goHome(ctxMainActivity);
	}

	/**
	 * 현재 실행중인 앱을 백그라운드 상태로 돌리고, Home 앱 화면으로 전환합니다.<br>
	 * @param context MainActivity의 Context
	 */
	public static void goHome(Context context)
	{
		if (null == context)
		{
			return;
		}
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// FLAG_ACTIVITY_NEW_TASK lets the home intent start even when the context is not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			TRACE.d(LOG_TAG, "!--------------- goHome --------------!");
		}
	}
}
