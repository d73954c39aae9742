/*
 * Supplies a ListView that reports its own scroll events to this class. It is ready for pull-down
 * when empty or when its first row is fully at the top. It is ready for pull-up when the last row
 * is visible. When scrolling comes to rest at the end, it asks the base class to load more.
 */
package com.wk.xianhuobao.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh; when scrolling stops on the last row it loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// The list's scroll events come to this class, which is how onScrollStateChanged can start
		// loading.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list counts as at the top; otherwise the first row must be position 0 with its
		// top not above the list's top padding.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		// Example: with 20 rows, a last visible position of 19 means the end is on screen.
		return listView.getAdapter() != null && listView.getCount() > 0
				&& listView.getLastVisiblePosition() >= listView.getCount() - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling stops, so one stop asks for at most one load; startLoading
		// applies its own further checks.
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
