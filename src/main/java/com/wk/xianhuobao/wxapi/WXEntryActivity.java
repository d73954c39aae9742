/*
 * Handles the result the WeChat SDK delivers after a login authorization request. On success it
 * chains two HTTP calls through WeixinInfoUtil. The authorization code fetches an access token,
 * and the token response fills a WeixinInfo whose user-info URL is fetched next. The nickname and
 * avatar URL are broadcast together, then the main tabs come to the front and this activity
 * finishes. Denial and cancel only show a toast.
 */
package com.wk.xianhuobao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.futures.util.ReceiveBroadCast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.wk.oem.R;
import com.wk.xianhuobao.api.WeixinApi;
import com.wk.xianhuobao.api.WeixinInfoUtil;
import com.wk.xianhuobao.api.entity.WeixinInfo;
import com.wk.xianhuobao.hqtest.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录授权回调页面
 */
public class WXEntryActivity extends Activity{

	private BaseResp resp = null;
	//----微信----
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Built anew on each successful callback; holds the code and state, then the token fields from
	 * the first response.
	 */
	private WeixinInfo weixinInfo;
	private WeixinInfoUtil weixinInfoUtil;
	private WeixinApi weixinApi;
	/**
	 * Shared by both nested callbacks: it first holds the token response, which the user-info
	 * response then overwrites.
	 */
	private JSONObject jsonObject;
	private ReceiveBroadCast receiveBroadCast;
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created before handleIntent because the success path broadcasts through it.
		receiveBroadCast = new ReceiveBroadCast(this, R.string.broadcast_userinfo_headimg);
		handleIntent(getIntent());
	}

	private void handleIntent(Intent intent) {
		// Any code other than these three matches no case, so nothing is shown and the activity
		// stays open.
		switch (new SendAuth.Resp(intent.getExtras()).errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "用户拒绝", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_OK:{
			Toast.makeText(this, "用户同意", Toast.LENGTH_LONG).show();
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(360))
					.build();
			String code = new SendAuth.Resp(intent.getExtras()).code;
			//这里可以用code
			//取得了code我们可以去拿个access_token
			//然后用access_token去拿我们的用户名
			//和用户头像
			String state = new SendAuth.Resp(intent.getExtras()).state;
			weixinInfo = new WeixinInfo();
			weixinInfo.setCode(code);
			weixinInfo.setState(state);

			weixinInfoUtil = new WeixinInfoUtil(this);
			weixinInfoUtil.execute(weixinInfo.url_getaccess_token());
			weixinInfoUtil.setOnGetUrlListenerr(new WeixinInfoUtil.GetUrlInfoListener() {
				@Override
				public void getData(String jsonStr) {
					//得到response数据
					if (jsonStr != null){
						// getString throws JSONException when any of the six keys is missing, so
						// the user-info request is never sent. A null response is ignored the same
						// way.
						try {
							jsonObject = new JSONObject(jsonStr);
							weixinInfo.setAccess_token(jsonObject.getString("access_token"));
							weixinInfo.setExpires_in(jsonObject.getString("expires_in"));
							weixinInfo.setRefresh_token(jsonObject.getString("refresh_token"));
							weixinInfo.setOpenid(jsonObject.getString("openid"));
							weixinInfo.setScope(jsonObject.getString("scope"));
							weixinInfo.setUnionid(jsonObject.getString("unionid"));

							Log.d("----",weixinInfo.url_getUserinfo());

							//得到微信用户信息
							WeixinInfoUtil userInfoUtil = new WeixinInfoUtil(getApplicationContext());
							userInfoUtil.execute(weixinInfo.url_getUserinfo());
							userInfoUtil.setOnGetUrlListenerr(new WeixinInfoUtil.GetUrlInfoListener() {
								@Override
								public void getData(String jsonStr) {
									// A failed request gives no response, handled as the token's is.
									if (jsonStr == null) {
										return;
									}
									try {
										jsonObject = new JSONObject(jsonStr);
										// For example, nickname "Ann" and headimgurl "u" are sent
										// as the single string "Ann~u".
										receiveBroadCast.sendBroadCast(jsonObject.getString("nickname") + "~" + jsonObject.getString("headimgurl"));
										// The login ends on the main tabs, the one already open if there is one.
										startActivity(new Intent(WXEntryActivity.this, MainActivity.class)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
										// The activity closes only here, after the user info has
										// arrived and been broadcast.
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 			
				}
			});
		}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this instance is reused for a later callback, the new intent goes through the same
		// handling.
		handleIntent(intent);
	}
}
