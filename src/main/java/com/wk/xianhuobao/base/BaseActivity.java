package com.wk.xianhuobao.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.futures.common.CommonApplication;
import com.wk.oem.R;

import java.util.regex.Pattern;

/**
 * Activity base of the app's screens: messages, the stored login in prefs "userInfo", and the
 * title bar with its back button. onCreate is Activity's own, so subclasses still request window
 * features and set their content.
 */
public class BaseActivity extends Activity {

	protected CommonApplication commonApplication;

	/** Shows msg in a dialog; may be called from any thread. */
	public void alert(final Context context, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
						.setPositiveButton("确定", null).create().show();
			}
		});
	}

	/** True when an account and a password are stored. */
	public boolean checkLogin() {
		return getuserinfokey(getString(R.string.accountkey)) != null
				&& getuserinfokey(getString(R.string.passwordkey)) != null;
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public boolean isMobileNO(String mobiles) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** The trimmed value stored under key in "userInfo", or null when absent or empty. */
	public String getuserinfokey(String key) {
		String result = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(key, "");
		return result.equals("") ? null : result.trim();
	}

	public void setuserinfokey(String key, String value) {
		getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Stores a successful login. */
	public void catchLogin(String account, String password) {
		setuserinfokey(getString(R.string.accountkey), account);
		setuserinfokey(getString(R.string.passwordkey), password);
	}

	/** Sets the title bar's text; its back button closes the screen. */
	public void initnavi(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
