// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only the members the
// project calls, plus the HTTP POST that HttpTransportSE needs. Not the published library.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP connection (HttpURLConnection) to the service URL. */
public class ServiceConnection {

	/**
	 * In ksoap2 ServiceConnection is an interface that ServiceConnectionSE implements; here it is
	 * a class.
	 */
	private final HttpURLConnection connection;

	public ServiceConnection(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(60000);
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	/** POSTs the body and returns the HTTP status code. */
	int post(byte[] body) throws IOException {
		connection.setRequestMethod("POST");
		connection.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		return connection.getResponseCode();
	}

	/** The whole reply body (the error stream for a status of 400 or more); empty when none. */
	byte[] readResponse(int status) throws IOException {
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] buffer = new byte[8192];
				for (int n; (n = stream.read(buffer)) > 0; )
					bytes.write(buffer, 0, n);
			}
		}
		return bytes.toByteArray();
	}

	void disconnect() {
		connection.disconnect();
	}
}
