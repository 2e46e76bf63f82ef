/*
 * Shows one agreement page in a WebView and lets the user continue only after ticking the agree
 * box. The intent's "type" extra picks the page, title and checkbox text: 1 is the registration
 * agreement, 2 the device network-service agreement and 3 the insurance terms. The Next button
 * then opens, by the same type, GetCodeActivity with type 1, OpenDeviceOneActivity, or
 * RegistOneActivity with type 3. This activity stays open underneath the next screen.
 */
package com.selvirio.ElectricCar2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.view.TitleView;

@SuppressLint("JavascriptInterface")
public class AgreeActivity extends Activity implements View.OnClickListener {
	private TitleView title;
	private WebView webView;
	private ProgressBar progressBar;
	private CheckBox check;
	private Button next;
	private BaseApplication app;
	private int type;
	/**
	 * Used as loaded only when the type is not 1, 2 or 3.
	 */
	String url = "http://api.agreement-host.example";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actiity_agreement);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		app.addRegistActivity(this);
		findViewsById();
		initView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		title.setLeftImg(R.drawable.img_back);
		// Case 1 sets this title again and cases 2 and 3 overwrite it, so it survives only for an
		// unknown type.
		title.setLeftValue("用户注册协议");

		// A missing extra falls back to type 1, the registration agreement.
		type = getIntent().getIntExtra("type", 1);
		switch (type) {
		case 1:
			title.setLeftValue("用户注册协议");
			check.setText("同意用户注册协议");
			url = "http://api.agreement-host.example/static/user.html";
			break;
		case 2:
			title.setLeftValue("设备入网服务协议");
			check.setText("同意设备入网服务协议");
			url = "http://api.agreement-host.example/static/device.html";
			break;
		case 3:
			title.setLeftValue("保险条款");
			check.setText("同意保险条款");
			url = "http://api.agreement-host.example/static/insu.html";
			break;

		default:
			break;
		}
		WebSettings webSet = webView.getSettings();
		webSet.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.requestFocus();
		// Loads every link inside this WebView; returning true tells the WebView not to handle the
		// URL again itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Back first steps through the page history, and only when there is none left does it fall
		// through to the activity's own back handling.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

	}
	/**
	 * 通过id初始化view控件
	 */
	private void findViewsById() {
		title = (TitleView) findViewById(R.id.agree_title);

		webView = (WebView) findViewById(R.id.agree_webview);
		progressBar = (ProgressBar) findViewById(R.id.agree_progress);
		check = (CheckBox) findViewById(R.id.agree_check);
		next = (Button) findViewById(R.id.agree_next);
		next.setOnClickListener(this);
		// Swaps the checkbox image to match its state, pressed when ticked and normal when not.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					check.setButtonDrawable(R.drawable.check_press);
				}else {
					check.setButtonDrawable(R.drawable.check_normal);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree_next:
			// Without the tick only a toast appears. With it, the type chosen in initView picks
			// the next screen, and an unknown type opens nothing.
			if (!check.isChecked()) {
				ToastUtile.show(this, "请阅读协议并同意，才能进行下一步");
			}else {
				switch (type) {
				case 1:
					Intent intent = new Intent(this, GetCodeActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					break;
				case 2:
					Intent intent2 = new Intent(this, OpenDeviceOneActivity.class);
					startActivity(intent2);
					break;
				case 3:
					Intent intent3 = new Intent(this, RegistOneActivity.class);
					intent3.putExtra("type", 3);
					startActivity(intent3);
					break;
				default:
					break;
				}
			}
			
			break;

		default:
			break;
		}
	}

}
