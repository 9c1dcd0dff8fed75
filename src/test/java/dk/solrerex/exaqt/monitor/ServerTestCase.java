package dk.solrerex.exaqt.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;

import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import exaqt.server.ExaqtServer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server stand-in in-process on a free port with the tests' own data, user "user" and
 * password "secret", and points the app's preferences at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected ExaqtServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new ExaqtServer(new InputStreamReader(getClass().getResourceAsStream("/test-data.txt"),
				StandardCharsets.UTF_8), "user", "secret");
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		SoapPreferences preferences = new SoapPreferences(app);
		preferences.setServiceUrl(server.url());
		preferences.setUserName("user");
		preferences.setPassword("secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, so background tasks can hand on their results, until done is true. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper until no background task is running any more, then once again. */
	protected static void waitForBackgroundTasks() throws Exception {
		waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Chooses an item while the server stand-in holds back its answers (it answers under its own
	 * lock), stops the activity while the load that the choice started still runs, then lets the
	 * server answer and brings the activity back.
	 */
	protected void chooseThenStopAndReturn(ActivityController<?> controller, Spinner spinner, int position) {
		synchronized (server) {
			spinner.setSelection(position, false);
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause().stop();
		}
		controller.restart().resume();
	}

	/** The visibility of the activity's progress indicator in the action bar. */
	protected static int progress(Activity activity) {
		return activity.getWindow().getDecorView().findViewById(
				activity.getResources().getIdentifier("progress_circular", "id", "android")).getVisibility();
	}
}
