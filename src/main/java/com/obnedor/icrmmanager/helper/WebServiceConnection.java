/*
 * Follows the same request flow as LocationUpdateConnection, but sets ksoap2 up for SOAP-encoded
 * calls that may carry base64 binary data. checkprogress first connects a plain HttpURLConnection
 * to the URL so an unreachable host fails early. It then resets the HTTPS defaults through
 * allowAllSSL, makes the SOAP call, and returns the first child of the reply body as text. Every
 * Exception becomes the returned string rather than being thrown, and the probe connection is
 * disconnected in finally.
 */
package com.obnedor.icrmmanager.helper;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceConnection {
	protected SoapObject result;
	protected String returnvalue;
	HttpURLConnection httpURLConnection;

	public String checkprogress(SoapObject value, String action, String url)
			throws TimeoutException {
		try {

			URL urlCon = new URL(url);
			httpURLConnection = (HttpURLConnection) urlCon.openConnection();
			httpURLConnection.connect();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Registering MarshalBase64 lets byte[] properties in the request be written as base64
			// text.
			new MarshalBase64().register(envelope);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.bodyOut = value;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(value);
			// With no id/root adornments and, through implicitTypes, no xsi:type attributes,
			// elements carry only their values.
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			allowAllSSL();

			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.debug = true;
			androidHttpTransport.call(action, envelope);
			result = (SoapObject) envelope.bodyIn;
			// The first child of the response element. An empty or non-SoapObject body throws
			// here, and the matching catch supplies the result.
			returnvalue = result.getProperty(0).toString();
		} catch (UnknownHostException e) {
			System.out.println(" UnknownHostException in Connection");
			e.printStackTrace();
			returnvalue = "Invalid URL";

		} catch (MalformedURLException e) {
			System.out.println("MalFormedException =");
			e.printStackTrace();
			returnvalue = "Please check the URL";
		} catch (UnsupportedOperationException uoe) {
			System.out.println("IllegalArgumentsException =");
			uoe.printStackTrace();
			returnvalue = uoe.toString();
		} catch (SocketException e) {
			System.out.println("SocketException =");
			e.printStackTrace();
			returnvalue = "Could not reach to Server";
		} catch (SocketTimeoutException e) {
			System.out.println("SocketTimeoutException =");
			e.printStackTrace();
			returnvalue = "Timeout";
		} catch (IOException e) {
			e.printStackTrace();
			returnvalue = e.toString();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			returnvalue = "Please check the URL";
		} catch (NullPointerException nullpointer) {
			// Here and in the general catch the failure is returned, never an earlier reply.
			nullpointer.printStackTrace();
			returnvalue = nullpointer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			returnvalue = e.toString();
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return returnvalue;

	}

	/** The default verifier as it was when this class was loaded. */
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Replaces the default hostname verifier and socket factory for all later HttpsURLConnection
	 * use in the process. The verifier accepts exactly the hosts the default one accepts.
	 */
	public static void allowAllSSL() {

		// Each call installs a fresh wrapper around DEFAULT_VERIFIER. That field is read when the
		// class loads, so if LocationUpdateConnection.allowAllSSL ran earlier it holds that
		// class's wrapper. That wrapper in turn defers to the verifier its own class found at
		// load.
		HttpsURLConnection
				.setDefaultHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						return DEFAULT_VERIFIER.verify(hostname, session);
					}
				});

		SSLContext context = null;

		try {
			context = SSLContext.getInstance("TLS");
			// null trust managers: the platform's default certificate checks apply
			context.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Log.e("allowAllSSL", e.toString());
		} catch (KeyManagementException e) {
			Log.e("allowAllSSL", e.toString());
		}
		// A new TLS context is built on every call, so every request installs a new default socket
		// factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(context
				.getSocketFactory());
	}

}
