package com.wk.xianhuobao.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import java.util.List;

/**
 * Launch slides: shows them once, then starts the next screen and closes the host; with no
 * slides it moves on at once.
 */
public class SlideShowViewXbak extends SlideShowViewX {
	private Intent next;
	private Activity host;

	public SlideShowViewXbak(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataX(List<String[]> list, int showTitle, Intent next, boolean cycle, Activity host) {
		this.next = next;
		this.host = host;
		if (list.isEmpty()) {
			onLastSlideShown();
		} else {
			setData(list, showTitle, 0, cycle);
		}
	}

	@Override
	protected void onLastSlideShown() {
		if (host != null && !host.isFinishing()) {
			host.startActivity(next);
			host.finish();
		}
	}
}
