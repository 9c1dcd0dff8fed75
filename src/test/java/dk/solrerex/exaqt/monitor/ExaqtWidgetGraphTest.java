/*
 * Configures graph widgets through WidgetGraphConfigurationActivity and checks the stored sensor
 * ids and the bitmap each widget then shows. Every bitmap is 400 by 300, and for three sensors it
 * holds the diamond legend mark. configure binds the widget id, ticks dialog items by index,
 * saves, and waits until the widget manager holds a view for that id. A second test reuses the
 * shared stop-and-return check.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class ExaqtWidgetGraphTest extends ServerTestCase {

	/** A closed four-point path: the diamond mark that SensorsChart gives its third series. */
	private static final Pattern DIAMOND = Pattern.compile("Path \\[Point\\([^)]*MOVE_TO\\)(, Point\\([^)]*LINE_TO\\)){3}\\]");

	/** Places a graph widget, configures it with the ticked sensors and returns its bitmap. */
	private Bitmap configure(int id, int... ticked) throws Exception {
		// The shadow manager lets the test bind ids and read back the views pushed to them.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.bindAppWidgetId(id, new ComponentName(app, ExaqtWidgetGraph.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity activity = Robolectric.buildActivity(WidgetGraphConfigurationActivity.class, intent).setup().get();
		// The reset stops a dialog from an earlier configure call being taken for this one.
		ShadowAlertDialog.reset();
		// The button is clicked again on each try until a dialog appears.
		waitUntil(() -> {
			activity.findViewById(R.id.sensor_button).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each index ticks one sensor. Indexes 0, 1 and 2 give the sen-flow, sen-press and sen-ret
		// ids saved below.
		for (int item : ticked)
			shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.save_configuration_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// The widget view is not present right after save, so the test waits for it.
		waitUntil(() -> widgets.getViewFor(id) != null);
		ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.widget_graph_image);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(400, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());
		return bitmap;
	}

	@Test
	public void configuredWidgetShowsTheChartOfOneOrSeveralSensors() throws Exception {
		configure(1, 0);
		// Index 0 alone saves sen-flow. Several ticks are saved joined with semicolons, in list
		// order.
		assertEquals("sen-flow", new SoapPreferences(app).getSensorRecordId(1));

		// Legacy graphics records only paths in a bitmap's description. SensorsChart draws one
		// series per sensor, and its legend marks the third with a diamond.
		Bitmap combined = configure(2, 0, 1, 2);
		// The three ticked sensors are stored in list order, separated by semicolons.
		assertEquals("sen-flow;sen-press;sen-ret", new SoapPreferences(app).getSensorRecordId(2));
		assertTrue(shadowOf(combined).getDescription(), DIAMOND.matcher(shadowOf(combined).getDescription()).find());
	}

	@Test
	public void aControllerChoiceCutShortByAStopLoadsItsSensorsOnReturn() throws Exception {
		// Runs the shared stop-and-return check for the graph configuration activity under widget
		// id 3.
		checkCutControllerChoiceLoadsItsSensors(WidgetGraphConfigurationActivity.class, 3);
	}
}
