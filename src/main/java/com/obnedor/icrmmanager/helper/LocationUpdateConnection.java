/*
 * Sends one SOAP 1.1 request with ksoap2 and returns the first child of the reply body as text, or
 * a short error message if anything fails. Before the SOAP call it opens and connects a plain
 * HttpURLConnection to the same URL, so an unreachable host fails early, and it disconnects that
 * connection in finally. allowAllSSL resets the process-wide HTTPS defaults before each call. The
 * last reply object and its text stay in fields that every call on one instance overwrites.
 */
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
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LocationUpdateConnection {
	/**
	 * Hold the parsed body and text from the most recent call; each call replaces both.
	 */
	protected SoapObject result;
	protected String returnvalue;
	HttpURLConnection httpURLConnection;

	public String checkprogress(SoapObject value, String action, String url)
			throws TimeoutException {
		try {
			URL urlCon = new URL(url);
			httpURLConnection = (HttpURLConnection) urlCon.openConnection();
			// Asks the server to close the socket after this probe instead of keeping it alive.
			httpURLConnection.setRequestProperty("connection", "close");
			httpURLConnection.connect();

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(value);
			// Makes ksoap2 write the request in the form .NET SOAP services expect.
			envelope.dotNet = true;
			allowAllSSL();

			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.debug = true;
			androidHttpTransport.call(action, envelope);
			result = (SoapObject) envelope.bodyIn;
			// Property 0 is the first child of the response element. If the body has no children
			// or is not a SoapObject, the exception lands in the catches below and becomes the
			// result.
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
			// On this and the general catch the failure is the result, never an earlier reply.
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
	 * Replaces the default hostname verifier and socket factory for every later HttpsURLConnection
	 * in the process, not just this class's calls. The verifier accepts exactly the hosts the
	 * default one accepts.
	 */
	public static void allowAllSSL() {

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
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	
}
