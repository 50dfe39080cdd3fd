package com.obnedor.icrmmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stands in for a map view: the app has no map renderer of its own, so this screen lists the jobs
 * it is given (docket, contact person, position) and hands a tapped job to the device's map app.
 * The extras are parallel string lists: "Latitude", "Longitude", "ATMID" (contact persons) and
 * "ATMSite" (docket numbers), in the order of the list they came from.
 */
public class MapViewActivity extends Activity {

	ArrayList<String> latitudesList, longitudeList, listContactPerson, listDocketNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);
		latitudesList = getIntent().getStringArrayListExtra("Latitude");
		longitudeList = getIntent().getStringArrayListExtra("Longitude");
		listContactPerson = getIntent().getStringArrayListExtra("ATMID");
		listDocketNumber = getIntent().getStringArrayListExtra("ATMSite");

		Button btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < listDocketNumber.size(); i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("docket", listDocketNumber.get(i));
			row.put("place", listContactPerson.get(i) + "   " + latitudesList.get(i) + ", " + longitudeList.get(i));
			rows.add(row);
		}
		ListView lvMapJobs = (ListView) findViewById(R.id.lvMapJobs);
		lvMapJobs.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"docket", "place"}, new int[] {android.R.id.text1, android.R.id.text2}));
		lvMapJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String lat = latitudesList.get(position), lng = longitudeList.get(position);
				// A job without a position comes as "" or "null".
				if (!lat.matches("-?[0-9.]+") || !lng.matches("-?[0-9.]+")) {
					Toast.makeText(MapViewActivity.this, "No location for this job", Toast.LENGTH_SHORT).show();
					return;
				}
				// The docket is the pin's label.
				Uri geo = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
						+ "(" + Uri.encode(listDocketNumber.get(position)) + ")");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, geo));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MapViewActivity.this, "No map application found", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
