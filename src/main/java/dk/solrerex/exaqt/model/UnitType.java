/*
 * Holds a unit type record: an optional description, an integer id, a name and a record
 * identifier, filled empty or from a SoapObject reply. The same four values are exposed to ksoap2
 * serialization by index 0 to 3, Description first, and toString returns the name. Unit builds one
 * of these from its UnitTypeId child.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UnitType implements KvmSerializable
{
	private String _description;
	private int _id;
	private String _name;
	private Guid _recordId;
	
	public String toString()
	{
		return _name;
	}
	
	public UnitType()
	{

	}
	
	// create from SoapObject
	public UnitType(SoapObject soapObject)
	{
		// Description may be absent and then stays null; Id, Name and RecordId are read without a
		// check.
		if(soapObject.getProperty("Description") != null)
			set_description(soapObject.getProperty("Description").toString());
		// Id comes as text, for example "4" parses to 4; non-numeric text throws
		// NumberFormatException.
		set_id(Integer.parseInt(soapObject.getProperty("Id").toString()));
		set_name(soapObject.getProperty("Name").toString());
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
	}
	
	@Override
	public Object getProperty(int index) 
	{
		Object object = null;
		// The order Description, Id, Name, RecordId must match getPropertyInfo, setProperty and
		// the count of four; other indexes yield null.
		switch(index)
		{
			case 0:
				object = _description;
				break;
			case 1:
				object = _id;
				break;
			case 2:
				object = _name;
				break;
			case 3:
				object = _recordId;
				break;
		}
		return object;
	}

	@Override
	public int getPropertyCount() 
	{
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) 
	{
		switch(index)
		{
			case 0:
				property.setType(PropertyInfo.STRING_CLASS);
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Description";
				break;
			case 1:
				property.type = PropertyInfo.INTEGER_CLASS;
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Id";
				break;
			case 2:
				property.type = PropertyInfo.STRING_CLASS;
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Name";
				break;
			case 3:
				property.setType(new Guid().getClass());
				property.name = "RecordId";
				break;
		}
	
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		switch (index) 
	    {
			case 0:
				_description = value.toString();
				break;
			case 1:
				// Accepts any value whose text is an integer, such as an Integer or a numeric
				// string.
				_id = Integer.parseInt(value.toString());
				break;
			case 2:
				_name = value.toString();
				break;
			case 3:
				// The value must already be a Guid, or the cast throws.
				_recordId = (Guid) value;
				break;
	    } 
	}

	public String get_description()
	{
		return _description;
	}

	public void set_description(String _description)
	{
		this._description = _description;
	}

	public int get_id()
	{
		return _id;
	}

	public void set_id(int _id) 
	{
		this._id = _id;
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
}
