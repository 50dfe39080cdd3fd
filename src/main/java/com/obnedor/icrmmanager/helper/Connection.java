package com.obnedor.icrmmanager.helper;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps the last SOAP result, reply text and transport in fields, so one instance should not run
 * two calls at once.
 */
public class Connection {

	protected SoapObject result;
	protected String returnvalue;
	HttpURLConnection httpURLConnection;
	org.ksoap2.transport.HttpTransportSE androidHttpTransport;

	/**
	 * Returns the first property of the SOAP response body, or a short message naming the kind of
	 * failure.
	 */
	public String checkprogress(SoapObject request, String METHOD_URL,
			String URL) throws TimeoutException {

		// UnknownHostException, MalformedURLException and SocketTimeoutException are subclasses of
		// IOException. They must stay above its catch to keep their own messages.
		try {
			// Opening and connecting a plain connection first makes an unreachable host or bad URL
			// fail here, before the envelope is built.
			URL urlCon = new URL(URL);
			httpURLConnection = (HttpURLConnection) urlCon.openConnection();
			httpURLConnection.connect();

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// With this flag ksoap2 writes the request in the form .NET web services expect.
			envelope.dotNet = true;
			allowAllSSL();
			androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(URL);
			androidHttpTransport.debug = true;

			androidHttpTransport.call(METHOD_URL, envelope);
			result = (SoapObject) envelope.bodyIn;
			returnvalue = result.getProperty(0).toString();

		} catch (UnknownHostException e) {
			System.out.println(" UnknownHostException in Connection");
			e.printStackTrace();
			returnvalue = "Invalid URL";

		} catch (MalformedURLException e) {
			System.out.println("MalFormedException =");
			e.printStackTrace();
			returnvalue = "Please check the URL";
		} catch (java.lang.UnsupportedOperationException uoe) {
			System.out.println("IllegalArgumentsException =");
			uoe.printStackTrace();
			returnvalue = "Please check the URL or Try Again";
		} catch (SocketTimeoutException e) {
			System.out.println("SocketTimeoutException =");
			e.printStackTrace();
			returnvalue = "Timeout";
		} catch (IOException e) {
			e.printStackTrace();
			returnvalue = "Please check the URL or Try Again";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			returnvalue = "Please check the URL";
		} catch (NullPointerException nullpointer) {
			// A reply with no body: a failure like any other, never an earlier call's reply.
			nullpointer.printStackTrace();
			returnvalue = "Cannot connect to server";
		} catch (Exception e) {
			e.printStackTrace();
			returnvalue = "Cannot connect to server";
		} finally {
			// either may still be null if the call failed before creating it
			try {
				if (androidHttpTransport != null) {
					androidHttpTransport.getServiceConnection().disconnect();
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnvalue;

	}

	/** The default verifier as it was when this class was loaded. */
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Both defaults set here are process-wide. Every HttpsURLConnection created later that does
	 * not set its own verifier or socket factory uses them. The verifier accepts exactly the hosts
	 * the default one accepts.
	 */
	public static void allowAllSSL() {
		javax.net.ssl.HttpsURLConnection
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
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context
				.getSocketFactory());
	}
}
