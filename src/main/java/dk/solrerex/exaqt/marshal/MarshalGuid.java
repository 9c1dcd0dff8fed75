/*
 * Teaches a ksoap2 envelope to turn guid-typed elements into Guid objects and back, reading and
 * writing only the bare element text.
 */
package dk.solrerex.exaqt.marshal;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalGuid implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo propertyInfo) throws IOException, XmlPullParserException {
		// nextText consumes the element's text and leaves the parser on its end tag.
		String rawText = parser.nextText();
		return Guid.parseGuid(rawText); 		
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// Binds the type name "guid" in the envelope's XML Schema namespace to Guid, with this
		// object doing both conversions.
		envelope.addMapping(envelope.xsd, "guid", Guid.class, this);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {		
		writer.text(obj.toString());		
	}

}
