/*
 * Collects a customer's signature on a custom touch view and a typed name for the docket in the
 * "ticketNo" extra. SignaturePad builds one Path from the finger's moves and sets signed on the
 * first move. The save click refuses an unsigned pad or an empty name. Otherwise it renders the
 * pad into a bitmap and writes it as a PNG, and only after the file is written does it insert the
 * queue row and start the sending service. A failure while writing the file shows a toast and
 * queues nothing.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.JobForm;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Acknowledgement": the customer signs on the pad and gives a name; the signature is kept as a
 * PNG in the app's Signatures folder and queued in sign_attachments for AttachmentSendingService,
 * which is started at once.
 */
public class CaptureSignature extends Activity {

	Button btnNavigateBack, btnClear, btnSave;
	EditText etName;
	SignaturePad signaturePad;
	String docketno;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);
		btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnSave = (Button) findViewById(R.id.btnSave);
		etName = (EditText) findViewById(R.id.etName);
		signaturePad = (SignaturePad) findViewById(R.id.signaturePad);
		docketno = getIntent().getStringExtra("ticketNo");

		btnNavigateBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signaturePad.clear();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strName = etName.getText().toString().trim();
				// signed turns true only on a move, so a tap without dragging still counts as an
				// empty pad.
				if (!signaturePad.signed) {
					JobForm.showAlertDialog(CaptureSignature.this, "Signature can't be Empty", false);
				} else if (strName.equals("")) {
					JobForm.showAlertDialog(CaptureSignature.this, "Name can't be Empty", false);
				} else {
					try {
						File folder = new File(getFilesDir(), "Signatures");
						folder.mkdirs();
						// Docket plus the current milliseconds keeps repeated saves for one docket
						// apart; docket D1 at 5000 ms gives D1_5000.png.
						String fileName = docketno + "_" + System.currentTimeMillis() + ".png";
						// The bitmap has the pad's laid-out size, and draw() paints the white
						// background as well as the path, so the PNG has no transparent areas.
						Bitmap bitmap = Bitmap.createBitmap(signaturePad.getWidth(), signaturePad.getHeight(), Bitmap.Config.ARGB_8888);
						signaturePad.draw(new Canvas(bitmap));
						FileOutputStream out = new FileOutputStream(new File(folder, fileName));
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						// Frees the bitmap's pixels at once, since nothing reads it after the PNG
						// is written.
						bitmap.recycle();

						SyncDBAdapter syncDBAdapter = new SyncDBAdapter(CaptureSignature.this);
						syncDBAdapter.open();
						syncDBAdapter.insertSignAttachments(docketno, folder.getPath(), fileName, strName);
						syncDBAdapter.close();
						startService(new Intent(CaptureSignature.this, AttachmentSendingService.class));
						JobForm.showAlertDialog(CaptureSignature.this, "Saved Successfully", true);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Exception:" + e.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Draws the finger's strokes in black on white; signed tells whether a stroke was drawn.
	 */
	public static class SignaturePad extends View {

		/**
		 * One path holds every stroke; each ACTION_DOWN starts a new subpath at the touch point
		 * without joining it to the last stroke.
		 */
		Path path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boolean signed;

		/**
		 * Android uses this two-argument constructor when it inflates the view from a layout.
		 */
		public SignaturePad(Context context, AttributeSet attrs) {
			super(context, attrs);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			// STROKE draws the path as a line; the default FILL would fill the area that the
			// strokes enclose.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4f);
		}

		void clear() {
			path.reset();
			signed = false;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				path.lineTo(event.getX(), event.getY());
				signed = true;
				invalidate();
			}
			// Returning true for ACTION_DOWN is what makes Android deliver the MOVE events that
			// follow it to this view.
			return true;
		}
	}
}
