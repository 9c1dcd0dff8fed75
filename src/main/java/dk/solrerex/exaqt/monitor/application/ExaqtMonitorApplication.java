/*
 * Holds the sensor, setting and event currently selected in the app, in plain fields on the
 * Android Application object, which lives for the whole process. Each is null until its setter is
 * called, and a later set replaces the earlier value.
 */
package dk.solrerex.exaqt.monitor.application;

import android.app.Application;

import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.model.Setting;

public class ExaqtMonitorApplication extends Application{

	private Sensor _currentSensor;
	private Setting _currentSetting;
	private Event _curerntEvent;
	
	public void setCurrentSensor(Sensor currentSensor) {
		_currentSensor = currentSensor;		
	}

	public Sensor getCurrentSensor() {
		return _currentSensor;		
	}

	public void setCurrentSetting(Setting currentSetting) {
		_currentSetting = currentSetting;		
	}

	public Setting getCurrentSetting() {
		return _currentSetting;		
	}
	
	public void setCurrentEvent(Event currentEvent){
		_curerntEvent = currentEvent;
	}
	
	public Event getCurrentEvent(){
		return _curerntEvent;
	}

}
