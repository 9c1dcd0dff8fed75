/*
 * Extends ksoap2's HttpTransportSE to add HTTP Basic authentication to each connection it opens.
 * Credentials come from the setters.
 */
package dk.solrerex.exaqt.monitor.transport;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportExaqt extends HttpTransportSE {

	private String username = null;
	private String password = null;

	public HttpTransportExaqt(String url) {
		super(url);
	}

	@Override
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		super.call(soapAction, envelope);
	}

	@Override
	protected ServiceConnection getServiceConnection() throws IOException {
		// The parent builds the connection first, and the header is added to it before it is
		// returned for the request.
		ServiceConnection result = super.getServiceConnection();
		// The header is sent only when both values are set; leaving either null sends requests
		// without authentication.
		if (username != null && password != null) {
			String credentials = this.username + ":" + this.password;
			// Encodes "user:password" using the platform default charset. For example, "a:b"
			// becomes "YTpi", so the header reads "Basic YTpi".
			String encoding = Base64.encode(credentials.getBytes());
			result.setRequestProperty("Authorization", "Basic " + encoding);
		}
		return result;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
