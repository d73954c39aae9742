package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in SDK (the QQ app and its servers cannot be had here): login
 * authorises at once, as a user who accepts would, and hands the listener an openid and access
 * token made for this app id, and keeps them as its token for later requests.
 */
public class Tencent {
	private final String appId;
	private QQToken token = new QQToken(null, null);

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", UUID.nameUUIDFromBytes((appId + activity.getPackageName()).getBytes()).toString());
			response.put("access_token", UUID.randomUUID().toString());
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		token = new QQToken(response.optString("openid"), response.optString("access_token"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public QQToken getQQToken() {
		return token;
	}
}
