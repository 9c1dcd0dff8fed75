// Stand-in for ksoap2-android, written for this project (Exaqt Monitor): only what the project
// needs (a SOAP fault surfaced as an IOException). Not the published library.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 Fault read from a reply body. */
public class SoapFault extends IOException {

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super("SOAP fault " + faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
