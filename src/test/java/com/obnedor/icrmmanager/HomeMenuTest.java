/*
 * Checks the home screen's loading, tiles, logout and GPS prompt against the test server. loaded
 * waits until the pending site calls are cached and the loading dialog is gone, which follows the
 * SetFlag answer. server.replies overrides single server methods to test odd replies, and
 * ownReplies clears them after each test. The tests cover acknowledging masters, ending the
 * session, the GPS prompt, and replies that lack expected fields yet leave the screen usable.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

import com.obnedor.icrmmanager.helper.GPSDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends ServerTest {

	/** The lists are cached and the SetFlag that follows has been answered. */
	private static boolean loaded() {
		return !rows("SELECT * FROM pending_site_call_list").isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
	}

	@After
	public void ownReplies() {
		// Overrides must not leak into the next test.
		server.replies.clear();
	}

	/**
	 * Clicks one tile and returns the class name of the screen it started.
	 */
	private static String started(HomeMenu home, int tile) {
		home.findViewById(tile).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loadsBothListsAndTheMastersAndAcknowledgesThem() throws Exception {
		// the only login of this engineer in this class: the masters are not acknowledged yet
		login("ravi", "ravi123");
		// A first login leaves Flag True; after home loads and SetFlag is answered it becomes
		// False.
		assertEquals("True", prefs().getString("Flag", ""));
		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		idleUntil(HomeMenuTest::loaded);
		assertEquals("False", prefs().getString("Flag", ""));

		// Counts are what the test server holds for this engineer.
		assertEquals("4;", rows("SELECT COUNT(*) FROM pending_calls"));
		assertEquals("10;", rows("SELECT COUNT(*) FROM pending_site_call_list"));
		assertEquals("4;", rows("SELECT COUNT(*) FROM field_table"));
		assertEquals("4;", rows("SELECT COUNT(*) FROM tbl_callreject_status"));
		assertFalse(rows("SELECT * FROM tbl_material_master").isEmpty());
		// Loading also starts the attachment service, so queued uploads get sent.
		assertEquals(AttachmentSendingService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		assertEquals(PendingPM.class.getName(), started(home, R.id.clickableLayoutPM));
		assertEquals(PendingJobs.class.getName(), started(home, R.id.clickableLayoutPendingJobs));
		assertEquals(DynamicReportListActivity.class.getName(), started(home, R.id.clickableLayoutReports));
		assertEquals(CreateCalls.class.getName(), started(home, R.id.clickCalls));
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		String guid = login("anita", "anita123");
		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		idleUntil(HomeMenuTest::loaded);

		home.findViewById(R.id.clickableLayoutLogout).performClick();
		// Logout asks for confirmation; the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> home.isFinishing());

		assertFalse(server.isSessionActive(guid));
		// A completed logout clears the stored GUID.
		assertEquals("", prefs().getString("GUID", ""));
	}

	@Test
	public void asksToTurnOnGpsWhenTheEngineerMustUseIt() throws Exception {
		login("anita", "anita123");
		// GPS Yes in the preferences with the provider turned off makes home open the GPS prompt
		// at once.
		prefs().edit().putString("GPS", "Yes").commit();
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		assertEquals(GPSDialog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPendingCallReplyWithoutAListOrWithAnotherExceptionStillLetsTheEngineerIn() throws Exception {
		login("anita", "anita123");
		// An Exception reply still lets loading finish and close its dialog.
		server.replies.put("GetPendingCall", "{\"Exception\":\"Service busy, please try later\"}");
		Robolectric.buildActivity(HomeMenu.class).setup();
		idleUntil(HomeMenuTest::loaded);

		// A reply without the list does the same.
		server.replies.put("GetPendingCall", "{\"Result\":\"0\"}");
		Robolectric.buildActivity(HomeMenu.class).setup();
		idleUntil(HomeMenuTest::loaded);
	}

	@Test
	public void aLogoutReplyWithoutAGuidIsShownAndTheScreenStaysUsable() throws Exception {
		login("anita", "anita123");
		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		idleUntil(HomeMenuTest::loaded);

		server.replies.put("Logout", "{\"Exception\":\"Logout failed\"}");
		home.findViewById(R.id.clickableLayoutLogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A logout reply without a GUID ends with a toast beginning time out, while the dialog
		// closes and the screen, and the stored GUID, remain.
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(" time out = "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
		assertFalse(prefs().getString("GUID", "").isEmpty());
	}

	@Test
	public void aSetFlagReplyWithoutAResultStillClosesItsDialog() throws Exception {
		login("anita", "anita123");
		String flag = prefs().getString("Flag", "");
		// A SetFlag reply without a Result closes the dialog but leaves Flag as it was.
		server.replies.put("SetFlag", "{\"Flag\":\"False\"}");
		Robolectric.buildActivity(HomeMenu.class).setup();
		idleUntil(HomeMenuTest::loaded);
		assertEquals(flag, prefs().getString("Flag", ""));
	}
}
