/*
 * Checks that the GPS prompt's settings button opens the system location settings and closes the
 * prompt.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.obnedor.icrmmanager.helper.GPSDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPSDialogTest {

	@Test
	public void settingsButtonOpensTheLocationSettings() {
		GPSDialog dialog = Robolectric.buildActivity(GPSDialog.class).setup().get();
		dialog.findViewById(R.id.gps_sett_button).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
		// The prompt finishes itself after sending the engineer to settings.
		assertTrue(dialog.isFinishing());
	}
}
