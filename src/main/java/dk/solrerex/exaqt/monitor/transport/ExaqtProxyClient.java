/*
 * Builds SOAP requests for a web service's section, unit, controller, sensor, measurement, event
 * and setting operations, and turns each reply into model objects. Every public method asks the
 * shared SoapHelper for a request named after a method constant and adds its arguments as
 * PropertyInfo entries. It then wraps the request with getEnvelope and passes it to makeCall along
 * with the matching action string. A reply holding several results is read child by child; a
 * single result goes whole to the model constructor. Errors never leave the class: list methods
 * return an empty or partly filled list, and single-result methods return null.
 */
package dk.solrerex.exaqt.monitor.transport;

import android.content.Context;

import dk.solrerex.exaqt.model.Controller;
import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.Measurement;
import dk.solrerex.exaqt.model.Section;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.model.Setting;
import dk.solrerex.exaqt.model.SettingValue;
import dk.solrerex.exaqt.model.Unit;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Public methods can be called in any order once the client exists, because each builds a fresh
 * request and envelope and keeps no state between calls apart from the SoapHelper. Callers cannot
 * tell a failed call from an empty answer: list methods give an empty list in both cases, and
 * single-result methods give null.
 */
public class ExaqtProxyClient {

	// Namespace
	private static final String NAMESPACE_DEFAULT = "http://tempuri.org/";

	// Interface names
	private static final String INTERFACE_SECTION = "IAppDataSection";
	/**
	 * Each interface name becomes the middle part of the SOAP action for the methods grouped under
	 * it below.
	 */
	private static final String INTERFACE_UNIT = "IAppDataUnit";
	private static final String INTERFACE_CONTROLLER = "IAppDataController";
	private static final String INTERFACE_SENSOR = "IAppDataSensor";
	private static final String INTERFACE_MEASUREMENT = "IAppDataMeasurement";
	private static final String INTERFACE_EVENT = "IAppDataEvent";
	private static final String INTERFACE_SETTING = "IAppDataSetting";

	// Method names
	private static final String METHOD_TOPSECTION = "GetTopSectionList";
	/**
	 * Each method name is used twice per call: as the request element name passed to
	 * getSoapObject, and as the last part of the matching SOAP action.
	 */
	private static final String METHOD_CHILDSECTION = "GetChildSectionList";
	private static final String METHOD_UNITLIST = "GetUnitList";
	private static final String METHOD_CONTROLLERLIST = "GetControllerList";
	private static final String METHOD_SENSORLIST = "GetSensorList";
	private static final String METHOD_SENSOR = "GetSensor";
	private static final String METHOD_MEASUREMENTONLINE = "GetOnlineMeasurement";
	private static final String METHOD_MEASUREMENTS = "GetMeasurements";
	private static final String METHOD_MEASUREMENTS_INTERVAL = "GetIntervalMeasurements";
	private static final String METHOD_MEASUREMENTS_MIN = "GetMinMeasurements";
	private static final String METHOD_MEASUREMENTS_MAX = "GetMaxMeasurements";
	private static final String METHOD_EVENT_SENSOR_LAST = "GetLastEventBySensor";
	private static final String METHOD_EVENTLIST_SENSOR = "GetEventListBySensor";
	private static final String METHOD_SETTING_GET = "GetSettingValue";
	private static final String METHOD_SETTING_SET = "SetSettingValue";
	private static final String METHOD_SETTINGLIST = "GetSettingList";

	// SOAP actions
	private static final String SOAP_ACTION_TOPSECTION = NAMESPACE_DEFAULT
			+ INTERFACE_SECTION + "/" + METHOD_TOPSECTION;

	/**
	 * Each action is the default namespace, then the interface name, a slash and the method name.
	 * For example, the child-section action is the namespace followed by
	 * "IAppDataSection/GetChildSectionList". When adding an operation, pair the new action with
	 * the method constant of the same suffix, as every public method here does.
	 */
	private static final String SOAP_ACTION_CHILDSECTION = NAMESPACE_DEFAULT
			+ INTERFACE_SECTION + "/" + METHOD_CHILDSECTION;

	private static final String SOAP_ACTION_UNITLIST = NAMESPACE_DEFAULT
			+ INTERFACE_UNIT + "/" + METHOD_UNITLIST;

	private static final String SOAP_ACTION_CONTROLLERLIST = NAMESPACE_DEFAULT
			+ INTERFACE_CONTROLLER + "/" + METHOD_CONTROLLERLIST;

	private static final String SOAP_ACTION_SENSORLIST = NAMESPACE_DEFAULT
			+ INTERFACE_SENSOR + "/" + METHOD_SENSORLIST;

	private static final String SOAP_ACTION_SENSOR = NAMESPACE_DEFAULT
			+ INTERFACE_SENSOR + "/" + METHOD_SENSOR;

	private static final String SOAP_ACTION_MEASUREMENTONLINE = NAMESPACE_DEFAULT
			+ INTERFACE_MEASUREMENT + "/" + METHOD_MEASUREMENTONLINE;

	private static final String SOAP_ACTION_MEASUREMENTS_MIN = NAMESPACE_DEFAULT
			+ INTERFACE_MEASUREMENT + "/" + METHOD_MEASUREMENTS_MIN;

	private static final String SOAP_ACTION_MEASUREMENTS_MAX = NAMESPACE_DEFAULT
			+ INTERFACE_MEASUREMENT + "/" + METHOD_MEASUREMENTS_MAX;

	private static final String SOAP_ACTION_MEASUREMENTS = NAMESPACE_DEFAULT
			+ INTERFACE_MEASUREMENT + "/" + METHOD_MEASUREMENTS;

	private static final String SOAP_ACTION_MEASUREMENTS_INTERVAL = NAMESPACE_DEFAULT
			+ INTERFACE_MEASUREMENT + "/" + METHOD_MEASUREMENTS_INTERVAL;

	private static final String SOAP_ACTION_EVENT_SENSOR_LAST = NAMESPACE_DEFAULT
			+ INTERFACE_EVENT + "/" + METHOD_EVENT_SENSOR_LAST;

	private static final String SOAP_ACTION_EVENTLIST_SENSOR = NAMESPACE_DEFAULT
			+ INTERFACE_EVENT + "/" + METHOD_EVENTLIST_SENSOR;

	private static final String SOAP_ACTION_SETTING_GET = NAMESPACE_DEFAULT
			+ INTERFACE_SETTING + "/" + METHOD_SETTING_GET;

	private static final String SOAP_ACTION_SETTING_SET = NAMESPACE_DEFAULT
			+ INTERFACE_SETTING + "/" + METHOD_SETTING_SET;

	private static final String SOAP_ACTION_SETTINGLIST = NAMESPACE_DEFAULT
			+ INTERFACE_SETTING + "/" + METHOD_SETTINGLIST;

	/**
	 * Created once in the constructor and shared by every call, so the service address and
	 * credentials stay fixed for the life of this client.
	 */
	private SoapHelper soapHelper;

	/**
	 * Reads the service URL, user name and password from SoapPreferences once, as strings. Later
	 * preference changes only take effect in a client created after them.
	 */
	public ExaqtProxyClient(Context context) {
		SoapPreferences soapPreferences = new SoapPreferences(context);
		soapHelper = new SoapHelper(soapPreferences.getServiceUrl(), soapPreferences.getUserName(), soapPreferences.getPassword());
	}

	public ArrayList<Section> getTopSectionList() {
		ArrayList<Section> rc = new ArrayList<Section>();
		try {
			// Creates the request element in the default namespace. This call takes no arguments,
			// so no properties are added.
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_TOPSECTION);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			// A null reply is treated like an empty one, and the method returns the empty list.
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_TOPSECTION);
			if (responce != null) {
				// Each child property of the reply becomes one Section, and the reply's order is
				// kept. A child that is not a SoapObject throws ClassCastException, which the
				// catch below swallows.
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Section((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			// Any exception, whether from request building, the network call or parsing, is
			// printed and swallowed. Because rc is returned after the catch, a failure part way
			// through the loop still returns the sections already added.
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Sends topSection as the "parentSection" argument. If topSection is null, getClass throws
	 * NullPointerException before any call is made, and the catch turns this into an empty list.
	 */
	public ArrayList<Section> getChildSectionList(Section topSection) {
		ArrayList<Section> rc = new ArrayList<Section>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_CHILDSECTION);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("parentSection");
			pi.setValue(topSection);
			// The declared type comes from the argument's runtime class. The namespace line below
			// puts the argument element in the same namespace as the request.
			pi.setType(topSection.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_CHILDSECTION);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Section((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Same flow as getChildSectionList, but the argument is named "section" and each reply child
	 * becomes a Unit.
	 */
	public ArrayList<Unit> getUnitList(Section section) {
		ArrayList<Unit> rc = new ArrayList<Unit>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_UNITLIST);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("section");
			pi.setValue(section);
			pi.setType(section.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_UNITLIST);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Unit((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Sends the unit as the "unit" argument and maps each reply child to a Controller. A null unit
	 * gives an empty list without a call.
	 */
	public ArrayList<Controller> getContollerList(Unit unit) {
		ArrayList<Controller> rc = new ArrayList<Controller>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_CONTROLLERLIST);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("unit");
			pi.setValue(unit);
			pi.setType(unit.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_CONTROLLERLIST);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Controller((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Sends the controller as "controller" and maps each reply child to a Sensor.
	 */
	public ArrayList<Sensor> getSensorList(Controller controller) {
		ArrayList<Sensor> rc = new ArrayList<Sensor>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_SENSORLIST);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("controller");
			pi.setValue(controller);
			pi.setType(controller.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_SENSORLIST);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Sensor((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Unlike the list methods, the reply object itself is the sensor, so it is passed whole to the
	 * Sensor constructor. The result is null when the call fails or the reply is null.
	 */
	public Sensor getSensor(String sensorId) {
		Sensor rc = null;
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_SENSOR);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensorId");
			pi.setValue(sensorId);
			// Typed as a plain string. Unlike the model-object arguments, no namespace is set on
			// this property.
			pi.setType(PropertyInfo.STRING_CLASS);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_SENSOR);
			if (responce != null) {
				rc = new Sensor(responce);
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Returns a single Measurement built from the whole reply, or null on any failure. A null
	 * sensor fails at getClass before any request is sent.
	 */
	public Measurement getOnlineMeasurement(Sensor sensor) {
		Measurement rc = null;
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_MEASUREMENTONLINE);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_MEASUREMENTONLINE);
			if (responce != null) {
				rc = new Measurement(responce);
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Sends three arguments in the order they are added: "sensor", "from" and "to". Each reply
	 * child becomes one Measurement.
	 */
	public ArrayList<Measurement> getMeasurements(Sensor sensor, Date dateFrom, Date dateTo) {
		ArrayList<Measurement> rc = new ArrayList<Measurement>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_MEASUREMENTS);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("from");
			pi2.setValue(dateFrom);
			// The dates are declared with MarshalDate.DATE_CLASS rather than a runtime class, and
			// no namespace is set on them.
			pi2.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("to");
			pi3.setValue(dateTo);
			pi3.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi3);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_MEASUREMENTS);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Measurement((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Same layout as getMeasurements with a fourth argument, "intervalId". The int is boxed to an
	 * Integer by setValue and declared as INTEGER_CLASS.
	 */
	public ArrayList<Measurement> getIntervalMeasurements(Sensor sensor, Date dateFrom, Date dateTo, int intervalId) {
		ArrayList<Measurement> rc = new ArrayList<Measurement>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_MEASUREMENTS_INTERVAL);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("from");
			pi2.setValue(dateFrom);
			pi2.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("to");
			pi3.setValue(dateTo);
			pi3.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi3);

			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("intervalId");
			pi4.setValue(intervalId);
			pi4.setType(PropertyInfo.INTEGER_CLASS);
			request.addProperty(pi4);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_MEASUREMENTS_INTERVAL);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Measurement((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Built exactly like getIntervalMeasurements; only the method and action constants differ. A
	 * change to the argument list of one of these three methods usually belongs in all of them.
	 */
	public ArrayList<Measurement> getMinMeasurements(Sensor sensor, Date dateFrom, Date dateTo, int intervalId) {
		ArrayList<Measurement> rc = new ArrayList<Measurement>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_MEASUREMENTS_MIN);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("from");
			pi2.setValue(dateFrom);
			pi2.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("to");
			pi3.setValue(dateTo);
			pi3.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi3);

			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("intervalId");
			pi4.setValue(intervalId);
			pi4.setType(PropertyInfo.INTEGER_CLASS);
			request.addProperty(pi4);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_MEASUREMENTS_MIN);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Measurement((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Same arguments as getMinMeasurements, sent with the "GetMaxMeasurements" method and action.
	 */
	public ArrayList<Measurement> getMaxMeasurements(Sensor sensor, Date dateFrom, Date dateTo, int intervalId) {
		ArrayList<Measurement> rc = new ArrayList<Measurement>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_MEASUREMENTS_MAX);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("from");
			pi2.setValue(dateFrom);
			pi2.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("to");
			pi3.setValue(dateTo);
			pi3.setType(MarshalDate.DATE_CLASS);
			request.addProperty(pi3);

			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("intervalId");
			pi4.setValue(intervalId);
			pi4.setType(PropertyInfo.INTEGER_CLASS);
			request.addProperty(pi4);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_MEASUREMENTS_MAX);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Measurement((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * The whole reply is passed to the Event constructor, so the result is one event, or null when
	 * the call fails or the reply is null.
	 */
	public Event getLastSensorEvent(Sensor sensor) {
		Event rc = null;
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_EVENT_SENSOR_LAST);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_EVENT_SENSOR_LAST);
			if (responce != null) {
				rc = new Event(responce);
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Adds "maxResults" as an integer after the sensor. Each reply child becomes an Event, and a
	 * failure during the loop keeps the events already read.
	 */
	public ArrayList<Event> getSensorEventList(Sensor sensor, int maxResults) {
		ArrayList<Event> rc = new ArrayList<Event>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_EVENTLIST_SENSOR);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("sensor");
			pi.setValue(sensor);
			pi.setType(sensor.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("maxResults");
			pi2.setValue(maxResults);
			pi2.setType(PropertyInfo.INTEGER_CLASS);
			request.addProperty(pi2);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_EVENTLIST_SENSOR);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Event((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Sends the setting and builds one SettingValue from the whole reply. The result is null on
	 * any failure.
	 */
	public SettingValue getSettingValue(Setting setting) {
		SettingValue rc = null;
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_SETTING_GET);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("setting");
			pi.setValue(setting);
			pi.setType(setting.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_SETTING_GET);
			if (responce != null) {
				rc = new SettingValue(responce);
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Sends both the setting and the new value, each typed by its runtime class in the default
	 * namespace. The returned SettingValue is built from the reply, and null means the call failed
	 * or nothing came back. If either argument is null, getClass throws before makeCall, so no
	 * request is sent.
	 */
	public SettingValue setSettingValue(Setting setting, SettingValue value) {
		SettingValue rc = null;

		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_SETTING_SET);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("setting");
			pi.setValue(setting);
			pi.setType(setting.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("value");
			pi2.setValue(value);
			pi2.setType(value.getClass());
			pi2.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi2);

			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);

			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_SETTING_SET);
			if (responce != null) {
				rc = new SettingValue(responce);
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}

	/**
	 * Asks for the settings of a controller, using the same argument shape as getSensorList, and
	 * maps each reply child to a Setting.
	 */
	public ArrayList<Setting> getSettingList(Controller controller) {
		ArrayList<Setting> rc = new ArrayList<Setting>();
		try {
			SoapObject request = soapHelper.getSoapObject(NAMESPACE_DEFAULT, METHOD_SETTINGLIST);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("controller");
			pi.setValue(controller);
			pi.setType(controller.getClass());
			pi.setNamespace(NAMESPACE_DEFAULT);
			request.addProperty(pi);
			SoapSerializationEnvelope envelope = soapHelper.getEnvelope(request);
			SoapObject responce = soapHelper.makeCall(envelope, SOAP_ACTION_SETTINGLIST);
			if (responce != null) {
				for (int i = 0; i < responce.getPropertyCount(); i++)
					rc.add(new Setting((SoapObject) responce.getProperty(i)));
			}
		} catch (Exception e) {
			System.out.println("Error:\n" + e.getMessage() + "\n");
		}
		return rc;
	}
}
