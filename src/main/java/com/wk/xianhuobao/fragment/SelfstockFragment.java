/*
 * Shows the user's saved market codes as a pull-to-refresh quote list with code, name, price and
 * change in each row. The codes come from the comma-separated "listcode" value in hq.dat, read
 * when the view is first built. A pull-down hands them to GetDataTask, whose doInBackground has
 * getCon request all the codes in one call and parse the XML reply into CommonBean rows.
 * onPostExecute merges these into mListItems, which HqListAdapter renders. The pull-up handler
 * does nothing and hasMoreData is false, so no further pages load.
 */
package com.wk.xianhuobao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.common.BaseFragment;
import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.HqlibActivity;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.ViewNews;
import com.wk.xianhuobao.ui.PullToRefreshBase;
import com.wk.xianhuobao.ui.PullToRefreshListView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

public class SelfstockFragment extends BaseFragment {

	private static final int mLoadDataCount = 100;
	private PullToRefreshListView mPullListView;
	private LinkedList<Object> mListItems;
	private ArrayAdapter<Object> mAdapter;
	private ListView mListView;
	private View view;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	private boolean mFirstflag = true;
	/**
	 * Read only on this instance's first onCreateView, so every later refresh reuses the codes
	 * read then.
	 */
	private String listcode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mPullListView == null) {

			listcode = ConstUtil.getsharedkey(context, "hq.dat", "listcode");
			mPullListView = new PullToRefreshListView(getActivity());

			// 设置是否可以上拉加载
			mPullListView.setPullLoadEnabled(false);
			// 设置是否可以滚动到底部自动加载
			mPullListView.setScrollLoadEnabled(true);
			mListItems = new LinkedList<Object>();
			mAdapter = new HqListAdapter(getActivity(), R.layout.hqitem,
					mListItems);

			mListView = mPullListView.getRefreshableView();
			mListView.setDividerHeight(0);

			mListView.setAdapter(mAdapter);
			mPullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mIsStart = true;
							// Without saved codes doInBackground returns at once and the list
							// stays as cleared.
							new GetDataTask().execute(listcode == null ? new String[0] : listcode.split(","));
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {

						}

					});
			setLastUpdateTime();
			mPullListView.doPullRefreshing(true, 500);

		}
		return mPullListView;
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Joins the market codes with commas and requests them in one call. Each Record element
	 * becomes a CommonBean, added to items. Parsing stops at the first ErrorCode tag or the first
	 * exception, and records added before that point stay in the list.
	 */
	public void getCon(LinkedList<Object> items, String... params) {
		// Set when an ErrorCode element is met; checked after each event to leave the parse loop.
		Boolean flag = false;
		CommonBean cb = null;
		try {

			XmlPullParser xpp = Xml.newPullParser();
			String str = "";
			// Codes X and Y become getMarkCode(X) + "," + getMarkCode(Y) + "," and the trailing
			// comma is cut next. doInBackground never calls this with zero codes, which would make
			// that cut throw.
			for (int i = 0; i < params.length; i++) {
				str = str + ConstUtil.getMarkCode(params[i]) + ",";
			}

			str = str.substring(0, str.length() - 1);
			// The joined codes fill the hexin_shishi format string. The reply from
			// MyHttpUtil.getHexin is read by the pull parser from a string.
			xpp.setInput(new StringReader(MyHttpUtil.getHexin(getContext(),
					String.format(
							getResources().getString(R.string.hexin_shishi),
							str))));

			int eventcode = xpp.getEventType();
			while (eventcode != XmlPullParser.END_DOCUMENT) {
				switch (eventcode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				// A Record start opens a new bean. Item tags fill it only while a bean is open,
				// that is, between a Record start and its end.
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (tag.equalsIgnoreCase("ErrorCode")) {
						// The error text is consumed but not kept. The flag then stops the loop
						// after this switch, so any later records are dropped.
						xpp.nextText();
						flag = true;
						break;

					} else if (tag.equalsIgnoreCase("Record")) {
						cb = new CommonBean();
					} else if (cb != null) {
						if (tag.equalsIgnoreCase("Item")) {
							// Item的Id属性标识字段：5代码、10现价、55名称、199112涨幅
							switch (Integer.parseInt(xpp.getAttributeValue(
									null, "Id"))) {
							case 5:
								// next() moves from the Item start to the following event, and
								// nextText() needs that to be a start tag. So each value must sit
								// in a child element directly inside Item.
								xpp.next();
								cb.setCode(xpp.nextText());
								break;
							case 55:
								xpp.next();
								cb.setZqmc(xpp.nextText());
								break;
							case 10:
								xpp.next();
								cb.setXianjia(xpp.nextText());
								break;
							case 199112:
								xpp.next();
								// Reformatted to two decimals with a percent sign, so 1.234
								// becomes "1.23%" and -0.5 becomes "-0.50%". The adapter later
								// strips the % to pick the row colour.
								cb.setZhangfu(String.format("%.2f%%",Double.parseDouble(xpp.nextText())));
								break;
							}

						}
					}

					break;
				case XmlPullParser.END_TAG:
					// Only a Record end adds the bean, so a record cut off by an error tag or an
					// exception is never added.
					if (xpp.getName().equalsIgnoreCase("Record")) {
						if (cb != null) {
							items.add(cb);
							cb = null;
						}

					}
					break;

				}

				if (flag) {
					break;
				}
				eventcode = xpp.next();

			}
		} catch (Exception e) {
			System.out.println("---------------====================="
					+ "======================----------------" + e.getMessage());
		}

	}

	/**
	 * Sets the ListView height to the sum of every row's unconstrained measured height, so 12 rows
	 * of 60 px give 720 px and every row fits without scrolling. Each row is built with a null
	 * convertView, so no view is recycled while measuring.
	 */
	public void setHeight() {
		int totalheight = 0;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {

			View item = mAdapter.getView(i, null, mListView);
			item.measure(0, 0);
			totalheight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams param = mListView.getLayoutParams();
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		param.height = totalheight;
		mListView.setLayoutParams(param);
	}

	private class GetDataTask extends AsyncTask<String, Void, LinkedList<Object>> {

		@Override
		protected void onPreExecute() {

			// A refresh clears the rows at once, but the adapter is only notified in
			// onPostExecute.
			if (mIsStart) {
				mCurIndex = 1;
				mListItems.clear();
				mFirstflag = true;
			} else
				mCurIndex++;
		}

		@Override
		protected LinkedList<Object> doInBackground(String... params) {
			LinkedList<Object> result = new LinkedList<Object>();
			try {

				// With no codes the task returns null, and onPostExecute then adds no rows.
				if (params.length == 0)
					return null;
				getCon(result, params);

			} catch (Exception e) {
				System.out.println("行情排行err:" + e.getMessage());

			}
			// The rows reach the adapter's list in onPostExecute, on the main thread.
			return result;

		}

		@Override
		protected void onPostExecute(LinkedList<Object> result) {

			if (result != null) {
				mListItems.addAll(result);
			}
			// Call onRefreshComplete when the list has been refreshed.
			boolean hasMoreData = false;
			mAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			// The footer loading layout is hidden after every load, since this list never loads
			// another page.
			mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);

			if (mListItems == null) {
			}
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows each CommonBean in an hqitem row and reuses ViewNews as the holder. Its title and time
	 * slots hold code and name, and its glid and sid slots hold price and change.
	 */
	class HqListAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private LinkedList<Object> list;

		public HqListAdapter(Context context, int resource,
				LinkedList<Object> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			list = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewNews news;
			Log.w("list", list.toString());
			// Every row uses the same layout, so any recycled view already carries a ViewNews tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hqitem, null);
				news = new ViewNews();
				news.setTitle((TextView) convertView
						.findViewById(R.id.textView_code));
				news.setTime((TextView) convertView
						.findViewById(R.id.textView_codename));
				news.setTv_glid((TextView) convertView
						.findViewById(R.id.textView_xianjia));
				news.setTv_sid((TextView) convertView
						.findViewById(R.id.textView_zhangfu));
				convertView.setTag(news);
			} else {
				news = (ViewNews) convertView.getTag();
			}
			// The change loses its % and is parsed for its sign. A positive value paints price and
			// change red, a negative one green, and zero the normal colour; "-0.50%" gives -0.5
			// and so green.
			double zdf = Double.valueOf(((CommonBean) list.get(position)).getZhangfu().replace("%", ""));
			if (zdf > 0) {
				news.getTv_glid().setTextColor(
						getContext().getResources().getColor(R.color.red));
				news.getTv_sid().setTextColor(
						getContext().getResources().getColor(R.color.red));
			} else if (zdf < 0) {
				news.getTv_glid().setTextColor(
						getContext().getResources().getColor(R.color.green));
				news.getTv_sid().setTextColor(
						getContext().getResources().getColor(R.color.green));
			} else {
				news.getTv_glid().setTextColor(  
						getContext().getResources().getColor(R.color.color_normal));
				news.getTv_sid().setTextColor(
						getContext().getResources().getColor(
								R.color.color_normal));
			}

			news.getTitle()
					.setText(((CommonBean) list.get(position)).getCode());
			news.getTime().setText(
					((CommonBean) list.get(position)).getZqmc());
			news.getTv_glid().setText(
					((CommonBean) list.get(position)).getXianjia());
			news.getTv_sid().setText(
					((CommonBean) list.get(position)).getZhangfu());

			// The listener captures the final position, so it opens HqlibActivity with the code of
			// the row it was bound to.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							HqlibActivity.class);
					intent.putExtra("code",
							((CommonBean) list.get(position)).getCode());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
