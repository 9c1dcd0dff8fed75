/*
 * Drives the data tab in Robolectric against the ServerTestCase server. The tests cover a sensor
 * with no measurements, a rejected password, a controller choice cut short by a stop, and leaving
 * while two loads run. Three of the four tests wait for the first sensor's time to show before
 * touching a spinner. The rejected-password test waits only for the section adapter to appear.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DataFragmentTest extends ServerTestCase {

	/**
	 * Casts the view found by id to TextView and returns its text. A missing view gives a
	 * NullPointerException here.
	 */
	private static String text(ExaqtMonitorActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sensorWithoutMeasurementsClearsValueAndTime() throws Exception {
		ExaqtMonitorActivity activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
		// The spinner change is made only after the start-up sensor's time has shown, so it cannot
		// overlap the first load.
		waitUntil(() -> text(activity, R.id.sensor_datetime).length() > 0);
		((Spinner) activity.findViewById(R.id.sensor_spinner)).setSelection(1);
		// The test waits for both the Pressure name and an empty time field, so the asserts below
		// see the finished update.
		waitUntil(() -> text(activity, R.id.sensor_name).contains("Pressure") && text(activity, R.id.sensor_datetime).isEmpty());
		assertEquals("Sensor: Pressure (no. 2)", text(activity, R.id.sensor_name));
		assertEquals("Status: Active", text(activity, R.id.sensor_status));
		assertEquals("", text(activity, R.id.sensor_value));
		// The application's current sensor follows the spinner choice, here the Pressure record.
		assertEquals("sen-press", ((ExaqtMonitorApplication) activity.getApplication()).getCurrentSensor().get_recordId().toString());
	}

	@Test
	public void wrongPasswordLeavesTheSpinnersEmptyAndEndsProgress() throws Exception {
		// The password is stored before the activity is built, so its very first requests already
		// use it.
		new SoapPreferences(app).setPassword("wrong");
		ExaqtMonitorActivity activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
		Spinner sections = (Spinner) activity.findViewById(R.id.top_section_spinner);
		waitUntil(() -> sections.getAdapter() != null);
		// A rejected login gives the section spinner an empty adapter that is not null, while the
		// sub-section spinner never receives an adapter.
		assertEquals(0, sections.getAdapter().getCount());
		assertNull(((Spinner) activity.findViewById(R.id.sub_section_spinner)).getAdapter());
		assertEquals("", text(activity, R.id.sensor_name));
		assertEquals(View.GONE, progress(activity));
	}

	@Test
	public void aChoiceCutShortByAStopLoadsAgainOnReturn() throws Exception {
		ActivityController<ExaqtMonitorActivity> controller = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup();
		ExaqtMonitorActivity activity = controller.get();
		waitUntil(() -> text(activity, R.id.sensor_datetime).length() > 0);
		// Selects controller position 1, then stops and resumes through the shared helper. The
		// -5.00 C value must still arrive afterwards.
		chooseThenStopAndReturn(controller, (Spinner) activity.findViewById(R.id.controller_spinner), 1);
		waitUntil(() -> text(activity, R.id.sensor_name).contains("Cold store"));
		assertEquals("Value: -5.00 C", text(activity, R.id.sensor_value));
		assertEquals(View.GONE, progress(activity));
	}

	@Test
	public void leavingWhileTwoChoicesLoadEndsQuietly() throws Exception {
		ExaqtMonitorActivity activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
		waitUntil(() -> text(activity, R.id.sensor_datetime).length() > 0);
		leaveWhileTwoChoicesLoad(activity);
	}
}
