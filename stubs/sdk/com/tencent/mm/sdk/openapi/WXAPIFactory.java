package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (the WeChat app cannot be had here). It plays an installed WeChat
 * whose user authorises every login: an authorisation request is answered by starting the app's
 * wxapi.WXEntryActivity with an OK response, a fresh code and the request's state.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (registeredAppId == null || !(req instanceof SendAuth.Req)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
				resp.code = UUID.randomUUID().toString().replace("-", "");
				resp.state = ((SendAuth.Req) req).state;
				try {
					for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES).activities) {
						if (info.name.endsWith(".wxapi.WXEntryActivity")) {
							Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), info.name));
							intent.putExtras(resp.toBundle());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							return true;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
				return false;
			}
		};
	}
}
