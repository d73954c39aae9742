/*
 * Shows the welcome layout, then after 1500 ms opens MyFragmentActivity with ConstUtil.code as the
 * "code" extra and closes itself. onResume arms the delayed message and onPause cancels it.
 */
package com.android.futures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 欢迎界面，延时一段时间后跳到程序的主活动中。
 * 
 */
public class WelcomeActivity extends Activity implements Handler.Callback {

	private Handler handler;
	/** 消息标识 */
	private final int WHAT = 1987;
	/** 延时时间（毫秒） */
	private final long DELAY_TIME = 1500L;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		// Created on the main thread, so the delayed message is handled there even though it is
		// posted from a worker thread.
		handler = new Handler(this);
	}

	protected void onResume() {
		super.onResume();
		new Thread(new Runnable() {

			@Override
			public void run() {// 开始延时
				handler.sendEmptyMessageDelayed(WHAT, DELAY_TIME);
			}
		}).start();
	}

	protected void onPause() {
		super.onPause();
		// Cancels the pending jump; the next resume restarts the full delay.
		handler.removeMessages(WHAT);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean retValue = false;
		if (msg.what == WHAT) {
			Intent intent = new Intent(this, MyFragmentActivity.class);
			intent.putExtra("code", ConstUtil.code);
			startActivity(intent);
			// The welcome screen is closed, so Back does not return to it.
			finish();
			// Only the delay message counts as handled; any other returns false.
			retValue = true;
		}
		return retValue;
	}
}
