/*
 * Shows the stored account and, each time the screen resumes, posts the stored username and
 * password to userinfourl on a background thread. An ok reply saves the balance and Alipay account
 * under yuerkey and zhifubaokey; either way the text views are then filled from those stored keys,
 * so the last saved values show after a failure. Taps open the wallet or the new-card screen.
 */
package com.wk.xianhuobao.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * My account: the stored account with its balance and bound Alipay account, which userinfourl
 * answers and which are kept under yuerkey and zhifubaokey for the wallet; entries to the wallet
 * and the new card.
 */
public class WdzhActivity extends BaseActivity implements View.OnClickListener {
	private TextView textView_yuer;
	private TextView textView_zhifubao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without a stored account and password the login screen opens and this one finishes.
		if (!checkLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		setContentView(R.layout.wdzh);
		initnavi(getString(getIntent().getIntExtra("title", R.string.wo_wdzh)));
		((TextView) findViewById(R.id.textView_account)).setText(getuserinfokey(getString(R.string.accountkey)));
		textView_yuer = (TextView) findViewById(R.id.textView_yuer);
		textView_zhifubao = (TextView) findViewById(R.id.textView_zhifubao);
		findViewById(R.id.l_qianbao).setOnClickListener(this);
		findViewById(R.id.l_xinka).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Sends a form body with both values URL-encoded as UTF-8; any exception
					// returns null.
					return MyHttpUtil.postConByHttp(getString(R.string.userinfourl), "username="
							+ URLEncoder.encode(getuserinfokey(getString(R.string.accountkey)), "UTF-8") + "&pwd=" + URLEncoder.encode(getuserinfokey(getString(R.string.passwordkey)), "UTF-8"), null);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("result").equals("ok")) {
						setuserinfokey(getString(R.string.yuerkey), json.getString("money"));
						setuserinfokey(getString(R.string.zhifubaokey), json.getString("zhifubao"));
					} else {
						alert(WdzhActivity.this, json.getString("msg"));
					}
				} catch (Exception e) {
					// A null or non-JSON body lands here, as does an ok reply lacking money or
					// zhifubao.
					alert(WdzhActivity.this, String.format(getString(R.string.system_error), 1008));
				}
				textView_yuer.setText(getuserinfokey(getString(R.string.yuerkey)));
				String zhifubao = getuserinfokey(getString(R.string.zhifubaokey));
				// getuserinfokey gives null for a missing or empty value, which shows the
				// not-bound text.
				textView_zhifubao.setText(zhifubao == null ? getString(R.string.zhifubaobangdingno) : zhifubao);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.l_qianbao) {
			startActivity(new Intent(this, QianbaoActivity.class));
		} else {
			// Of the two views given this listener, this branch serves l_xinka.
			Intent intent = new Intent(this, XinkaActivity.class);
			intent.putExtra("title", R.string.wo_xinka);
			startActivity(intent);
		}
	}
}
