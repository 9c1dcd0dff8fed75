/*
 * Wraps a GUID's text form so ksoap2 can carry it as a one-property serializable object; the text
 * is stored as given, with no format check, and toString returns it unchanged.
 */
package dk.solrerex.exaqt.marshal;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Guid implements KvmSerializable {
	
	/**
	 * Namespace reported for the single "guid" property in getPropertyInfo.
	 */
	private static final String NAMESPACE_SERIALIZE = "http://schemas.microsoft.com/2003/10/Serialization/";
	
	private String _guid;
	
	public Guid() {};
	
	public Guid(String guid) {
		this._guid = guid;
	}
	
	@Override
	public String toString() {
		return _guid;
	}
	
	public static Guid parseGuid(String guid) {
		return new Guid(guid);
	}

	@Override
	public Object getProperty(int index) {
		Object res = null;
		
		switch (index) {
		case 0:
			res = _guid;
			break;
		}
		
		return res;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		switch (i) {
		case 0:
			propertyInfo.setType(getClass());
			propertyInfo.setNamespace(NAMESPACE_SERIALIZE);
			propertyInfo.setName("guid");
			break;
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Any value object is accepted and stored as its toString text.
			_guid = value.toString();
			break;
		}
	}

}
