package com.obnedor.icrmmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubCrmServer;

/** Runs a test class against its own stand-in CRM service on a free loopback port. */
public abstract class ServerTest {

	protected static StubCrmServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubCrmServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Logs in through the login screen, which keeps the session in the preferences. */
	protected static String login(String user, String password) throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.etURL)).setText(server.url());
		((EditText) screen.findViewById(R.id.etUserName)).setText(user);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		screen.findViewById(R.id.btnLogin).performClick();
		idleUntil(() -> screen.isFinishing());
		// the GPS prompt is not what the tests look at
		prefs().edit().putString("GPS", "No").commit();
		return prefs().getString("GUID", "");
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Taps the screen's Save button and returns the message it ends with, after the server's reply if it asks one. */
	protected static String saveSays(Activity screen) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.btnSave).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** What the query finds in the app's database: the columns joined by '|', each row ended by ';'. */
	protected static String rows(String query) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "|" : ";");
			}
		}
		cursor.close();
		db.close();
		return rows.toString();
	}
}
