/*
 * Checks the attach screen for gallery and camera images. start opens it for one ticket; takePhoto
 * and the gallery steps feed results back as the external apps would. Each accepted save writes an
 * image file, queues a file_attachments row and starts AttachmentSendingService, which the first
 * test runs to empty the queue newest first. The other tests check refusals and that a save still
 * works after the database is upgraded from version 1.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileAttachTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		login("ravi", "ravi123");
	}

	private static FileAttach start() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FileAttach.class).putExtra("ticketNo", "T1005")
				.putExtra("pageno", "1").putExtra("atmID", "Greenfield School");
		return Robolectric.buildActivity(FileAttach.class, in).setup().get();
	}

	/**
	 * A solid-colour 64x48 picture, so any pixel tells which source an image came from.
	 */
	private static Bitmap picture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Taps Camera and hands back the shot as the camera app does. */
	private static void takePhoto(FileAttach screen) {
		screen.findViewById(R.id.btnCamera).performClick();
		Intent shot = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.GREEN)));
	}

	@Test
	public void aGalleryImageAndACameraShotReachTheServer() throws Exception {
		FileAttach gallery = start();
		gallery.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		// The gallery button asks for any image through a content picker.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The screen reads the picked image through the content resolver, so the URI is given a
		// PNG of a blue picture to return.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image,
				new ByteArrayInputStream(png.toByteArray()));
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		((EditText) gallery.findViewById(R.id.etComments)).setText("Panel after repair");
		assertEquals("Saved Successfully", saveSays(gallery));

		FileAttach camera = start();
		takePhoto(camera);
		((EditText) camera.findViewById(R.id.etComments)).setText("Meter reading");
		assertEquals("Saved Successfully", saveSays(camera));

		// SRNO DESC lists the camera shot, saved second, first; names are the ticket plus digits,
		// and IS_CAMERA_IMAGE tells the two sources apart.
		String queue = rows("SELECT IMAGE_NAME,IS_CAMERA_IMAGE,COMMENTS,ATM_ID FROM file_attachments ORDER BY SRNO DESC");
		assertTrue(queue, queue.matches("T1005_\\d+\\.jpg\\|Yes\\|Meter reading\\|Greenfield School;"
				+ "T1005_\\d+\\.jpg\\|No\\|Panel after repair\\|Greenfield School;"));
		String picked = rows("SELECT IMAGE_PATH FROM file_attachments WHERE IS_CAMERA_IMAGE='No'").replace(";", "");
		// The file at IMAGE_PATH still decodes to the picked picture's blue.
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(picked).getPixel(0, 0));

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AttachmentSendingService.class.getName(), start.getComponent().getClassName());
		// The service is only recorded as started, so the test runs it from the recorded intent.
		Robolectric.buildService(AttachmentSendingService.class, start).create().startCommand(0, 1);
		idleUntil(() -> rows("SELECT * FROM file_attachments").isEmpty());
		// the service sends the newest row first
		assertEquals(Arrays.asList(queue.replaceAll("\\|[^;]*;", ";").split(";")), server.uploads("T1005"));
	}

	@Test
	public void saveWithoutAnImageOrWithRefusedCommentsQueuesNothing() throws Exception {
		FileAttach screen = start();
		((EditText) screen.findViewById(R.id.etComments)).setText("Meter reading");
		// Comments alone are refused until an image is taken or chosen.
		assertEquals("Please take or choose an Image!", saveSays(screen));
		takePhoto(screen);
		((EditText) screen.findViewById(R.id.etComments)).setText("see www.example.com");
		// A comment containing a web address is refused as special characters.
		assertEquals("Comments has Special Character", saveSays(screen));

		assertEquals("", rows("SELECT * FROM file_attachments"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void anImageSavedAfterTheAppIsUpdatedIsQueued() throws Exception {
		// the database an install of the previous version left behind: its tables, at version 1
		SQLiteDatabase old = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		// Opening through the helper creates the current tables; setting version 1 makes the next
		// open run the upgrade from 1 to DATABASE_VERSION, and close releases the connection so
		// the screen opens it afresh.
		old.setVersion(1);
		old.close();

		FileAttach screen = start();
		takePhoto(screen);
		((EditText) screen.findViewById(R.id.etComments)).setText("Meter reading");
		assertEquals("Saved Successfully", saveSays(screen));
		String queue = rows("SELECT IMAGE_NAME,COMMENTS FROM file_attachments");
		// The save must queue normally after that upgrade.
		assertTrue(queue, queue.matches("T1005_\\d+\\.jpg\\|Meter reading;"));
	}
}
