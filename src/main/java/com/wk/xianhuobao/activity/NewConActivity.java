package com.wk.xianhuobao.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;

/**
 * Shows the web page whose address is the String extra "urlx", titled with the page's title
 * unless a subclass set a title.
 */
public class NewConActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webpage);
		initnavi("");
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				TextView title = (TextView) findViewById(R.id.tv_title);
				if (title.getText().length() == 0) {
					title.setText(view.getTitle());
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("urlx"));
	}
}
