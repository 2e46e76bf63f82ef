/*
 * Loads a URL passed in the intent into a WebView with JavaScript on, shows load progress and the
 * page title in the title bar, and offers sharing through Umeng's share board. url and title come
 * from the intent extras "url" and "title" and are replaced from saved instance state when there
 * is one, which onSaveInstanceState writes. A title of "1" selects the fixed header "电动车生活" and
 * shows the share icon; any other title becomes the header itself. headerTitle is the fallback
 * text when a page reports an empty title or the title bar is empty at share time. Back presses
 * step through WebView history before leaving the activity.
 */
package com.selvirio.ElectricCar2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.TitleView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * @desciption: 电动车生活界面
 */
@SuppressLint("JavascriptInterface")
public class WebViewtActivity extends Activity {

	/**
	 * Written in onSaveInstanceState and read back in initView, so a recreated activity loads the
	 * same page with the same header.
	 */
	String url;
	String title;

	private ProgressBar progressBar;
	private TitleView titleBar;
	private WebView webView;

	private BaseApplication app;
	private Context mContext;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("title", title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webview);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		mContext = WebViewtActivity.this;
		progressBar = (ProgressBar) findViewById(R.id.event_progress);

		titleBar = (TitleView) findViewById(R.id.event_header);
		webView = (WebView) findViewById(R.id.today_event_webview);
		titleBar.setLeftImg(R.drawable.img_back);
		titleBar.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		// 获取传递过来的数据
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		titleBar.setRightClickListner(new TitleView.OnRightClickListener() {
			@Override
			public void onBtnClicked() {
				// The board offers six platforms; text and target are both url, and the title is
				// the current title bar text, falling back to headerTitle when empty. A choice on
				// the board goes to shareBoardlistener, which builds its own ShareAction.
				new ShareAction(WebViewtActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT)
						.setContentList(new ShareContent(), new ShareContent()).withText(url)
						.withTitle(TextUtils.isEmpty(titleBar.getLeftValue()) ? headerTitle : titleBar.getLeftValue())
						.withTargetUrl(url).withMedia(new UMImage(mContext, R.drawable.img_share_logo))
						.setShareboardclickCallback(shareBoardlistener)
						.setListenerList(umShareListener, umShareListener).open();
			}
		});
		// Runs after the intent extras are read, so saved state, when present, overrides them.
		initView(savedInstanceState);
	}

	/**
	 * Set in initView before any page title arrives; read by onReceivedTitle and by both share
	 * actions as their fallback.
	 */
	private String headerTitle;

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			title = savedInstanceState.getString("title");
		}
		// TextUtils.equals tolerates a null title; any value other than "1", null included, goes
		// to the else branch and becomes the header as is.
		if (TextUtils.equals(title, "1")) {
			titleBar.setLeftValue("电动车生活");
			titleBar.setRightImg(R.drawable.img_share);
			headerTitle = "电动车生活";
		} else {
			titleBar.setLeftValue(title);
			headerTitle = title;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 一般一个url放在webview里面运行，webview运行Js脚本，可以和url的页面之间做交互
		webView.loadUrl(url);

		// 直接获取焦点,监听页面上的点击事件
		webView.requestFocus();

		// 将当前对象以"slkj"的名字暴露给JavaScript调用
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "slkj");
		}

		// 当link被点击的时候转给自己处理
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView and in its history, which both back handlers rely on.
				view.loadUrl(url);
				return true;
			}
		});

		// 监听返回键,keyCode对应返回状态码,返回上一页面
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press steps back once and not again on key
				// up; with no history, false lets the activity handle the key.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 100 hides the bar; any lower value shows it again if hidden, so a later
				// navigation brings the bar back.
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's title replaces the header; an empty or null title falls back to
				// headerTitle.
				titleBar.setLeftValue(TextUtils.isEmpty(title) ? headerTitle : title);
			}
		});
	}

	/**
	 * A success toast appears only for the two WeChat platforms, an error toast for any platform,
	 * and a cancel shows nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
				Toast.makeText(mContext, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mContext, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to UMShareAPI so the share SDK receives results from the platform
		// apps it opened.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a fresh ShareAction for the one platform picked, with the same text, title and image,
	 * and shares directly, reporting to umShareListener.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
			new ShareAction(WebViewtActivity.this).setPlatform(shareMedia).setCallback(umShareListener).withText(url)
					.withTitle(TextUtils.isEmpty(titleBar.getLeftValue()) ? headerTitle : titleBar.getLeftValue())
					.withTargetUrl(url).withMedia(new UMImage(mContext, R.drawable.img_share_logo)).share();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键,keyCode对应返回状态码,返回上一页面
		if (webView.canGoBack()) {
			// 表示按返回键 时的操作
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 后退
				webView.goBack();
				return true; // 已处理
			}
		}
		// Reached when the WebView has no history or the key is not back; the default handling
		// then applies, which for back finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

}
