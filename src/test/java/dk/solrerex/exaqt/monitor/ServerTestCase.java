package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;

import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import exaqt.server.ExaqtServer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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
		// Port 0 lets the system pick a free port, so the URL can only be read from the server
		// after start.
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		// The preferences are written before any test builds an activity, so its first load
		// already goes to this server.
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
		// 400 rounds with a 25 ms sleep each give about 10 seconds, plus idle time, before the
		// timeout.
		for (int i = 0; i < 400; i++) {
			// Idling first delivers what background threads posted to the main looper before done
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Makes two quick choices in the shown tab's top section spinner while the server holds back
	 * its answers, leaves for the Tasks tab, then runs the main looper until both loads have
	 * ended: nothing may fail, and the progress ends.
	 */
	protected void leaveWhileTwoChoicesLoad(ExaqtMonitorActivity activity) throws Exception {
		Spinner sections = (Spinner) activity.findViewById(R.id.top_section_spinner);
		ActionBar actionBar = activity.getSupportActionBar();
		// While this lock is held the server cannot answer, so both loads are still running when
		// the tab changes.
		synchronized (server) {
			sections.setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			sections.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			actionBar.selectTab(actionBar.getTabAt(3));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// AsyncTask.THREAD_POOL_EXECUTOR is typed as Executor. Zero active threads means both
		// loads have left the background, and the next idle hands on their results.
		waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress(activity));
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
			// The activity is stopped inside the lock, so the stop comes before the server's
			// answer.
			controller.pause().stop();
		}
		controller.restart().resume();
	}

	/** The visibility of the activity's progress indicator in the action bar. */
	protected static int progress(Activity activity) {
		// The id is looked up by name in the android package because the progress view belongs to
		// the platform, not to R.
		return activity.getWindow().getDecorView().findViewById(
				activity.getResources().getIdentifier("progress_circular", "id", "android")).getVisibility();
	}

	/**
	 * Opens a widget's configuration screen and lets it load; a choice of Spare Controller, cut
	 * short by a stop, must load that controller's one sensor on return and end the progress.
	 */
	protected void checkCutControllerChoiceLoadsItsSensors(Class<? extends Activity> screen, int widgetId) throws Exception {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		Activity activity = controller.get();
		Spinner controllers = (Spinner) activity.findViewById(R.id.controller_spinner);
		// The click is retried on every poll until the two controllers are in and the sensor
		// dialog appears.
		waitUntil(() -> controllers.getCount() == 2 && activity.findViewById(R.id.sensor_button).performClick()
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		chooseThenStopAndReturn(controller, controllers, 1);
		waitUntil(() -> {
			// Clearing on each poll keeps a dialog from an earlier click from being taken for a
			// fresh one.
			ShadowAlertDialog.reset();
			activity.findViewById(R.id.sensor_button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && shadowOf(dialog).getItems().length == 1;
		});
		assertEquals("Cold store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		assertEquals(View.GONE, progress(activity));
	}
}
