/*
 * Checks the signature screen from stroke to upload. sign draws one stroke on the pad through
 * touch events. Save writes a PNG under the app's Signatures folder, queues a row in
 * sign_attachments and starts AttachmentSendingService. The first test runs that service by hand
 * and expects the upload to reach the server and the file and row to be removed afterwards. The
 * second test checks that a save with no stroke, after a clear, or with a blank name queues
 * nothing and starts no service.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSignatureTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		// Uploads need a signed-in session, so each test starts logged in.
		login("ravi", "ravi123");
	}

	private static CaptureSignature start() {
		// PagesFrom names the calling list; here it is the site call list.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CaptureSignature.class).putExtra("ticketNo", "T1005")
				.putExtra("pageno", "1").putExtra("PagesFrom", "Sitecall").putExtra("atmID", "Greenfield School");
		return Robolectric.buildActivity(CaptureSignature.class, in).setup().get();
	}

	/** A stroke from (20,20) to (100,60) on the pad. */
	private static void sign(CaptureSignature screen) {
		// The stroke passes through (60,40), which the first test expects to be black in the saved
		// PNG, while (20,60) lies off the stroke and stays white.
		View pad = screen.findViewById(R.id.signaturePad);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 60, 0));
	}

	@Test
	public void aSignatureReachesTheServerUnderTheSignersName() throws Exception {
		CaptureSignature screen = start();
		sign(screen);
		((EditText) screen.findViewById(R.id.etName)).setText("Lata Nair");
		assertEquals("Saved Successfully", saveSays(screen));

		// Splitting on both the column separator and the row terminator turns the single queued
		// row into its four fields in SELECT order; index 2 is the file name the screen generated.
		String[] queued = rows("SELECT TICKET_NUMBER,SIGN_LOCATION,FILE_NAME,PERSON_NAME FROM sign_attachments").split("[|;]");
		// Only the ticket, folder and signer name are fixed; the file name is checked by decoding
		// the file it names.
		assertEquals(Arrays.asList("T1005", new File(RuntimeEnvironment.getApplication().getFilesDir(), "Signatures").getPath(), "Lata Nair"),
				Arrays.asList(queued[0], queued[1], queued[3]));
		File png = new File(queued[1], queued[2]);
		// Pixel colours prove the stroke was drawn on a white background.
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(png.getPath()).getPixel(60, 40));
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(png.getPath()).getPixel(20, 60));

		// Robolectric records started services without running them, so the test builds the
		// service from the recorded intent and starts it itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AttachmentSendingService.class, service).create().startCommand(0, 1);
		// The upload finishes off the main thread, so the test polls until the queue table is
		// empty.
		idleUntil(() -> rows("SELECT * FROM sign_attachments").isEmpty());
		assertEquals(Arrays.asList("Lata Nair"), server.uploads("T1005"));
		// A sent signature's PNG is deleted, not kept on the device.
		assertFalse(png.exists());
	}

	@Test
	public void aSignatureWithoutStrokesOrNameIsNotQueued() throws Exception {
		CaptureSignature screen = start();
		EditText name = (EditText) screen.findViewById(R.id.etName);
		name.setText("Lata Nair");
		// A name alone is not enough: an untouched pad is refused.
		assertEquals("Signature can't be Empty", saveSays(screen));
		sign(screen);
		// Clear wipes the stroke, so the pad counts as empty again.
		screen.findViewById(R.id.btnClear).performClick();
		assertEquals("Signature can't be Empty", saveSays(screen));
		sign(screen);
		// A name of only a space counts as empty.
		name.setText(" ");
		assertEquals("Name can't be Empty", saveSays(screen));

		assertEquals("", rows("SELECT * FROM sign_attachments"));
		// No refused save may start the sending service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
