/*
 * Lays out a handle and a content child along one axis, and moves both through a single
 * coordinate, pos. onLayout resets pos to the open or closed position unless an animation or a
 * drag owns it, and placeChildren lays both children out from pos. Drags clamp pos between the two
 * ends. slideTo animates pos with a ValueAnimator, and then finish records expanded and fires a
 * listener only when the state actually changed. Both children must be found in onFinishInflate
 * before the first measure.
 */
package com.selvirio.ElectricCar2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.selvirio.ElectricCar2.R;

/**
 * Drawer with a handle and a content child (attrs handle/content name their ids) that slides in from
 * any edge (attr direction: topToBottom, bottomToTop, leftToRight, rightToLeft). The handle can be
 * dragged or tapped (allowSingleTap); animateOpen/animateClose slide it and then tell the listeners.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	/**
	 * Any other direction value, including rightToLeft, gives a horizontal drawer whose content
	 * lies to the right of the handle.
	 */
	private static final int TOP_TO_BOTTOM = 0, BOTTOM_TO_TOP = 1, LEFT_TO_RIGHT = 2;
	private static final int DURATION = 250;

	private final int handleId, contentId;
	private final boolean vertical;
	/** True when the content comes in from the top or left edge. */
	private final boolean invert;
	private final int bottomOffset, topOffset;
	private final boolean allowSingleTap, animateOnClick;
	private final int touchSlop;
	private View handle, content;
	private boolean expanded;
	/** Handle's leading coordinate along the sliding axis; NaN until first layout. */
	private float pos = Float.NaN;
	private ValueAnimator animator;
	private float downCoord, downPos;
	private boolean tracking, dragged;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
		vertical = direction == TOP_TO_BOTTOM || direction == BOTTOM_TO_TOP;
		// Without invert, the open handle sits at the start of the axis with the content after it.
		// With invert, the open handle sits at the far end with the content before it.
		invert = direction == TOP_TO_BOTTOM || direction == LEFT_TO_RIGHT;
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		if (handleId == 0 || contentId == 0) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer needs handle and content attributes");
		}
		// A positive bottomOffset pushes the closed handle past its edge. topOffset keeps that
		// much space between the open handle and the edge it opens toward.
		bottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		topOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		animateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		// Finger movement beyond touchSlop turns a tap on the handle into a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
		openListener = l;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
		closeListener = l;
	}

	public boolean isOpened() {
		return expanded;
	}

	public void animateOpen() {
		slideTo(true, true);
	}

	public void animateClose() {
		slideTo(false, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle == null || content == null) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer: handle or content child not found");
		}
	}

	private int axisLength() {
		return vertical ? getHeight() : getWidth();
	}

	private int handleLength() {
		return vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
	}

	private int contentLength(int axis, int handleLen) {
		// Never negative, so a handle taller than the view leaves zero-size content.
		return Math.max(0, axis - handleLen - topOffset);
	}

	/**
	 * Example for bottomToTop with height 1000, handle 60, topOffset 40 and bottomOffset 0: open
	 * pos is 40, closed pos is 940, and when open the 900-tall content spans 100 to 1000.
	 */
	private float openPos() {
		return invert ? axisLength() - handleLength() - topOffset : topOffset;
	}

	private float closedPos() {
		return invert ? -bottomOffset : axisLength() - handleLength() + bottomOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		// The handle is measured freely. The content is forced to the full cross size and to the
		// axis length minus the handle and topOffset.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			int len = contentLength(h, handle.getMeasuredHeight());
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(len, MeasureSpec.EXACTLY));
		} else {
			int len = contentLength(w, handle.getMeasuredWidth());
			content.measure(MeasureSpec.makeMeasureSpec(len, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout passes during an animation or a drag keep the current pos instead of snapping to
		// the resting position.
		if (animator == null && !tracking) {
			pos = expanded ? openPos() : closedPos();
		}
		placeChildren();
	}

	/** Puts the handle at pos (centred across the axis) and the content right behind it. */
	private void placeChildren() {
		int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
		int p = (int) pos;
		if (vertical) {
			int hl = (getWidth() - hw) / 2;
			handle.layout(hl, p, hl + hw, p + hh);
			// With invert the content is placed before the handle (above or to the left),
			// otherwise after it.
			int ct = invert ? p - ch : p + hh;
			content.layout(0, ct, cw, ct + ch);
		} else {
			int ht = (getHeight() - hh) / 2;
			handle.layout(p, ht, p + hw, ht + hh);
			int cl = invert ? p - cw : p + hw;
			content.layout(cl, 0, cl + cw, ch);
		}
		// Content is hidden only at exactly the closed position, so it stays drawn through any
		// slide or drag.
		content.setVisibility(pos == closedPos() ? INVISIBLE : VISIBLE);
		invalidate();
	}

	private void slideTo(final boolean open, boolean animate) {
		// Cancelling marks the old animation as cancelled, so its end callback clears animator but
		// skips finish with a stale target.
		if (animator != null) {
			animator.cancel();
		}
		// Before the first layout, or when no animation is wanted, the drawer jumps straight to
		// the end state.
		if (getWidth() == 0 || Float.isNaN(pos) || !animate) {
			finish(open);
			return;
		}
		animator = ValueAnimator.ofFloat(pos, open ? openPos() : closedPos());
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				pos = (Float) va.getAnimatedValue();
				placeChildren();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared whether the animation ended or was cancelled, so onLayout goes back to
				// the resting position.
				animator = null;
				if (!cancelled) {
					finish(open);
				}
			}
		});
		animator.start();
	}

	private void finish(boolean open) {
		// Listeners fire only on a real change, so settling back to the current state after a
		// short drag notifies nobody.
		boolean changed = expanded != open;
		expanded = open;
		// Before layout there is nothing to place. onLayout later derives pos from expanded.
		if (getWidth() != 0) {
			pos = open ? openPos() : closedPos();
			placeChildren();
		}
		if (changed) {
			if (open && openListener != null) {
				openListener.onDrawerOpened();
			} else if (!open && closeListener != null) {
				closeListener.onDrawerClosed();
			}
		}
	}

	private boolean onHandle(MotionEvent ev) {
		return ev.getX() >= handle.getLeft() && ev.getX() < handle.getRight() && ev.getY() >= handle.getTop()
				&& ev.getY() < handle.getBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting a down on the handle routes the whole gesture to onTouchEvent, even over
		// clickable children.
		return ev.getAction() == MotionEvent.ACTION_DOWN && onHandle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float c = vertical ? ev.getY() : ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!onHandle(ev)) {
				return false;
			}
			if (animator != null) {
				animator.cancel();
			}
			tracking = true;
			dragged = false;
			downCoord = c;
			// Remembering where the handle was lets the drag move it by the finger's offset from
			// the down point.
			downPos = pos;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				// Once the finger passes touchSlop, the gesture stays a drag until it ends.
				if (Math.abs(c - downCoord) > touchSlop) {
					dragged = true;
				}
				if (dragged) {
					float lo = Math.min(openPos(), closedPos()), hi = Math.max(openPos(), closedPos());
					// Example with open at 40 and closed at 940: downPos 940 with the finger moved
					// up 1000px gives -60, which is clamped to 40.
					pos = Math.max(lo, Math.min(hi, downPos + c - downCoord));
					placeChildren();
				}
			}
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!tracking) {
				return false;
			}
			tracking = false;
			if (dragged) {
				float mid = (openPos() + closedPos()) / 2;
				// Settles toward the nearer end, and exactly halfway keeps the current state. With
				// open at 40 and closed at 940, pos 600 is 340 from closed and 560 from open, so
				// it closes.
				boolean nearOpen = Math.abs(pos - openPos()) < Math.abs(pos - closedPos());
				slideTo(pos == mid ? expanded : nearOpen, true);
			} else if (allowSingleTap && ev.getAction() == MotionEvent.ACTION_UP) {
				slideTo(!expanded, animateOnClick);
			} else {
				slideTo(expanded, true);
			}
			return true;
		}
		return false;
	}
}
