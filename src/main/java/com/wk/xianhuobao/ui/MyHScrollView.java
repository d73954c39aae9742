/*
 * Extends HorizontalScrollView so that after each scroll change it calls every registered listener
 * with the new and old offsets. This lets other views mirror its horizontal position.
 */
package com.wk.xianhuobao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A HorizontalScrollView that tells every registered listener when it scrolls, so that rows can
 * follow the header.
 */
public class MyHScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Listeners are called in the order they were added; duplicates are kept and none are ever
	 * removed.
	 */
	private final List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The scroll view's own handling runs before the listeners are told the new offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : listeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
