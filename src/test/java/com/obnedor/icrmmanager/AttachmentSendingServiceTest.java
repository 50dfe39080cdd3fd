package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentSendingServiceTest extends ServerTest {

	private static File image(File dir, String name, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 90, out);
		out.close();
		return file;
	}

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
		queue.insertSignAttachments("T1005", dir.getPath(), sign.getName(), "Lata Nair");
		queue.close();
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, 2).getReadableDatabase();

		Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
		idleUntil(() -> rows(db, "file_attachments") + rows(db, "sign_attachments") == 0);

		assertEquals(Arrays.asList("T1005_meter.jpg", "Lata Nair"), server.uploads("T1005"));
		assertEquals(false, sign.exists());
	}
}
