/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves.
 * Only the members the app calls; written from its callers (see README, stubs/).
 */
package org.ksoap2;

/** A SOAP envelope: the object sent in the body and the one read back. */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;
	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
