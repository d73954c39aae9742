/*
 * Builds its view once and reuses it on later onCreateView calls. It fills a ViewPager with a
 * fixed index page and live page, then appends one news page per channel when NaviInfoDb reports
 * back. Tab buttons are rebuilt from titles whenever the page list grows. A button's id equals its
 * page index, so tab checks and pager moves keep each other in step. onPageSelected compares the
 * new page with the previous one to announce entering or leaving the live page.
 */
package com.wk.xianhuobao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.futures.util.ReceiveBroadCast;
import com.wk.oem.R;
import com.wk.xianhuobao.adapter.HomeViewpagerAdapter;
import com.wk.xianhuobao.entity.Channel;
import com.wk.xianhuobao.fragment.home.HomeIndexFragment;
import com.wk.xianhuobao.fragment.home.HomeZhiboFragment;
import com.wk.xianhuobao.fragment.home.NaviInfoDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: a row of tabs over a pager of the home index, the live page and one news page per
 * channel. broadcast_homekuaijiejian with a page index selects that page; broadcast_zhibo tells
 * the live page "1" when it is shown and "0" when it is left.
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Index of the live page, which is the second fragment added in onCreateView.
	 */
	private static final int ZHIBO_PAGE = 1;
	private View view;
	private ViewPager viewPager;
	private RadioGroup tabs;
	private LayoutInflater minflater;
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private HomeViewpagerAdapter adapter;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Page shown before the current selection, so onPageSelected can tell when the live page is
	 * being left.
	 */
	private int current = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view, pager, tabs and receiver; later calls return the
		// cached view with its pages intact.
		if (view == null) {
			minflater = inflater;
			view = inflater.inflate(R.layout.hqextend, null);
			view.findViewById(R.id.hq_query_btn).setVisibility(View.GONE);
			tabs = (RadioGroup) view.findViewById(R.id.hqextend_btn_top);
			viewPager = (ViewPager) view.findViewById(R.id.hqextend_viewpage);
			tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// checkedId is a page index because initTab gives each button its position as
					// id; RadioGroup reports -1 when nothing is checked.
					if (checkedId >= 0) {
						viewPager.setCurrentItem(checkedId);
					}
				}
			});
			listFragment.add(new HomeIndexFragment());
			titles.add("首页");
			listFragment.add(new HomeZhiboFragment());
			titles.add("直播");
			// The adapter works on the same listFragment list, so pages appended later show up
			// after notifyDataSetChanged.
			adapter = new HomeViewpagerAdapter(getChildFragmentManager(), listFragment, null);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);
			// Builds tabs for the two fixed pages; initTab runs again once channels arrive.
			initTab();

			NaviInfoDb naviInfoDb = new NaviInfoDb(getContext());
			naviInfoDb.SetOnNaviListener(new NaviInfoDb.OnNaviListener() {
				// Channel pages are appended after the live page, so the page index of list
				// element k is k + 2.
				public void getData(List<Channel> list) {
					for (Channel channel : list) {
						NewsChannelFragment fragment = new NewsChannelFragment();
						fragment.setChannel(channel);
						listFragment.add(fragment);
						titles.add(channel.getTitle());
					}
					adapter.notifyDataSetChanged();
					initTab();
				}
			});
			naviInfoDb.execute();

			receiveBroadCast = new ReceiveBroadCast(getContext(), R.string.broadcast_homekuaijiejian);
			receiveBroadCast.setOnReceiveBroadCastListener(new ReceiveBroadCast.ReceiveBroadCastListener() {
				public void onReceive(String mess) {
					// mess must be a decimal page index; Integer.parseInt throws
					// NumberFormatException on anything else.
					viewPager.setCurrentItem(Integer.parseInt(mess));
				}
			});
			receiveBroadCast.regBroadCast();
		}
		// The cached view may still sit in the container of an earlier creation; Android refuses
		// to attach a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initTab() {
		// Clearing first lets initTab run repeatedly without duplicating buttons.
		tabs.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			RadioButton rb = (RadioButton) minflater.inflate(R.layout.tab_rb, null);
			// The id equals the page index, which the checked-change listener relies on.
			rb.setId(i);
			rb.setText(titles.get(i));
			tabs.addView(rb, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
		}
		// Re-checks the shown page's button after a rebuild; this fires the listener, which sets
		// the same page again.
		tabs.check(viewPager.getCurrentItem());
	}

	@Override
	public void onDestroy() {
		if (receiveBroadCast != null) {
			receiveBroadCast.unregBroadCast();
		}
		super.onDestroy();
	}

	@Override
	public void onPageSelected(int position) {
		tabs.check(position);
		// Example: moving from 0 to 1 sends "1", from 1 to 3 sends "0", and from 0 to 2 sends
		// nothing because current is not 1.
		if (position == ZHIBO_PAGE) {
			new ReceiveBroadCast(getContext()).sendBroadCast(getString(R.string.broadcast_zhibo), "1");
		} else if (current == ZHIBO_PAGE) {
			new ReceiveBroadCast(getContext()).sendBroadCast(getString(R.string.broadcast_zhibo), "0");
		}
		current = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
