package com.selvirio.ElectricCar2.view.slipbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** On/off switch drawn as a rounded track with a round knob; a tap flips it and tells the listener. */
public class SlipButton extends View implements View.OnClickListener {
	private static final int COLOR_ON = Color.rgb(0x2d, 0x9c, 0xf0);
	private static final int COLOR_OFF = Color.rgb(0xbb, 0xbb, 0xbb);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean state;
	private OnChangedListener listener;

	public SlipButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/** Sets the switch and tells the listener. */
	public void setState(boolean state) {
		setStatetwo(state);
		if (listener != null) {
			listener.OnChanged(state);
		}
	}

	/** Sets the switch without telling the listener (used when showing loaded values). */
	public void setStatetwo(boolean state) {
		this.state = state;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		setState(!state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(state ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(state ? w - r : r, r, r - 2, paint);
	}
}
