/*
 * Registers a new account by phone number. One button validates the number and posts it to the
 * code endpoint, and the other validates every field and posts phone, password and code to the
 * registration endpoint. Both requests run on worker threads and pass the raw reply to mHandler
 * tagged GETYZM or ZHUCE. On a successful registration catchLogin receives the typed credentials
 * and MainActivity replaces this screen.
 */
package com.wk.xianhuobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.hqtest.MainActivity;
import com.wk.xianhuobao.hqtest.Timecount;

import org.json.JSONObject;

import java.net.URLEncoder;

public class ZhuceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Values for Message.what, shared by the worker threads that send and mHandler that
	 * dispatches.
	 */
	private static final int GETYZM = 0;
	private static final int ZHUCE = 1;
	private EditText et_username, et_password, et_password2;
	private EditText et_yzm;
	private String yzm;
	private Button yzmbutton;

	/**
	 * Back opens LoginActivity and finishes this screen, returning true so the default back
	 * handling does not also run; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuce);
		et_username = (EditText) findViewById(R.id.username);
		et_password = (EditText) findViewById(R.id.qqPassword);
		et_password2 = (EditText) findViewById(R.id.qqPassword2);
		et_yzm = (EditText) findViewById(R.id.yqm);
		yzmbutton = (Button) findViewById(R.id.yzmbutton);
		yzmbutton.setOnClickListener(this);
		Button zhucebutton = (Button) findViewById(R.id.zfbButton);
		zhucebutton.setOnClickListener(this);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message ms) {
			switch (ms.what) {
			case GETYZM:
				try {
					// A failed request gives no reply: toString throws and the catch reports it.
					String rs = ms.obj.toString();
					JSONObject jo = new JSONObject(rs);
					// A status of 0 is success and keeps the returned code in yzm; any other
					// status shows msg. A missing key or a non-JSON reply ends in the catch with
					// error 1001.
					if(jo.getString("status").equals("0")){
						yzm=jo.getString("code");
						// 300000 ms in 1000 ms steps, about 300 ticks. It starts only after a
						// successful code reply, not when the button is pressed.
						Timecount timecount = new Timecount(300000, 1000,
								getApplicationContext(), yzmbutton);
						timecount.start();
					}else{
						alert(ZhuceActivity.this, jo.getString("msg"));
					}
				} catch (Exception e) {
					 alert(ZhuceActivity.this,
					 String.format(getString(R.string.system_error), 1001));

				}
				break;
			case ZHUCE:
				try {
					String result = ms.obj.toString();
					JSONObject jresult = new JSONObject(result);
					// Both checks must pass: for example, code 200 with result.status 1 shows
					// result.msg instead of logging in.
					if(jresult.getString("code").equals("200") && jresult.getJSONObject("result").getString("status").equals("0")){
						catchLogin(et_username.getText().toString().trim().toString(), et_password.getText().toString().trim().toString());
						Intent intent=new Intent(ZhuceActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else{
						alert(ZhuceActivity.this, jresult.getJSONObject("result").getString("msg"));
					}
					// Re-enables the code button that onClick disabled before posting. The catch
					// does the same, so every reply that reaches here leaves it enabled.
					yzmbutton.setEnabled(true);
				}
				catch (Exception e) {
					yzmbutton.setEnabled(true);
					alert(ZhuceActivity.this,
							String.format(getString(R.string.system_error),
									1001));

				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yzmbutton:
			// The blank check runs first so an empty number gets its own message before the
			// isMobileNO test.
			if (et_username.getText().toString().trim().equals("")) {
				alert(this, getString(R.string.validate_empty_username));
				break;
			}
			if (!isMobileNO(et_username.getText().toString().trim().toString())) {
				alert(this, getString(R.string.validate_validate_username));
				break;
			}
			Thread myThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The address is app_host plus yzmurl with each %% replaced by %. The body
						// carries the phone text and app_name as product.
						String res = MyHttpUtil.postConByHttp(
								getResources().getString(R.string.app_host)
										+ getResources().getString(R.string.yzmurl
										).replace("%%","%"),
								"phone=" + et_username.getText() + "&product="+getResources().getString(R.string.app_name)
								,
								null);
						Message ms = new Message();
						ms.what = GETYZM;
						ms.obj = res;
						mHandler.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			myThread.start();
			break;
		case R.id.zfbButton:
			if (et_username.getText().toString().trim().equals("")) {
				alert(this, getString(R.string.validate_empty_username));
				break;
			}
			if (et_password.getText().toString().trim().equals("")) {
				alert(this, getString(R.string.validate_empty_password));
				break;
			}
			if (et_password2.getText().toString().trim().equals("")) {
				alert(this, getString(R.string.validate_empty_password2));
				break;
			}
			// Both passwords are compared after trimming, so entries that differ only in
			// surrounding spaces still match.
			if (!et_password.getText().toString()
					.trim()
					.equals(et_password2.getText().toString().trim())) {
				alert(this, getString(R.string.validate_same_pwd));
				break;
			}
			if (et_yzm.getText().toString().trim().equals("")) {
				alert(this, getString(R.string.validate_empty_yzm));
				break;
			}
			// Disabled before the thread starts, so no new code can be requested while
			// registration is pending; mHandler turns it back on.
			yzmbutton.setEnabled(false);
			Thread myThread1 = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// phone and password are URL-encoded as UTF-8, while smscode and Version
						// are appended as they are.
						String res = MyHttpUtil.postConByHttp(
								getResources().getString(R.string.app_host)
										+ getResources().getString(
												R.string.regurl).replace("%%","%"),
								"phone=" + URLEncoder.encode(et_username.getText().toString(), "UTF-8")
										+ "&password=" + URLEncoder.encode(et_password.getText().toString(), "UTF-8")
										+ "&smscode=" + et_yzm.getText()+ "&Version="+getResources().getString(R.string.app_name),
								null);
						Message ms = new Message();
						ms.what = ZHUCE;
						ms.obj = res;
						mHandler.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			myThread1.start();
			break;

		default:
			break;
		}
	}
}
