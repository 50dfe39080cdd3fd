package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The session the app holds has been ended on the server; the next screen that asks the server goes back to the login. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends ServerTest {

	/** Logs in, then ends that session on the server with the Logout the app sends, while the app keeps its GUID. */
	private static void sessionEndedOnTheServer() throws Exception {
		String guid = login("ravi", "ravi123");
		SoapObject logout = new SoapObject(Utilities.NAMESPACE, "Logout");
		logout.addProperty("guid", guid);
		new Connection().checkprogress(logout, "Synergy.ICRM/Logout", server.url());
		assertFalse(server.isSessionActive(guid));
	}

	/** The screen says "Invalid Session"; OK goes to the login with the session forgotten. */
	private static void assertBackToLogin(Activity screen) throws Exception {
		shadowOf(screen).clearNextStartedActivities();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid Session", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("yes", login.getStringExtra("finishingallact"));
		assertEquals("", prefs().getString("GUID", "x"));
		assertTrue(screen.isFinishing());
		List<String> stopped = new ArrayList<>();
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; )
			stopped.add(s.getComponent().getClassName());
		assertTrue(stopped.contains(UpdateEngineerLocation.class.getName()));
	}

	@Test
	public void historySendsTheUserBackToLogin() throws Exception {
		sessionEndedOnTheServer();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PreviousJobHistory.class)
				.putExtra("ticketNo", "T1004").putExtra("PreviousJobHistory", "Jobs");
		assertBackToLogin(Robolectric.buildActivity(PreviousJobHistory.class, in).setup().get());
	}

	@Test
	public void jobDetailsSendsTheUserBackToLogin() throws Exception {
		sessionEndedOnTheServer();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), JobDetails.class).putExtra("ticketNo", "T1004");
		assertBackToLogin(Robolectric.buildActivity(JobDetails.class, in).setup().get());
	}

	@Test
	public void theHomeMenuOpenedWithTheStoredSessionSendsTheUserBackToLogin() throws Exception {
		sessionEndedOnTheServer();
		// the app is started again: with a GUID stored the login screen opens the home menu at once
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent home = shadowOf(start).getNextStartedActivity();
		assertEquals(HomeMenu.class.getName(), home.getComponent().getClassName());
		assertBackToLogin(Robolectric.buildActivity(HomeMenu.class, home).setup().get());
	}
}
