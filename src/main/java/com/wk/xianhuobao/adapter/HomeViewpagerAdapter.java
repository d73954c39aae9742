/*
 * Feeds a ViewPager from a fixed list of fragments, one page per entry. When a Channel list is
 * given, each NewsChannelFragment gets the Channel at its own position.
 */
package com.wk.xianhuobao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.wk.xianhuobao.entity.Channel;
import com.wk.xianhuobao.fragment.NewsChannelFragment;

import java.util.List;

public class HomeViewpagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;
	private List<Channel> listChannel;

	public HomeViewpagerAdapter(FragmentManager fm,
			List<Fragment> fragmentList, List<Channel> listChannel) {
		super(fm);
		this.fragmentList = fragmentList;
		this.listChannel = listChannel;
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
		if (listChannel != null) {
			Fragment fragment = null;
			fragment = fragmentList.get(position);
			((NewsChannelFragment) fragment).setChannel(listChannel
					.get(position));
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
		// The channel is set here as well as in getItem because FragmentPagerAdapter calls getItem
		// only for a fragment the FragmentManager does not already hold. Every fragment must be a
		// NewsChannelFragment, and listChannel must cover every position.
		if (listChannel != null) {
			Fragment fragment = null;
			fragment = (Fragment) super.instantiateItem(container, position);
			((NewsChannelFragment) fragment).setChannel(listChannel
					.get(position));
			return fragment;
		} else {
			return super.instantiateItem(container, position);
		}
	}
}
