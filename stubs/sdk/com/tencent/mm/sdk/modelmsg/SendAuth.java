package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's authorisation request and response.
 */
public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public Resp(Bundle bundle) {
			errCode = bundle.getInt("errCode", ErrCode.ERR_AUTH_DENIED);
			code = bundle.getString("code");
			state = bundle.getString("state");
		}

		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putInt("errCode", errCode);
			bundle.putString("code", code);
			bundle.putString("state", state);
			return bundle;
		}

		public Resp() {
		}
	}
}
