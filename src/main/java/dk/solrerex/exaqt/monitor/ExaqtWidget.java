package dk.solrerex.exaqt.monitor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Timer;

/**
 * Home-screen widget showing a controller's sensor values; the values are fetched by a
 * WidgetControllerValueTask off the main thread.
 */
public class ExaqtWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// A daemon Timer runs the task once with no delay, so onUpdate returns at once. Each call
		// starts its own timer thread.
		new Timer(true).schedule(new WidgetControllerValueTask(context, appWidgetManager, appWidgetId), 0);
	}

}
