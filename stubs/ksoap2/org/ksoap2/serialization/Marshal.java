// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only the members the
// project calls. Not the published library.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** Writes and reads the content of elements whose value is of the class it is registered for. */
public interface Marshal {

	/** Called on the element's start tag; must leave the parser on its end tag. */
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	/** Writes the element's content (the start and end tags are written by the caller). */
	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
