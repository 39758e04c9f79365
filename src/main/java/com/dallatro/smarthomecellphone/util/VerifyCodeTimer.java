/*
 * Counts down on a verification code button. Each tick disables the TextView and shows the
 * remaining whole seconds. Finishing restores a clickable renew label with the title bar color.
 */
package com.dallatro.smarthomecellphone.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.SysApplication;

/**
 * 验证码验证计时器
 * 
 * 
 */
public class VerifyCodeTimer extends CountDownTimer {

	private TextView textView;

	public VerifyCodeTimer(long millisInFuture, long countDownInterval,
			TextView textView) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	// 结束
	@Override
	public void onFinish() {
		textView.setText(SysApplication.getInstance().getString(R.string.renew));
		textView.setTextSize(12);
		textView.setClickable(true);
		textView.setBackgroundColor(SysApplication.getInstance()
				.getResources().getColor(R.color.colortTitleBar));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setClickable(false);
		textView.setTextSize(14);
		// Seconds are truncated by integer division, so 9500 ms remaining shows 9s.
		textView.setText(millisUntilFinished / 1000 + "s");
		textView.setBackgroundResource(R.drawable.btn_yanzhenma_gray);
		SpannableString ss = new SpannableString(textView.getText().toString());
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		// Below 10 seconds the number is a single digit, so coloring the first character turns the
		// whole number red, as the 7 in 7s.
		if (millisUntilFinished / 1000 < 10) {
			ss.setSpan(fcs, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		textView.setText(ss);
	}
}
