package com.selvirio.ElectricCar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's camera, gallery and crop, as TakePicUtils starts them, answered with a small JPEG. */
public class HostPictures {

	/** The host's media provider as far as a file:// camera output needs it: scan_file names the file in a content Uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file").buildUpon()
					.appendQueryParameter("path", arg).build());
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks the camera or the gallery in the chooser that is showing, supplies the picture, then the crop's result. */
	public static void take(Activity a, boolean gallery) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		assertTrue(ShadowDialog.getLatestDialog().findViewById(gallery ? R.id.takephoto_center1 : R.id.takephoto_top).performClick());
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		File f = new File(a.getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		if (!gallery) {
			f = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path"));
		}
		try (OutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(f)) : null);
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		assertEquals(1003, crop.requestCode);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}
}
