/*
 * Models an event record that ties an event type and a time to an optional controller, measurement
 * and sensor. The SoapObject constructor walks a parsed response and builds each nested record
 * through that type's own SoapObject constructor. One call here can therefore build a whole
 * Controller, Measurement and Sensor graph. The index-based KvmSerializable methods expose the six
 * fields in one fixed order shared by getProperty, getPropertyInfo and setProperty.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Date;
import java.util.Hashtable;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Event implements KvmSerializable {
	
	private Controller _controllerId;
	private Date _dateTime;	
	private EventType _eventTypeId;
	private Measurement _measurementId;
	private Guid _recordId;
	private Sensor _sensorId;
	
	public Event() {}
	
	@Override
	public String toString() {
		// Relies on an event type being set, which the SoapObject constructor always does; the
		// result is that type's name.
		return this.get_eventTypeId().get_name();
	}
	
	/**
	 * DateTime, EventTypeId and RecordId are required; ControllerId, MeasurementId and SensorId
	 * are checked for null and stay null when missing.
	 */
	public Event(SoapObject soapObject) {		
		if (soapObject.getProperty("ControllerId") != null) {
			this.set_controllerId(new Controller((SoapObject)soapObject.getProperty("ControllerId")));
		}
		
		// The DateTime text is parsed with IsoDate in its DATE_TIME form, which expects both a
		// date and a time of day.
		this.set_dateTime(IsoDate.stringToDate(soapObject.getProperty("DateTime").toString(), IsoDate.DATE_TIME));
		this.set_eventTypeId(new EventType((SoapObject)soapObject.getProperty("EventTypeId")));
		
		if (soapObject.getProperty("MeasurementId") != null) {
			this.set_measurementId(new Measurement((SoapObject)soapObject.getProperty("MeasurementId")));
		}			
		
		this.set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		
		if (soapObject.getProperty("SensorId") != null) {
			this.set_sensorId(new Sensor((SoapObject)soapObject.getProperty("SensorId")));
		}		
	}

	@Override
	public Object getProperty(int index) {
		Object res = null;
		
		switch (index) {
		case 0:
			res = _controllerId;
			break;
		case 1:
			res = _dateTime;
			break;
		case 2:
			res = _eventTypeId;
			break;
		case 3:
			res = _measurementId;
			break;
		case 4:
			res = _recordId;
			break;
		case 5:
			res = _sensorId;
			break;
		}
		
		return res;
	}

	@Override
	public int getPropertyCount() {
		return 6;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		switch (i) {
		case 0:
			propertyInfo.setType(new Controller().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("ControllerId");
			break;
		case 1:
			// Date is declared for DateTime, while setProperty below expects the incoming value as
			// ISO text and parses it itself.
			propertyInfo.type = Date.class;
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("DateTime");
			break;
		case 2:
			propertyInfo.setType(new EventType().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("EventTypeId");
			break;
		case 3:
			propertyInfo.setType(new Measurement().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("MeasurementId");
			break;
		case 4:
			propertyInfo.setType(new Guid().getClass());
			propertyInfo.setName("RecordId");
			break;
		case 5:
			propertyInfo.setType(new Sensor().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("SensorId");
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Nested records are cast directly, so setProperty needs the serializer to have built
			// typed Controller, EventType, Measurement and Sensor objects.
			_controllerId = (Controller)value;
			break;
		case 1:
			// Unlike the other fields, this value arrives as text and is parsed, so a value whose
			// toString is not ISO date-time text fails here.
			_dateTime = IsoDate.stringToDate(value.toString(), IsoDate.DATE_TIME);
			break;
		case 2:
			_eventTypeId = (EventType)value;
			break;
		case 3:
			_measurementId = (Measurement)value;
			break;
		case 4:
			_recordId = (Guid)value;
			break;
		case 5:
			_sensorId = (Sensor)value;
			break;
		}
	}

	public Controller get_controllerId() {
		return _controllerId;
	}

	public void set_controllerId(Controller _controllerId) {
		this._controllerId = _controllerId;
	}

	public Date get_dateTime() {
		return _dateTime;
	}

	public void set_dateTime(Date _dateTime) {
		this._dateTime = _dateTime;
	}

	public EventType get_eventTypeId() {
		return _eventTypeId;
	}

	public void set_eventTypeId(EventType _eventTypeId) {
		this._eventTypeId = _eventTypeId;
	}

	public Measurement get_measurementId() {
		return _measurementId;
	}

	public void set_measurementId(Measurement _measurementId) {
		this._measurementId = _measurementId;
	}

	public Guid get_recordId() {
		return _recordId;
	}

	public void set_recordId(Guid _recordId) {
		this._recordId = _recordId;
	}

	public Sensor get_sensorId() {
		return _sensorId;
	}

	public void set_sensorId(Sensor _sensorId) {
		this._sensorId = _sensorId;
	}
	
}
