/*
 * Adds a header that follows the finger and a footer that triggers paging. onTouchEvent moves the
 * header through DONE, PULL, RELEASE and REFRESHING via setState, which owns all header visuals,
 * and the caller ends a refresh with onRefreshComplete. Paging runs through the guarded
 * startLoadMore, fired by a footer tap or by the list coming to rest at its end, and ends with
 * onLoadMoreComplete. updateFooter keeps the footer in step with loadingMore, canLoadMore and
 * whether a load listener is set. onScroll records the first visible row so that a pull only
 * starts at the top.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header (always exactly one header row) and a load-more footer.
 * Pulling the header down past its height and releasing refreshes; tapping the footer or scrolling
 * to the end loads more while load-more is allowed.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * DONE hides the header. PULL and RELEASE show it partly or fully while the finger is down.
	 * REFRESHING pins it fully open until onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** Finger travel per pixel of header pull. */
	private static final int RATIO = 2;

	private final View header;
	private final ImageView arrow;
	private final ProgressBar headProgress;
	private final TextView tips, lastUpdated;
	private final int headerHeight;
	private final View footerContent;
	private final ProgressBar footProgress;
	private final TextView footText;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;
	private int state = DONE;
	private boolean loadingMore;
	private boolean canLoadMore;
	private int firstVisible;
	/**
	 * Y of the touch where the pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.view_listview_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified sizes gives the header its natural height before layout. The
		// negative top padding equal to that height then hides it above the list.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.view_listview_footer, this, false);
		footerContent = footer.findViewById(R.id.pull_to_refresh_header);
		footProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
		footText = (TextView) footer.findViewById(R.id.load_more);
		// A footer tap goes through the same guards as reaching the end by scrolling.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden, because no load listener is set yet.
		updateFooter();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		loadListener = l;
		updateFooter();
	}

	public void setCanLoadMore(boolean can) {
		canLoadMore = can;
		updateFooter();
	}

	public void onRefreshComplete() {
		// The time stamp is written only when a refresh actually ran. Otherwise the header is just
		// reset.
		if (state == REFRESHING) {
			lastUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		setState(DONE, 0);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	private void startLoadMore() {
		// Blocks a second load while one is running and any load during a refresh. loadingMore
		// stays true until onLoadMoreComplete.
		if (loadListener == null || !canLoadMore || loadingMore || state == REFRESHING) {
			return;
		}
		loadingMore = true;
		updateFooter();
		loadListener.onLoadMore();
	}

	private void updateFooter() {
		// While loading, the footer stays visible even if canLoadMore was turned off in the
		// meantime.
		footerContent.setVisibility(loadListener != null && (canLoadMore || loadingMore) ? VISIBLE : GONE);
		footProgress.setVisibility(loadingMore ? VISIBLE : GONE);
		footText.setText(loadingMore ? R.string.p2refresh_doing_end_refresh : R.string.p2refresh_end_click_load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no refresh listener, or during a refresh, touches go straight to the ListView.
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Position 0 is the header row, so a pull can only start with the list at its top.
				// Otherwise -1 marks that no pull is tracked.
				startY = firstVisible == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches its top during this gesture, the pull starts from the
				// current point.
				if (startY < 0 && firstVisible == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Finger travel is halved. With a 100px header, moving 300px gives pull 150,
					// which means RELEASE with top padding 50. Moving 120px gives pull 60, which
					// means PULL with padding -40.
					int pull = (int) (ev.getY() - startY) / RATIO;
					if (pull > 0) {
						setState(pull >= headerHeight ? RELEASE : PULL, pull - headerHeight);
						// Keeping the selection at 0 holds the list at its top while the header
						// grows, and returning true stops the ListView from scrolling instead.
						setSelection(0);
						return true;
					} else if (state != DONE) {
						setState(DONE, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only ACTION_UP in RELEASE starts a refresh. The header already shows REFRESHING
				// when the listener runs.
				if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING, 0);
					refreshListener.onRefresh();
					return true;
				} else if (state == PULL) {
					setState(DONE, 0);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Shows the header for the given state; padding is its top padding while pulling. */
	private void setState(int newState, int padding) {
		// The state is set before the visuals, so touch handling and startLoadMore see the new
		// state at once.
		state = newState;
		switch (newState) {
		case DONE:
			setHeaderPadding(-headerHeight);
			arrow.setRotation(0);
			arrow.setVisibility(VISIBLE);
			headProgress.setVisibility(GONE);
			tips.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case PULL:
		case RELEASE:
			setHeaderPadding(padding);
			arrow.setVisibility(VISIBLE);
			arrow.setRotation(newState == RELEASE ? 180 : 0);
			headProgress.setVisibility(GONE);
			tips.setText(newState == RELEASE ? R.string.p2refresh_release_refresh : R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the header at exactly its full height while refreshing.
			setHeaderPadding(0);
			arrow.setVisibility(GONE);
			headProgress.setVisibility(VISIBLE);
			tips.setText(R.string.p2refresh_doing_head_refresh);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position is the footer, so this fires once the list comes to rest with the
		// footer in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Read by onTouchEvent, which only starts a pull while position 0 is first.
		firstVisible = firstVisibleItem;
	}
}
