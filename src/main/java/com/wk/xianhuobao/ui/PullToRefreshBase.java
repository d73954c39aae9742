/*
 * Stacks a header, a subclass-supplied refreshable view and a footer vertically. Touch moves are
 * intercepted only once the drag passes the touch slop at a ready end. The pull distance then
 * drives the header's or footer's state. A release in RELEASE_TO_REFRESH starts a refresh or load
 * through the listener. Subclasses may also call startLoading when scrolling reaches the end. The
 * header and footer states decide both what is drawn and whether new pulls are intercepted.
 */
package com.wk.xianhuobao.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view with a pull-down header above and a loading footer below its refreshable view. Pulling
 * down from the top past the header's height and releasing calls onPullDownToRefresh; reaching the
 * end (scroll load) or pulling up there (pull load) calls onPullUpToRefresh. The caller ends each
 * with onPullDownRefreshComplete / onPullUpRefreshComplete; until then a drag on the list starts no
 * other pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	/**
	 * Y of the last ACTION_DOWN; every dy in both touch handlers is measured from it.
	 */
	private float mDownY;
	/**
	 * Minimum drag in pixels before a move counts as a pull rather than a tap or small scroll.
	 */
	private final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多");
		// Runs inside this constructor, before any subclass field initializers, so implementations
		// cannot rely on their own fields.
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the refreshable view all the height left between header and
		// footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public View getFooterLoadingLayout() {
		return mFooterLayout;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.lastUpdated = label;
		// Re-applies the current state so the header text is redrawn with the new label.
		mHeaderLayout.setState(mHeaderLayout.getState());
	}

	/** Shows the header as refreshing after delayMillis and calls onPullDownToRefresh. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// Runs on this view's message queue after delayMillis, so the header change and listener
		// call happen on the UI thread.
		postDelayed(new Runnable() {
			public void run() {
				startPullDownRefresh();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// RESET hides the header and ends the refreshing state that blocked interception.
		mHeaderLayout.setState(ILoadingLayout.State.RESET);
	}

	public void onPullUpRefreshComplete() {
		// Only a running load is reset, so a NO_MORE_DATA footer stays as it is.
		if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			mFooterLayout.setState(ILoadingLayout.State.RESET);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		// false shows the no-more-data footer, which also makes startLoading return early.
		if (!hasMoreData) {
			mFooterLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
		} else if (mFooterLayout.getState() == ILoadingLayout.State.NO_MORE_DATA) {
			// true only clears NO_MORE_DATA; any other footer state is left alone.
			mFooterLayout.setState(ILoadingLayout.State.RESET);
		}
	}

	private void startPullDownRefresh() {
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** Called by subclasses when their end is reached by scrolling. */
	protected void startLoading() {
		ILoadingLayout.State state = mFooterLayout.getState();
		// Scroll loading is skipped when disabled, when a load is already running, or when there
		// is no more data.
		if (!mScrollLoadEnabled || state == ILoadingLayout.State.REFRESHING || state == ILoadingLayout.State.NO_MORE_DATA) {
			return;
		}
		startPullUpLoading();
	}

	private void startPullUpLoading() {
		mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event is recorded but not intercepted, so the child still gets it and can
			// handle taps and scrolls.
			mDownY = ev.getY();
			return false;
		}
		// While either end is refreshing, nothing is intercepted and the child scrolls normally.
		if (ev.getAction() != MotionEvent.ACTION_MOVE || mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
				|| mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		// Example: with a slop of 8, dy = 12 at the top intercepts for the header. dy = -12
		// intercepts only if pull loading is on and the view is at its end.
		return (dy > mTouchSlop && isReadyForPullDown()) || (dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		// The direction is chosen on every event; dy of 0 counts as the header side.
		LoadingLayout layout = dy >= 0 ? mHeaderLayout : mFooterLayout;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dy >= 0 || mPullLoadEnabled) {
				// Half the drag is compared with the layout's size. Example: with size 60, dy =
				// 130 gives 65/60 and RELEASE_TO_REFRESH, while dy = 100 gives 50/60 and
				// PULL_TO_REFRESH.
				layout.onPull(Math.abs(dy) / 2 / layout.getContentSize());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh or load; releasing short of it hides
			// the layout again.
			if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				if (layout == mHeaderLayout) {
					startPullDownRefresh();
				} else {
					startPullUpLoading();
				}
			} else if (layout.getState() == ILoadingLayout.State.PULL_TO_REFRESH) {
				layout.setState(ILoadingLayout.State.RESET);
			}
			return true;
		}
		return false;
	}

	/** The header or footer: one line of text saying what a pull or release will do. */
	static class LoadingLayout extends TextView implements ILoadingLayout {
		private final String pullText;
		private final String releaseText;
		private State state = State.RESET;
		CharSequence lastUpdated;

		LoadingLayout(Context context, String pullText, String releaseText) {
			super(context);
			this.pullText = pullText;
			this.releaseText = releaseText;
			setGravity(Gravity.CENTER);
			setPadding(0, 20, 0, 20);
			setState(State.RESET);
		}

		public State getState() {
			return state;
		}

		public void setState(State state) {
			this.state = state;
			// RESET and NONE hide the layout; every other state shows it.
			setVisibility(state == State.RESET || state == State.NONE ? GONE : VISIBLE);
			String text = state == State.RELEASE_TO_REFRESH ? releaseText
					: state == State.REFRESHING ? "正在加载..." : state == State.NO_MORE_DATA ? "没有更多数据了" : pullText;
			// The last-updated label, when set, is added as a second line under the state text.
			setText(lastUpdated == null ? text : text + "\n最后更新: " + lastUpdated);
		}

		public int getContentSize() {
			// A hidden layout measures 0, so the 60-pixel floor keeps the pull ratio in onPull
			// finite.
			return Math.max(getHeight(), 60);
		}

		public void onPull(float scaleOfLayout) {
			// A pull leaves a REFRESHING layout unchanged.
			if (state != State.REFRESHING) {
				setState(scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
		}
	}
}
