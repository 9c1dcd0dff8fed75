package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ExaqtMonitorActivityTest extends ServerTestCase {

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
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) intent.getSerializableExtra(ChartFactory.DATASET);
		assertEquals("Temperature values", dataset.getSeriesAt(0).getTitle());
		assertEquals(3, dataset.getSeriesCount());
		assertTrue(dataset.getSeriesAt(2).getItemCount() > 0);
	}
}
