/*
 * Models one sensor reading: a timestamp, a record GUID, an optional sensor and a float value. The
 * SoapObject constructor parses the timestamp and value from response text and builds the sensor
 * from its nested SoapObject. The indexed KvmSerializable methods expose the same four fields in a
 * shared order.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Date;
import java.util.Hashtable;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Measurement implements KvmSerializable {
	
	private Date _dateTime;
	private Guid _recordId;
	private Sensor _sensorId;
	private Float _value;
		

	@Override
	public String toString() {	
		// Shows the reading as text, so a value of 21.5 prints "21.5"; it expects the value to
		// have been set.
		return _value.toString();
	}
	
	public Measurement() {}
	
	/**
	 * DateTime, RecordId and Value are required; only SensorId is checked for null and may be left
	 * unset.
	 */
	public Measurement(SoapObject soapObject) {		
		this.set_dateTime(IsoDate.stringToDate(soapObject.getProperty("DateTime").toString(), IsoDate.DATE_TIME));
		this.set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		
		if (soapObject.getProperty("SensorId") != null) {
			this.set_sensorId(new Sensor((SoapObject)soapObject.getProperty("SensorId")));
		}
		
		// Float.parseFloat accepts plain decimal text such as "21.5" and throws
		// NumberFormatException on text it cannot read.
		this.set_value(Float.parseFloat(soapObject.getProperty("Value").toString()));
	}

	@Override
	public Object getProperty(int index) {
		Object res = null;
		
		switch (index) {
		case 0:
			res = _dateTime;
			break;
		case 1:
			res = _recordId;
			break;
		case 2:
			res = _sensorId;
			break;
		case 3:
			res = _value;
			break;
		}
		
		return res;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		switch (i) {
		case 0:
			propertyInfo.type = Date.class;
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("DateTime");
			break;
		case 1:
			propertyInfo.setType(new Guid().getClass());
			propertyInfo.setName("RecordId");
			break;
		case 2:
			propertyInfo.setType(new Sensor().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("SensorId");
			break;
		case 3:
			propertyInfo.type = Float.class;
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("Value");
			break;
		}		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// DateTime and Value arrive as text and are parsed, matching the constructor, whereas
			// RecordId and SensorId must already be typed objects.
			_dateTime = IsoDate.stringToDate(value.toString(), IsoDate.DATE_TIME);
			break;
		case 1:
			_recordId = (Guid)value;
			break;
		case 2:
			_sensorId = (Sensor)value;
			break;
		case 3:
			_value = Float.parseFloat(value.toString());
			break;
		}
	}

	public Date get_dateTime() {
		return _dateTime;
	}

	public void set_dateTime(Date _dateTime) {
		this._dateTime = _dateTime;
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

	public Float get_value() {
		return _value;
	}

	public void set_value(Float _value) {
		this._value = _value;
	}

	
	
}
