package com.wk.xianhuobao.api;

import android.content.Context;
import android.os.AsyncTask;

import com.android.futures.util.MyHttpUtil;

/**
 * GETs one URL off the main thread and hands the body (null on failure) to the listener.
 */
public class WeixinInfoUtil extends AsyncTask<String, Void, String> {

	public interface GetUrlInfoListener {
		void getData(String body);
	}

	private GetUrlInfoListener listener;

	public WeixinInfoUtil(Context context) {
	}

	public void setOnGetUrlListenerr(GetUrlInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			return MyHttpUtil.getConByHttp(urls[0], "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (listener != null) {
			listener.getData(body);
		}
	}
}
