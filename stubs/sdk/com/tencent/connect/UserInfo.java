package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's user-info request (QQ's servers cannot be had here). For a token that
 * a login gave, it answers on the main looper with a nickname and a picture address made from the
 * token's openid; the picture's host is one the stand-in server serves. A token with no login
 * gets an error.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String openId = token.getOpenId();
				if (openId == null || token.getAccessToken() == null) {
					listener.onError(new UiError(100030, "not logged in", null));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("ret", 0)
							.put("nickname", "QQ用户" + openId.substring(openId.length() - 4))
							.put("figureurl_qq_2", "http://img.example/qq/" + openId + ".png"));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
