// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only the members the
// project calls. Not the published library.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object written as one child element per property, in index order. */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	/** Fills in the name, namespace and type of property index. */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
