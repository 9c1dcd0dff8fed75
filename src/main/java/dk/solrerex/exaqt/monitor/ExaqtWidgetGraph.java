package dk.solrerex.exaqt.monitor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Timer;

/**
 * Home-screen widget showing a day chart of its sensors; the chart is drawn by a
 * WidgetSensorValueTask off the main thread.
 */
public class ExaqtWidgetGraph extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// A daemon Timer runs the task once with no delay, so onUpdate returns at once. Each call
		// starts its own timer thread.
		new Timer(true).schedule(new WidgetSensorValueTask(context, appWidgetManager, appWidgetId), 0);
	}

}
