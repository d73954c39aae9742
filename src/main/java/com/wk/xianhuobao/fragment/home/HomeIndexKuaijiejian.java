/*
 * Holds the home screen's seven shortcuts as three parallel sequences, icons, titles and
 * KuaijiejianPage entries, all indexed by grid position. The fragment builds its grid from
 * getPicpath and getTitles and, on a tap, calls openpage with that position. The first three
 * entries carry no Intent, and the last four each carry an Intent for an activity.
 */
package com.wk.xianhuobao.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.wk.oem.R;
import com.wk.xianhuobao.activity.MncpActivity;
import com.wk.xianhuobao.activity.PqzzdActivity;
import com.wk.xianhuobao.activity.SwhzActivity;
import com.wk.xianhuobao.activity.YjxgdActivity;
import com.wk.xianhuobao.db.TabDb;
import com.wk.xianhuobao.entity.KuaijiejianPage;

import java.util.ArrayList;
import java.util.List;

public class HomeIndexKuaijiejian {
	private Context mcontext;
	private List<KuaijiejianPage> list;

	public HomeIndexKuaijiejian(Context context) {
		this.mcontext = context;
		list=new ArrayList<KuaijiejianPage>();
		 // Entries are built with this constructor's context, and their order must match the
		 // titles and icons.
		 list.add(new KuaijiejianPage(1,0,null));
		 list.add(new KuaijiejianPage(2,0,null));
		 list.add(new KuaijiejianPage(1,2,null));
		 list.add(new KuaijiejianPage(0,1,new Intent(mcontext, PqzzdActivity.class))); 
		 list.add(new KuaijiejianPage(0,1,new Intent(mcontext, YjxgdActivity.class))); 
		 list.add(new KuaijiejianPage(0,1,new Intent(mcontext, MncpActivity.class))); 
		 list.add(new KuaijiejianPage(0,1,new Intent(mcontext, SwhzActivity.class)));
	}

	/**
	 * Reads the resources again and builds a new array on every call.
	 */
	public String[] getTitles() {
		return new String[] {
				mcontext.getResources().getString(R.string.home_kj_1),
				mcontext.getResources().getString(R.string.home_kj_2),
				mcontext.getResources().getString(R.string.home_kj_3),
				mcontext.getResources().getString(R.string.home_kj_4),
				mcontext.getResources().getString(R.string.home_kj_5),
				mcontext.getResources().getString(R.string.home_kj_6),
				mcontext.getResources().getString(R.string.home_kj_7) };
	}

	/** 判断底下是否有此页面，true,有，#底下有此页面，false#,没有 */
	public boolean ifmenu(int menuid) {
		// Compares the title at menuid with each tab text from TabDb, stopping at the first equal
		// one; a menuid outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		boolean ifmenu = false;
		for (int i = 0; i < TabDb.getTabsTxt().length; i++) {
			if (getTitles()[menuid].equals(TabDb.getTabsTxt()[i])) {
				ifmenu = true;
				break;
			}
		}
		return ifmenu;
	}

	public KuaijiejianPage openpage(int menuid) {
		// Positions outside 0 to 6 throw IndexOutOfBoundsException.
		return list.get(menuid);
	}

	public int[] getPicpath() {
		// The seventh icon, used for the seventh title, is menu_guide_9.
		return new int[] { R.drawable.menu_guide_1, R.drawable.menu_guide_2,
				R.drawable.menu_guide_3, R.drawable.menu_guide_4,
				R.drawable.menu_guide_5, R.drawable.menu_guide_6,
				R.drawable.menu_guide_9 };
	}

	public void switchContent(Fragment from, Fragment to, int mTabClickIndex) {

	}

	public void jumpActivity() {
	}

	public void jumpFragment() {
	}
}
