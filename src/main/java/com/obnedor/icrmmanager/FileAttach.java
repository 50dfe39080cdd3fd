/*
 * Turns a camera shot or a gallery pick into a file in the app's files folder, shows a preview,
 * and on save queues that file with comments for sending. Both pickers return through
 * onActivityResult, which sets imagePath and isCameraImage only once the file is fully written.
 * The save click relies on imagePath being non-null. Each new pick writes a new timestamped file
 * and replaces imagePath, so only the last image picked is queued.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.FileCompressing;
import com.obnedor.icrmmanager.helper.JobForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * "Upload Image": a camera shot or a gallery image, kept as a file of the app, with comments;
 * queued in file_attachments for AttachmentSendingService, which is started at once.
 */
public class FileAttach extends Activity {

	/**
	 * These codes let onActivityResult tell the camera reply from the gallery reply; any code
	 * other than CAMERA_REQUEST is read as a gallery pick.
	 */
	static final int CAMERA_REQUEST = 1;
	static final int GALLERY_REQUEST = 2;

	Button btnNavigateBack, btnCamera, btnGallery, btnSave;
	EditText etComments;
	ImageView ivImage;
	/**
	 * isCameraImage is "Yes" or "No" after a pick and goes to the queue with the image.
	 */
	String docketno, imagePath, isCameraImage;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_attach);
		btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnGallery = (Button) findViewById(R.id.btnGallery);
		btnSave = (Button) findViewById(R.id.btnSave);
		etComments = (EditText) findViewById(R.id.etComments);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		docketno = getIntent().getStringExtra("ticketNo");

		btnNavigateBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		// The camera app hands back a small bitmap in the "data" extra (no EXTRA_OUTPUT).
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
			}
		});
		btnGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strComments = etComments.getText().toString().trim();
				String error = JobForm.commentsError(strComments);
				// The image is checked before the comments, so with neither given only the image
				// alert shows.
				if (imagePath == null) {
					JobForm.showAlertDialog(FileAttach.this, "Please take or choose an Image!", false);
				} else if (error != null) {
					JobForm.showAlertDialog(FileAttach.this, error, false);
				} else {
					SyncDBAdapter syncDBAdapter = new SyncDBAdapter(FileAttach.this);
					syncDBAdapter.open();
					// The file name is the image's unique name in the queue.
					syncDBAdapter.insertFileAttachments(docketno, imagePath, new File(imagePath).getName(), strComments,
							isCameraImage, getIntent().getStringExtra("atmID"));
					syncDBAdapter.close();
					startService(new Intent(FileAttach.this, AttachmentSendingService.class));
					JobForm.showAlertDialog(FileAttach.this, "Saved Successfully", true);
				}
			}
		});
	}

	/**
	 * Keeps the shot or the picked image as a file in the app's files folder and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous image and its path as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The name is built like a signature's, from the docket and the current milliseconds, so
		// picks made at different milliseconds get different names; this matters because the file
		// name is the image's name in the queue.
		File file = new File(getFilesDir(), docketno + "_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (requestCode == CAMERA_REQUEST) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				isCameraImage = "Yes";
			} else {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// Copies the chosen content byte for byte in 8 KB blocks; read returns -1 at the
				// end, which stops the loop.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				isCameraImage = "No";
			}
			out.close();
			// Set only after out.close(), so an exception earlier leaves imagePath at its previous
			// value and it does not point at a half-written file.
			imagePath = file.getPath();
			ivImage.setImageBitmap(new FileCompressing(this).compressImage(imagePath, "", ""));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Exception:" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
