/*
 * Models an event type lookup record made of a numeric id, a display name and a record GUID. It is
 * built either from a parsed SoapObject or through the indexed KvmSerializable methods, and its
 * name is what Event.toString shows.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class EventType implements KvmSerializable {
	
	private int _id;
	private String _name;
	private Guid _recordId;
	
	@Override
	public String toString() {
		return _name;
	}

	public EventType() {}
	
	public EventType(SoapObject soapObject) {
		// All three properties are required; Id must be decimal integer text, for example "7"
		// gives 7, and any other text throws NumberFormatException.
		this.set_id(Integer.parseInt(soapObject.getProperty("Id").toString()));
		this.set_name(soapObject.getProperty("Name").toString());
		this.set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
	}
	
	@Override
	public Object getProperty(int index) {
		Object res = null;
		
		switch (index) {
		case 0:
			// The int field is autoboxed to an Integer for the serializer.
			res = _id;
			break;
		case 1:
			res = _name;
			break;
		case 2:
			res = _recordId;
			break;
		}
		
		return res;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		switch (i) {
		case 0:
			propertyInfo.setType(PropertyInfo.INTEGER_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("Id");
			break;
		case 1:
			propertyInfo.setType(PropertyInfo.STRING_CLASS);
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("Name");
			break;
		case 2:			
			propertyInfo.setType(new Guid().getClass());
			propertyInfo.setName("RecordId");
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The value is parsed from its text rather than cast, so both an Integer and a numeric
			// string are accepted.
			_id = Integer.parseInt(value.toString());
			break;
		case 1:
			_name = value.toString();
			break;
		case 2:
			_recordId = (Guid)value;
			break;
		}
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public Guid get_recordId() {
		return _recordId;
	}

	public void set_recordId(Guid _recordId) {
		this._recordId = _recordId;
	}
	
}
