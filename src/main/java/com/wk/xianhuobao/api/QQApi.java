package com.wk.xianhuobao.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ login through the QQ SDK; the result goes to the listener.
 */
public class QQApi {
	public static final String APP_ID = "1105523847";
	private Tencent tencent;

	public QQApi(Context context) {
		tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	public Tencent getTencent() {
		return tencent;
	}

	public void Login(Activity activity, IUiListener listener) {
		tencent.login(activity, "all", listener);
	}
}
