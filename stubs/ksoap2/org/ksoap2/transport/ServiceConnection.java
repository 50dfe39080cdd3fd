/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves.
 * Only the members the app calls; written from its callers (see README, stubs/).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

/** The HTTP connection a transport posts through. */
public class ServiceConnection {
	private final HttpURLConnection connection;

	ServiceConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	public void disconnect() throws IOException {
		connection.disconnect();
	}
}
