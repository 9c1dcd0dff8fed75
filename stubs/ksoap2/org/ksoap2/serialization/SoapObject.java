// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only the members the
// project calls. Not the published library.
package org.ksoap2.serialization;

import java.util.ArrayList;

/** An element with child elements: its properties are the children, in order. */
public class SoapObject {

	final String namespace;
	final String name;
	final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** Value of the first property with this (local) name; null when there is none. */
	public Object getProperty(String name) {
		// Returns null when no property has the name; ksoap2's SoapObject throws RuntimeException
		// instead.
		for (PropertyInfo info : properties)
			if (name.equals(info.name))
				return info.value;
		return null;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/** "" for an empty element (so an empty string value reads as ""), else name{prop=value; ...}. */
	@Override
	public String toString() {
		if (properties.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties)
			sb.append(info.name).append('=').append(info.value).append("; ");
		return sb.append('}').toString();
	}
}
