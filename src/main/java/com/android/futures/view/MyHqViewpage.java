/*
 * Wraps a ViewPager so paging by swipe can be switched on or off. When huadongflag is false, the
 * pager neither intercepts nor handles touches, so they go to its children and swiping does not
 * change pages. When it is true, both calls fall through to normal ViewPager behavior.
 */
package com.android.futures.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyHqViewpage extends ViewPager
{

	private boolean huadongflag = false;

	private static final String TAG = "MyHqViewpage";

	public MyHqViewpage(Context context)
	{
		super(context);
	}

	public MyHqViewpage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setHuadongflag(boolean huadong)
	{
		huadongflag = huadong;
	}

	public boolean getHuadongflag()
	{
		return huadongflag;
	}

	private long timedown;


	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent)
	{
		if (huadongflag)
		{
			return super.onInterceptTouchEvent(motionevent);
		}
		else
		{
			return false;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (huadongflag)
		{
			return super.onTouchEvent(event);
		}
		else
		{
			return false;
		}

	}

}
