/*
 * Runs a countdown on a verification-code button: each tick disables the button, greys it out and
 * shows the remaining seconds, and onFinish restores the enabled, white-text state. The countdown
 * begins only when the caller calls start().
 */
package com.selvirio.ElectricCar2.view;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.Button;

import com.selvirio.ElectricCar2.R;

/**
 * 验证码获取提示
 */
public class GetVerifyCodeButtonTimer extends CountDownTimer {

	private Button btn;

	public GetVerifyCodeButtonTimer(Button btn, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}

	@Override
	public void onFinish() {
		btn.setText("获取验证码");
		btn.setEnabled(true);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundResource(R.drawable.btn_state);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setBackgroundResource(R.drawable.btn_enable);
		btn.setTextColor(Color.GRAY);
		// The seconds come from integer division, so 59500 ms left shows 59.
		btn.setText(Html.fromHtml("<font color='#FF7803'>" + millisUntilFinished / 1000 + "</font>秒后重发"));
	}
}
