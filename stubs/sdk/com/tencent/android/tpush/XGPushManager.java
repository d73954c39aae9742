package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's registration entry point (the push service cannot be had here):
 * registration is only recorded in the app's own preferences.
 */
public class XGPushManager {

	public static void registerPush(Context context) {
		context.getSharedPreferences("xgpush", Context.MODE_PRIVATE).edit()
				.putLong("registered", System.currentTimeMillis()).commit();
		Log.i("XGPushManager", "registered " + context.getPackageName());
	}
}
