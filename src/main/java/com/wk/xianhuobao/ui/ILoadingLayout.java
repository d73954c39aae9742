/*
 * Declares the contract for a pull-loading indicator. It reads and sets a State, reports its
 * content size and reacts to pull progress.
 */
package com.wk.xianhuobao.ui;

/**
 * 拉动时显示图片的样式控件
 *
 */
public interface ILoadingLayout {
	public static enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA, State;

		private State() {
		}
	}

	/**
	 * 获得状态
	 */
	public State getState();

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(State state);

	public int getContentSize();

	/**
	 * scaleOfLayout is passed through as given. No range is enforced in this interface.
	 */
	public void onPull(float scaleOfLayout);

}
