/*
 * Checks the main activity against the test server: its four tabs with the Data tab loading the
 * first sensor, the chart button's intent and dataset, and the service dialog. Pressing OK in that
 * dialog must change the connection used by later loads. start() builds the activity and returns
 * only after a sensor time is showing, so the asserts that follow see loaded data.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExaqtMonitorActivityTest extends ServerTestCase {

	/**
	 * Every caller of this helper gets an activity whose Data tab has already finished its first
	 * load.
	 */
	private ExaqtMonitorActivity start() throws Exception {
		final ExaqtMonitorActivity activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
		waitUntil(() -> text(activity, R.id.sensor_datetime).length() > 0);
		return activity;
	}

	private static String text(ExaqtMonitorActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTabsAndDataTabLoadsTheFirstSensor() throws Exception {
		ExaqtMonitorActivity activity = start();
		ActionBar actionBar = activity.getSupportActionBar();
		// Four tabs, with Data first and Tasks last, in the order onCreate adds them.
		assertEquals(4, actionBar.getTabCount());
		assertEquals("Data", actionBar.getTabAt(0).getText());
		assertEquals("Tasks", actionBar.getTabAt(3).getText());

		assertEquals("Plant", ((Spinner) activity.findViewById(R.id.top_section_spinner)).getSelectedItem().toString());
		assertEquals("Sensor: Flow temperature (no. 1)", text(activity, R.id.sensor_name));
		assertEquals("Status: Active", text(activity, R.id.sensor_status));
		assertEquals("Value: 42.50 C", text(activity, R.id.sensor_value));
		assertEquals("sen-flow", ((ExaqtMonitorApplication) activity.getApplication()).getCurrentSensor().get_recordId().toString());
	}

	@Test
	public void chartButtonOpensTheSensorsChart() throws Exception {
		ExaqtMonitorActivity activity = start();
		activity.findViewById(R.id.sensor_chart_2).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("org.achartengine.GraphicalActivity", intent.getComponent().getClassName());
		// The dataset travels in the intent as a serializable extra under AChartEngine's DATASET
		// key.
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) intent.getSerializableExtra(ChartFactory.DATASET);
		assertEquals("Temperature values", dataset.getSeriesAt(0).getTitle());
		// Three series are expected, the first titled Temperature values, and the third must
		// contain points.
		assertEquals(3, dataset.getSeriesCount());
		assertTrue(dataset.getSeriesAt(2).getItemCount() > 0);
		// Starting GraphicalActivity with the same intent shows the sensor's chart title as the
		// activity title.
		assertEquals("Flow temperature values", Robolectric.buildActivity(GraphicalActivity.class, intent).setup().get().getTitle());
	}

	@Test
	public void serviceDialogSetsTheConnectionTheNextRequestUses() throws Exception {
		// A wrong password is stored first, so the dialog must show it and OK must replace it.
		new SoapPreferences(app).setPassword("wrong");
		final ExaqtMonitorActivity activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
		// Item 0 is the single menu item, the service entry.
		shadowOf(activity).clickMenuItem(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
		// Children 0 and 2 are the URL and password fields, in the order showServiceDialog adds
		// them.
		assertEquals(server.url(), ((EditText) fields.getChildAt(0)).getText().toString());
		assertEquals("wrong", ((EditText) fields.getChildAt(2)).getText().toString());
		((EditText) fields.getChildAt(2)).setText("secret");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Switching to Tasks and back makes the Data fragment rebuild and load again, this time
		// with the saved password. A loaded sensor name shows the new login was accepted.
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		waitUntil(() -> activity.findViewById(R.id.task_text_label) != null);
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		waitUntil(() -> activity.findViewById(R.id.sensor_datetime) != null && text(activity, R.id.sensor_datetime).length() > 0);
		assertEquals("Sensor: Flow temperature (no. 1)", text(activity, R.id.sensor_name));
	}
}
