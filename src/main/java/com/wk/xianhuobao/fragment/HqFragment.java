/*
 * Shows a quote screen with a three-cell grid of index quotes and a horizontally scrollable list
 * of saved stock codes, refreshed by a one-second Handler loop that runs from onResume until
 * onStop. On each tick, if a code table is stored and the gates allow it, the loop starts one
 * AsyncTask for the indexes and, when a saved code list exists, a second one for the rows in view.
 * Both tasks fetch XML through MyHttpUtil.getHexin, parse Record/Item elements into CommonBean
 * objects and update the lists behind the two adapters. The loop, the scroll callback, both tasks
 * and a broadcast receiver that adds or removes rows all share flushflag, iftime, firstitem and
 * itemshowcount. Touches on the header and the list go to the header's horizontal scroll view, and
 * its scroll changes are copied into every row.
 */
package com.wk.xianhuobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.HqUtil;
import com.android.futures.common.BaseFragment;
import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.HqQueryActivity;
import com.wk.xianhuobao.activity.HqlibActivity;
import com.wk.xianhuobao.entity.CodeinfoBean;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.ViewNews;
import com.wk.xianhuobao.ui.MyHScrollView;

import java.io.StringReader;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

public class HqFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/**
	 * The GridView shows listcb through conAdapter, and the ListView shows listviewitems through
	 * hqAdapter. Each adapter holds the same LinkedList instance, so the tasks change these lists
	 * in place and then only call notifyDataSetChanged.
	 */
	private GridView gridView;
	private ConAdapter conAdapter;
	private HqAdapter hqAdapter;
	private LinkedList<CommonBean> listcb;// 指数行情
	private ListView listView;// 自选行情
	private RelativeLayout mhead;
	protected LinkedList<CommonBean> listviewitems;
	private LinearLayout main;

	/**
	 * Once this is true, GetDataTaskGetCodeX no longer rewrites the saved code list for the life
	 * of this instance.
	 */
	private boolean selfflag = false;
	/**
	 * When true, GetDataTaskGetCode appends every parsed record instead of merging by code.
	 * onResume and both tasks' onPostExecute set it to false, and the loop only starts after
	 * onResume, so fetches always merge.
	 */
	private boolean ifflushlistflag = true;
	private int firstitem = 0;// 当前最前面的一项
	private int itemshowcount = 0;// 当前可见项数
	/**
	 * The tick clears this when it starts a round of fetches, and either task's onPostExecute sets
	 * it back, so no new round starts until a task has finished.
	 */
	private boolean flushflag = true;
	/**
	 * Works as a fetch gate together with flushflag. It is recomputed after every tick that has a
	 * code table, and it is forced true when scrolling reaches a new first row or when a code is
	 * added by broadcast.
	 */
	private boolean iftime = true;
	private LinearLayout hq_query_btn_ll;
	private View view;
	/**
	 * Comma-separated codes read from "hq.dat"/"listcode". It may be null, empty, or contain empty
	 * elements such as a leading one.
	 */
	private String listcode;// 自选股列表

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalitemcount) {
		// Sets the window [firstitem, firstitem + itemshowcount] that GetDataTaskGetCodeX requests
		// and refreshes. Changing only the visible count does not reset iftime, but a new first
		// row does, so scrolling triggers a fetch on the next tick even when the time gate was
		// closed.
		itemshowcount = visibleItemCount;
		if (firstitem != firstVisibleItem) {
			firstitem = firstVisibleItem;
			iftime = true;
		}

	}

	/**
	 * Registers against getContext(). It is called only inside the view == null branch of
	 * onCreateView, and onDestroy unregisters it.
	 */
	public void regBroadCast() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getResources().getString(
				R.string.broadcast_hq_self));
		this.getContext().registerReceiver(receiveBroadCast, intentFilter);

	}

	private ReceiveBroadCast receiveBroadCast;

	/*
	 * 定时执行
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread through the handler. onResume posts it once, and it keeps itself
	 * going by reposting with a one-second delay.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			// Reposting first means an exception later in this run does not stop the loop. Only
			// removeCallbacks in onStop or onDestroy ends it.
			handler.postDelayed(this, 1000);// 设置延迟时间，此处是1秒
			Log.e("-- =====", "ddddd" + iftime);
			// With no stored code table, each tick asks HqUtil to download one and fetches no
			// quotes. iftime is not recomputed until the table exists.
			if (ConstUtil.getsharedkey(context, context.getResources()
					.getString(R.string.sharedfile_hq), context.getResources()
					.getString(R.string.sharedfile_hqlist)
					.toString()) == null) {// 下载股票码表
				new HqUtil().getHqlist(getContext());

			} else {
				// A round starts only when no earlier round is pending and iftime is true. After
				// that, iftime is taken from ConstUtil.getiftime with the given minute ranges, so
				// outside those ranges fetching waits for a scroll or an added code.
				if (flushflag & iftime) {
					flushflag = false;
					new GetDataTaskGetCode().execute("1A0001", "399001",
							"399006");// 数据请求
					// listview刷新

					if (listcode == null || listcode.isEmpty()) {
						if (listviewitems != null)
							listviewitems.clear();
						if (hqAdapter != null)
							hqAdapter.notifyDataSetChanged();
					} else
						new GetDataTaskGetCodeX().execute(listcode.split(","));

				}
				// 交易时段（按分钟计）
				iftime = ConstUtil.getiftime("540-690,780-900");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in a field and returned again on later calls. Its setup,
		// including the receiver registration and the adapters, happens only once per fragment
		// instance.
		if (view == null) {

			view = inflater.inflate(R.layout.hq, null);

			gridView = (GridView) view.findViewById(R.id.gridView);

			listcb = new LinkedList<CommonBean>();
			listcode = "002023,600239,601899,600068,600516,002443";
			// The saved list replaces the literal above. It can be null when nothing has been
			// saved, and the check below handles that.
			listcode = ConstUtil.getsharedkey(context, "hq.dat", "listcode");
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(
							HqFragment.this.getActivity(),
							HqlibActivity.class);
					// Position indexes listcb directly, which is the list the grid's adapter
					// holds.
					intent.putExtra("code", listcb.get(position).getCode());
					intent.putExtra("timestype", 1);
					startActivity(intent);
				}
			});
			

			// listview定义
			listviewitems = new LinkedList<>();
			listView = (ListView) view.findViewById(R.id.listView);
			listView.setOnScrollListener(this);
			mhead = (RelativeLayout) view.findViewById(R.id.head);
			mhead.setFocusable(true);
			mhead.setClickable(true);
			mhead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			listView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> adapterView, View view,
											   int position, long id) {
					return false;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(
							HqFragment.this.getActivity(),
							HqlibActivity.class);
					// The detail screen gets the clicked code and the saved list as read from
					// storage at click time.
					intent.putExtra("code", listviewitems.get(position)
							.getCode());
					intent.putExtra("listcode", ConstUtil.getsharedkey(
							context, "hq.dat", "listcode"));
					startActivity(intent);
				}
			});
			// 初始化gridview
			conAdapter = new ConAdapter(context, R.layout.baojiapai,
					listcb);
			// Seeds the three index cells with zero quotes before any fetch. Because fetched
			// records are merged by code, a record whose code matches a seed updates that cell in
			// place, and any other record adds a new cell.
			listcb.add(new CommonBean("1A0001", "1A0001", "0", "0", "0"));
			listcb.add(new CommonBean("399001", "399001", "0", "0", "0"));
			listcb.add(new CommonBean("399006", "399006", "0", "0", "0"));

			gridView.setAdapter(conAdapter);
			// 初始化listview

			hqAdapter = new HqAdapter(context, R.layout.selfstockitem,
					listviewitems);
			listView.setAdapter(hqAdapter);
			// 添加查询按钮
			Button hq_query_btn = (Button) view
					.findViewById(R.id.hq_query_btn);
			hq_query_btn_ll = (LinearLayout) view
					.findViewById(R.id.hq_query_btn_ll);
			// 查询按钮监听
			hq_query_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							HqQueryActivity.class);
					startActivity(intent);

				}
			});
			hq_query_btn_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							HqQueryActivity.class);
					startActivity(intent);
				}
			});
			iftime = true;
			// 启动后立刻更新
			flushflag = true;
			regBroadCast();

			// Builds one empty CommonBean per saved code so rows exist before any quote arrives.
			// Skipping empty elements handles separators such as the leading comma that
			// GetDataTaskGetCodeX writes.
			if (listcode != null && !listcode.isEmpty()) {
				String[] listcodearr = listcode.split(",");
				for (int i = 0; i < listcodearr.length; i++) {
					if (!listcodearr[i].isEmpty()) {
						CommonBean commonBean = new CommonBean();
						commonBean.setCode(listcodearr[i]);
						listviewitems.add(commonBean);
					}

				}
				hqAdapter.notifyDataSetChanged();
				// Gives the first fetch a ten-row window before onScroll reports the real visible
				// count.
				itemshowcount = 10;
			}
		}

		return view;
	}

	/**
	 * 生命周期onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.w("w", "----------onResume");
		// Re-reads the saved list on every resume so that the next tick requests the current
		// codes. Setting flushflag reopens the fetch gate even if a round was pending when the
		// fragment stopped.
		listcode = ConstUtil.getsharedkey(context, "hq.dat", "listcode");
		Log.w("w", "onResume--listcode=>" + listcode);
		ifflushlistflag = false;
		flushflag = true;
		// A resume after a pause without a stop finds the loop still running: it is restarted,
		// not doubled.
		handler.removeCallbacks(task);
		handler.post(task);

	}

	/**
	 * 生命周期onStop
	 */
	@Override
	public void onStop() {
		// Removing the callback stops the one-second loop. Tasks already running still finish and
		// deliver their onPostExecute.
		handler.removeCallbacks(task);
		Log.w("w", "----------onStop");
		super.onStop();
	}

	/**
	 * 生命周期onDestroy
	 */
	@Override
	public void onDestroy() {
		Log.w("w", "----------onDestroy");
		handler.removeCallbacks(task);
		// Registered once, with the view, in onCreateView.
		if (receiveBroadCast != null) {
			this.getContext().unregisterReceiver(receiveBroadCast);
		}
		super.onDestroy();
	}

	/**
	 * Fetches quotes for the visible slice of the saved codes, trims the saved list once, and
	 * copies fresh values into the matching rows of listviewitems.
	 */
	private class GetDataTaskGetCodeX extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {
			CommonBean cb = null;
			Boolean flag = false;
			LinkedList<CommonBean> templist = new LinkedList<CommonBean>();
			try {
				XmlPullParser xpp = Xml.newPullParser();
				String str = "";
				Log.e("listcode=>======", firstitem + "==" + itemshowcount + "GetDataTaskGetCodeX" + params.length);
				// 只取当前可见范围内的数据
				int i;
				// Requests indexes firstitem through firstitem + itemshowcount inclusive, capped
				// by params.length. For example, with firstitem 2, itemshowcount 3 and 10 params,
				// it requests indexes 2 to 5, which is four codes.
				for (i = firstitem; i <= (firstitem + itemshowcount) && i < params.length; i++) {
					str += ConstUtil.getMarkCode(params[i]) + ",";
				}
				Log.e("listcode=>======", "GetDataTaskGetCodeX" + str);
				// Drops the trailing comma. If the window starts past the end of params, str is
				// empty, substring throws, the catch logs it, and an empty list is returned.
				str = str.substring(0, str.length() - 1);
				xpp.setInput(new StringReader(MyHttpUtil.getHexin(context,
						String.format(getResources().getString(
								R.string.hexin_shishi).replace("%%", "%"), str))));
				// After the first pass the parser sits at END_DOCUMENT, so later passes of this
				// loop end at once. The whole response is parsed in a single pass.
				for (i = 0; i < params.length; i++) {
					int eventCode = xpp.getEventType();
					while (eventCode != XmlPullParser.END_DOCUMENT) {
						switch (eventCode) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String name = xpp.getName(); // 当前标签名
							// After an ErrorCode tag, flag stays true, so each remaining pass of
							// the while loop stops after handling one event.
							if (name.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();// 读到值
								flag = true;
								break;
							} else if (name.equalsIgnoreCase("Record")) {
								cb = new CommonBean();
							} else if (cb != null && name.equalsIgnoreCase("Item")) {
								int value = Integer.parseInt(xpp
										.getAttributeValue(null, "Id"));
								switch (value) {
									case 5:
										xpp.next();
										cb.setCode(xpp.nextText());
										break;
									case 6:
										xpp.next();
										cb.setZuoshou(xpp.nextText());
										break;
									case 7:
										xpp.next();
										cb.setKaipan(xpp.nextText());
										break;
									case 8:
										xpp.next();
										cb.setZuigao(xpp.nextText());
										break;
									case 9:
										xpp.next();
										cb.setZuidi(xpp.nextText());
										break;
									case 10:
										xpp.next();
										cb.setXianjia(xpp.nextText());
										break;
									case 55:
										xpp.next();
										cb.setZqmc(xpp.nextText());
										break;
									case 199112:
										xpp.next();
										cb.setZhangfu(xpp.nextText());
										break;
									case 264648:
										xpp.next();
										cb.setZhangdie(xpp.nextText());
										break;
								}
							}
							break;
						case XmlPullParser.END_TAG:
							// A bean is added once its Record closes. cb is not reset afterwards,
							// so a Record that sets no Item still adds a fresh bean.
							if (xpp.getName().equalsIgnoreCase("Record")
									&& cb != null) {
								templist.add(cb);

							}
							break;
						}
						if (flag) {
							break;
						}
						eventCode = xpp.next(); // 跳转到下一个解析事件
					}

				}
				// 过滤自选股
				if (selfflag || listcode == null || listcode.isEmpty()) {

				} else {
					// Builds the new saved list with a leading comma, for example ",A,C". Readers
					// skip the empty first element when they split it.
					String[] listcodex = listcode.split(",");
					String listcodenew = "";
					for (i = 0; i < listcodex.length; i++) {
						boolean flagx = false;
						if (!listcodex[i].isEmpty()) {
							for (int j = 0; j < templist.size(); j++) {
								if (templist.get(j).getCode()
										.equals(listcodex[i])) {
									flagx = true;
									break;
								}
							}
							// A code is kept if it came back, or if its marked form was not in the
							// request. Wrapping both sides in commas makes the match cover a whole
							// code, not part of a longer one.
							if (flagx || !("," + str + ",").contains("," + ConstUtil.getMarkCode(listcodex[i]) + ","))
								listcodenew += "," + listcodex[i];
						}

					}

					// selfflag makes this rewrite of the saved list happen at most once per
					// fragment instance. Requested codes that did not come back are dropped;
					// codes outside the requested window are kept.
					selfflag = true;
					ConstUtil.setsharedkey(context, "hq.dat", "listcode",
							listcodenew);
				}
				// 替换
				for (i = firstitem; i < (firstitem + itemshowcount)
						&& i < listviewitems.size(); i++) {
					for (int j = 0; j < templist.size(); j++) {
						if (listviewitems.get(i).getCode()
								.equals(templist.get(j).getCode())) {
							listviewitems.get(i).copy(templist.get(j));
							break;
						}
					}
				}

			} catch (Exception e) {
				System.out.println("获取err======:" + e.getMessage());
			}

			// onPostExecute ignores the returned list, because the rows were already updated in
			// place.
			return templist;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			if (hqAdapter != null)
				hqAdapter.notifyDataSetChanged();// 刷新ListView
			super.onPostExecute(result);
			// Reopens the fetch gate, so the next tick can start a new round.
			flushflag = true;
			ifflushlistflag = false;

		}
	}

	/**
	 * Fetches the index quotes named in params and merges them into listcb, which is the list
	 * behind the grid.
	 */
	private class GetDataTaskGetCode extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {
			CommonBean cb = null;
			Boolean flag = false;
			try {
				XmlPullParser xpp = Xml.newPullParser();
				String str = "";
				int i;
				for (i = 0; i < params.length; i++) {
					str += ConstUtil.getMarkCode(params[i]) + ",";
				}
				// params always holds the three index codes from the tick, so str is never empty
				// here.
				str = str.substring(0, str.length() - 1);
				xpp.setInput(new StringReader(MyHttpUtil.getHexin(context,
						String.format(getResources().getString(
								R.string.hexin_shishi).replace("%%", "%"), str))));
				for (i = 0; i < params.length; i++) {
					int eventCode = xpp.getEventType();
					while (eventCode != XmlPullParser.END_DOCUMENT) {
						switch (eventCode) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String name = xpp.getName(); // 当前标签名
							if (name.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();// 读到值
								flag = true;
								break;
							} else if (name.equalsIgnoreCase("Record")) {
								cb = new CommonBean();
							} else if (cb != null && name.equalsIgnoreCase("Item")) {
								int value = Integer.parseInt(xpp
										.getAttributeValue(null, "Id"));
								switch (value) {
									case 5:
										xpp.next();
										cb.setCode(xpp.nextText());
										break;
									case 6:
										xpp.next();
										cb.setZuoshou(xpp.nextText());
										break;
									case 7:
										xpp.next();
										cb.setKaipan(xpp.nextText());
										break;
									case 8:
										xpp.next();
										cb.setZuigao(xpp.nextText());
										break;
									case 9:
										xpp.next();
										cb.setZuidi(xpp.nextText());
										break;
									case 10:
										xpp.next();
										cb.setXianjia(xpp.nextText());
										break;
									case 55:
										xpp.next();
										cb.setZqmc(xpp.nextText());
										break;
									case 199112:
										xpp.next();
										cb.setZhangfu(xpp.nextText());
										break;
									case 264648:
										xpp.next();
										cb.setZhangdie(xpp.nextText());
										break;
								}
								break;
							}
							break;
						case XmlPullParser.END_TAG:
							if (xpp.getName().equalsIgnoreCase("Record")) {
								if (cb != null) {
									// When merging, only price, change, change rate and name are
									// copied into the existing cell. The seeded opening, high and
									// low values stay as they were.
									if (ifflushlistflag)
										listcb.add(cb);
									else {
										// 替换元素
										boolean hqflag = false;
										if (listcb.size() > 0) {
											for (int j = 0; j < listcb.size(); j++) {
												if (listcb.get(j).getCode()
														.equals(cb.getCode())) {
													listcb.get(j).setXianjia(
															cb.getXianjia());
													listcb.get(j).setZhangdie(
															cb.getZhangdie());
													listcb.get(j).setZhangfu(
															cb.getZhangfu());
													listcb.get(j).setZqmc(
															cb.getZqmc());
													hqflag = true;
													break;
												}
											}
										}
										// A record whose code matches no cell is appended, so the
										// grid grows by one cell for each unmatched record.
										if (!hqflag) {
											listcb.add(cb);
										}
									}
								}

							}
							break;
						}
						if (flag) {
							break;
						}
						eventCode = xpp.next(); // 跳转到下一个解析事件
					}

				}

			} catch (Exception e) {
				System.out.println("获取err:" + e.getMessage());
			}

			// Returns the shared listcb itself, so onPostExecute only needs to notify the grid
			// adapter.
			return listcb;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			if (conAdapter != null)
				conAdapter.notifyDataSetChanged();// 刷新GridView
			super.onPostExecute(result);
			flushflag = true;
			ifflushlistflag = false;

		}
	}

	/**
	 * ListView 可触摸
	 * 
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 当在列头和listView控件上touch时，将这个touch的事件分发给 ScrollView
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mhead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	/**
	 * 接收广播
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 接收数据
			if (action.equals(getResources().getString(
					R.string.broadcast_hq_self))) {
				// 从Intent当中根据key取得value
				String msg = intent.getStringExtra("data");
				String code = intent.getStringExtra("code");
				// Message "1" appends the code as an empty row and opens both gates, so the next
				// tick fetches. Message "2" removes every row with that code. Neither message
				// changes the saved list string.
				if (!msg.isEmpty()) {
					if (msg.equals("1")) {
						CommonBean commonBean = new CommonBean();
						commonBean.setCode(code);
						listviewitems.addLast(commonBean);
						hqAdapter.notifyDataSetChanged();
						flushflag = true;
						iftime = true;
					} else if (msg.equals("2")) {
						for (int i = 0; i < listviewitems.size(); i++) {
							if (listviewitems.get(i).getCode().equals(code)) {
								// The next entry moves into i, so i is looked at again.
								listviewitems.remove(i);
								i--;
							}
						}
						hqAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Registered on the header scroll view for each row, so every horizontal scroll of the header
	 * smoothly moves that row's scroll view to the same offsets.
	 */
	class OnScrollChangedListenerImp implements
			MyHScrollView.OnScrollChangedListener {
		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			mScrollViewArg.smoothScrollTo(l, t);
		}
	}

	/**
	 * 自定义ListView适配器
	 */
	class HqAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		private LinkedList<CommonBean> list;// 装载行情数据的容器

		/*
		 * 构造函数
		 */
		public HqAdapter(Context context, int resource,
				LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads from the adapter's own reference to listviewitems, so each position follows
			// in-place changes once notifyDataSetChanged runs.
			CommonBean cb = list.get(position);
			ViewNews news;
			if (convertView == null) {
				// 使用自定义的selfstockitemx作为布局
				convertView = mInflater.inflate(R.layout.selfstockitemx, null);
				// 初始化组件
				news = new ViewNews();
				MyHScrollView scrollView = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView1);
				news.setScrollView(scrollView);
				news.setTitle((TextView) convertView
						.findViewById(R.id.textView_code));
				news.setTime((TextView) convertView.findViewById(R.id.textView1x));
				news.setTv_glid(((TextView) convertView
						.findViewById(R.id.textView2)));
				news.setTv_sid(((TextView) convertView
						.findViewById(R.id.textView3)));
				news.setTv_zhangdie(((TextView) convertView
						.findViewById(R.id.textView4)));
				news.setTv_zuigao(((TextView) convertView
						.findViewById(R.id.textView5)));
				news.setTv_zuidi(((TextView) convertView
						.findViewById(R.id.textView6)));
				news.setTv_zuoshou(((TextView) convertView
						.findViewById(R.id.textView7)));
				// The mirror listener is added only when a row view is first inflated, and a
				// recycled row keeps its listener. The header's listener count therefore grows
				// with the number of row views created, not with notify calls.
				MyHScrollView headSrcrollView = (MyHScrollView) mhead
						.findViewById(R.id.horizontalScrollView1);
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollView));
				convertView.setTag(news);
			} else {
				news = (ViewNews) convertView.getTag();

			}
			// Any change rate not starting with "-", including "0", colours price, rate and change
			// red. Negative rates colour them green.
			if (!cb.getZhangfu().startsWith("-")) {
				news.getTv_glid().setTextColor(
						getContext().getResources().getColor(R.color.red));
				news.getTv_sid().setTextColor(
						getContext().getResources().getColor(R.color.red));
				news.getTv_zhangdie().setTextColor(
						getContext().getResources().getColor(R.color.red));
			} else {
				news.getTv_glid().setTextColor(
						getContext().getResources().getColor(R.color.green));
				news.getTv_sid().setTextColor(
						getContext().getResources().getColor(R.color.green));
				news.getTv_zhangdie().setTextColor(
						getContext().getResources().getColor(R.color.green));
			}
			news.getTime().setText(cb.getZqmc());
			// Replaces "-" or empty values with "0" in the bean itself before Float.valueOf parses
			// them. For example, a change rate of "1.236" is shown as "1.24%".
			if (cb.getXianjia().equals("-") || cb.getXianjia().equals(""))
				cb.setXianjia("0");
			if (cb.getZuigao().equals("-") || cb.getZuigao().equals(""))
				cb.setZuigao("0");
			if (cb.getZuidi().equals("-") || cb.getZuidi().equals(""))
				cb.setZuidi("0");
			if (cb.getZuoshou().equals("-") || cb.getZuoshou().equals(""))
				cb.setZuoshou("0");

			news.getTv_glid().setText(cb.getXianjia());
			if (cb.getZhangfu().equals("-") || cb.getZhangfu().equals(""))
				cb.setZhangfu("0");
			if (cb.getZhangdie().equals("-") || cb.getZhangdie().equals(""))
				cb.setZhangdie("0");
			news.getTitle().setText(cb.getCode());
			news.getTv_sid().setText(
					String.format("%.2f", Float.valueOf(cb.getZhangfu())) + "%");

			news.getTv_zuigao().setText(
					String.format("%.2f", Float.valueOf(cb.getZuigao())));
			news.getTv_zhangdie().setText(
					String.format("%.2f", Float.valueOf(cb.getZhangdie())));
			news.getTv_zuidi().setText(
					String.format("%.2f", Float.valueOf(cb.getZuidi())));
			news.getTv_zuoshou().setText(
					String.format("%.2f", Float.valueOf(cb.getZuoshou())));

			// 返回拼装后的View
			return convertView;
		}
	}

	/**
	 * 指数GridView适配器
	 */
	class ConAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		private LinkedList<CommonBean> list;// 装载行情数据的容器

		/*
		 * 构造函数
		 */
		public ConAdapter(Context context, int resource,
				LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CommonBean cb = list.get(position);
			CodeinfoBean codeinfoBean;
			if (convertView == null) {
				// 使用自定义的baojiapai作为布局
				convertView = mInflater.inflate(R.layout.baojiapai, null);
				// 初始化组件
				codeinfoBean = new CodeinfoBean();
				codeinfoBean.setTvtitle((TextView) convertView
						.findViewById(R.id.title));
				codeinfoBean.setTvzhangfu(((TextView) convertView
						.findViewById(R.id.zhangfu)));
				codeinfoBean.setTvxianjia(((TextView) convertView
						.findViewById(R.id.zuixin)));
				codeinfoBean.setTvzuigao(((TextView) convertView
						.findViewById(R.id.zhangdie)));
				convertView.setTag(codeinfoBean);
			} else {
				codeinfoBean = (CodeinfoBean) convertView.getTag();

			}
			// 设置组建内容
			if (codeinfoBean != null) {
				// A null change is stored as "0". A change of exactly "0" is shown in black, so
				// "0.00" or "-0.00" still gets red or green.
				if (cb.getZhangdie() == null)
					cb.setZhangdie("0");
				if (cb.getZhangdie().startsWith("-")) {
					codeinfoBean.getTvxianjia().setTextColor(
							getContext().getResources().getColor(R.color.green));
					codeinfoBean.getTvzhangfu().setTextColor(
							getContext().getResources().getColor(R.color.green));
					codeinfoBean.getTvzuigao().setTextColor(
							getContext().getResources().getColor(R.color.green));
				} else if (cb.getZhangdie().equals("0")) {
					codeinfoBean.getTvxianjia().setTextColor(
							getContext().getResources().getColor(R.color.black));
					codeinfoBean.getTvzhangfu().setTextColor(
							getContext().getResources().getColor(R.color.black));
					codeinfoBean.getTvzuigao().setTextColor(
							getContext().getResources().getColor(R.color.black));
				} else {
					codeinfoBean.getTvxianjia().setTextColor(
							getContext().getResources().getColor(R.color.red));
					codeinfoBean.getTvzhangfu().setTextColor(
							getContext().getResources().getColor(R.color.red));
					codeinfoBean.getTvzuigao().setTextColor(
							getContext().getResources().getColor(R.color.red));
				}
				codeinfoBean.getTvtitle().setText(cb.getZqmc());
				// Empty fields leave the TextView as it is, so a recycled cell keeps the text it
				// showed before.
				if (!cb.getZhangfu().isEmpty())
					codeinfoBean.getTvzhangfu().setText(
							String.format("%.2f",
									Float.valueOf(cb.getZhangfu())) + "%");
				if (!cb.getXianjia().isEmpty())
					codeinfoBean.getTvxianjia().setText(
							String.format("%.2f",
									Float.valueOf(cb.getXianjia())));
				if (!cb.getZhangdie().isEmpty())
					codeinfoBean.getTvzuigao().setText(
							String.format("%.2f",
									Float.valueOf(cb.getZhangdie())));

			}
			// 返回拼装后的View
			return convertView;
		}
	}

}
