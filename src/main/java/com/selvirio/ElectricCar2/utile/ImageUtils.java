/*
 * Reads an image file in two decoding passes, first only its bounds and then the pixels at a
 * reduced sample size, and re-encodes the result as JPEG at quality 85.
 */
package com.selvirio.ElectricCar2.utile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
	/** Decodes the image scaled down (power-of-two sample) to fit width x height; JPEG bytes, or null. */
	public static byte[] getimage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until both sides fit. A 4000x3000 image in a 1000x1000 box goes to 2,
		// then 4, and stops because 4000/4 = 1000 and 3000/4 = 750.
		while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
