/*
 * Two callbacks: down receives a long time value; up receives nothing.
 */
package com.android.futures.listener;

public interface OnMyViewpageListener {

	void down(long time);

	void up();

}
