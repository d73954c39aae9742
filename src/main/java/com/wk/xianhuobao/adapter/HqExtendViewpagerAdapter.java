/*
 * Feeds a ViewPager from a fixed list of fragments, one page per entry. When an Exchange list is
 * given, each ExchangeFragment gets the Exchange at its own position.
 */
package com.wk.xianhuobao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.wk.xianhuobao.entity.Exchange;
import com.wk.xianhuobao.fragment.hqextend.ExchangeFragment;

import java.util.List;

public class HqExtendViewpagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;
	private List<Exchange> list;

	public HqExtendViewpagerAdapter(FragmentManager fm,
			List<Fragment> fragmentList, List<Exchange> list) {
		super(fm);
		this.fragmentList = fragmentList;
		this.list = list;
	}

	// 得到item的position
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
		// pages are instantiated again.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		if (list != null) {
			Fragment fragment = null;
			fragment = fragmentList.get(position);
			((ExchangeFragment) fragment).setExchange(list.get(position));
			return fragment;
		} else {
			return fragmentList.get(position);
		}
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The exchange is set here as well as in getItem because FragmentPagerAdapter calls
		// getItem only for a fragment the FragmentManager does not already hold. Every fragment
		// must be an ExchangeFragment, and list must cover every position.
		if (list != null) {
			Fragment fragment = null;
			fragment = (Fragment) super.instantiateItem(container, position);
			((ExchangeFragment) fragment).setExchange(list.get(position));
			return fragment;
		} else {
			return super.instantiateItem(container, position);
		}
	}
}
