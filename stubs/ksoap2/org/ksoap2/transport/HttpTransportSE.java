/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves.
 * Only the members the app calls; written from its callers (see README, stubs/).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP 1.1 envelope over HTTP and parses the reply into the envelope's bodyIn. */
public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private final String url;
	private HttpURLConnection connection;
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		byte[] request = soap.writeRequest().getBytes(StandardCharsets.UTF_8);
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("User-Agent", "ksoap2-stand-in");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("Connection", "close");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		InputStream in = connection.getInputStream();
		try {
			soap.parseResponse(in);
		} finally {
			in.close();
		}
	}

	public ServiceConnection getServiceConnection() throws IOException {
		if (connection == null) {
			connection = (HttpURLConnection) new URL(url).openConnection();
		}
		return new ServiceConnection(connection);
	}
}
