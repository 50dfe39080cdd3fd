/*
 * Runs AttachmentSendingService under Robolectric against the shared test server. Each test queues
 * rows with SyncDBAdapter, starts the service with startCommand, and lets idleUntil run the looper
 * until the file_attachments and sign_attachments tables empty. It then compares
 * server.uploads(ticket) with the expected names. The proxy in front of the server is started once
 * for the class, and only the last test routes through it, to make uploads fail and to count the
 * attempts.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * NATIVE graphics mode makes Bitmap.compress write real JPEG and PNG bytes, so the files made by
 * image() decode as pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentSendingServiceTest extends ServerTest {

	static Proxy proxy;

	@BeforeClass
	public static void startProxy() throws Exception {
		// The pattern's group is the text of the ClientImageName element; the last test compares
		// these names with proxy.tries.
		proxy = new Proxy(server.url(), "<ClientImageName[^>]*>([^<]*)<");
	}

	@AfterClass
	public static void stopProxy() {
		proxy.stop();
	}

	/**
	 * Every image is a 64 by 48 solid blue bitmap saved at quality 90, so the test needs no
	 * fixture files on disk.
	 */
	private static File image(File dir, String name, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 90, out);
		out.close();
		return file;
	}

	/**
	 * The table name is joined into the SQL, which is fine here because only this class's
	 * constants are passed.
	 */
	private static int rows(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void queuedImageAndSignatureReachTheServiceAndLeaveTheQueue() throws Exception {
		login("ravi", "ravi123");
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File photo = image(dir, "meter.jpg", Bitmap.CompressFormat.JPEG);
		File sign = image(dir, "sign_T1005.png", Bitmap.CompressFormat.PNG);
		SyncDBAdapter queue = new SyncDBAdapter(RuntimeEnvironment.getApplication());
		queue.open();
		queue.insertFileAttachments("T1005", photo.getPath(), "T1005_meter.jpg", "Meter reading", "Yes", "Greenfield School");
		// A signature is queued as its directory and file name separately, followed by the name
		// that the server is expected to record for it.
		queue.insertSignAttachments("T1005", dir.getPath(), sign.getName(), "Lata Nair");
		queue.close();
		// A second handle on the same database lets the test watch the queue tables drain while
		// the service writes to them.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getReadableDatabase();

		Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
		// Both queues must be empty, so the wait covers the image and the signature.
		idleUntil(() -> rows(db, "file_attachments") + rows(db, "sign_attachments") == 0);

		// For a signature, the server records the name given as the last argument of
		// insertSignAttachments, not the file name.
		assertEquals(Arrays.asList("T1005_meter.jpg", "Lata Nair"), server.uploads("T1005"));
		// After it is sent, the signature file is gone from disk; nothing is checked about the
		// photo's file.
		assertEquals(false, sign.exists());
	}

	/** Runs the main looper for the time given. */
	private static void settle(long millis) throws InterruptedException {
		// Polls the wall clock, so the looper keeps running tasks for about millis ms even when
		// the queue has nothing left to drain.
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void anUnreadableImageLeavesTheQueueAndTheTicketsOtherImagesStillGo() throws Exception {
		login("ravi", "ravi123");
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File photo = image(dir, "meter.jpg", Bitmap.CompressFormat.JPEG);
		// Text bytes in a .jpg file give a row whose image cannot be decoded.
		File broken = new File(dir, "broken.jpg");
		FileOutputStream out = new FileOutputStream(broken);
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		SyncDBAdapter queue = new SyncDBAdapter(RuntimeEnvironment.getApplication());
		queue.open();
		queue.insertFileAttachments("T1007", photo.getPath(), "T1007_meter.jpg", "Meter reading", "Yes", "Lakeside Mall");
		queue.insertFileAttachments("T1007", broken.getPath(), "T1007_panel.jpg", "Panel", "No", "Lakeside Mall");
		queue.insertFileAttachments("T1007", photo.getPath(), "T1007_fascia.jpg", "Fascia", "Yes", "Lakeside Mall");
		// This ticket has only the broken image, so the server is expected to keep nothing for it.
		queue.insertFileAttachments("T1001", broken.getPath(), "T1001_door.jpg", "Door", "Yes", "Northwind Bank");
		queue.close();
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getReadableDatabase();

		// one start for each image saved
		Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1).startCommand(0, 2).startCommand(0, 3).startCommand(0, 4);
		// Both rows with the broken file must also leave the queue; otherwise this wait would
		// never end.
		idleUntil(() -> rows(db, "file_attachments") == 0);

		// the panel went with no picture of its own, and the server refused it
		assertEquals(Arrays.asList("T1007_fascia.jpg", "T1007_meter.jpg"), server.uploads("T1007"));
		// Although the T1001 image was never readable, its row still left the queue, and nothing
		// arrived for that ticket.
		assertEquals(Arrays.asList(), server.uploads("T1001"));
	}

	@Test
	public void aStartWhileAnUploadIsOnItsWaySendsNothingTwice() throws Exception {
		login("ravi", "ravi123");
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File picked = image(dir, "plan.jpg", Bitmap.CompressFormat.JPEG);
		File sign = image(dir, "sign_T1002.png", Bitmap.CompressFormat.PNG);
		SyncDBAdapter queue = new SyncDBAdapter(RuntimeEnvironment.getApplication());
		queue.open();
		queue.insertFileAttachments("T1002", picked.getPath(), "T1002_plan.jpg", "Floor plan", "No", "Riverside Clinic");
		queue.insertSignAttachments("T1002", dir.getPath(), sign.getName(), "Arun Das");
		queue.close();
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getReadableDatabase();

		// Two starts are made at once for two queued rows, and together they must not send either
		// row twice.
		ServiceController<AttachmentSendingService> service = Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1).startCommand(0, 2);
		// Only the image is waited for here; the signature row may still be queued when the third
		// start comes.
		idleUntil(() -> rows(db, "file_attachments") == 0);
		// the signature is on its way now
		service.startCommand(0, 3);
		idleUntil(() -> rows(db, "sign_attachments") == 0);

		// Each name appears once even after three starts, so no row was sent a second time.
		assertEquals(Arrays.asList("T1002_plan.jpg", "Arun Das"), server.uploads("T1002"));
	}

	@Test
	public void anUploadThatFailsIsTriedAgainAtTheNextStartNotAtOnce() throws Exception {
		login("ravi", "ravi123");
		// Pointing URL_LINK at the proxy sends this test's uploads through it.
		prefs().edit().putString("URL_LINK", proxy.url()).commit();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		SyncDBAdapter queue = new SyncDBAdapter(RuntimeEnvironment.getApplication());
		queue.open();
		queue.insertFileAttachments("T1006", image(dir, "pump.jpg", Bitmap.CompressFormat.JPEG).getPath(), "T1006_pump.jpg", "Pump", "Yes", "Summit Hotel");
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getReadableDatabase();
		// Setting down and clearing tries before the first start means the list counts only this
		// test's attempts.
		proxy.down = true;
		proxy.tries.clear();

		// a camera image
		ServiceController<AttachmentSendingService> service = Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
		// Waiting 1.5 s with the upload failing gives an immediate retry the time to appear; one
		// entry in tries shows there was none.
		settle(1500);
		assertEquals(Arrays.asList("T1006_pump.jpg"), proxy.tries);
		proxy.down = false;
		// Only this next start sends the row that is still queued, this time with the proxy
		// passing it on.
		service.startCommand(0, 2);
		idleUntil(() -> rows(db, "file_attachments") == 0);

		// a picked image
		queue.insertFileAttachments("T1006", image(dir, "valve.jpg", Bitmap.CompressFormat.JPEG).getPath(), "T1006_valve.jpg", "Valve", "No", "Summit Hotel");
		// The adapter stays open until the second row is queued, because the test reuses it for
		// that insert.
		queue.close();
		proxy.down = true;
		service.startCommand(0, 3);
		settle(1500);
		// Trace of the attempts: the pump failed, then succeeded at start 2, and the valve failed
		// at start 3, giving three entries; the valve's success at start 4 comes after this check.
		assertEquals(Arrays.asList("T1006_pump.jpg", "T1006_pump.jpg", "T1006_valve.jpg"), proxy.tries);
		proxy.down = false;
		service.startCommand(0, 4);
		idleUntil(() -> rows(db, "file_attachments") == 0);

		// Each image reached the server only once, despite the failed attempts before.
		assertEquals(Arrays.asList("T1006_pump.jpg", "T1006_valve.jpg"), server.uploads("T1006"));
	}
}
