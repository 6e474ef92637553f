/*
 * Runs the example end to end in one JVM. It starts the gateway with its update and Expert TR
 * handlers, the LBS server and the HTTP file server on ports the system picks. Those ports reach
 * the activity through system properties, and the Host test class runs through JUnitCore. Host
 * builds ExampleActivity under Robolectric and turns its main looper until the activity reports
 * that it is done. The servers are stopped after the run, and the exit code tells whether Host
 * passed.
 */
package example;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInExpertTrs;
import standin.StandInGateway;
import standin.StandInHttpFiles;
import standin.StandInLbs;
import standin.StandInUpdateTrs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers on free ports of 127.0.0.1, then runs ExampleActivity under Robolectric (the Android host
 * here) until it is done. Run from the project root: mvn -B -q -Pexample test-compile exec:java
 */
public class ExampleLauncher {
	public static void main(String[] args) throws Exception {
		StandInGateway gateway = new StandInGateway();
		// Both handler sets are registered on the one gateway before it starts, so the first
		// connection finds them all.
		StandInUpdateTrs.registerAll(gateway, StandInUpdateTrs.DEFAULT_DATA);
		// registerAll returns the handler object, which is kept so it can be stopped after the
		// run.
		StandInExpertTrs expert = StandInExpertTrs.registerAll(gateway);
		StandInLbs lbs = new StandInLbs();
		StandInHttpFiles http = new StandInHttpFiles();
		// start(0) lets the system choose a free port and returns it; each property must be set
		// before runClasses, since ExampleActivity.onCreate reads it.
		System.setProperty("example.gateway.port", String.valueOf(gateway.start(0)));
		System.setProperty("example.lbs.port", String.valueOf(lbs.start(0)));
		System.setProperty("example.http.port", String.valueOf(http.start(0)));
		System.setProperty("robolectric.usePreinstrumentedJars", "false");

		// Runs Host synchronously on this thread while the servers answer on their own.
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(f -> System.out.println("[example] failed: " + f.getTrace()));
		expert.stop();
		gateway.stop();
		lbs.stop();
		http.stop();
		// Exit code 0 when Host passed, 1 when it failed or timed out.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The Android host: builds the activity and runs its main looper. */
	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void run() throws Exception {
			// External storage is reported as mounted before setup() runs onCreate.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			// Each round advances the looper clock 20 ms and sleeps 10 ms of real time; 3000
			// rounds give at least 30 s of real time and 60 s of looper time before giving up.
			for (int i = 0; i < 3000 && !activity.isDone(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				Thread.sleep(10);
			}
			// A run that never set done fails Host, and main then exits with 1.
			if (!activity.isDone())
				throw new AssertionError("the example did not finish in time");
		}
	}
}
