/*
 * Configures one shared MultiFormatReader in onCreate to look only for QR codes, then reads from
 * one of two sources. An image Uri goes straight to scanPicture and the camera is never opened.
 * Otherwise surfaceCreated, onResume and the permission answer each call startCamera, which opens
 * the camera only when the surface exists, the permission is held and no camera is open yet.
 * Preview frames arrive one at a time through a one-shot callback that is armed again after each
 * failed decode. Both sources end in decode() and, on success, done(); onPause releases the
 * camera.
 */
package com.selvirio.ElectricCar2.view.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import com.selvirio.ElectricCar2.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code and returns its text as RESULT_OK with extra "KEY_USER_ID". The picture comes from
 * the camera preview, or, when the starting intent carries a data Uri of an image, from that image.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Reused for every attempt; decode() resets it after each one.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private SurfaceHolder holder;
	private Camera camera;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		result = (TextView) findViewById(R.id.capture_scan_result);
		Uri picture = getIntent().getData();
		if (picture != null) {
			scanPicture(picture);
			// Returning here means the preview surface never gets its callback, so the picture
			// path cannot start the camera.
			return;
		}
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Without the permission, the camera waits for onRequestPermissionsResult; with it,
			// surfaceCreated opens the camera.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private void scanPicture(Uri uri) {
		Bitmap bm = null;
		// Any failure while opening or decoding the stream leaves bm null, which ends in the "not
		// recognised" text.
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = null;
		if (bm != null) {
			int w = bm.getWidth(), h = bm.getHeight();
			// One ARGB int per pixel, so a 40×40 image needs 1600 entries.
			int[] pixels = new int[w * h];
			bm.getPixels(pixels, 0, w, 0, 0, w, h);
			text = decode(new RGBLuminanceSource(w, h, pixels));
		}
		if (text != null) {
			done(text);
		} else {
			result.setText("未识别到二维码");
		}
	}

	private String decode(LuminanceSource source) {
		try {
			// ReaderException covers frames with no readable code and becomes null; the finally
			// block resets the reader whether or not decoding succeeded.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void done(String text) {
		Intent data = new Intent();
		data.putExtra("KEY_USER_ID", text);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the surface usually does not exist yet, so the guard in startCamera
		// returns and surfaceCreated opens the camera later.
		startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback before release keeps frames from reaching onPreviewFrame for a
			// camera that is already gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as from an interrupted request, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			result.setText("无法使用相机");
		}
	}

	/** Opens the back camera once the preview surface exists and the permission is granted. */
	private void startCamera() {
		// Each caller can arrive first, so all four conditions are rechecked here; checking the
		// intent's data keeps the picture path away from the camera.
		if (camera != null || holder == null || getIntent().getData() != null
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			// This rotates only the on-screen preview; the frame bytes passed to onPreviewFrame
			// keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame, so a decode finishes before the next
			// frame is requested.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			// A camera that opened but failed later is released, so a later startCamera can try
			// again from null.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			result.setText("无法使用相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera cam) {
		// A frame that was queued before onPause released the camera is dropped.
		if (camera == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The crop covers the whole preview size, and the luminance is read from the first
		// width×height bytes of the frame.
		String text = decode(new PlanarYUVLuminanceSource(frame, size.width, size.height, 0, 0, size.width,
				size.height, false));
		if (text != null) {
			done(text);
		} else {
			cam.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		// Without a holder, startCamera will not open the camera until a new surface is created.
		holder = null;
	}
}
