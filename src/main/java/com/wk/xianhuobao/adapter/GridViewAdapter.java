/*
 * Backs a grid whose cells are TextViews showing icons[i] as the top drawable and titles[i] as the
 * text.
 */
package com.wk.xianhuobao.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One cell per index: the icon with its title below.
 */
public class GridViewAdapter extends BaseAdapter {
	private Activity activity;
	private int[] icons;
	private String[] titles;

	public GridViewAdapter(Activity activity, int[] icons, String[] titles) {
		this.activity = activity;
		this.icons = icons;
		this.titles = titles;
	}

	public int getCount() {
		// icons needs at least as many entries as titles, since getView reads both at the same
		// position.
		return titles.length;
	}

	public Object getItem(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell has its icon and title reset, so it never keeps another cell's content.
		TextView cell = convertView == null ? new TextView(activity) : (TextView) convertView;
		cell.setGravity(Gravity.CENTER);
		cell.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
		cell.setText(titles[position]);
		return cell;
	}
}
