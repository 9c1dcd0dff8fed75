// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): an internal helper for
// text values read from a reply. Not the published library.
package org.ksoap2.serialization;

/** An element holding text only; toString() is that text. */
public class SoapPrimitive {

	final String namespace;
	final String name;
	final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
