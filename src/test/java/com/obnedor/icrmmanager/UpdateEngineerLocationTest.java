package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateEngineerLocationTest extends ServerTest {

	private static Location at(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	@Test
	public void theLastKnownPositionReachesTheServerOnStartAndAfterEachInterval() throws Exception {
		String guid = login("ravi", "ravi123");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 12.9, 77.6));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UpdateEngineerLocation.class)
				.putExtra("URLService", server.url()).putExtra("service_guid", guid);

		ServiceController<UpdateEngineerLocation> service = Robolectric.buildService(UpdateEngineerLocation.class, in).create().startCommand(0, 1);
		idleUntil(() -> server.lastPosition("E01") != null);
		assertEquals("12.9", server.lastPosition("E01").get("Latitude"));
		assertEquals("77.6", server.lastPosition("E01").get("Longitude"));
		assertEquals("NetWork", server.lastPosition("E01").get("TracedUsing"));

		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 12.97, 77.59));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		idleUntil(() -> server.lastPosition("E01").get("TracedUsing").equals("GPS"));
		assertEquals("12.97", server.lastPosition("E01").get("Latitude"));
		assertEquals("77.59", server.lastPosition("E01").get("Longitude"));

		service.destroy();
		// Only the timer could stay queued once the replies are handled.
		idleUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}
}
