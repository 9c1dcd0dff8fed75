// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only the members the
// project calls, plus the body writing and reading they rely on. Not the published library.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the output SoapObject as the body's method element (its namespace as the default
 * namespace, one child per property) and reads the reply body into SoapObject / SoapPrimitive
 * trees. Values of a class with a registered Marshal go through that marshal.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * Never read: the method element always gets its namespace as the default namespace, the form
	 * ksoap2 writes only when dotNet is true.
	 */
	public boolean dotNet;
	/** The output object (request body). */
	public Object bodyOut;
	/** The body's first element as read from the reply (the method response). */
	public Object bodyIn;

	private final Hashtable<String, Class> classes = new Hashtable<String, Class>();
	private final Hashtable<String, Marshal> typeMarshals = new Hashtable<String, Marshal>();
	private final Hashtable<Class, Marshal> classMarshals = new Hashtable<Class, Marshal>();
	private final Hashtable<Object, Object> noProperties = new Hashtable<Object, Object>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		classes.put(namespace + "|" + name, clazz);
		if (marshal != null) {
			typeMarshals.put(namespace + "|" + name, marshal);
			classMarshals.put(clazz, marshal);
		}
	}

	/** The method response's first child (the Result element); null when absent or xsi:nil. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
			return null;
		return ((SoapObject) bodyIn).getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut instanceof SoapObject) {
			SoapObject method = (SoapObject) bodyOut;
			writer.setPrefix("", method.namespace);
			writeElement(writer, method.namespace, method.name, method);
		} else if (bodyOut != null) {
			throw new IOException("output object must be a SoapObject");
		}
	}

	private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
		writer.startTag(namespace, name);
		if (value == null) {
			writer.attribute(xsi, "nil", "true");
		} else {
			Marshal marshal = marshalFor(value.getClass());
			if (marshal != null) {
				marshal.writeInstance(writer, value);
			} else if (value instanceof SoapObject) {
				for (PropertyInfo info : ((SoapObject) value).properties)
					writeElement(writer, namespaceOf(info, namespace), info.name, info.value);
			} else if (value instanceof KvmSerializable) {
				KvmSerializable object = (KvmSerializable) value;
				for (int i = 0; i < object.getPropertyCount(); i++) {
					PropertyInfo info = new PropertyInfo();
					object.getPropertyInfo(i, noProperties, info);
					writeElement(writer, namespaceOf(info, namespace), info.name, object.getProperty(i));
				}
			} else {
				writer.text(value.toString());
			}
		}
		writer.endTag(namespace, name);
	}

	private static String namespaceOf(PropertyInfo info, String parentNamespace) {
		return info.namespace == null || info.namespace.length() == 0 ? parentNamespace : info.namespace;
	}

	private Marshal marshalFor(Class clazz) {
		for (Class c = clazz; c != null; c = c.getSuperclass())
			if (classMarshals.containsKey(c))
				return classMarshals.get(c);
		return null;
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		if (parser.nextTag() == XmlPullParser.END_TAG)
			return;
		boolean fault = "Fault".equals(parser.getName());
		Object body = read(parser);
		if (fault) {
			SoapObject f = body instanceof SoapObject ? (SoapObject) body : new SoapObject(env, "Fault");
			// ksoap2 stores the fault in bodyIn and throws it from getResponse; here parse, and so
			// call, throws it.
			throw new SoapFault(String.valueOf(f.getProperty("faultcode")), String.valueOf(f.getProperty("faultstring")));
		}
		bodyIn = body;
	}

	/**
	 * Reads the element at the parser's start tag, leaving the parser on its end tag: xsi:nil is
	 * null, child elements (or no content) make a SoapObject, text only makes a SoapPrimitive.
	 */
	private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = false;
		String type = null;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String value = parser.getAttributeValue(i);
			if ("nil".equals(parser.getAttributeName(i)))
				nil = "true".equals(value) || "1".equals(value);
			else if ("type".equals(parser.getAttributeName(i)) && xsi.equals(parser.getAttributeNamespace(i)))
				type = value;
		}
		if (type != null && !nil) {
			int colon = type.indexOf(':');
			String typeNamespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
			Marshal marshal = typeMarshals.get(typeNamespace + "|" + type.substring(colon + 1));
			if (marshal != null)
				return marshal.readInstance(parser, namespace, name, null);
		}
		SoapObject object = new SoapObject(namespace, name);
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				PropertyInfo info = new PropertyInfo();
				info.namespace = parser.getNamespace();
				info.name = parser.getName();
				info.value = read(parser);
				object.addProperty(info);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document in " + name);
			}
		}
		if (nil)
			return null;
		if (object.getPropertyCount() == 0 && text.toString().trim().length() > 0)
			return new SoapPrimitive(namespace, name, text.toString());
		return object;
	}
}
