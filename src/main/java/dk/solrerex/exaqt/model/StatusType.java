/*
 * Holds a status record with an integer id, a name and a record identifier, built either empty or
 * from a ksoap2 SoapObject reply. The same three values are exposed to ksoap2 serialization by
 * index 0 to 2 through getProperty, getPropertyInfo and setProperty, and toString returns the name
 * so list adapters display it.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class StatusType implements KvmSerializable
{
	private int _id;
	private String _name;
	private Guid _recordId;
	
	public String toString()
	{
		return _name;
	}
	
	public StatusType()
	{

	}
	
	// create from SoapObject
	public StatusType(SoapObject soapObject)
	{
		// Id arrives as text and is parsed; a null value throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		set_id(Integer.parseInt(soapObject.getProperty("Id").toString()));
		set_name(soapObject.getProperty("Name").toString());
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
	}
	
	@Override
	public Object getProperty(int index) 
	{
		Object object = null;
		// Index order Id, Name, RecordId must match getPropertyInfo and setProperty; any other
		// index returns null.
		switch(index)
		{
			case 0:
				object = _id;
				break;
			case 1:
				object = _name;
				break;
			case 2:
				object = _recordId;
				break;
		}
		return object;
	}

	@Override
	public int getPropertyCount() 
	{
		// Must equal the number of cases in each index switch, so ksoap2 asks only for indexes 0
		// to 2.
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) 
	{
		switch(index)
		{
			case 0:
				property.type = PropertyInfo.INTEGER_CLASS;
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Id";
				break;
			case 1:
				property.type = PropertyInfo.STRING_CLASS;
				property.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
				property.name = "Name";
				break;
			case 2:
				// RecordId is typed by the Guid class, taken from a throwaway instance.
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
				_id = Integer.parseInt(value.toString());
				break;
			case 1:
				_name = value.toString();
				break;
			case 2:
				// The value must already be a Guid, or the cast throws ClassCastException.
				_recordId = (Guid) value;
				break;
	    } 		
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
