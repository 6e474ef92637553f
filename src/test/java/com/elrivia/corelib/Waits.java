/*
 * Polls a condition from the test thread while running the main looper, so callbacks the library
 * posts to it are delivered. Both waits assert the condition once more after the loop, so one that
 * turns true at the deadline still passes, and the seen objects go into the failure message.
 */
package com.elrivia.corelib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The tests' waits for work on other threads, with the main looper run meanwhile; a wait that times out fails. */
public final class Waits {
	private Waits() {
	}

	/** Until done (at most 20 s), running what is due on the main looper, whose clock stands still. */
	public static void waitFor(Callable<Boolean> done, Object... seen) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			// idle() runs only what is already due, so delayed posts never run during this wait.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out " + Arrays.toString(seen), done.call());
	}

	/**
	 * Until done (at most 60 s), the main looper's clock following the real one, so the library's timeouts last as
	 * long as on a device.
	 */
	public static void waitOnRealClock(Callable<Boolean> done, Object... seen) throws Exception {
		long last = System.currentTimeMillis(), end = last + 60000;
		while (!done.call() && last < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			// Advances the looper by the real time since the last round, about 10 ms, so a library
			// timeout of 10 s fires after about 10 s.
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
		}
		assertTrue("timed out " + Arrays.toString(seen), done.call());
	}
}
