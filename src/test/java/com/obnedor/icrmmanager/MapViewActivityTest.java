/*
 * Checks that MapViewActivity lists the jobs passed in its intent and sends a tapped job to a map
 * app. The test builds four parallel string lists from two of the test server's calls and passes
 * them as extras. The screen's list rows and the geo intent it starts are then compared with those
 * values.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest extends ServerTest {

	@Test
	public void aTappedJobGoesToTheMapAppWithItsPosition() {
		// The four lists are parallel: index i of each describes the same job, so they must keep
		// the same length and order.
		ArrayList<String> lat = new ArrayList<>(), lng = new ArrayList<>(), contact = new ArrayList<>(), docket = new ArrayList<>();
		for (String ticket : Arrays.asList("T1001", "T1004")) {
			Map<String, String> call = server.call(ticket);
			lat.add(call.get("Latitude"));
			lng.add(call.get("Longitude"));
			contact.add(call.get("ContactPerson"));
			docket.add(ticket);
		}
		// These are the extra keys the screen reads: ATMID carries the contact person and ATMSite
		// the ticket number.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
				.putStringArrayListExtra("Latitude", lat).putStringArrayListExtra("Longitude", lng)
				.putStringArrayListExtra("ATMID", contact).putStringArrayListExtra("ATMSite", docket);
		MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class, in).setup().get();
		ListView list = screen.findViewById(R.id.lvMapJobs);
		// Position 1 is the second ticket, T1004; its second line joins the contact person, three
		// spaces, then latitude and longitude separated by a comma.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("T1004", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Arjun Shah   12.9719, 77.5937", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		list.performItemClick(row, 1, 1);

		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI uses the job's coordinates both as the map centre and as the query, with the
		// ticket number as the pin label.
		assertEquals("geo:12.9719,77.5937?q=12.9719,77.5937(T1004)", map.getData().toString());
	}
}
