package com.wk.xianhuobao.api;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat login: registers the app with WeChat and asks it to authorise; WeChat answers by opening
 * wxapi.WXEntryActivity with a code.
 */
public class WeixinApi {
	public static final String APP_ID = "wx5d1c2b6e0a9f3c41";
	private IWXAPI iwxapi;

	public WeixinApi(Context context) {
		iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
	}

	public IWXAPI getIwxapi() {
		return iwxapi;
	}

	public void regToWx() {
		iwxapi.registerApp(APP_ID);
	}

	public void WXLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "xianhuobao_login";
		iwxapi.sendReq(req);
	}
}
