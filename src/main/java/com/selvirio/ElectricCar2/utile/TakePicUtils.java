/*
 * Opens the picture-source dialog, opens the system crop screen, and maps returned Uris back to
 * file paths. Results arrive with the request codes below. Each start casts context to Activity,
 * so context must be an Activity.
 */
package com.selvirio.ElectricCar2.utile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.DialogSelect;

import java.io.File;

/**
 * Camera capture (request 1001), gallery pick (request 1002) and system crop (request 1003),
 * answered in the calling Activity's onActivityResult. The crop writes back into the file it was given.
 */
public class TakePicUtils {
	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_GALLERY = 1002;
	public static final int REQUEST_CROP = 1003;

	/** Lets the user choose the camera, writing its photo to path, or the gallery. */
	public void startNormalTack(final Context context, final String path) {
		DialogSelect dialog = new DialogSelect(context, R.style.Dialog, 1, -1D);
		dialog.setTop("拍照");
		dialog.setCenter1("从相册选择");
		dialog.setAll("取消");
		dialog.setTopClick(new DialogSelect.OnBtnClickListener() {
			@Override
			public void onBtnClicked() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT asks the camera to save the photo at path, so the caller finds it
				// there rather than in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
				((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		dialog.setCenter1Click(new DialogSelect.OnBtnClickListener() {
			@Override
			public void onBtnClicked() {
				// Picking from the external images table yields a content Uri, which getPath can
				// turn into a file path.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) context).startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
		dialog.show();
	}

	/** mode 1: square (header); mode 2: free proportions (documents, vehicle). */
	public static void startPhotoZoom(Context context, Uri uri, int mode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Only mode 1 fixes a 1:1 aspect and a 300x300 output. Any other mode value leaves the
		// crop box free.
		if (mode == 1) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}
		intent.putExtra("scale", true);
		// No bitmap comes back in the result Intent. The cropped image is written to the
		// EXTRA_OUTPUT Uri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		((Activity) context).startActivityForResult(intent, REQUEST_CROP);
	}

	/** File path behind a file or content Uri (MediaStore DATA column); null if none. */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already holds the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Media documents from the document picker carry an id of the form type:number. The part
		// after the colon is looked up as the _ID in the images table, so an id like image:42
		// becomes 42. An id without a colon is used whole, since indexOf gives -1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String id = DocumentsContract.getDocumentId(uri);
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
					new String[] { id.substring(id.indexOf(':') + 1) });
		}
		// Any other Uri, such as the content Uri from a gallery pick, is queried directly for its
		// DATA column.
		return queryData(context, uri, null, null);
	}

	/**
	 * Returns the DATA value of the first matching row, or null when the resolver gives no cursor
	 * or no rows. Once a cursor exists, it is closed on every path.
	 */
	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
