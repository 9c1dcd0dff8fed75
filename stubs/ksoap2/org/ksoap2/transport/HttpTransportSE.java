// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only the members the
// project calls. Not the published library.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends a SOAP 1.1 envelope by HTTP POST and reads the reply into it. A SOAP fault throws
 * SoapFault (an IOException); any other non-2xx status throws IOException("HTTP " + status).
 */
public class HttpTransportSE {

	protected final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer writer = newSerializer();
		writer.setOutput(request, "UTF-8");
		writer.startDocument("UTF-8", null);
		envelope.write(writer);
		writer.endDocument();
		writer.flush();

		ServiceConnection connection = getServiceConnection();
		try {
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action is always quoted here; ksoap2 sends a given action as passed and quotes
			// only the empty one.
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			int status = connection.post(request.toByteArray());
			if (status / 100 != 2 && status != 500)
				throw new IOException("HTTP " + status);
			byte[] reply = connection.readResponse(status);
			try {
				XmlPullParser parser = newParser();
				parser.setInput(new ByteArrayInputStream(reply), null);
				envelope.parse(parser);
			} catch (SoapFault fault) {
				throw fault;
			} catch (IOException | XmlPullParserException | RuntimeException e) {
				if (status == 500)
					throw new IOException("HTTP 500", e);
				throw e;
			}
			if (status == 500)
				throw new IOException("HTTP 500");
		} finally {
			connection.disconnect();
		}
	}

	/** A new connection to the URL; subclasses may add request properties to it. */
	protected ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnection(url);
	}

	private static XmlPullParser newParser() throws XmlPullParserException {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException | RuntimeException e) {
			parser = android.util.Xml.newPullParser();
		}
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		return parser;
	}

	private static XmlSerializer newSerializer() throws XmlPullParserException {
		try {
			return XmlPullParserFactory.newInstance().newSerializer();
		} catch (XmlPullParserException | RuntimeException e) {
			return android.util.Xml.newSerializer();
		}
	}
}
