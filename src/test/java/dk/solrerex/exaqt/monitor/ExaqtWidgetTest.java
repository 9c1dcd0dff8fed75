/*
 * Tests the value widget. The first test configures it with two sensors through
 * WidgetConfigurationActivity, then checks the result intent, the stored ids, the widget's title,
 * icons, value lines and update time, and the single threshold notification. A second test runs an
 * update with the server stopped and expects the red controller icon and the plain title. A third
 * reuses the shared stop-and-return check under the same widget id.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class ExaqtWidgetTest extends ServerTestCase {

	/**
	 * One widget id shared by all three tests.
	 */
	private static final int ID = 7;

	/** A placed widget, as the host binds it before its configuration activity runs. */
	private ShadowAppWidgetManager placeWidget() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.bindAppWidgetId(ID, new ComponentName(app, ExaqtWidget.class));
		return widgets;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource id the icon was created from, for comparison with R.drawable
	 * values.
	 */
	private static int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void configuringShowsTheControllersSensorsAndNotifiesTheThreshold() throws Exception {
		ShadowAppWidgetManager widgets = placeWidget();
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
		Activity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.sensor_button);
		// The dialog opens only once the cascade has loaded Boiler Controller's sensors.
		waitUntil(() -> {
			button.performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items are Boiler Controller's sensor descriptions, in server order.
		assertArrayEquals(new CharSequence[] {"Flow temperature", "Pressure", "Return temperature"},
				shadowOf(dialog).getItems());
		// Ticking 0 and 1 chooses Flow temperature and Pressure, which are later saved as
		// sen-flow;sen-press.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After OK, the button text counts the ticked sensors.
		waitUntil(() -> button.getText().toString().equals("2 sensors selected"));
		activity.findViewById(R.id.save_configuration_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent carries back the same widget id the configure intent gave.
		assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
		assertEquals("sen-flow;sen-press", new SoapPreferences(app).getSensorRecordId(ID));

		// The widget view is not there right after save, so the test waits for it.
		waitUntil(() -> widgets.getViewFor(ID) != null);
		View widget = widgets.getViewFor(ID);
		assertEquals("Boiler Controller", text(widget, R.id.widget_title));
		assertEquals(R.drawable.controller, icon(widget, R.id.widget_icon_controller));
		// Flow temperature's last event is Threshold max; the active Pressure sensor has no
		// measurement in the test data, so its line stays blank.
		assertEquals("Flow temperature: 42.50 C", text(widget, R.id.widget_value1));
		assertEquals(R.drawable.probered2, icon(widget, R.id.widget_icon1));
		assertEquals("", text(widget, R.id.widget_value2));
		// The update time is that of the latest measurement, 20 minutes before the data was loaded.
		long shown = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(text(widget, R.id.widget_datetime)).getTime();
		// A tolerance of 60 000 ms absorbs the time between the data load and this check.
		assertEquals(System.currentTimeMillis() - 20 * 60_000, shown, 60_000d);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> raised = shadowOf(notifications).getAllNotifications();
		// Of the two sensors, only one notification is raised.
		assertEquals(1, raised.size());
		assertEquals("Sensor maximum threshold", raised.get(0).tickerText.toString());
		// The notification uses the event's value, 96.5, not the 42.50 online value shown in the
		// widget.
		assertEquals("Temperature: 96.5 C", raised.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void updateWithTheServerDownShowsTheRedControllerIcon() throws Exception {
		ShadowAppWidgetManager widgets = placeWidget();
		// The sensor id is stored directly, skipping configuration, so the update knows which
		// sensor to load.
		new SoapPreferences(app).setSensorRecordId(ID, "sen-flow");
		// With the server stopped, every request of this update fails.
		server.stop();
		// onUpdate is called directly, as the host would call it. It schedules a
		// WidgetControllerValueTask on a daemon timer with no delay.
		new ExaqtWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {ID});

		waitUntil(() -> widgets.getViewFor(ID) != null);
		View widget = widgets.getViewFor(ID);
		assertEquals(R.drawable.controllerred, icon(widget, R.id.widget_icon_controller));
		// With no reply from the server, the title shows the word Controller instead of a
		// controller name.
		assertEquals("Controller", text(widget, R.id.widget_title));
	}

	@Test
	public void aControllerChoiceCutShortByAStopLoadsItsSensorsOnReturn() throws Exception {
		placeWidget();
		checkCutControllerChoiceLoadsItsSensors(WidgetConfigurationActivity.class, ID);
	}
}
