/*
 * Base fragment that, in onCreate after the superclass call, caches the fragment's context and the
 * app's CommonApplication for subclasses to use.
 */
package com.android.futures.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    protected Context context;
	protected CommonApplication commonApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getContext();
		// The cast needs an attached activity and an application class of CommonApplication, or it
		// throws.
		commonApplication = (CommonApplication) this.getActivity()
				.getApplicationContext();

	}
}
