/*
 * Runs the password reset screen: the user asks for an SMS code, then submits a new password
 * together with that code. Each button starts a worker thread that posts a form to the server and
 * passes the raw reply to mHandler, with what set to 0 for the code request or 1 for the reset.
 * The handler parses the reply on the main thread. It then starts Timecount on the code button,
 * returns to LoginActivity, or shows the server's message or a system error. The back key also
 * leads to LoginActivity.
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
import com.wk.xianhuobao.hqtest.Timecount;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 找回密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button submitButton, yzmbutton;
	/**
	 * username holds the phone number sent in both requests, zfbtv the new password and yzmet the
	 * SMS code.
	 */
	private EditText username, zfbtv, yzmet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);
		initnavi(this.getString(R.string.xiugaipassword));
		username = (EditText) findViewById(R.id.username);
		zfbtv = (EditText) findViewById(R.id.zfbtv);
		yzmet = (EditText) findViewById(R.id.yqm);

		yzmbutton = (Button) findViewById(R.id.yzmbutton);
		yzmbutton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);

		// Prefills the phone field with the value BaseActivity's getuserinfokey returns for the
		// accountkey resource.
		username.setText(getuserinfokey(getResources().getString(
				R.string.accountkey)));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts LoginActivity explicitly and finishes this screen, returning true so the
		// default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this.getApplicationContext(),
					LoginActivity.class);
			startActivity(i);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views; the worker threads in onClick only post to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo;
			switch (msg.what) {
			case 0:
				try {
					// A failed request gives no reply: toString throws and the catch reports it.
					String tempstr = msg.obj.toString();
					jo = new JSONObject(tempstr);
					String status = jo.getString("status");
					// Status "0" means the code request was accepted, and Timecount is started
					// with 300000, 1000 and the code button; any other status shows the server's
					// msg text.
					if (status.equals("0")) {
						Timecount timecount = new Timecount(300000, 1000,
								getApplicationContext(), yzmbutton);
						timecount.start();
					} else {
						alert(ForgetPwdActivity.this, jo.getString("msg"));
					}
				} catch (Exception e) {
					// Code 1001 marks failures of the code request; 1004 below marks failures of
					// the reset.
					alert(ForgetPwdActivity.this,
							String.format(
									getString(R.string.system_error), 1001));
				}
				break;
			case 1:
				// A null reply is dropped without any message.
				if (msg.obj != null) {
					String tempstrx = msg.obj.toString();
					try {
						jo = new JSONObject(tempstrx);
						String code = jo.getString("code");
						// The reset reply nests status and msg inside result; only code "200" with
						// result status "0" counts as success and returns to login.
						if (code.equals("200")) {
							JSONObject jor = jo.getJSONObject("result");
							String result = jor.getString("status");
							if (result.equals("0")) {
								Intent i = new Intent(ForgetPwdActivity.this,
										LoginActivity.class);
								startActivity(i);
								ForgetPwdActivity.this.finish();
							} else {
								alert(ForgetPwdActivity.this,
										jor.getString("msg"));
							}
						} else {
							alert(ForgetPwdActivity.this,
									jo.getJSONObject("result")
											.getString("msg"));
						}
						// Runs after either branch unless parsing threw, so the code button is
						// usable again after a rejected reset.
						yzmbutton.setEnabled(true);
					} catch (Exception e) {
						alert(ForgetPwdActivity.this, String.format(
								getString(R.string.system_error), 1004));
					}
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Thread myThread;
		switch (v.getId()) {
		case R.id.yzmbutton:
			// Only the phone has to be filled in to ask for a code.
			if (username.getText().toString().trim().equals("")) {
				alert(ForgetPwdActivity.this,
						getString(R.string.validate_empty_username));
			} else {
				myThread = new Thread(new Runnable() {
					public void run() {
						try {
							// The path resource stores percent signs doubled; because it is not
							// passed through String.format here, the replace collapses each %% to
							// a single %.
							String tempstr = MyHttpUtil
									.postConByHttp(
											getResources().getString(
													R.string.app_host)
													+ getResources()
															.getString(
																	R.string.modifypwdyzmurl)
															.replace("%%", "%"),
											"phone="
													+ username.getText()
															.toString()
															.trim()
													+ "&product="
													+ getResources()
															.getString(
																	R.string.app_name),
											null);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = tempstr;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							// A thrown request is only printed, so no message reaches mHandler and
							// the screen shows nothing.
							e.printStackTrace();
						}
					}
				});
				myThread.start();
			}
			break;
		case R.id.submitButton:
			// Both the new password and the SMS code must be non-empty; the phone is not checked
			// again here.
			if (zfbtv.getText().toString().trim().equals("")) {
				alert(ForgetPwdActivity.this,
						getString(R.string.validate_empty_username));
			} else if (yzmet.getText().toString().trim().equals("")) {
				alert(ForgetPwdActivity.this,
						getString(R.string.validate_empty_yzm));
			} else {
				myThread = new Thread(new Runnable() {
					public void run() {
						try {
							// Phone and password are URL-encoded as UTF-8 so characters such as &
							// or = cannot split the form; smscode and product are appended as
							// typed.
							String tempstr = MyHttpUtil
									.postConByHttp(
											getResources().getString(
													R.string.app_host)
													+ getResources()
															.getString(
																	R.string.modifypwdurl),
											"phone="
													+ URLEncoder.encode(username.getText()
															.toString().trim(), "UTF-8")
													+ "&password="
													+ URLEncoder.encode(zfbtv.getText()
															.toString().trim(), "UTF-8")
													+ "&smscode="
													+ yzmet.getText()
															.toString().trim()
													+ "&product="
													+ getResources()
															.getString(
																	R.string.app_name),
											null);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = tempstr;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				myThread.start();
			}
			break;
		}
	}

}
