/*
 * Checks, under Robolectric, that a QR-scanned serial number fills the first device-opening screen
 * and that skipping the second screen still opens the device. A cancelled scan keeps the typed
 * number. Then ScanActivity, built from the same request intent, gets camera permission, a faked
 * surface and synthetic preview frames until a frame holding a QR code makes it finish. Its result
 * goes back to the first screen, and the flow must end on the success prompt.
 */
package com.selvirio.ElectricCar2.view.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.OpenDeviceOneActivity;
import com.selvirio.ElectricCar2.activity.OpenDeviceTwolActivity;
import com.selvirio.ElectricCar2.activity.ResultActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTest {

	/** A camera preview frame (NV21) of the given size; with text, a QR code of it in the middle. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 is a full-size luma plane followed by an interleaved chroma plane of half that
		// size, so 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] f = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(f, (byte) 200);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					// Only the luma plane is drawn, with the 300x300 code placed at column 170 and
					// row 90, so the preview must be at least 470 by 390 pixels.
					f[(y + 90) * size.width + x + 170] = (byte) (m.get(x, y) ? 0 : 255);
				}
			}
		}
		return f;
	}

	@Test
	public void scannedNumberOpensDeviceWithoutVehicleData() throws Exception {
		app().setUserId("2");
		OpenDeviceOneActivity one = Robolectric.setupActivity(OpenDeviceOneActivity.class);
		type(one, R.id.opendevice_one_no, "1");
		click(one, R.id.opendevice_one_scan);
		ShadowActivity.IntentForResult req = shadowOf(one).getNextStartedActivityForResult();
		assertEquals(10, req.requestCode);
		// Also takes the scan launch off the plain started-activity queue, so a later read of that
		// queue begins after it.
		shadowOf(one).getNextStartedActivity();
		shadowOf(one).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertEquals("1", text(one, R.id.opendevice_one_no));

		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, req.intent).setup().get();
		SurfaceHolder holder = ((SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder();
		// Robolectric makes no real surface, so the preview's callbacks are invoked by hand to let
		// the activity open its camera.
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) scan.findViewById(R.id.capture_preview)).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(size, "860000000000003"));
		assertTrue(scan.isFinishing());
		shadowOf(one).receiveResult(req.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("860000000000003", text(one, R.id.opendevice_one_no));

		click(one, R.id.opendevice_one_next);
		OpenDeviceTwolActivity two = next(one, OpenDeviceTwolActivity.class);
		click(two, R.id.opendevice_two_ignore);
		ResultActivity result = next(two, ResultActivity.class);
		// Exactly these two calls, in this order: skipping the second screen sends no vehicle
		// data.
		assertEquals(Arrays.asList("snCheck", "dvcOpen"), server.calls);
		assertTrue(text(result, R.id.result_prompt).startsWith("您的设备已经开通成功"));
	}
}
