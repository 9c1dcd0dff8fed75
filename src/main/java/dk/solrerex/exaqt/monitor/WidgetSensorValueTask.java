/*
 * Redraws one graph widget from the sensor record ids saved for it, run by a timer. Each run reads
 * the ";"-separated id string from SoapPreferences, fetches every sensor through the proxy client,
 * and draws either a single-sensor chart or a multi-sensor chart to a bitmap. The bitmap is pushed
 * to the widget only when one was produced. The RemoteViews object is built once and reused on
 * every run.
 */
package dk.solrerex.exaqt.monitor;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.monitor.chart.SensorChart;
import dk.solrerex.exaqt.monitor.chart.SensorsChart;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import java.util.ArrayList;
import java.util.TimerTask;

public class WidgetSensorValueTask extends TimerTask
{
	private ExaqtProxyClient _soapClient;
	private AppWidgetManager _appWidgetManager;
	private int _appWidgetId;
	private Context _context;
	private RemoteViews _remoteViews;
	
	public WidgetSensorValueTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		_soapClient = new ExaqtProxyClient(context);
		_appWidgetManager = appWidgetManager;
		_appWidgetId = appWidgetId;
		_context = context;

		// Construct the RemoteViews object
		_remoteViews = new RemoteViews(context.getPackageName(), R.layout.graph_widget);
	}

	@Override
	public void run()
	{
		SoapPreferences prefs = new SoapPreferences(_context);
		
		String configuration = prefs.getSensorRecordId(_appWidgetId);
		
		// "4;9" gives two ids and takes the multi-sensor path; "4" gives one.
		String[] sensors = configuration.split(";");
		
		Bitmap b = null;
		
		if (sensors.length == 1)
		{
			Sensor sensor = _soapClient.getSensor(sensors[0]);
			// A failed lookup leaves the bitmap null, so the widget keeps its previous image.
			if (sensor != null)
			{
				SensorChart chart = new SensorChart(sensor, 2);
				b = chart.bitmapExecute(_context);
			}			
		}
		else
		{
			ArrayList<Sensor> sensorList = new ArrayList<Sensor>();
			for (String sensorRecordId : sensors)
			{
				Sensor sensor = _soapClient.getSensor(sensorRecordId);
				// Sensors that cannot be fetched are skipped, so the chart may show fewer sensors
				// than configured.
				if (sensor != null)
					sensorList.add(sensor);
			}
			SensorsChart chart = new SensorsChart(sensorList, 2);
			b = chart.bitmapExecute(_context);
		}
		
		if (b != null)
		{
			_remoteViews.setImageViewBitmap(R.id.widget_graph_image, b);
			
			// Instruct the widget manager to update the widget
			_appWidgetManager.updateAppWidget(_appWidgetId, _remoteViews);
		}
		
	}
}
