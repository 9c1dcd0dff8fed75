/*
 * Models a named section that may sit under a parent section, forming a tree that is read upward
 * from child to root. Building from a SoapObject recurses through ParentRecordId, so one response
 * yields the whole chain of ancestors, each a full Section rather than just an id. The indexed
 * KvmSerializable methods expose description, name, parent and record GUID in one shared order.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Section implements KvmSerializable {
	
	private String _description;	
	private String _name;
	private Section _parentRecordId;
	private Guid _recordId;
	
	@Override
	public String toString() {
		return _name;
	}
	
	public Section() {}

	public Section(SoapObject soapObject) {
		// Description is optional and stays null when absent; Name and RecordId are required.
		if (soapObject.getProperty("Description") != null) {
			this.set_description(soapObject.getProperty("Description").toString());
		}		
		this.set_name(soapObject.getProperty("Name").toString());
		this.set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		if (soapObject.getProperty("ParentRecordId") != null) {
			// Recursion stops at the first ancestor whose ParentRecordId is null; a chain of three
			// levels makes three Section objects.
			this.set_parentRecordId(new Section((SoapObject)soapObject.getProperty("ParentRecordId")));
		}		
	}

	@Override
	public Object getProperty(int index) {
		Object res = null;
		
		switch (index) {
		case 0:
			res = _description;
			break;
		case 1:
			res = _name;
			break;
		case 2:
			res = _parentRecordId;
			break;
		case 3:
			res = _recordId;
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
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("Description");
			break;
		case 1:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("Name");
			break;
		case 2:
			// getClass() reports the runtime class, so a parent is declared with the same type as
			// the section describing it.
			propertyInfo.setType(getClass());
			propertyInfo.setNamespace(Namespace.NAMESPACE_MODEL);
			propertyInfo.setName("ParentRecordId");
			break;
		case 3:
			propertyInfo.setType(new Guid().getClass());
			propertyInfo.setName("RecordId");
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Any value is stored by its string form, so description and name take text-bearing
			// objects as well as strings.
			_description = value.toString();
			break;
		case 1:
			_name = value.toString();
			break;
		case 2:
			_parentRecordId = (Section)value;
			break;
		case 3:
			_recordId = (Guid)value;
			break;		
		}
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

	public String get_description() {
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
	}

	public Section get_parentRecordId() {
		return _parentRecordId;
	}

	public void set_parentRecordId(Section _parentRecordId) {
		this._parentRecordId = _parentRecordId;
	}
	

}
