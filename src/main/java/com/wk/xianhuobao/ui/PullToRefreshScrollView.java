/*
 * Supplies a ScrollView that checks after every scroll change whether it has reached its bottom
 * and, if so, asks the base class to load more. Pull-down is ready only at scroll offset 0.
 */
package com.wk.xianhuobao.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView with pull-down refresh; scrolling to its bottom loads more.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// This runs on every scroll change; startLoading ignores repeats while the footer
				// is REFRESHING.
				if (isReadyForPullUp()) {
					startLoading();
				}
			}
		};
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		return scrollView.getChildCount() > 0
				&& scrollView.getScrollY() > 0
				&& scrollView.getScrollY() >= scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
	}
}
