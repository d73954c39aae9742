package com.wk.xianhuobao.activity;

import android.os.Bundle;

import com.wk.oem.R;

/**
 * The swhz page of the premium menu: the web page at swhzurl, titled from the int extra "title".
 */
public class SwhzActivity extends NewConActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("urlx", getString(R.string.swhzurl));
		super.onCreate(savedInstanceState);
		initnavi(getString(getIntent().getIntExtra("title", R.string.jingpin_swhz)));
	}
}
