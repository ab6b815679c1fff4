package com.alvivel.myview;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The countdown on the "获取验证码" button while an SMS code is on its way.
 */
public class CountDownTimerUtils extends CountDownTimer {
	private TextView mTextView;

	public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setClickable(false);
		mTextView.setText(millisUntilFinished / 1000 + "秒后重新发送");
	}

	@Override
	public void onFinish() {
		mTextView.setText("获取验证码");
		mTextView.setClickable(true);
	}
}
