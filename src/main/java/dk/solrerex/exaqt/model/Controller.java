/*
 * Models a controller record exchanged with a SOAP service through ksoap2. The SoapObject
 * constructor copies fields out of a parsed response, building nested StatusType and Unit objects
 * from their own SoapObjects. getProperty, getPropertyInfo and setProperty expose the same nine
 * fields by index for the serializer. Those three switches and getPropertyCount must agree: index
 * n names the same field in each, so adding a field means extending all four.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Controller implements KvmSerializable {
	
	/**
	 * CommunicationTypeId, ControllerServer and ControllerTypeId are typed Object and only reach
	 * this class through setProperty or their setters; the SoapObject constructor never reads
	 * them.
	 */
	private Object _communicationTypeId;
	private String _connectionString;
	private Object _controllerServer;
	private Object _controllerTypeId;
	private String _name;
	private Boolean _onlineMeasurement;
	private Guid _recordId;
	private StatusType _statusTypeId;
	private Unit _unitId;
	
	@Override
	public String toString() {
		return _name;
		
	}
	
	public Controller() {
		// Only this constructor defaults OnlineMeasurement to false; the SoapObject constructor
		// leaves it null when the response omits it.
		this.set_onlineMeasurement(false);
	}
	
	/**
	 * Name and RecordId are required, as they are read directly; ConnectionString and
	 * OnlineMeasurement may be absent and then keep their default of null.
	 */
	public Controller(SoapObject soapObject) {		
		if (soapObject.getProperty("ConnectionString") != null) {
			this.set_connectionString(soapObject.getProperty("ConnectionString").toString());
		}		
		
		this.set_name(soapObject.getProperty("Name").toString());
		
		if (soapObject.getProperty("OnlineMeasurement") != null) {
			// parseBoolean yields true only for "true" in any letter case, so "True" gives true
			// but "1" gives false.
			this.set_onlineMeasurement(Boolean.parseBoolean(soapObject.getProperty("OnlineMeasurement").toString()));
		}
		
		this.set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		// StatusTypeId and UnitId arrive as nested SoapObjects and are cast before being handed to
		// the matching constructors.
		this.set_statusTypeId(new StatusType((SoapObject)soapObject.getProperty("StatusTypeId")));
		this.set_unitId(new Unit((SoapObject)soapObject.getProperty("UnitId")));
	}

	@Override
	public Object getProperty(int index) {
		Object res = null;
		
		switch (index) {
		case 0:			
			res = _communicationTypeId;
			break;
		case 1:
			res = _connectionString;
			break;
		case 2:			
			res = _controllerServer;
			break;
		case 3:
			res =  _controllerTypeId;
			break;
		case 4:
			res = _name;
			break;
		case 5:
			res = _onlineMeasurement;
			break;
		case 6:
			res = _recordId;
			break;
		case 7:
			res = _statusTypeId;
			break;
		case 8:
			res = _unitId;
			break;
		}
		
		return res;
	}

	@Override
	public int getPropertyCount() {
		return 9;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		switch (i) 
		{
		case 0:
			// Untyped fields are described with OBJECT_CLASS, matching their Object declarations.
			propertyInfo.setType(PropertyInfo.OBJECT_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("CommunicationTypeId");
			break;
		case 1:
			propertyInfo.setType(PropertyInfo.STRING_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("ConnectionString");
			break;
		case 2:
			propertyInfo.setType(PropertyInfo.OBJECT_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("ControllerServer");
			break;
		case 3:
			propertyInfo.setType(PropertyInfo.OBJECT_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("ControllerTypeId");
			break;
		case 4:
			propertyInfo.setType(PropertyInfo.STRING_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("Name");
			break;
		case 5:
			propertyInfo.setType(PropertyInfo.BOOLEAN_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("OnlineMeasurement");
			break;
		case 6:
			// new Guid().getClass() is Guid.class, obtained through the no-argument constructor;
			// RecordId is given no namespace, as in the other model classes here.
			propertyInfo.setType(new Guid().getClass());
			propertyInfo.setName("RecordId");
			break;
		case 7:
			propertyInfo.setType(new StatusType().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("StatusTypeId");
			break;
		case 8:
			propertyInfo.setType(new Unit().getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("UnitId");
			break;
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			_communicationTypeId = value;
			break;
		case 1:
			_connectionString = value.toString();
			break;
		case 2:
			_controllerServer = value;
			break;
		case 3:
			_controllerTypeId = value;
			break;
		case 4:
			_name = value.toString();
			break;
		case 5:
			// The incoming value is parsed from its text, so a Boolean or a string both work;
			// anything other than "true" ignoring case becomes false.
			_onlineMeasurement = Boolean.parseBoolean(value.toString());
			break;
		case 6:
			// Object-typed fields take the value as is, while RecordId, StatusTypeId and UnitId
			// are cast and throw ClassCastException if the serializer hands over a different type.
			_recordId = (Guid)value;
			break;
		case 7:
			_statusTypeId = (StatusType)value;
			break;
		case 8:
			_unitId = (Unit)value;
			break;
		}
	}

	public Object get_communicationTypeId() {
		return _communicationTypeId;
	}

	public void set_communicationTypeId(Object _communicationTypeId) {
		this._communicationTypeId = _communicationTypeId;
	}

	public String get_connectionString() {
		return _connectionString;
	}

	public void set_connectionString(String _connectionString) {
		this._connectionString = _connectionString;
	}

	public Object get_controllerServer() {
		return _controllerServer;
	}

	public void set_controllerServer(Object _controllerServer) {
		this._controllerServer = _controllerServer;
	}

	public Object get_controllerTypeId() {
		return _controllerTypeId;
	}

	public void set_controllerTypeId(Object _controllerTypeId) {
		this._controllerTypeId = _controllerTypeId;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public Boolean get_onlineMeasurement() {
		return _onlineMeasurement;
	}

	public void set_onlineMeasurement(Boolean _onlineMeasurement) {
		this._onlineMeasurement = _onlineMeasurement;
	}

	public Guid get_recordId() {
		return _recordId;
	}

	public void set_recordId(Guid _recordId) {
		this._recordId = _recordId;
	}

	public StatusType get_statusTypeId() {
		return _statusTypeId;
	}

	public void set_statusTypeId(StatusType _statusTypeId) {
		this._statusTypeId = _statusTypeId;
	}

	public Unit get_unitId() {
		return _unitId;
	}

	public void set_unitId(Unit _unitId) {
		this._unitId = _unitId;
	}
	

}
