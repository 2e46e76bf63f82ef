/*
 * Holds an inflated pager that openPager rebuilds from a list of banner models. Each entry gets a
 * page with an image loaded by ImageLoader and a dot in the indicator, and the adapter serves the
 * shared pages list. A self-reposting Runnable advances the page every TURN_MS while there are two
 * or more pages, and the page-change listener repaints the dots. A tap on a page goes through
 * openLink.
 */
package com.selvirio.ElectricCar2.view.bunner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.WebViewtActivity;
import com.selvirio.ElectricCar2.model.Bunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a banner carousel (layout view_bunner): one page per Bunner image, dots below, turning
 * every few seconds; a tap opens the banner's link in WebViewtActivity. Mode 1 opens it with title
 * "1" (the car-life page with sharing), mode 0 with the app's name.
 */
public class BunnerView {
	private static final long TURN_MS = 4000;
	private final Context context;
	private final int mode;
	private final View view;
	private final ViewPager pager;
	private final LinearLayout indicator;
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Reposts itself only while there are at least two pages. With zero or one page it stops until
	 * openPager posts it again. With 3 pages, item 2 wraps to (2+1) % 3 = 0.
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
				view.postDelayed(this, TURN_MS);
			}
		}
	};

	public BunnerView(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		// Inflated without a parent, so the caller adds getView() to its own layout.
		view = LayoutInflater.from(context).inflate(R.layout.view_bunner, null);
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (LinearLayout) view.findViewById(R.id.indicator);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/** Shows the given banners (a null list shows none) and starts turning them. */
	public void openPager(List<Bunner> list) {
		// Clearing first makes a repeated call replace the banners instead of adding to them.
		pages.clear();
		indicator.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The 8dp dot size is converted to pixels. At density 2 that gives 16px dots with 8px
		// margins on each side.
		int dot = (int) (8 * context.getResources().getDisplayMetrics().density);
		if (list != null) {
			for (final Bunner b : list) {
				View page = inflater.inflate(R.layout.view_bunner_item_image, pager, false);
				ImageView img = (ImageView) page.findViewById(R.id.image);
				final View loading = page.findViewById(R.id.loading);
				ImageLoader.getInstance().displayImage(b.getImgUrl(), img,
						((BaseApplication) context.getApplicationContext()).GetOption(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String uri, View v, Bitmap bm) {
								loading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String uri, View v, FailReason reason) {
								loading.setVisibility(View.GONE);
							}
						});
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLink(b);
					}
				});
				pages.add(page);
				View d = new View(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
				lp.setMargins(dot / 2, 0, dot / 2, 0);
				indicator.addView(d, lp);
			}
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page View is also its own key, and isViewFromObject compares keys by
				// identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Dots show only when there are two or more banners.
		indicator.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
		showDot(0);
		// Removing the pending turn before posting stops repeated calls from running several
		// timers at once.
		view.removeCallbacks(turn);
		view.postDelayed(turn, TURN_MS);
	}

	public View getView() {
		return view;
	}

	private void openLink(Bunner b) {
		// A banner without a link ignores the tap.
		if (TextUtils.isEmpty(b.getLinkUrl())) {
			return;
		}
		Intent intent = new Intent(context, WebViewtActivity.class);
		intent.putExtra("url", b.getLinkUrl());
		intent.putExtra("title", mode == 1 ? "1" : context.getString(R.string.app_name));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private void showDot(int selected) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			// Each call builds fresh oval backgrounds: white for the selected dot,
			// half-transparent grey for the rest. With no dots it does nothing.
			GradientDrawable g = new GradientDrawable();
			g.setShape(GradientDrawable.OVAL);
			g.setColor(i == selected ? Color.WHITE : Color.argb(0x80, 0x80, 0x80, 0x80));
			indicator.getChildAt(i).setBackground(g);
		}
	}
}
