package com.obnedor.icrmmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.obnedor.icrmmanager.helper.LocationUpdateConnection;
import com.obnedor.icrmmanager.helper.Utilities;

import org.ksoap2.serialization.SoapObject;

/**
 * Started, never bound, service that reports where the engineer is: on every start and then every
 * interval ms it sends the last known GPS position, else the network one, with the SOAP method
 * UpdateEngineerLocation. With no known position nothing is sent. The extras "URLService" and
 * "service_guid" give the service URL and the session.
 */
public class UpdateEngineerLocation extends Service
{
	/** 5 minutes between reports. */
	long interval = 5 * 60 * 1000;
	private static final String TAG = "UpdateEngineerLocation";
	private static final String SOAP_ACTION = "Synergy.ICRM/UpdateEngineerLocation";
	private static final String METHOD_NAME = "UpdateEngineerLocation";
	String URL, guid;
	LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** One report, then the next one is scheduled. */
	private Runnable sendLocation = new Runnable()
	{
		public void run()
		{
			try
			{
				String traceUsing = "GPS";
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null)
				{
					traceUsing = "NetWork";
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location != null)
				{
					new LocationUpdateProcess().execute(Double.toString(location.getLatitude()),
							Double.toString(location.getLongitude()), traceUsing);
				}
			}
			catch (SecurityException e)
			{
				// Without the location permission there is no position to send.
				e.printStackTrace();
			}
			handler.postDelayed(this, interval);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A restart by the system brings no intent; the last URL and session are kept then.
		if (intent != null)
		{
			URL = intent.getStringExtra("URLService");
			guid = intent.getStringExtra("service_guid");
		}
		// Dropping the pending report first keeps repeated starts to one timer.
		handler.removeCallbacks(sendLocation);
		sendLocation.run();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(sendLocation);
	}

	/** Sends latitude, longitude and "GPS" / "NetWork" off the UI thread; the reply is only logged. */
	class LocationUpdateProcess extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... position)
		{
			SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME);
			request.addProperty("guid", guid);
			request.addProperty("Latitude", position[0]);
			request.addProperty("Longitude", position[1]);
			request.addProperty("TracedUsing", position[2]);
			try
			{
				return new LocationUpdateConnection().checkprogress(request, SOAP_ACTION, URL);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i(TAG, "Location update: " + result);
		}
	}
}
