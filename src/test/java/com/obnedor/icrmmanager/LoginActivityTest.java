/*
 * Drives the login screen through Robolectric against the test server inherited from ServerTest,
 * filling in the URL, user and password fields and clicking the login button. A successful login
 * is checked through the shared preferences it writes and the HomeMenu it starts. A second launch
 * then shows that a stored session skips the form. Failed or blank logins are checked through the
 * newest alert dialog's message, which alertText reads.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

	/**
	 * Builds a fresh, fully set-up LoginActivity on each call, so every attempt starts from an
	 * empty form; the URL field always gets the test server's address so the request reaches it.
	 */
	private LoginActivity typeAndLogin(String user, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.etURL)).setText(server.url());
		((EditText) screen.findViewById(R.id.etUserName)).setText(user);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		screen.findViewById(R.id.btnLogin).performClick();
		return screen;
	}

	private static String alertText() {
		// Returns null when no alert has been shown yet, so waits that compare with equals keep
		// polling instead of throwing.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void goodCredentialsStartTheSessionAndOpenTheHomeMenu() throws Exception {
		LoginActivity screen = typeAndLogin("ravi", "ravi123");
		// The login request completes asynchronously; the screen finishing is the sign that it
		// succeeded and moved on.
		idleUntil(() -> screen.isFinishing());

		String guid = prefs().getString("GUID", "");
		assertTrue(server.isSessionActive(guid));
		assertEquals(server.url(), prefs().getString("URL_LINK", ""));
		assertEquals("E01", prefs().getString("EngineerCode", ""));
		assertEquals("Yes", prefs().getString("GPS", ""));
		// GMT is read back as a long, not a string, so the stored type matters as well as the
		// value.
		assertEquals(330L, prefs().getLong("GMT", 0));
		assertEquals(HomeMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// with the session stored, the launcher goes straight on
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("finishingallact", "yes")).setup().get();
		// The "finishingallact" extra must reach HomeMenu unchanged.
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(HomeMenu.class.getName(), next.getComponent().getClassName());
		assertEquals("yes", next.getStringExtra("finishingallact"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity screen = typeAndLogin("ravi", "wrong");
		// The message comes from the server's reply, so the wait polls until that exact text
		// appears in an alert.
		idleUntil(() -> "Invalid Username or Password".equals(alertText()));
		assertEquals("", prefs().getString("GUID", ""));
		assertEquals(false, screen.isFinishing());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		// Blank fields are refused synchronously, so no wait is needed and the screen stays open;
		// the user name is checked before the password.
		assertEquals(false, typeAndLogin("", "ravi123").isFinishing());
		assertEquals("User Name can't be Empty", alertText());
		typeAndLogin("ravi", "");
		assertEquals("Password can't be Empty", alertText());
	}
}
