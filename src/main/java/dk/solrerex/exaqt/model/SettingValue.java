/*
 * Holds one timestamped entry of a setting's value history for ksoap2: when the change happened,
 * its record id, the Setting it applies to, the user id and the numeric value. The SoapObject
 * constructor parses the timestamp as an ISO 8601 date-time and copies the rest, building the
 * Setting from its own child element. The KvmSerializable methods expose five fields by index 0 to
 * 4 in one shared order. toString shows only the value.
 */
package dk.solrerex.exaqt.model;

import dk.solrerex.exaqt.marshal.Guid;

import java.util.Date;
import java.util.Hashtable;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Setting values are historical setting updates used for bookkeeping.
 */
public class SettingValue implements KvmSerializable {
	/*automatic ToString overload*/
	public String toString() {
		// "null" when no value was set, which happens when the reply has no Value element.
		return String.valueOf(_value);
	}
	
	public SettingValue() {
		
	}
	
	public SettingValue(SoapObject soapObject) {
		// DateTime and RecordId are read without a null check. The date-time text must be in the
		// ISO 8601 form IsoDate accepts.
		set_dateTime(IsoDate.stringToDate(soapObject.getProperty("DateTime").toString(), IsoDate.DATE_TIME));
		set_recordId(new Guid(soapObject.getProperty("RecordId").toString()));
		// SettingId, UserId and Value are optional. When an element is absent its field stays
		// null, including _value, which is why it is a boxed Float.
		if (soapObject.getProperty("SettingId") != null)
			set_settingId(new Setting((SoapObject)soapObject.getProperty("SettingId")));
		
		if (soapObject.getProperty("UserId") != null)
			set_userId(soapObject.getProperty("UserId").toString());
		
		if (soapObject.getProperty("Value") != null)
			set_value(Float.parseFloat(soapObject.getProperty("Value").toString()));
		
	}
	
	/*
	 * properties of the setting value
	 */
	private Date _dateTime;
	private Guid _recordId;
	private Setting _settingId;
	private String _userId;
	/**
	 * Null until set, so callers must handle a missing value.
	 */
	private Float _value;
	
	
	@Override
	public Object getProperty(int index) {
		// Index 0 returns the parsed Date object rather than its text. Indexes outside 0 to 4
		// return null.
		switch(index) {
			case 0:
				return _dateTime;
			case 1:
				return _recordId;
			case 2:
				return _settingId;
			case 3:
				return _userId;
			case 4:
				return _value;
		}		
		
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	      switch (index) {
            case 0:
                // Declares the timestamp as a Date. Only RecordId omits the namespace.
                info.type = Date.class;
                info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
                info.name = "DateTime";
                break;
              case 1:
                  info.setType(new Guid().getClass()); 
                  info.name = "RecordId";
                  break;              
	          case 2:
	              info.setType(new Setting().getClass()); 
	              info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
	              info.name = "SettingId";
	              break;
	          case 3:
	              info.setType(PropertyInfo.STRING_CLASS);
	       	      info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
		          info.name  = "UserId";
		          break;
              case 4:
                  info.type = Float.class;
                  info.setNamespace("http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model");
                  info.name = "Value";
                  break;	                
	      }			
	}

	@Override
	public void setProperty(int index, Object value) {
        switch (index){
        case 0:
            // The serializer may hand over the timestamp as text, so it is parsed the same way as
            // in the constructor. The value at index 4 is parsed as a float, and indexes 0, 3 and
            // 4 need a non-null value.
            _dateTime = IsoDate.stringToDate(value.toString(), IsoDate.DATE_TIME);
            break;
        case 1:
            _recordId = (Guid)value;
            break;
        case 2:
          _settingId = (Setting)value;
          break;
        case 3:
          _userId = value.toString();
          break;
        case 4:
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

	public Setting get_settingId() {
		return _settingId;
	}

	public void set_settingId(Setting _settingId) {
		this._settingId = _settingId;
	}

	public String get_userId() {
		return _userId;
	}

	public void set_userId(String _userId) {
		this._userId = _userId;
	}

	public Float get_value() {
		return _value;
	}

	public void set_value(Float _value) {
		this._value = _value;
	}

}
