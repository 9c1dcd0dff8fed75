/*
 * TimerTask that refreshes one controller widget. It reads the ";"-joined sensor record ids stored
 * for the widget id, fetches each sensor, and for each sensor whose status id is 1 fetches its
 * latest measurement and last event to fill one of four icon and value slots. Minimum and maximum
 * threshold events also post a notification. All SOAP calls run on the timer's thread inside run.
 * The RemoteViews object is created once and reused by every run, and the finished views are
 * pushed to AppWidgetManager at the end.
 */
package dk.solrerex.exaqt.monitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.Measurement;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimerTask;

public class WidgetControllerValueTask extends TimerTask {
	private AppWidgetManager _appWidgetManager;
	private Context _context;
	private int _appWidgetId;
	private RemoteViews _remoteViews;
	private ExaqtProxyClient _soapClient;
	/**
	 * Event type ids matched against the sensor's last event to pick its slot icon; the threshold
	 * minimum and maximum ids also trigger a notification.
	 */
	private static final int SENSOR_DISCONNECTED = 30;
	private static final int SENSOR_CONNECTED = 31;
	private static final int SENSOR_MAINTENANCE = 32;
	private static final int SENSOR_THRESHOLD_MIN = 33;
	private static final int SENSOR_THRESHOLD_MAX = 34;
	private static final int SENSOR_THRESHOLD_NORMAL = 35;
 
	public WidgetControllerValueTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		_appWidgetManager = appWidgetManager;
		_context = context;
		_appWidgetId = appWidgetId;
		_soapClient = new ExaqtProxyClient(context);
		_remoteViews = new RemoteViews(context.getPackageName(), R.layout.controller_widget);
	}

	public void run() {
		SoapPreferences soapPreferences = new SoapPreferences(_context);
		// E.g. a stored "12;7" gives the ids "12" and "7", one fetch each.
		String[] sensorIdList = soapPreferences.getSensorRecordId(_appWidgetId).split(";");
		Sensor sensor = null;
		ArrayList<Sensor> sensorList = new ArrayList<Sensor>();
		for (String sensorId : sensorIdList) {
			sensor = _soapClient.getSensor(sensorId);
			// Ids the client returns no sensor for are skipped, so sensorList can be shorter than
			// the stored list.
			if (sensor != null) {
				sensorList.add(sensor);
			}
		}

		// A red controller icon marks that none of the stored sensors could be fetched.
		if (sensorList.size() > 0) {
			_remoteViews.setImageViewResource(R.id.widget_icon_controller, R.drawable.controller);
		} else {
			_remoteViews.setImageViewResource(R.id.widget_icon_controller, R.drawable.controllerred);
		}
		
		int activeSensorNumber = 0;
		String viewString;
		String controllerName = "Controller";
		String lastUpdate = "";
		
		// Greys and blanks as many slots as there are fetched sensors, at most four, before the
		// loop writes the active ones.
		if (sensorList.size() > 0) {
			_remoteViews.setImageViewResource(R.id.widget_icon1, R.drawable.probegrey);
	    	_remoteViews.setTextViewText(R.id.widget_value1, "");
		}
		
    	if (sensorList.size() > 1) {
    		_remoteViews.setImageViewResource(R.id.widget_icon2, R.drawable.probegrey);
    		_remoteViews.setTextViewText(R.id.widget_value2, "");
    	}
    	
		if (sensorList.size() > 2) {
    		_remoteViews.setImageViewResource(R.id.widget_icon3, R.drawable.probegrey);
    		_remoteViews.setTextViewText(R.id.widget_value3, "");
    	}
    	
		if (sensorList.size() > 3) {
    		_remoteViews.setImageViewResource(R.id.widget_icon4, R.drawable.probegrey);
    		_remoteViews.setTextViewText(R.id.widget_value4, "");
    	}
		
		for (int i = 0; i < sensorList.size(); i++) { 
			sensor = sensorList.get(i);
			// Overwritten on every pass, so the title shows the controller of the last sensor in
			// the list.
			controllerName = sensor.get_controllerId().get_name();
			
			// Only status id 1 takes a slot, numbered by active sensors so far; with A active, B
			// not, C active, A fills slot 1 and C slot 2.
			if (sensor.get_statusTypeId().get_id() == 1) {
			    activeSensorNumber++;
			    
			    viewString = "";
			    Measurement lastMeasurement = _soapClient.getOnlineMeasurement(sensor);
			    if (lastMeasurement != null) {
			    	String localString;
			    	if (lastMeasurement.get_sensorId().get_description() != null && !lastMeasurement.get_sensorId().get_description().equals("")) {
			    		localString = lastMeasurement.get_sensorId().get_description();
			    	} else {
			    		localString = lastMeasurement.get_sensorId().get_sensorTypeId().get_name();
			    	}
			    	// E.g. a value of 21.5 is shown as "21.50" followed by the unit symbol;
			    	// String.format uses the default locale, so the decimal separator can differ.
			    	viewString = localString + ": " + String.format("%.2f", lastMeasurement.get_value()) + " " + lastMeasurement.get_sensorId().get_sensorTypeId().get_unitSymbol();
			    	
			    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			    	// Overwritten by each measurement found, so the time shown belongs to the last
			    	// active sensor that had one.
			    	lastUpdate = sdf.format(lastMeasurement.get_dateTime());
			    }
			    
			    int yViewString = R.id.widget_value1;
			    int yDrawable =  R.id.widget_icon1;
			    if (activeSensorNumber == 1) {
			    	yViewString = R.id.widget_value1;
			    	yDrawable = R.id.widget_icon1;
			    } else if (activeSensorNumber == 2) {
			    	yViewString = R.id.widget_value2;
			    	yDrawable = R.id.widget_icon2;
			    } else if (activeSensorNumber == 3) {
			    	yViewString = R.id.widget_value3;
			    	yDrawable = R.id.widget_icon3;
			    } else if (activeSensorNumber == 4) {
			    	yViewString = R.id.widget_value4;
			    	yDrawable = R.id.widget_icon4;
			    }
			    
			    Event lastEvent = _soapClient.getLastSensorEvent(sensor);
			    // Grey stays when there is no event, no event type, or a type not listed below.
			    int resourceId = R.drawable.probegrey;
			    if (lastEvent != null && lastEvent.get_eventTypeId() != null) {
				    if (lastEvent.get_eventTypeId().get_id() == SENSOR_DISCONNECTED) {
				    	resourceId = R.drawable.probered;
				    	
				    } else if (lastEvent.get_eventTypeId().get_id() == SENSOR_CONNECTED) {
				    	resourceId = R.drawable.probe;
				    	
				    } else if (lastEvent.get_eventTypeId().get_id() == SENSOR_MAINTENANCE) {
				    	resourceId = R.drawable.probegrey;
				    	
				    } else if (lastEvent.get_eventTypeId().get_id() == SENSOR_THRESHOLD_MIN) {
				    	resourceId = R.drawable.probered2;
				    	// The notification id is the sensor's index in sensorList, so a new
				    	// warning for the same sensor replaces the earlier one.
				    	setNotification(lastEvent, i);
				    	
				    } else if (lastEvent.get_eventTypeId().get_id() == SENSOR_THRESHOLD_MAX) {
				    	resourceId = R.drawable.probered2;
				    	setNotification(lastEvent, i);
				    	
				    } else if (lastEvent.get_eventTypeId().get_id() == SENSOR_THRESHOLD_NORMAL) {
				    	resourceId = R.drawable.probe;
				    }
			    }
			    
			    // A fifth or later active sensor is still fetched, but has no slot to show it in.
			    if (activeSensorNumber <= 4) {
			    	_remoteViews.setImageViewResource(yDrawable, resourceId);			    	
			        _remoteViews.setTextViewText(yViewString, viewString);
			    }
			}
		}
		
		_remoteViews.setTextViewText(R.id.widget_title, controllerName);
		_remoteViews.setTextViewText(R.id.widget_datetime, lastUpdate);
		_remoteViews.setViewVisibility(R.id.widget_icon_refresh, View.VISIBLE);
		_appWidgetManager.updateAppWidget(_appWidgetId, _remoteViews);
	}
	
	/**
	 * Posts a warning for a threshold event; it is only called for the minimum and maximum ids, so
	 * any other type gets the maximum title.
	 */
	private void setNotification(Event lastEvent, int id) {
		Intent intent = new Intent(_context, ExaqtWidget.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, 0);
		
		NotificationManager notificationManager = 
				(NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String contentTitle = "Sensor maximum threshold";
		
		if (lastEvent.get_eventTypeId().get_id() == SENSOR_THRESHOLD_MIN) {
	    	contentTitle = "Sensor minimum threshold";
	    }
		
		// The notification's time is the event's own time in milliseconds, not the time of this
		// run.
		Notification noty = new Notification(R.drawable.probered2, contentTitle, lastEvent.get_dateTime().getTime());
		String contentText = "";
		
		// Without a linked measurement the text is empty and only the titles are shown.
		if (lastEvent.get_measurementId() != null) {
			contentText =  lastEvent.get_measurementId().get_sensorId().get_sensorTypeId().get_name() +": " + lastEvent.get_measurementId().get_value().toString() + " " + lastEvent.get_measurementId().get_sensorId().get_sensorTypeId().get_unitSymbol();
		}
		
		noty.setLatestEventInfo(_context, "Sensor warning", contentText, pendingIntent);
		notificationManager.notify(id, noty);
	}
}
