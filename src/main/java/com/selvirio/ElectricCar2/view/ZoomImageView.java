/*
 * Draws the bitmap through an image matrix built from one zoom factor and a translation. Gestures
 * change scale, transX and transY through zoomAt or the scroll callback. apply rebuilds the matrix
 * and clamps the translation to the view, and it also runs on a size change and in setImage.
 * Without a bitmap, touches fall through to ImageView.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** Shows a bitmap fitted to the view; pinch zooms (1x to 4x), double tap toggles 1x/2x, one finger pans. */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;
	/** Zoom relative to the fitted size. */
	private float scale = 1f;
	private float transX, transY;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes the view draw with the matrix that apply sets.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomAt(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1x goes back to 1x. At 1x a double tap doubles the zoom around
				// the tap point.
				zoomAt(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the previous X minus the current X, so subtracting it moves the image with
				// the finger.
				transX -= dx;
				transY -= dy;
				apply();
				return true;
			}
		});
	}

	public void setImage(Bitmap bm) {
		bitmap = bm;
		setImageBitmap(bm);
		scale = 1f;
		transX = transY = 0;
		apply();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Touches are always consumed so that both detectors see the whole gesture.
		return true;
	}

	private void zoomAt(float newScale, float fx, float fy) {
		// Example: at 2x a pinch factor of 3 asks for 6x, which is clamped to 4x, so f = 2. A
		// focus at x 100 with transX -50 then gives 100 - 150*2 = -200, which keeps the point
		// under the finger.
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		float f = newScale / scale;
		transX = fx - (fx - transX) * f;
		transY = fy - (fy - transY) * f;
		scale = newScale;
		apply();
	}

	/** Builds the matrix: fit-center times the zoom, with transX/transY the image's top-left kept over the view. */
	private void apply() {
		int vw = getWidth(), vh = getHeight();
		if (bitmap == null || vw == 0 || vh == 0) {
			return;
		}
		// s folds the fit-center factor into the zoom. A 2000x1000 bitmap in a 1000x1000 view fits
		// at 0.5, which becomes 1.0 at 2x zoom.
		float s = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight()) * scale;
		transX = clamp(transX, vw, bitmap.getWidth() * s);
		transY = clamp(transY, vh, bitmap.getHeight() * s);
		matrix.setScale(s, s);
		matrix.postTranslate(transX, transY);
		setImageMatrix(matrix);
	}

	/** Offset that keeps content of size len inside the view (centered when smaller). */
	private static float clamp(float t, int view, float len) {
		// Smaller content is centred. Larger content is held between view - len and 0, so no gap
		// shows at either edge. For example, view 1000, len 2000 and t 100 give 0.
		if (len <= view) {
			return (view - len) / 2;
		}
		return Math.max(view - len, Math.min(0, t));
	}
}
