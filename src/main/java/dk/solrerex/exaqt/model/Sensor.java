/*
 * Holds one sensor record exchanged with a SOAP service through ksoap2. The SoapObject constructor
 * copies a reply element into the fields, building the nested Controller, SensorType and
 * StatusType from their own child elements. The KvmSerializable methods expose the same eight
 * fields by index so the serializer can write them out or fill them in. Indexes 0 to 7 must mean
 * the same field in getProperty, getPropertyInfo and setProperty, and getPropertyCount must match
 * them. toString builds a short display label from the description or the type name plus the
 * position.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Sensor objects represent sensors controllers use to measure different phenomena
 */
public class Sensor implements KvmSerializable {

	/**
	 * Uses the description when it is non-null and non-empty, and otherwise falls back to the
	 * sensor type's name, so _sensorTypeId must be set in that case. A description of only spaces
	 * still counts as present. Example: an empty description, a type named "Temp" and position 3
	 * give "Temp (no. 3)".
	 */
	public String toString() {
		String rc;
		
		if ((_description == null) || (_description.equals("")))		
			rc = _sensorTypeId.get_name();
		else
			rc = _description;
		
		rc += " (no. " + _sensorPosition + ")";
		
		return rc;
	}
	
	public Sensor() {
		
	}
	
	/**
	 * ControllerId, RecordId, SensorPosition, SensorTypeId and StatusTypeId are read without a
	 * null check. Description is copied only when present, so it stays null otherwise.
	 */
	public Sensor(SoapObject soapObject) {
		set_controllerId(new Controller((SoapObject)soapObject.getProperty("ControllerId")));
		if (soapObject.getProperty("Description") != null)
			set_description(soapObject.getProperty("Description").toString());
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		// The position arrives as text and must parse as an int, or NumberFormatException is
		// thrown.
		set_sensorPosition(Integer.parseInt(soapObject.getProperty("SensorPosition").toString()));
		set_sensorTypeId(new SensorType((SoapObject)soapObject.getProperty("SensorTypeId")));
		set_statusTypeId(new StatusType((SoapObject)soapObject.getProperty("StatusTypeId")));
		
		// A missing bound becomes 0.0, so both range fields are non-null after this constructor,
		// while the no-arg constructor leaves them null.
		if (soapObject.getProperty("ValueRangeFrom") != null)
			set_valueRangeFrom(Float.parseFloat(soapObject.getProperty("ValueRangeFrom").toString()));
		else
			set_valueRangeFrom(Float.parseFloat("0"));
			
		if (soapObject.getProperty("ValueRangeTo") != null)
			set_valueRangeTo(Float.parseFloat(soapObject.getProperty("ValueRangeTo").toString()));
		else
			set_valueRangeTo(Float.parseFloat("0"));
	}
	
	/*
	 * properties of the sensor	
	 */
	private Controller _controllerId;
	private String _description;
	private Guid _recordId;
	private int _sensorPosition;
	private SensorType _sensorTypeId;	
	private StatusType _statusTypeId;
	/**
	 * The boxed Float types allow null here, unlike _sensorPosition, which defaults to 0.
	 */
	private Float _valueRangeFrom;
	private Float _valueRangeTo;
	/*END properties*/
	
	
	@Override
	public Object getProperty(int index) {
		// The index order is the wire order shared with getPropertyInfo and setProperty. Index 3
		// returns the int boxed as Integer, and any index outside 0 to 7 yields null.
		switch(index) {
			case 0:
				return _controllerId;
			case 1:
				return _description;
			case 2:
				return _recordId;
			case 3:
				return _sensorPosition;
			case 4:
				return _sensorTypeId;
			case 5:
				return _statusTypeId;
			case 6:
				return _valueRangeFrom;
			case 7:
				return _valueRangeTo;
		}		
		
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indexes handled in the three switches, or the serializer skips
		// fields or asks for missing ones.
		return 8;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	      // Tells the serializer each element's name and Java type for the given index. Every case
	      // except RecordId also sets the data-contract namespace. An index outside 0 to 7 leaves
	      // info untouched.
	      switch (index){
          case 0:
              info.setType(new Controller().getClass()); 
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "ControllerId";
              break;  
          case 1:
              info.setType(PropertyInfo.STRING_CLASS);
	     	  info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
	          info.name = "Description";
  	          break;  
          case 2:
              info.setType(new Guid().getClass()); 
              info.name = "RecordId";
              break;  
          case 3:
              info.type = PropertyInfo.INTEGER_CLASS;
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "SensorPosition";
              break;  
          case 4:
              info.setType(new SensorType().getClass()); 
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "SensorTypeId";
              break;  
          case 5:
              info.setType(new StatusType().getClass()); 
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "StatusTypeId";
              break;  
          case 6:
              info.type = Float.class;
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "ValueRangeFrom";
              break;
          case 7:
              info.type = Float.class;
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "ValueRangeTo";
              break;              
		}
	}

	@Override
	public void setProperty(int index, Object value) {
      // Fills fields as the serializer decodes them. The int and Float fields are parsed from the
      // value's text, so "7" at index 3 becomes 7. Indexes 1, 3, 6 and 7 need a non-null value
      // because toString is called on it. Unknown indexes are ignored.
      switch (index){
      case 0:
          _controllerId = (Controller)value;
          break;
      case 1:
          _description = value.toString();
          break;
      case 2:
          _recordId = (Guid)value;
          break;
      case 3:
          _sensorPosition = Integer.parseInt(value.toString());
          break;
      case 4:
          _sensorTypeId = (SensorType)value;
          break;
      case 5:
          _statusTypeId = (StatusType)value;
          break;
      case 6:
          _valueRangeFrom = Float.parseFloat(value.toString());
          break;
      case 7:
    	  _valueRangeTo = Float.parseFloat(value.toString());
    	  break;
      }		
	}

	public Controller get_controllerId() {
		return _controllerId;
	}

	public void set_controllerId(Controller _controllerId) {
		this._controllerId = _controllerId;
	}

	public String get_description() {
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
	}

	public Guid get_recordId() {
		return _recordId;
	}

	public void set_recordId(Guid _recordId) {
		this._recordId = _recordId;
	}

	public int get_sensorPosition() {
		return _sensorPosition;
	}

	public void set_sensorPosition(int _sensorPosition) {
		this._sensorPosition = _sensorPosition;
	}

	public SensorType get_sensorTypeId() {
		return _sensorTypeId;
	}

	public void set_sensorTypeId(SensorType _sensorTypeId) {
		this._sensorTypeId = _sensorTypeId;
	}

	public StatusType get_statusTypeId() {
		return _statusTypeId;
	}

	public void set_statusTypeId(StatusType _statusTypeId) {
		this._statusTypeId = _statusTypeId;
	}

	public Float get_valueRangeFrom() {
		return _valueRangeFrom;
	}

	public void set_valueRangeFrom(Float _valueRangeFrom) {
		this._valueRangeFrom = _valueRangeFrom;
	}

	public Float get_valueRangeTo() {
		return _valueRangeTo;
	}

	public void set_valueRangeTo(Float _valueRangeTo) {
		this._valueRangeTo = _valueRangeTo;
	}
	
}
