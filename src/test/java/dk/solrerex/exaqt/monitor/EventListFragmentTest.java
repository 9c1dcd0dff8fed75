/*
 * Exercises the events tab: the ten newest events of the current sensor with an icon per type, the
 * report opened by tapping a row, that report's chart button, and leaving a report by Back or by a
 * tab switch. Each test enters through showEvents, which sets the activity field that list() and
 * openReport read. The last test checks that only the list's own view remains in the content
 * frame.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventListFragmentTest extends ServerTestCase {

	/**
	 * Set by showEvents, so there is a new activity for each test, and read by list(), openReport
	 * and the asserts.
	 */
	private ExaqtMonitorActivity activity;

	/** Loads the Data tab (current sensor Flow temperature), then opens the Events tab. */
	private ListView showEvents() throws Exception {
		activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
		waitUntil(() -> text(activity.findViewById(R.id.sensor_datetime)).length() > 0);
		ActionBar actionBar = activity.getSupportActionBar();
		// Index 1 is the second tab added in onCreate, the events tab.
		actionBar.selectTab(actionBar.getTabAt(1));
		// list() stays null until the tab's transaction has run, and the adapter arrives only once
		// the events have loaded, so both are checked.
		waitUntil(() -> list() != null && list().getListAdapter() != null);
		return list().getListView();
	}

	private EventListFragment list() {
		// The cast fails if another fragment holds the content frame.
		return (EventListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps the row at position and waits for the event report. */
	private void openReport(ListView listView, int position) throws Exception {
		// The row is built from the adapter rather than found on screen. performItemClick then
		// passes position as both the position and the id.
		View row = listView.getAdapter().getView(position, null, listView);
		listView.performItemClick(row, position, position);
		// The report counts as shown once its event name view exists and has text.
		waitUntil(() -> activity.findViewById(R.id.event_name) != null
				&& text(activity.findViewById(R.id.event_name)).length() > 0);
	}

	@Test
	public void eventsTabListsTheLastTenEventsNewestFirstWithIconsByType() throws Exception {
		ListView listView = showEvents();
		// Exactly ten rows, matching the ten newest events the client returns.
		assertEquals(10, listView.getAdapter().getCount());
		// newest first: max, normal, min, normal, max, normal, min, connected, maintenance, connected
		int[] icons = { R.drawable.probered2, R.drawable.probe, R.drawable.probered2, R.drawable.probe,
				R.drawable.probered2, R.drawable.probe, R.drawable.probered2, R.drawable.probe,
				R.drawable.probegrey, R.drawable.probe };
		// Compares the resource each icon was created from: probered2 for the max and min
		// threshold rows, probe for normal and connected rows, and probegrey for maintenance.
		for (int i = 0; i < icons.length; i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			ImageView icon = (ImageView) row.findViewById(R.id.event_icon);
			assertEquals("row " + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		String first = text(listView.getAdapter().getView(0, null, listView).findViewById(R.id.event_text_label));
		// The row text ends with a second line holding the event type and the value with its unit.
		assertTrue(first, first.endsWith("\nThreshold max: 96.50 C"));
		// an event without a measurement shows no value
		String connected = text(listView.getAdapter().getView(7, null, listView).findViewById(R.id.event_text_label));
		assertTrue(connected, connected.endsWith("\nSensor connected"));
	}

	@Test
	public void tapOnAnEventShowsItsReportWithChartButtons() throws Exception {
		openReport(showEvents(), 0);
		assertEquals("Event type: Threshold max", text(activity.findViewById(R.id.event_name)));
		assertEquals("Section: Plant", text(activity.findViewById(R.id.section_name)));
		assertEquals("Subsection: Hall", text(activity.findViewById(R.id.subsection_name)));
		assertEquals("Unit: Boiler 1", text(activity.findViewById(R.id.unit_name)));
		assertEquals("Controller: Boiler Controller", text(activity.findViewById(R.id.controller_name)));
		assertEquals("Sensor: Temperature (no. 1)", text(activity.findViewById(R.id.sensor_name)));
		assertEquals("Measurement value: 96.50 C", text(activity.findViewById(R.id.sensor_value)));

		// A click on this report chart button must start AChartEngine's GraphicalActivity.
		activity.findViewById(R.id.sensor_chart_3).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("org.achartengine.GraphicalActivity", intent.getComponent().getClassName());
	}

	@Test
	public void reportOfAnEventWithoutMeasurementLeavesValueAndTimeBlank() throws Exception {
		// In newest-first order, row 7 is the first Sensor connected event.
		openReport(showEvents(), 7);
		assertEquals("Event type: Sensor connected", text(activity.findViewById(R.id.event_name)));
		assertEquals("", text(activity.findViewById(R.id.sensor_value)));
		assertEquals("", text(activity.findViewById(R.id.sensor_datetime)));
	}

	@Test
	public void backFromAReportShowsTheListAgainAndATabShowsOnlyItsOwnScreen() throws Exception {
		ListView listView = showEvents();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		openReport(listView, 0);
		// Back pops the report. The activity's back-stack listener then clears the frame and
		// reattaches the list fragment, so the frame holds a single child: the list's view, again
		// with ten rows.
		activity.onBackPressed();
		waitUntil(() -> content.getChildCount() == 1 && content.getChildAt(0) == list().getView()
				&& list().getListView().getAdapter().getCount() == 10);

		// This second report is left by switching tabs instead of by Back.
		openReport(list().getListView(), 0);
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(0));
		waitUntil(() -> activity.findViewById(R.id.sensor_datetime) != null
				&& text(activity.findViewById(R.id.sensor_datetime)).length() > 0);
		// One child and no event_name view show that the tab switch removed the report frame as
		// well.
		assertEquals(1, content.getChildCount());
		assertEquals(null, activity.findViewById(R.id.event_name));
	}
}
