/*
 * Shows the GPS dialog layout, whose button opens the system location-source settings screen.
 */
package com.obnedor.icrmmanager.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnedor.icrmmanager.R;

public class GPSDialog extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_dialog);
		findViewById(R.id.gps_sett_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent callGPSSettingIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(callGPSSettingIntent);
						// Finishing right after launching settings means that pressing back from
						// the settings screen skips this dialog.
						finish();
					}
				});
	}
}
