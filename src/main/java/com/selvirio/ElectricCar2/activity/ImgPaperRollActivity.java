/*
 * Shows a swipeable carousel of four drawable images with a row of indicator dots, plus two
 * buttons: one opens a web page screen, the other starts device setup only when no device is saved
 * yet. onCreate inflates one page view per image into imgList and copies the drawable ids into
 * array, so the two lists line up by index. initPointsLayout then builds one dot per image, and
 * the nested adapter fills each page's ImageView from the id at the same index. Each page
 * selection re-highlights the matching dot through refreshPoint.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/*
 * 显示产品和租借轮播Activity
 */
public class ImgPaperRollActivity extends Activity implements View.OnClickListener {
	
	private TitleView img_paper_title; //图片轮播标题栏
	private Button bt_img_paper_buy; //马上购买
	private Button bt_img_paper_join; //立即开通
	private ViewPager imgPager;// 滑动轮播视图
	private LinearLayout pointsLayout;// 点容器
	private View view;// 滚动图片总布局
	List<View> imgList;// 轮播图片集合
	List<Integer> array;// 轮播图片数据
	BaseApplication app;//全局变量
	showImgAdapter adp;
	/**
	 * Order here is page order, and dot i belongs to page i.
	 */
	int[] imgg = new int[] {
			R.drawable.img_bunner_one, R.drawable.img_bunner_two,
			R.drawable.img_bunner_three, R.drawable.img_bunner_four };
	private int currentIndex;//初始指针
	int imgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgpaper_roll);
		app = (BaseApplication)getApplication();
		img_paper_title = (TitleView)findViewById(R.id.img_paper_title);
		bt_img_paper_buy = (Button)findViewById(R.id.bt_img_paper_buy);
		bt_img_paper_join = (Button)findViewById(R.id.bt_img_paper_join);
		
		imgPager = (ViewPager)findViewById(R.id.home_vp_imgPager);
		pointsLayout = (LinearLayout)findViewById(R.id.layout_point);
		view = findViewById(R.layout.layout_imgpaper);
		bt_img_paper_buy.setOnClickListener(this);
		bt_img_paper_join.setOnClickListener(this);
		// 设置标题
		img_paper_title.setLeftValue("安行电动车卫士");
		img_paper_title.setLeftImg(R.drawable.img_back);
		img_paper_title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		imgList = new ArrayList<View>();
		LayoutInflater infl = getLayoutInflater();
		infl = LayoutInflater.from(this);
		array = new ArrayList<Integer>();
		// A fresh layout is inflated on every pass so each page owns its own view; one shared view
		// could not be added to the pager as several pages.
		for (int j = 0; j < imgg.length; j++) {
			array.add(imgg[j]);
			view = infl.inflate(R.layout.layout_imgpaper,
					null);
			imgList.add(view);
		}
		// The dot count comes from the same list the adapter pages over, so there are four dots
		// for four pages.
		initPointsLayout(array.size());// 初始化点
		
		adp = new showImgAdapter(ImgPaperRollActivity.this, imgList, array);
		imgPager.setAdapter(adp);
		imgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				System.out.println("onpageselect = " + position);

				// The four ids are distinct, so indexOf returns position itself; for example,
				// selecting page 2 reads img_bunner_three's id and indexOf gives 2 again.
				imgUrl = array.get(position);
				refreshPoint(position);
				imgPager.setCurrentItem(array.indexOf(imgUrl));
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_img_paper_buy://马上购买
			Intent intent = new Intent(ImgPaperRollActivity.this,WebViewtActivity.class);
			intent.putExtra("url", "http://api.shop.example/static/buy.html");
			intent.putExtra("title", "安行电动车卫士");

			startActivity(intent);
			break;
		case R.id.bt_img_paper_join://立即开通
			// The saved id must parse as an integer; zero or below means no device is open yet and
			// the setup screen starts, while any positive id only shows a toast.
			if(Integer.parseInt(app.getSavedDeviceId()) <=0){
				Intent intent2 = new Intent(ImgPaperRollActivity.this,OpenDeviceOneActivity.class);
				startActivity(intent2);
			}else{
				ToastUtile.show(ImgPaperRollActivity.this, "您已成功开通设备，无法重复入网");
			}
			break;
		}
	}
	
	/**
	 * Pages are the prebuilt views in list, and img supplies the drawable id for the same index;
	 * the page view itself is returned as the page key.
	 */
	public class showImgAdapter extends PagerAdapter {
		List<View> list;
		List<Integer> img;
		private ImageView imgView;
		Context context;

		public showImgAdapter() {

		}

		public showImgAdapter(Context context, List<View> list, List<Integer> img) {
			super();
			this.list = list;
			this.img = img;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view as its key
			// object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal is done by looking up the view at position rather than by using object,
			// which is the same view here.
			container.removeView(list.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The image is set each time the page is instantiated, by finding the ImageView inside
			// that page's inflated layout.
			imgView = (ImageView) list.get(position).findViewById(R.id.home_iv_img);
			imgView.setImageResource(img.get(position));
			container.addView(list.get(position), 0);
			return list.get(position);
		}

	}
	
	
	/**
	 * 初始化点第一个选中
	 */
	private void initPointsLayout(int size) {
		pointsLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(this);
			// Density converts dp to pixels; at density 2.0 each dot is 20 by 20 pixels with 4
			// pixels of margin on each side.
			float denstity = getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (10 * denstity),
					(int) (10 * denstity));
			params.leftMargin = (int) (2 * denstity);
			params.rightMargin = (int) (2 * denstity);
			image.setLayoutParams(params);
			// The first dot starts selected because the pager opens on page 0.
			if (i == 0) {
				image.setBackgroundResource(R.drawable.img_bunner_del2);
			} else {
				image.setBackgroundResource(R.drawable.img_bunner_del1);
			}
			pointsLayout.addView(image);
		}
	}
	
	/**
	 * 切换图片刷新显示的点
	 * 
	 * @param index
	 */
	private void refreshPoint(int index) {
		if (pointsLayout != null) {
			int childrenCount = pointsLayout.getChildCount();
			// Only the child at index gets the selected drawable and all others are reset; an
			// index past the child count leaves every dot unselected.
			for (int i = 0; i < childrenCount; i++) {
				if (i == index) {
					pointsLayout.getChildAt(i).setBackgroundResource(
							R.drawable.img_bunner_del2);
				} else {
					pointsLayout.getChildAt(i).setBackgroundResource(
							R.drawable.img_bunner_del1);
				}
			}
		}
	}

}
