/*
 * Checks how AppUtil tracks the app in the foreground, its screen-state receiver, and its Home and
 * previous-app launches against a shadowed ActivityManager task list. It also checks
 * CCalendarWrapper against CalendarProvider, registered under the calendar authority. setTasks
 * replaces the running tasks with the first component on top, and AppUtil compares the tasks with
 * the class given to initAppInfo. CalendarProvider keeps inserted events and reminders in static
 * lists, which the calendar test clears before use.
 */
package com.elrivia.corelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest
{
	private static final ComponentName OWN = new ComponentName("com.elrivia.corelib", "com.elrivia.corelib.Main");
	private static final ComponentName OTHER = new ComponentName("org.example.other", "org.example.other.Home");

	/**
	 * Each task has the same component as base and top activity; the list order is the order
	 * ActivityManager reports, the first being the current task.
	 */
	private static void setTasks(Context ctx, ComponentName... arrTop)
	{
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		for (ComponentName comp : arrTop)
		{
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.baseActivity = comp;
			info.topActivity = comp;
			tasks.add(info);
		}
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	@Test
	public void appStatusReceiverAndHome()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
		setTasks(app, OWN, OTHER);
		AppUtil.initAppInfo(OWN.getClassName());
		assertTrue(AppUtil.isAppForeground(app));
		assertTrue(AppUtil.isAppRunning(app));

		// onResume, Home (another app on top), then back to the app
		AppUtil.setAppStatusActivated();
		setTasks(app, OTHER, OWN);
		// checkAppStatusChanged compares the tasks with the stored status. Activated with OTHER on
		// top gives APP_STATUS_INACTIVATED, closed with OWN on top gives APP_STATUS_ACTIVATED, and
		// a repeat call with no change gives -1.
		assertEquals(AppUtil.APP_STATUS_INACTIVATED, AppUtil.checkAppStatusChanged(app));
		AppUtil.setAppStatusClosed();
		setTasks(app, OWN, OTHER);
		assertEquals(AppUtil.APP_STATUS_ACTIVATED, AppUtil.checkAppStatusChanged(app));
		assertEquals(-1, AppUtil.checkAppStatusChanged(app));

		// the previous task is brought back by its component
		AppUtil.goToPreviousApp(app);
		assertEquals(OTHER, shadowOf(app).getNextStartedActivity().getComponent());

		AppUtil.ScreenStateReceiver receiver = AppUtil.initScreenStateReceiver(app);
		// The log is cleared first, so the single line under AppUtil.LOG_TAG after the broadcast
		// and an idle main looper shows that the receiver ran.
		ShadowLog.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag(AppUtil.LOG_TAG).size());
		AppUtil.releaseScreenStateReceiver(app, receiver);
		// Once released, no receiver matches a screen-off intent.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtil.goHome(activity);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** Stand-in for the device's calendar provider: calendars, events and reminders. */
	public static class CalendarProvider extends ContentProvider
	{
		/**
		 * Static so that rows inserted through the provider instance Robolectric creates can be
		 * read by the test.
		 */
		static final List<ContentValues> events = new ArrayList<>();
		static final List<ContentValues> reminders = new ArrayList<>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort)
		{
			// Rows are filled by position: id and owner account for calendars, and title, start
			// and end for events, matching the projection the caller passes.
			MatrixCursor cursor = new MatrixCursor(proj);
			if (uri.getPath().equals("/calendars"))
			{
				cursor.addRow(new Object[] {"7", "me@gmail.com"});
				cursor.addRow(new Object[] {"8", "team@example.org"});
				cursor.addRow(new Object[] {"9", null});	// a local calendar has no owner account
			}
			else if (uri.getPath().equals("/events"))
			{
				for (int i = events.size() - 1; i >= 0; i--)	// newest first, as sorted by dtstart DESC
				{
					ContentValues v = events.get(i);
					// Only the selection form "calendar_id=<id>" is matched; any other selection
					// returns no events.
					if (sel.equals("calendar_id=" + v.get("calendar_id")))
						cursor.addRow(new Object[] {v.get("title"), v.get("dtstart"), v.get("dtend")});
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Any path other than /events is taken as reminders.
			List<ContentValues> list = uri.getPath().equals("/events") ? events : reminders;
			list.add(values);
			// The new row's ID is its 1-based position in its list, so the fourth event gets ID 4,
			// which the reminder check relies on.
			return ContentUris.withAppendedId(uri, list.size());
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void calendarEventsAreAddedAndListed()
	{
		CalendarProvider.events.clear();
		CalendarProvider.reminders.clear();
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CCalendarWrapper calendar = new CCalendarWrapper(activity);
		// Of the three calendars, only 7 is kept in m_GoogleCalList; 8 and the one without an
		// owner are not.
		assertEquals(1, calendar.m_GoogleCalList.size());
		assertEquals("7", calendar.m_GoogleCalList.get(0).m_strCalID);

		for (String sDay : Arrays.asList("01", "02", "03", "04"))
			calendar.addNewEvent("7", "Meeting " + sDay, "202401" + sDay + "0930", "202401" + sDay + "1030", "", 1, 0, "Seoul", sDay.equals("04"), 10);
		// Calendar 8 is not in the list, so this event is not inserted and four events remain.
		calendar.addNewEvent("8", "Not a Google calendar", "202401050930", "202401051030", "", 0, 0, "", false, 0);
		assertEquals(4, CalendarProvider.events.size());
		// dtstart holds the value convertDateTime gives for the same date-time string.
		assertEquals(calendar.convertDateTime("202401010930"), CalendarProvider.events.get(0).getAsLong("dtstart").longValue());
		assertEquals(4L, CalendarProvider.reminders.get(0).getAsLong("event_id").longValue());
		assertEquals(1, CalendarProvider.reminders.size());

		// the three newest events of the calendar, as date-time strings
		List<CCalendarWrapper.EventItem> list = calendar.getEventList("7");
		// Of the four stored events, three are listed, from day 04 down to day 02, with times
		// formatted as year, month word, day and clock time.
		assertEquals(3, list.size());
		assertEquals("Meeting 04", list.get(0).m_strTitle);
		assertTrue(list.get(0).m_strStartTime, list.get(0).m_strStartTime.matches("2024 \\S+ 04, 09:30:00"));
		assertTrue(list.get(2).m_strEndTime.endsWith(" 02, 10:30:00"));

		// a repeating event has a duration in place of an end time
		ContentValues weekly = new ContentValues(CalendarProvider.events.get(0));
		weekly.putNull("dtend");
		CalendarProvider.events.add(weekly);
		assertEquals("", calendar.getEventList("7").get(0).m_strEndTime);
	}
}
