/*
 * Describes the four bottom tabs as parallel arrays, where index i in each array refers to the
 * same tab: label, normal icon, highlighted icon and fragment class.
 */
package com.wk.xianhuobao.db;

import com.wk.oem.R;
import com.wk.xianhuobao.fragment.HomeFragment;
import com.wk.xianhuobao.fragment.HqExtendFragment;
import com.wk.xianhuobao.fragment.HqFragment;
import com.wk.xianhuobao.fragment.WoFragment;

public class TabDb {
	
	public static String[] getTabsTxt(){
		// Each call builds a new array, so callers can change it without affecting later calls.
		// Any new tab must be added at the same index in all four methods.
		String[] names={"资讯","股票","现货","我"};
		return names;
	}
	
	public static int[] getTabsImg(){
		int[] ids={R.mipmap.home,R.mipmap.hq,R.mipmap.quanzi,R.mipmap.wo};
		return ids;
	}
	
	public static int[] getTabsImgLight(){
		int[] ids={R.mipmap.homelight,R.mipmap.hqlight,R.mipmap.quanzilight,R.mipmap.wolight};
		return ids;
	}
	
	/**
	 * Raw `Class` values that the caller must instantiate itself.
	 */
	public static Class[] getFragments(){
		Class[] clz={HomeFragment.class,HqFragment.class,HqExtendFragment.class,WoFragment.class};
		return clz;
	}

}
