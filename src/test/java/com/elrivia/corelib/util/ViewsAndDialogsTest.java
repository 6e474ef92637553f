/*
 * Tests the library's views and dialogs on a Robolectric activity. It covers the press-and-hold
 * layouts that repeat clicks from real timer threads, the Util alert helpers, and message passing
 * through SendMessageProgressDialog and MsgUtil. The repeat tests run in real time: runFor and
 * runUntil sleep in 20 ms steps and idle the paused main looper after each, so that clicks posted
 * from timer threads are delivered. timerThreads counts live threads named "Timer-" to see whether
 * a hold left a timer running. The dialog tests idle the looper by hand after each click or
 * message, because nothing queued runs until then.
 */
package com.elrivia.corelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsAndDialogsTest
{
	private static void touch(View v, int nAction)
	{
		long lNow = SystemClock.uptimeMillis();
		// Calling onTouchEvent directly, with down and event time both now and the point at (1,
		// 1), tests the view's own press handling without dispatch.
		v.onTouchEvent(MotionEvent.obtain(lNow, lNow, nAction, 1, 1, 0));
	}

	/** Lets the real timer threads run for ms while the main looper delivers their clicks. */
	private static void runFor(long ms) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(20);
			// The sleep lets the timer threads post their clicks, and idle then runs those clicks
			// on the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int timerThreads()
	{
		// java.util.Timer names its threads "Timer-" plus a number, so this counts every live
		// timer in the JVM, including timers from other tests.
		return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Runs until n clicks have come (at most 5 s); the next repeat is then at least 400 ms away. */
	private static void runUntil(AtomicInteger clicks, int n) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + 5000;
		// The loop stops as soon as n clicks arrive, so the assertion below fails only if 5 s pass
		// first.
		while (clicks.get() < n && System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n, clicks.get());
	}

	@Test
	public void heldViewsRepeatClicksUntilReleased() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicInteger clicks = new AtomicInteger();

		ContinuousClickLinearLayout view = new ContinuousClickLinearLayout(activity, activity);
		view.setClickable(true);
		view.setOnContinuousClickListener(v -> clicks.incrementAndGet());
		touch(view, MotionEvent.ACTION_DOWN);
		runUntil(clicks, 2);                            // after 500 ms, then 450 ms
		touch(view, MotionEvent.ACTION_UP);             // the release clicks once more and stops
		// 600 ms is longer than the 450 ms repeat gap, so a timer still running would add a fourth
		// click.
		runFor(600);
		assertEquals(3, clicks.get());

		// the limited view: a quick tap clicks once; a press within 500 ms of the last one does
		// not repeat; a later hold repeats, and its release adds nothing
		clicks.set(0);
		LimitedContinuousClickLinearLayout limited = new LimitedContinuousClickLinearLayout(activity, activity);
		limited.setClickable(true);
		limited.setOnContinuousClickListener(v -> clicks.incrementAndGet());
		// The 550 ms sleep puts the tap outside the 500 ms window of any earlier click.
		Thread.sleep(550);
		touch(limited, MotionEvent.ACTION_DOWN);
		touch(limited, MotionEvent.ACTION_UP);
		// No looper idle is needed: the tap's click arrives synchronously.
		assertEquals(1, clicks.get());
		// This press comes within 500 ms of the tap. Holding it for 700 ms, longer than the first
		// 500 ms step, must still add no click, and neither must its release.
		touch(limited, MotionEvent.ACTION_DOWN);
		runFor(700);
		touch(limited, MotionEvent.ACTION_UP);
		assertEquals(1, clicks.get());
		// The baseline is taken before the next hold, which may start one timer.
		int nTimers = timerThreads();
		touch(limited, MotionEvent.ACTION_DOWN);
		// Three clicks in total means this hold repeated twice.
		runUntil(clicks, 3);
		runFor(100);
		assertTrue(timerThreads() <= nTimers + 1);		// the two steps left no idle timer behind (an earlier test's may end meanwhile)
		touch(limited, MotionEvent.ACTION_UP);
		// No click arrives in 600 ms after the release, so the timer stopped and the release
		// itself did not click.
		runFor(600);
		assertEquals(3, clicks.get());
	}

	@Test
	public void alertsShowTheirTextAndOkClosesThem()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Util.showAlert(activity, "ItemMaster", "case error", Gravity.RIGHT);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ItemMaster", shadowOf(dialog).getTitle().toString());
		assertEquals("case error", shadowOf(dialog).getMessage().toString());
		TextView message = dialog.findViewById(android.R.id.message);
		// The mask drops any vertical gravity bits, so only the horizontal setting is compared.
		assertEquals(Gravity.RIGHT, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any work posted by the click finish before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		Util.showAlertNoTitleNoOk(activity, "wait");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("wait", shadowOf(dialog).getMessage().toString());
		// The positive button still exists but is hidden, so the dialog cannot be closed by the
		// user.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void dialogAndHandlerMessagesArriveOnTheMainLooper() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SendMessageProgressDialog dialog = new SendMessageProgressDialog(activity);
		// The handler lets another thread drive the dialog; each message runs only when the main
		// looper is idled.
		Handler handler = dialog.getHandler();
		Thread worker = new Thread(() -> {
			MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_setMessage, "Loading");
			MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_show);
		});
		worker.start();
		// After join both messages are queued, in the order setMessage then show, before the
		// looper runs them.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("Loading", shadowOf(dialog).getMessage().toString());
		MsgUtil.sendMessage(handler, SendMessageProgressDialog.MESSAGE_WHAT_dismiss);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		List<Message> got = new ArrayList<>();
		Handler app = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// The two ints go into arg1 and arg2 in that order, which is why arg2 is expected to be 4.
		MsgUtil.sendMessage(app, MsgUtil.MESSAGE_JOB, 3, 4, "job");
		// A null handler is accepted without an exception and sends nothing, so exactly one
		// message arrives.
		MsgUtil.sendMessage(null, MsgUtil.MESSAGE_JOB);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(MsgUtil.MESSAGE_JOB, got.get(0).what);
		assertEquals(4, got.get(0).arg2);
		assertEquals("job", got.get(0).obj);
	}
}
