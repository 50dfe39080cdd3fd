package com.obnedor.icrmmanager.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shrinks an image file before upload. Camera photos (a user or ATM id is given) get the user,
 * the ATM id and the date written on them.
 */
public class FileCompressing {

	private static final int MAX_SIZE = 1024;
	Context context;

	public FileCompressing(Context context) {
		this.context = context;
	}

	/**
	 * Returns a mutable bitmap whose longer side is at most MAX_SIZE pixels, or null when the file
	 * is not a readable image.
	 */
	public Bitmap compressImage(String imagePath, String user, String atmId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// the largest power of two that keeps the decoded image at least MAX_SIZE on its longer side
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inMutable = true;
		Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
		if (decoded == null) {
			return null;
		}
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(decoded.getWidth(), decoded.getHeight()));
		Bitmap image = decoded;
		if (scale < 1f) {
			image = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
					Math.round(decoded.getHeight() * scale), true);
			decoded.recycle();
		}
		if (!image.isMutable()) {
			Bitmap copy = image.copy(Bitmap.Config.ARGB_8888, true);
			image.recycle();
			image = copy;
		}
		if ((user != null && !user.equals("")) || (atmId != null && !atmId.equals(""))) {
			stamp(image, user, atmId);
		}
		return image;
	}

	private void stamp(Bitmap image, String user, String atmId) {
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(Math.max(12f, image.getHeight() / 30f));
		paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		String date = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).format(new Date());
		String[] lines = { user == null ? "" : user, atmId == null ? "" : atmId, date };
		float y = image.getHeight() - paint.getTextSize() * lines.length;
		for (String line : lines) {
			canvas.drawText(line, paint.getTextSize() / 2, y, paint);
			y += paint.getTextSize() * 1.2f;
		}
	}
}
