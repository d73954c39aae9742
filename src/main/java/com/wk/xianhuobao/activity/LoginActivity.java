/*
 * Signs the user in by phone and password, by QQ or by WeChat, and links to registration and
 * password recovery. The phone login posts on a background thread and hands the reply to mHandler,
 * which runs on the main thread. mHandler then stores the login and opens MainActivity, or shows
 * the server's message. The QQ login goes through QQApi with loginListener and then
 * userinfoListener, while the WeChat login is handed to WeixinApi and this screen closes.
 */
package com.wk.xianhuobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.futures.util.MyHttpUtil;
import com.android.futures.util.ReceiveBroadCast;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.wk.oem.R;
import com.wk.xianhuobao.api.QQApi;
import com.wk.xianhuobao.api.WeixinApi;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.hqtest.MainActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageView_weixin;
	private ImageView imageView_qq;
	private UserInfo userInfo;
	private IUiListener loginListener; // 授权登录的监听器
	private IUiListener userinfoListener; // 登陆后，获取用户信息的监听器
	private Button LoginButton;
	private EditText username;
	private EditText password;
	private QQApi qqApi;
	/**
	 * Built in onCreate with the broadcast_userinfo_headimg string and used only to pass the QQ
	 * user's name and picture.
	 */
	private ReceiveBroadCast receiveBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 判断登录
		if (checkLogin()) {
			// A stored login opens MainActivity at once. finish only schedules the close, so the
			// layout and the listeners below are still set up.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
		setContentView(R.layout.activity_login);
		receiveBroadCast = new ReceiveBroadCast(this, R.string.broadcast_userinfo_headimg);

		init();

	}

	private void init() {
		imageView_weixin = (ImageView) findViewById(R.id.imageView_weixin);
		imageView_weixin.setOnClickListener(this);

		imageView_qq = (ImageView) findViewById(R.id.imageView_qq);
		imageView_qq.setOnClickListener(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.qqPassword);

		TextView registyh = (TextView) findViewById(R.id.registyh);
		registyh.setOnClickListener(this);

		TextView textViewpwd = (TextView) findViewById(R.id.textViewpwd);
		textViewpwd.setOnClickListener(this);

		LoginButton = (Button) findViewById(R.id.LoginButton);
		LoginButton.setOnClickListener(this);

		// A completed QQ login asks for the QQ user's info with the token of that login.
		qqApi = new QQApi(this);
		// loginListener reads userinfoListener only when the login completes, which is after init
		// has assigned it.
		loginListener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				userInfo = new UserInfo(LoginActivity.this, qqApi.getTencent().getQQToken());
				userInfo.getUserInfo(userinfoListener);
			}
		};
		// The nickname and picture go to the me tab as "nickname~picture", as a WeChat login sends
		// them. A failed or cancelled request still ends the login on the main tabs.
		userinfoListener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				receiveBroadCast.sendBroadCast(values.optString("nickname") + "~" + values.optString("figureurl_qq_2"));
				toMainTabs();
			}

			@Override
			public void onError(UiError e) {
				toMainTabs();
			}

			@Override
			public void onCancel() {
				toMainTabs();
			}
		};
	}

	// The QQ login ends on the main tabs, the one already open if there is one, so that its me tab
	// shows the name.
	private void toMainTabs() {
		startActivity(new Intent(this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LoginButton:
			// The phone is checked after trimming, first for emptiness and then by isMobileNO.
			// Either failure shows a message and sends nothing.
			if (username.getText().toString().trim().equals("")) {
				alert(LoginActivity.this, getString(R.string.validate_empty_username));
				return;
			}else if(!isMobileNO(username.getText().toString().trim().toString())){
				alert(LoginActivity.this, getString(R.string.validate_validate_username));
				return;
			}
			
			// The button is enabled again only in handleMessage. A request that throws sends an
			// empty message, which handleMessage reports as an error.
			LoginButton.setEnabled(false);

			// 登陆
			Thread myThreadx = new Thread(new Runnable() {
				public void run() {
					try {
						// The body sends the phone, the password and the app name as product, with
						// the first two URL-encoded as UTF-8. The reply goes to mHandler as
						// message 0.
						String data = MyHttpUtil.postConByHttp(getResources().getString(R.string.app_host) + getResources().getString(R.string.loginurl), 
								"phone=" + URLEncoder.encode(username.getText().toString(), "UTF-8") + "&password=" + URLEncoder.encode(password.getText().toString(), "UTF-8") + "&product=" + getResources().getString(R.string.app_name), null);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			});

			myThreadx.start();
			break;
		// Register and forgot password each open their own screen and close this one.
		case R.id.registyh:
			// 注册
			Intent intent = new Intent(v.getContext(), ZhuceActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
			break;
		case R.id.textViewpwd:

			// 忘记密码
			Intent intent2 = new Intent(v.getContext(), ForgetPwdActivity.class);
			startActivity(intent2);
			finish();
			break;
		// The QQ flow continues in loginListener once QQApi reports the login.
		case R.id.imageView_qq:
			this.qqApi.Login(this, this.loginListener);
			break;
		case R.id.imageView_weixin:
			// Without WeChat installed, only a toast appears. Otherwise the app registers with
			// WeChat, starts its login and closes this screen.
			WeixinApi weixinApi = new WeixinApi(this);
			// 判断是否安装微信
			if (!weixinApi.getIwxapi().isWXAppInstalled()) {
				Toast.makeText(this, "尚未安装微信", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "已安装微信", Toast.LENGTH_LONG).show();
				weixinApi.regToWx();
				weixinApi.WXLogin();
				finish();
			}
			break;
		}
	}

	// QQ功能代码
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Log.d("BaseUiListener===", "onComplete");
			// A null response or an empty JSON object ends here without calling doComplete. Any
			// other response is cast to JSONObject.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
		}

		/**
		 * These are empty defaults. loginListener overrides only doComplete, so it ignores a
		 * failed or cancelled QQ login; userinfoListener overrides all three.
		 */
		protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

	// 处理服务器返回信息
	private Handler mHandler = new Handler() {
		// mHandler is created as a field of an activity built on the main thread, so handleMessage
		// runs there and may touch the views.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				try {
					// A failed request gives no reply: toString throws and the catch reports it.
					String data = msg.obj.toString();
					JSONObject json = new JSONObject(data);
					// Success needs both code "200" and result.status "0". Any other reply shows
					// result.msg, and a missing key or a non-JSON body falls to the catch with
					// error 1006.
					if(json.getString("code").equals("200")&&json.getJSONObject("result").getString("status").equals("0")){
						//登录成功
						catchLogin(username.getText().toString().trim()
								.toString(), password.getText().toString()
								.trim().toString());
						
						
						// After catchLogin has the trimmed phone and password, MainActivity opens
						// and this screen closes.
						Intent intent2 = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(intent2);
						finish();
					}else{
						alert(LoginActivity.this,json.getJSONObject("result").getString("msg"));
					}
					LoginButton.setEnabled(true);

				} catch (Exception ex) {
					LoginButton.setEnabled(true);
					alert(LoginActivity.this,
							String.format(getString(R.string.system_error),
									1006));
				}
				break;
			default:
				break;
			}

		}
	};

}
