/*
 * Exercises the Settings tab of the monitor activity against the in-process server that
 * ServerTestCase starts, where setting no. 12 begins at 55. showSettings builds and sets up the
 * activity, waits until the Data tab has filled its sensor time, then switches tabs and waits
 * until the setting field has text; all four tests start from it. Results are checked on screen
 * and also by reading the value back from the server through a new ExaqtProxyClient, so a save
 * counts only if it reached the server.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import dk.solrerex.exaqt.model.Setting;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingFragmentTest extends ServerTestCase {

	/**
	 * Set by showSettings; tests that stop and bring back the activity drive pause, stop, restart
	 * and resume through it, and chooseThenStopAndReturn needs it.
	 */
	private ActivityController<ExaqtMonitorActivity> controller;

	/** Starts the app, waits for the Data tab, then opens Settings and waits for the value. */
	private ExaqtMonitorActivity showSettings() throws Exception {
		controller = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup();
		ExaqtMonitorActivity activity = controller.get();
		// Waiting for the sensor time first lets the Data tab end its first load before the
		// switch; the null check guards the cast until the fragment's view exists.
		waitUntil(() -> activity.findViewById(R.id.sensor_datetime) != null
				&& ((TextView) activity.findViewById(R.id.sensor_datetime)).length() > 0);
		ActionBar actionBar = activity.getSupportActionBar();
		// Tabs count from zero, so index 2 is Settings (ServerTestCase uses index 3 for Tasks).
		actionBar.selectTab(actionBar.getTabAt(2));
		waitUntil(() -> activity.findViewById(R.id.setting_edit) != null
				&& edit(activity).getText().length() > 0);
		return activity;
	}

	private static Spinner spinner(ExaqtMonitorActivity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	@Test
	public void settingsTabShowsTheValueAndSavesOnlyANumber() throws Exception {
		ExaqtMonitorActivity activity = showSettings();

		Setting setting = (Setting) ((Spinner) activity.findViewById(R.id.setting_spinner)).getSelectedItem();
		assertEquals("Setpoint (no. 12)", setting.toString());
		// The value is shown with two decimals, so 55 appears as "55.00".
		assertEquals("55.00", edit(activity).getText().toString());

		// a non-number sends nothing
		edit(activity).setText("abc");
		activity.findViewById(R.id.setting_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The server still holds 55 and no dialog appeared, so text that is not a number never
		// left the screen.
		assertEquals(55f, new ExaqtProxyClient(app).getSettingValue(setting).get_value(), 0f);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// a comma is read as the decimal separator; the returned value shows in field and dialog
		edit(activity).setText("61,5");
		activity.findViewById(R.id.setting_save).performClick();
		// The save runs in the background and the dialog opens only once the server has answered,
		// so the looper must be run until it shows.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The message is the setting's name, a line break, then the returned value with two
		// decimals and the unit, e.g. 61.5 gives "61.50 C".
		assertTrue(message, message.startsWith("Setpoint (no. 12)\n") && message.endsWith("61.50 C"));
		// Exactly one dialog, so a single save never opens a second one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("61.50", edit(activity).getText().toString());
		assertEquals(61.5f, new ExaqtProxyClient(app).getSettingValue(setting).get_value(), 0f);
	}

	private static EditText edit(ExaqtMonitorActivity activity) {
		return (EditText) activity.findViewById(R.id.setting_edit);
	}

	@Test
	public void aSectionWithoutUnitsLeavesNoSettingToSave() throws Exception {
		ExaqtMonitorActivity activity = showSettings();
		// Section position 1 has no units, so both the setting and the controller spinners end up
		// empty and the 70 typed below has nothing to be saved to.
		spinner(activity, R.id.top_section_spinner).setSelection(1);
		waitUntil(() -> spinner(activity, R.id.setting_spinner).getCount() == 0);
		assertEquals(0, spinner(activity, R.id.controller_spinner).getCount());
		edit(activity).setText("70");
		activity.findViewById(R.id.setting_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The first setting of the controller that sensor "sen-flow" belongs to must still hold
		// 55, which proves the 70 was not sent.
		Setting setting = new ExaqtProxyClient(app).getSettingList(new ExaqtProxyClient(app).getSensor("sen-flow").get_controllerId()).get(0);
		assertEquals(55f, new ExaqtProxyClient(app).getSettingValue(setting).get_value(), 0f);
	}

	@Test
	public void returningShowsTheValueAgainAndRedoesAChoiceCutShortByTheStop() throws Exception {
		ExaqtMonitorActivity activity = showSettings();
		// A full stop and return with no load pending must still show "55.00" again.
		controller.pause().stop().restart().resume();
		waitUntil(() -> edit(activity).getText().toString().equals("55.00"));

		// Spare Controller has no settings
		chooseThenStopAndReturn(controller, spinner(activity, R.id.controller_spinner), 1);
		// The choice was made while the server held back its answer, so the stop cut its load
		// short; an empty spinner and field on return show the load was redone, and the hidden
		// progress shows it ended.
		waitUntil(() -> spinner(activity, R.id.setting_spinner).getCount() == 0);
		assertEquals("", edit(activity).getText().toString());
		assertEquals(View.GONE, progress(activity));
	}

	@Test
	public void leavingWhileTwoChoicesLoadEndsQuietly() throws Exception {
		// The shared check is run with Settings as the shown tab.
		leaveWhileTwoChoicesLoad(showSettings());
	}
}
