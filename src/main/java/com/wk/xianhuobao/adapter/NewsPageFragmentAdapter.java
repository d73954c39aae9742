/*
 * Supplies ViewPager pages from a fixed list of fragments, one per entry. When a Channel list is
 * present, every page, new or restored, is a NewsChannelFragment given the Channel at the same
 * index.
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

public class NewsPageFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;
	private List<Channel> listChannel;

	public NewsPageFragmentAdapter(FragmentManager fm,
			List<Fragment> fragmentList, List<Channel> listChannel) {
		super(fm);
		this.fragmentList = fragmentList;
		this.listChannel = listChannel;
	}

	// 得到item的position
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged
		// instead of keeping existing ones in place.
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
		// The page count comes only from fragmentList; listChannel is indexed by the same
		// positions and must be at least as long.
		return fragmentList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fragment the FragmentManager already holds is returned here without passing through
		// getItem, so the channel is set again to keep restored pages bound to the right Channel.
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
