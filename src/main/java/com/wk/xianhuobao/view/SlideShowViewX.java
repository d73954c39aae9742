/*
 * Holds slides as string arrays, builds one ImageView per slide into a ViewPager, and keeps the
 * title strip in step with the shown page. A posted Runnable moves to the next page every
 * SLIDE_TIME milliseconds, reposting itself each time. It either wraps to the first slide or stops
 * and calls onLastSlideShown, depending on cycle. Each setData call replaces the slides and
 * restarts the timer. Subclasses can change tap and end-of-show behaviour through the two
 * protected hooks.
 */
package com.wk.xianhuobao.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wk.xianhuobao.activity.NewConXActivity;
import com.wk.xianhuobao.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel over items {imageUrl, title, linkUrl}. It moves to the next slide every few
 * seconds; a tap opens the slide's link.
 */
public class SlideShowViewX extends FrameLayout {
	/**
	 * Delay between slides in milliseconds.
	 */
	protected static final long SLIDE_TIME = 4000;
	protected ViewPager viewPager;
	private TextView titleView;
	/**
	 * Each array holds the image address at index 0, the title at 1 and the link at 2.
	 */
	protected List<String[]> items = new ArrayList<String[]>();
	private boolean cycle;

	private final Runnable advance = new Runnable() {
		public void run() {
			// Example: with 3 slides on slide 2, next is 3. With cycle on it wraps to 3 % 3 = 0;
			// with cycle off it calls onLastSlideShown and does not repost.
			int next = viewPager.getCurrentItem() + 1;
			if (next < items.size() || cycle) {
				viewPager.setCurrentItem(next % items.size());
				// Reposting itself is what keeps the show running; without it only one advance
				// would happen.
				postDelayed(this, SLIDE_TIME);
			} else {
				onLastSlideShown();
			}
		}
	};

	public SlideShowViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager);
		titleView = new TextView(context);
		// Half-transparent black behind white title text.
		titleView.setBackgroundColor(0x80000000);
		titleView.setTextColor(0xFFFFFFFF);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the title in step with the page, whether the page changed by timer or by
				// swipe.
				titleView.setText(items.get(position)[1]);
			}
		});
	}

	public void setData(List<String[]> list, int showTitle, int cornerRadius) {
		setData(list, showTitle, cornerRadius, true);
	}

	/**
	 * showTitle 1 writes each slide's title over it; cornerRadius rounds the images; cycle false
	 * stops after the last slide.
	 */
	public void setData(List<String[]> list, int showTitle, int cornerRadius, boolean cycle) {
		// Copies the list so later changes to the caller's list do not alter the slides.
		this.items = new ArrayList<String[]>(list);
		this.cycle = cycle;
		// Initialises the shared ImageLoader with default settings only if nothing has initialised
		// it yet.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
		List<View> views = new ArrayList<View>();
		for (final String[] item : items) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(item[0], imageView, options);
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onSlideClick(item);
				}
			});
			views.add(imageView);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		titleView.setVisibility(showTitle == 1 && !items.isEmpty() ? VISIBLE : GONE);
		// Cancels any pending advance so repeated setData calls do not run two timers at once.
		removeCallbacks(advance);
		// An empty list starts no timer, since advance takes the position modulo items.size(),
		// which would then be zero.
		if (!items.isEmpty()) {
			titleView.setText(items.get(0)[1]);
			postDelayed(advance, SLIDE_TIME);
		}
	}

	protected void onSlideClick(String[] item) {
		// Taps on slides with a null or empty link do nothing.
		if (item[2] != null && !item[2].isEmpty()) {
			Intent intent = new Intent(getContext(), NewConXActivity.class);
			intent.putExtra("urlx", item[2]);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Empty hook, called once when a non-cycling show has reached its last slide; the timer is not
	 * reposted after it.
	 */
	protected void onLastSlideShown() {
	}
}
