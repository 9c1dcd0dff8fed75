// Stand-in for kobjects (org.kobjects.base64), written for this project (Exaqt Monitor): only the
// member the project calls. Not the published library.
package org.kobjects.base64;

public class Base64 {

	/** Standard Base64 (RFC 4648, with padding) of the bytes. */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
