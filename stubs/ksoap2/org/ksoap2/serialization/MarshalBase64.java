/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves.
 * Only the members the app calls; written from its callers (see README, stubs/).
 */
package org.ksoap2.serialization;

/** Lets an envelope send byte[] properties as base64 text. */
public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
