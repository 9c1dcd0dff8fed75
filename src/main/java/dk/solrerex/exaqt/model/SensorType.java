/*
 * Holds one sensor type record for ksoap2, such as the type a Sensor refers to; Sensor falls back
 * to its name for its label. The SoapObject constructor copies a reply element into five fields.
 * The KvmSerializable methods expose those fields by index 0 to 4 in one shared order. toString
 * returns the name alone.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A sensor type can be any kind of sensor that can be interfaced to the controller.
 */
public class SensorType implements KvmSerializable {
	/*automatic ToString overload*/
	public String toString() {
		// Returns null when no name has been set, as after the no-arg constructor.
		return _name;
	}
	
	public SensorType() {
		
	}
	
	/**
	 * Id, Name and RecordId are read without a null check, and Id must parse as an int.
	 * Description and UnitSymbol are optional and stay null when absent.
	 */
	public SensorType(SoapObject soapObject) {
		if (soapObject.getProperty("Description") != null)
			set_description(soapObject.getProperty("Description").toString());
		set_id(Integer.parseInt(soapObject.getProperty("Id").toString()));
		set_name(soapObject.getProperty("Name").toString());
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		if (soapObject.getProperty("UnitSymbol") != null)
			set_unitSymbol(soapObject.getProperty("UnitSymbol").toString());
	}
	
	/*
	 * properties of the SensorType	
	 */
	private String _description;
	private int _id;
	private String _name;
	private Guid _recordId;
	private String _unitSymbol;
	
	
	@Override
	public Object getProperty(int index) {
		// Same order as getPropertyInfo and setProperty. Index 1 returns the boxed int, and
		// indexes outside 0 to 4 yield null.
		switch(index) {
			case 0:
				return _description;
			case 1:
				return _id;
			case 2:
				return _name;
			case 3:
				return _recordId;
			case 4:
				return _unitSymbol;
		}		
		
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	      // Gives name and type per index. RecordId is the only case that sets no namespace.
	      // Indexes beyond 4 leave info unchanged.
	      switch (index){
          case 0:
              info.setType(PropertyInfo.STRING_CLASS);
     	      info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
	          info.name = "Description";
              break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
                info.name = "Id";
                break;              
	          case 2:
	              info.type = PropertyInfo.STRING_CLASS;
		          info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
		          info.name = "Name";
	              break;
	            case 3:
	                info.setType(new Guid().getClass()); 
	                info.name = "RecordId";
	                break;  
	            case 4:
	                info.type = PropertyInfo.STRING_CLASS;
	    	      info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
		          info.name = "UnitSymbol";
	                break; 	                
	      }
	}

	@Override
	public void setProperty(int index, Object value) {
        // Id is parsed from the value's text, and the string fields take toString of the value, so
        // indexes 0, 1, 2 and 4 need a non-null value. Other indexes are ignored.
        switch (index){
        case 0:
            _description = value.toString();
            break;
        case 1:
            _id = Integer.parseInt(value.toString());
            break;
        case 2:
            _name = value.toString();
            break;
        case 3:
            _recordId = (Guid)value;
            break;
        case 4:
            _unitSymbol = value.toString();
            break;
        }		
		
	}

	public String get_description() {
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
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

	public String get_unitSymbol() {
		return _unitSymbol;
	}

	public void set_unitSymbol(String _unitSymbol) {
		this._unitSymbol = _unitSymbol;
	}

}
