/*
 * Holds a unit: a name, an optional description, a record identifier and three nested records, a
 * Section, a StatusType and a UnitType. The SoapObject constructor reads each nested record from
 * its own child SoapObject and hands it to that type's constructor, so one reply builds the whole
 * tree. For ksoap2 serialization the six values are exposed by index 0 to 5, Description first, in
 * the same order across getProperty, getPropertyInfo and setProperty. toString returns the name,
 * which is what an ArrayAdapter shows in a spinner.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Unit implements KvmSerializable
{
	private String _name;
	private Guid _recordId;
	private String _description;
	private Section _sectionId;
	private StatusType _statusTypeId;
	private UnitType _unitTypeId;
	
	public String toString()
	{
		return _name;
	}
	
	public Unit()
	{

	}
	
	// create from SoapObject
	public Unit(SoapObject soapObject)
	{
		// Description is the only property checked for null and stays null when absent; Name and
		// RecordId are read unconditionally, so a null value there throws NullPointerException.
		if(soapObject.getProperty("Description") != null)
			set_description(soapObject.getProperty("Description").toString());
		set_name(soapObject.getProperty("Name").toString());
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		// The cast requires SectionId to be a nested SoapObject rather than a plain value; the
		// same holds for the two lines below.
		set_sectionId(new Section((SoapObject) soapObject.getProperty("SectionId")));
		set_statusTypeId(new StatusType((SoapObject) soapObject.getProperty("StatusTypeId")));
		set_unitTypeId(new UnitType((SoapObject) soapObject.getProperty("UnitTypeId")));
	}
	
	@Override
	public Object getProperty(int index) 
	{
		Object object = null;
		// Index order differs from field declaration order: Description is 0 and Name is 1.
		switch(index)
		{
			case 0:
				object = _description;
				break;
			case 1:
				object = _name;
				break;
			case 2:
				object = _recordId;
				break;
			case 3:
				object = _sectionId;
				break;
			case 4:
				object = _statusTypeId;
				break;
			case 5:
				object = _unitTypeId;
				break;
		}
		return object;
	}

	@Override
	public int getPropertyCount() 
	{
		// Six, matching cases 0 to 5 in each switch; changing one switch without the others pairs
		// names with the wrong values.
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) 
	{
		switch(index)
		{
			case 0:
				property.type = PropertyInfo.STRING_CLASS;
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Description";
				break;
			case 1:
				property.type = PropertyInfo.STRING_CLASS;
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Name";
				break;
			case 2:
				property.setType(new Guid().getClass());
				property.name = "RecordId";
				break;
			case 3:
				// Each nested record is typed by its own class, taken from a throwaway instance.
				property.setType(new Section().getClass());
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "SectionId";
				break;
			case 4:
				property.setType(new StatusType().getClass());
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "StatusTypeId";
				break;
			case 5:
				property.setType(new UnitType().getClass());
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "UnitTypeId";
				break;
		}
	
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		switch (index) 
	    {
			case 0:
				// A null value throws NullPointerException here, so setProperty cannot store a
				// null Description; set_description can.
				_description = value.toString();
				break;
			case 1:
				_name = value.toString();
				break;
			case 2:
				_recordId = (Guid) value;
				break;
			case 3:
				// Nested values must arrive already typed; a raw SoapObject throws
				// ClassCastException, whereas the constructor converts children itself.
				_sectionId = (Section) value;
				break;
			case 4:
				_statusTypeId = (StatusType) value;
				break;
			case 5:
				_unitTypeId = (UnitType) value;
				break;
	    } 
	}

	public String get_name() 
	{
		return _name;
	}

	public void set_name(String _name)
	{
		this._name = _name;
	}

	public Guid get_recordId() 
	{
		return _recordId;
	}

	public void set_recordId(Guid _recordId) 
	{
		this._recordId = _recordId;
	}

	public String get_description()
	{
		return _description;
	}

	public void set_description(String _description) 
	{
		this._description = _description;
	}

	public void set_sectionId(Section _sectionId) 
	{
		this._sectionId = _sectionId;
	}

	public Section get_sectionId() 
	{
		return _sectionId;
	}

	public StatusType get_statusTypeId() 
	{
		return _statusTypeId;
	}

	public void set_statusTypeId(StatusType _statusTypeId) 
	{
		this._statusTypeId = _statusTypeId;
	}

	public UnitType get_unitTypeId() 
	{
		return _unitTypeId;
	}

	public void set_unitTypeId(UnitType _unitTypeId) 
	{
		this._unitTypeId = _unitTypeId;
	}
}
