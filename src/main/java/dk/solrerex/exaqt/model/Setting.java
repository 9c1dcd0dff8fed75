/*
 * Holds one setting record for ksoap2: the controller it belongs to, an integer setting address,
 * its SettingType and a StatusType. The SoapObject constructor copies a reply element into these
 * fields, building each nested object from its own child element. The KvmSerializable methods
 * expose six fields by index 0 to 5, and those indexes must agree across getProperty,
 * getPropertyInfo and setProperty. toString gives a display label built from the description or
 * the type name plus the address.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Settings bind a setting address on a controller with a setting type and current status.
 */
public class Setting implements KvmSerializable {

	/*automatic ToString overload*/
	public String toString() {
		// The label is the description if it is non-null and non-empty, and otherwise the setting
		// type's name, which then requires _settingTypeId to be set. Example: a null description,
		// a type named "Limit" and address 12 give "Limit (no. 12)".
		String rc;
		
		if ((_description == null) || (_description.equals("")))		
			rc = _settingTypeId.get_name();
		else
			rc = _description;
		
		rc += " (no. " + _settingAddress + ")";
		
		return rc;	}
	
	public Setting() {
		
	}
	
	/**
	 * Every element except Description is read without a null check. Unlike Sensor, there is no
	 * value range to default, so only _description can remain null after this constructor.
	 */
	public Setting(SoapObject soapObject) {
		set_controllerId(new Controller((SoapObject)soapObject.getProperty("ControllerId")));

		if (soapObject.getProperty("Description") != null) {
			set_description(soapObject.getProperty("Description").toString());
		}
		
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		// The address must parse as an int, or NumberFormatException is thrown.
		set_settingAddress(Integer.parseInt(soapObject.getProperty("SettingAddress").toString()));
		set_settingTypeId(new SettingType((SoapObject)soapObject.getProperty("SettingTypeId")));
		set_statusTypeId(new StatusType((SoapObject)soapObject.getProperty("StatusTypeId")));
	}
	
	/*
	 * properties of the entity	
	 */
	private Controller _controllerId;
	private String _description;
	private Guid _recordId;
	private int _settingAddress;
	private SettingType _settingTypeId;
	private StatusType _statusTypeId;
	
	
	@Override
	public Object getProperty(int index) {
		// Wire order shared with the other two index methods. Index 3 yields the boxed int, and
		// any other index outside 0 to 5 returns null.
		switch (index) {
		  case 0:
			  return _controllerId;
		  case 1:
			  return _description;
		  case 2:
			  return _recordId;
		  case 3:
			  return _settingAddress;
		  case 4:
			  return _settingTypeId;
		  case 5:
			  return _statusTypeId;
		}
		
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must match the six indexes in each switch.
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	      // Every case except RecordId sets the data-contract namespace. Indexes beyond 5 leave
	      // info unchanged.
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
              info.name = "SettingAddress";
              break;  
          case 4:
              info.setType(new SettingType().getClass()); 
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "SettingTypeId";
              break;  
          case 5:
              info.setType(new StatusType().getClass()); 
              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
              info.name = "StatusTypeId";
              break;  
      }
	}

	@Override
	public void setProperty(int index, Object value) {
	      // Object-valued fields are cast directly, so a value of another type throws
	      // ClassCastException. The address is parsed from text. Description and address need a
	      // non-null value.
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
	          _settingAddress = Integer.parseInt(value.toString());
	          break;
	      case 4:
	          _settingTypeId = (SettingType)value;
	          break;
	      case 5:
	    	  _statusTypeId = (StatusType)value;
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

	public int get_settingAddress() {
		return _settingAddress;
	}

	public void set_settingAddress(int _settingAddress) {
		this._settingAddress = _settingAddress;
	}

	public SettingType get_settingTypeId() {
		return _settingTypeId;
	}

	public void set_settingTypeId(SettingType _settingTypeId) {
		this._settingTypeId = _settingTypeId;
	}

	public StatusType get_statusTypeId() {
		return _statusTypeId;
	}

	public void set_statusTypeId(StatusType _statusTypeId) {
		this._statusTypeId = _statusTypeId;
	}

	
}
