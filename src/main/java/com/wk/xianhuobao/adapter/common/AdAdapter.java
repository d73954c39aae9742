package com.wk.xianhuobao.adapter.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.LinkedList;

/**
 * Adapter of one ad list: its rows, the ad type they are loaded for, and the ListView showing
 * them.
 */
public class AdAdapter extends ArrayAdapter<Object> {
	protected LinkedList<Object> list;
	private ListView listview;
	private String adtype;

	public AdAdapter(ListView listview, Context context, int resource, LinkedList<Object> objects, String adtype) {
		super(context, resource, objects);
		this.listview = listview;
		this.list = objects;
		this.adtype = adtype;
	}

	public LinkedList<Object> getList() {
		return list;
	}

	public String getAdtype() {
		return adtype;
	}

	public ListView getListview() {
		return listview;
	}
}
