/*
 * Shows an intraday chart and a side panel for the instrument code held in the shared application
 * object, and refreshes both from an XML quote service. onCreateView wires the views, registers a
 * broadcast receiver and starts a first GetDataTask, and a handler Runnable then ticks every five
 * seconds. Each GetDataTask runs on a background thread. It fetches the intraday records, then at
 * most one extra reply chosen by the panel's current tab (五档, 明细 or 成交), then the previous close,
 * and hands the results to the two views on the UI thread. The flushflag field stops the timer
 * from starting a new task until the last one has posted its result, while broadcasts start tasks
 * regardless of it.
 */
package com.android.futures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.futures.common.BaseFragment;
import com.android.futures.entity.Chengjiao;
import com.android.futures.entity.CommonBean;
import com.android.futures.entity.StockInfo;
import com.android.futures.entity.TimesEntity;
import com.android.futures.listener.OnGetMyView;
import com.android.futures.util.MyHttpUtil;
import com.android.futures.view.MaimaipanView;
import com.android.futures.view.TimesView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class TimesExtendFragment extends BaseFragment {
	/**
	 * Built with the fragment, so its callbacks run on the looper of the thread that created the
	 * fragment; it carries only the five-second polling Runnable and is cleared in onDestroyView.
	 */
	private Handler handler = new Handler();
	private JSONArray mDatas;
	private OnGetMyView monGetMyView;
	private TimesView mTimesView;
	private boolean ifshow;

	/**
	 * The one quote holder and the one deal holder are made in onCreateView and refilled in place
	 * by every GetDataTask, so tasks started by the timer and by broadcasts write to the same
	 * instances.
	 */
	private StockInfo stockInfo;
	private Chengjiao cj;
	private MaimaipanView maimaipanView;

	public boolean getIfshow() {
		return ifshow;
	}

	public void setIfshow(boolean ifshow) {
		this.ifshow = ifshow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parses a fixed JSON literal holding one record into mDatas; on a JSONException a short
		// toast is shown and mDatas stays null.
		try {
			JSONObject json = new JSONObject(
					"{\"error\":\"成功\",\"status\":0,\"data\":[{\"changeAmount\":5,\"weightedIndex\":6855,"
							+ "\"time\":\"09:31\",\"sell\":970,\"buy\":970,\"volume\":30,\"changeRate\":0.073,\"nonWeightedIndex\":6855}]}");
			mDatas = json.getJSONArray("data");
		} catch (JSONException e) {
			Toast.makeText(context, "数据组装异常", Toast.LENGTH_SHORT).show();
		}
	}

	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Listens for the action named by the broadcast_fenshi string resource. The field is
	 * overwritten on each call and onDestroyView unregisters only the receiver it holds, so this
	 * should run once per created view.
	 */
	public void regBroadCast() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();

		filter.addAction(getResources().getString(R.string.broadcast_fenshi));
		getActivity().registerReceiver(receiveBroadCast, filter);

	}

	@Override
	public void onDestroyView() {
		// Removes the receiver stored in the field, which was registered in onCreateView, and
		// ends the polling started there.
		getActivity().unregisterReceiver(receiveBroadCast);
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	public void setOnGetMyView(OnGetMyView onGetMyView) {
		this.monGetMyView = onGetMyView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_times, null);
		mTimesView = (TimesView) view.findViewById(R.id.my_fenshi_view);

		// The listener receives the chart view only if it was set before this method runs; setting
		// it later has no effect until the next onCreateView.
		if (monGetMyView != null) {
			monGetMyView.setTimesView(mTimesView);
		}
		// Axis labels arrive as one comma-separated string, so "09:30,11:30,15:00" becomes three
		// labels. A null string keeps the chart's own labels, and a count of zero or less keeps
		// its own maximum point count.
		if (commonApplication.getXaxis() != null) {
			mTimesView.setXzhoutitle(commonApplication.getXaxis().split(","));
		}
		if (commonApplication.getDatamaxcount() > 0) {
			mTimesView.setDataMaxCount(commonApplication.getDatamaxcount());
		}

		maimaipanView = (MaimaipanView) view.findViewById(R.id.maimaipan);
		// These holders must exist before the first task starts, because doInBackground writes
		// straight into them.
		cj = new Chengjiao();
		stockInfo = new StockInfo();

		regBroadCast();

		new GetDataTask().execute();
		// The first poll comes after the same interval as the ones after it.
		handler.postDelayed(task, 1000 * 5);
		return view;
	}

	
	/**
	 * Starts an extra refresh only for the broadcast_fenshi action when the intent's "data" extra
	 * equals "1"; other values are ignored.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(getResources().getString(
					R.string.broadcast_fenshi))) {
				if (intent.getStringExtra("data").equals("1")) {
					new GetDataTask().execute();
				}
			}

		}

	}

	/**
	 * True when no timer-started task is running. It starts true so the first tick may start a
	 * task. The Runnable clears it and onPostExecute sets it back, so a slow reply makes ticks
	 * skip instead of piling up tasks.
	 */
	private boolean flushflag = true;

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<TimesEntity>> {
		private String mtitle = null;

		/**
		 * Reads the tab title on the UI thread before the background work starts; with no title
		 * yet it falls back to 五档.
		 */
		protected void onPreExecute() {
			mtitle = maimaipanView.getmTabTitle();
			if (mtitle == null) {
				mtitle = "五档";
			}
			super.onPreExecute();
		}

		/**
		 * Per-task list of 明细 rows. It is passed to the panel on every run, so it is empty
		 * whenever another tab was fetched.
		 */
		private List<CommonBean> listcb = new ArrayList<CommonBean>();

		@Override
		protected ArrayList<TimesEntity> doInBackground(Void... params) {
			ArrayList<TimesEntity> listte = new ArrayList<TimesEntity>();
			TimesEntity te = null;
			CommonBean cb = null;
			boolean flag = false;
			// 设置报文
			try {
				// One pull parser is reused for every request, and each setInput restarts it on
				// the new reply. Each request string comes from a template in which "%%" is turned
				// into "%" before String.format inserts the market code.
				XmlPullParser xpp = Xml.newPullParser();
				String temp;
				String ss = ConstUtil
						.getMarkCode(commonApplication.getCode());
				String ssx = getResources().getString(R.string.hexin_fenshi);
				// A stored server address routes the request through getHexinExtend with that
				// address; without one, getHexin is called instead.
				if (commonApplication.getIp() != null) {
					xpp.setInput(new StringReader(MyHttpUtil
							.getHexinExtend(context, commonApplication.getIp(),
									String.format(ssx.replace("%%", "%"), ss))));
				} else {
					xpp.setInput(new StringReader(
							MyHttpUtil.getHexin(context, String.format(
									ssx.replace("%%", "%"), ss))));
				}
				// Walks the reply event by event. A Record start tag opens a TimesEntity, Item
				// tags fill it by their numeric Id, and the Record end tag appends it to the list.
				for (int eventcode = xpp.getEventType(); eventcode != XmlPullParser.END_DOCUMENT; eventcode = xpp
						.next()) {
					switch (eventcode) {
					case XmlPullParser.START_TAG: {
						String name = xpp.getName();
						if (name.equalsIgnoreCase("ErrorCode")) {
							xpp.nextText();
							// An ErrorCode stops this loop. The flag is reset before each later
							// parse loop, so that loop still parses its own reply.
							flag = true;
						} else if (name.equalsIgnoreCase("Record")) {
							te = new TimesEntity();
						} else if (te != null && name.equalsIgnoreCase("Item")) {
							switch (Integer.parseInt(xpp.getAttributeValue(
									null, "Id"))) {
							case 1: {
								xpp.next();
								temp = xpp.nextText();
								// Keeps the last four characters and inserts a colon, so text
								// ending in 0931 becomes 09:31; the text needs at least four
								// characters.
								temp = temp.substring(temp.length() - 4);
								temp = temp.substring(0, 2) + ":"
										+ temp.substring(2);
								te.setTime(temp);
								break;
							}
							case 10: {
								xpp.next();
								// Unlike the other fields, which pass "0", this call passes the
								// application's previous close as text for its second argument.
								// That value is whatever an earlier task stored, because this task
								// updates it only at the end.
								te.setWeightedIndex(Double.valueOf(ConstUtil
										.trimemptytodouble(xpp.nextText(),
												commonApplication.getZuoshou()
														+ "")));
								te.setNonWeightedIndex(te.getWeightedIndex());
								break;
							}
							case 13: {
								xpp.next();
								te.setVol(Float.valueOf(ConstUtil
										.trimemptytodouble(xpp.nextText(), "0")));
								break;
							}
							case 19: {
								xpp.next();
								te.setMoney(Float.valueOf(ConstUtil
										.trimemptytodouble(xpp.nextText(), "0")));
								break;
							}
							case 22: {
								xpp.next();
								temp = ConstUtil.trimemptytodouble(
										xpp.nextText(), "0");
								// Keeps the part before the last '.' and divides it by 100 with
								// integer division, so 12345.67 gives 123. Text without a '.'
								// makes substring throw, and the outer catch then ends the fetch.
								te.setBuy(Integer.parseInt(temp.substring(0,
										temp.lastIndexOf(".")))
										/ 100);
								break;
							}
							case 23: {
								xpp.next();
								temp = ConstUtil.trimemptytodouble(
										xpp.nextText(), "0");
								te.setSell(Integer.parseInt(temp.substring(0,
										temp.lastIndexOf(".")))
										/ 100);
								break;
							}
							// The child of this Item is stepped onto, but its text is neither read
							// nor stored.
							case 330184:
							{
								xpp.next();
								break;
							}
							case 4327880: {
								xpp.next();
								temp = ConstUtil.trimemptytodouble(
										xpp.nextText(), "0");
								// Same truncate-and-divide rule as the buy field: 98765.00 gives
								// 987.
								te.setVolume(Integer.valueOf(temp.substring(0,
										temp.lastIndexOf(".")))
										/ 100);
								break;
							}

							}
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						// Only a Record that is closed gets added, and te is reset so Items that
						// follow it are ignored until the next Record.
						if (xpp.getName().equalsIgnoreCase("Record")
								&& te != null) {
							listte.add(te);
							te = null;
						}
						break;
					}
					default:
						break;
					}
					if (flag)
						break;
				}

				// Exactly one tab-specific request follows, chosen by the title captured in
				// onPreExecute; a title that matches none of the three fetches nothing extra.
				if (mtitle.equalsIgnoreCase("五档")) {
					if (commonApplication.getIp() != null) {
						xpp.setInput(new StringReader(MyHttpUtil
								.getHexinExtend(context, commonApplication
										.getIp(), String.format(getResources()
										.getString(R.string.hexin_maimai)
										.replace("%%", "%"), ConstUtil
										.getMarkCode(commonApplication.getCode())))));
					} else {
						xpp.setInput(new StringReader(MyHttpUtil.getHexin(
								context, String.format(getResources()
										.getString(R.string.hexin_maimai)
										.replace("%%", "%"), ConstUtil
										.getMarkCode(commonApplication.getCode())))));
					}
					flag = false;
					for (int eventcode = xpp.getEventType(); eventcode != XmlPullParser.END_DOCUMENT; eventcode = xpp
							.next()) {
						switch (eventcode) {
						case XmlPullParser.START_TAG: {
							String name = xpp.getName();
							if (name.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();
								flag = true;
							} else if (name.equalsIgnoreCase("Record")) {

							} else if (stockInfo != null
									&& name.equalsIgnoreCase("Item")) {
								// Ids 24 to 29 set buy price and count for levels 0 to 2, Ids 30
								// to 35 set the sell side for the same levels, and Ids 150 to 157
								// set buy and sell pairs for levels 3 and 4. All values go into
								// the shared stockInfo, so a level missing from a reply keeps its
								// earlier value.
								switch (Integer.parseInt(xpp.getAttributeValue(
										null, "Id"))) {
								case 24: {
									xpp.next();
									stockInfo.getBuy()[0] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 25: {
									xpp.next();
									stockInfo.getBuycount()[0] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 26: {
									xpp.next();
									stockInfo.getBuy()[1] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 27: {
									xpp.next();
									stockInfo.getBuycount()[1] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 28: {
									xpp.next();
									stockInfo.getBuy()[2] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 29: {
									xpp.next();
									stockInfo.getBuycount()[2] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}

								case 30: {
									xpp.next();
									stockInfo.getSell()[0] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 31: {
									xpp.next();
									stockInfo.getSellcount()[0] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 32: {
									xpp.next();
									stockInfo.getSell()[1] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 33: {
									xpp.next();
									stockInfo.getSellcount()[1] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 34: {
									xpp.next();
									stockInfo.getSell()[2] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 35: {
									xpp.next();
									stockInfo.getSellcount()[2] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 150: {
									xpp.next();
									stockInfo.getBuy()[3] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 151: {
									xpp.next();
									stockInfo.getBuycount()[3] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}

								case 152: {
									xpp.next();
									stockInfo.getSell()[3] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 153: {
									xpp.next();
									stockInfo.getSellcount()[3] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 154: {
									xpp.next();
									stockInfo.getBuy()[4] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 155: {
									xpp.next();
									stockInfo.getBuycount()[4] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}

								case 156: {
									xpp.next();
									stockInfo.getSell()[4] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								case 157: {
									xpp.next();
									stockInfo.getSellcount()[4] = Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0"));
									break;
								}
								}
							}
							break;
						}
						case XmlPullParser.END_TAG: {
							if (xpp.getName().equalsIgnoreCase("Record")
									&& te != null) {
							}
							break;
						}
						default:
							break;
						}
						if (flag)
							break;
					}
				} else if (mtitle.equalsIgnoreCase("明细")) {
					listcb.clear();
					if (commonApplication.getIp() != null) {
						xpp.setInput(new StringReader(MyHttpUtil
								.getHexinExtend(context, commonApplication
										.getIp(), String.format(getResources()
										.getString(R.string.hexin_mingxi)
										.replace("%%", "%"), ConstUtil
										.getMarkCode(commonApplication.getCode())))));
					} else {
						xpp.setInput(new StringReader(MyHttpUtil.getHexin(
								context, String.format(getResources()
										.getString(R.string.hexin_mingxi)
										.replace("%%", "%"), ConstUtil
										.getMarkCode(commonApplication.getCode())))));
					}
					flag = false;
					for (int eventcode = xpp.getEventType(); eventcode != XmlPullParser.END_DOCUMENT; eventcode = xpp
							.next()) {
						switch (eventcode) {
						case XmlPullParser.START_TAG: {
							String name = xpp.getName();
							if (name.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();
								flag = true;
							} else if (name.equalsIgnoreCase("Record")) {
								// Each Record becomes one CommonBean that holds the raw text of
								// Ids 1, 10 and 49 with no number conversion; it is added to
								// listcb when its end tag closes.
								cb = new CommonBean();
							} else if (stockInfo != null
									&& name.equalsIgnoreCase("Item")) {
								switch (Integer.parseInt(xpp.getAttributeValue(
										null, "Id"))) {
								case 1: {
									xpp.next();
									cb.setTime(xpp.nextText());
									break;
								}
								case 10: {
									xpp.next();
									cb.setXianjia(xpp.nextText());
									break;
								}
								case 49: {
									xpp.next();
									cb.setVol(xpp.nextText());
									break;
								}

								}
							}
							break;
						}
						case XmlPullParser.END_TAG: {
							if (xpp.getName().equalsIgnoreCase("Record")
									&& cb != null) {
								listcb.add(cb);
								cb = null;
							}
							break;
						}
						default:
							break;
						}
						if (flag)
							break;
					}
				} else if (mtitle.equalsIgnoreCase("成交")) {
					if (commonApplication.getIp() != null) {
						xpp.setInput(new StringReader(MyHttpUtil
								.getHexinExtend(context, commonApplication
										.getIp(), String.format(getResources()
										.getString(R.string.hexin_chengjiao)
										.replace("%%", "%"), ConstUtil
										.getMarkCode(commonApplication.getCode())))));
					} else {
						xpp.setInput(new StringReader(MyHttpUtil.getHexin(
								context, String.format(getResources()
										.getString(R.string.hexin_chengjiao)
										.replace("%%", "%"), ConstUtil
										.getMarkCode(commonApplication.getCode())))));
					}
					flag = false;
					for (int eventcode = xpp.getEventType(); eventcode != XmlPullParser.END_DOCUMENT; eventcode = xpp
							.next()) {
						switch (eventcode) {
						case XmlPullParser.START_TAG: {
							String name = xpp.getName();
							if (name.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();
								flag = true;
							} else if (name.equalsIgnoreCase("Record")) {

							} else if (stockInfo != null
									&& name.equalsIgnoreCase("Item")) {
								switch (Integer.parseInt(xpp.getAttributeValue(
										null, "Id"))) {
								// Values go into the shared cj: Id pairs 223/224, 225/226, 259/260
								// and 237/238 set the buy and sell values numbered 1, 2, 3 and 4.
								case 259: {
									xpp.next();
									cj.setBigbuymoney3(Float.valueOf(ConstUtil
											.trimemptytodouble(xpp.nextText(),
													"0")));
									break;
								}
								case 260: {
									xpp.next();
									cj.setBigsellmoney3(Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0")));
									break;
								}
								case 223: {
									xpp.next();
									cj.setBigbuymoney1(Float.valueOf(ConstUtil
											.trimemptytodouble(xpp.nextText(),
													"0")));
									break;
								}
								case 224: {
									xpp.next();
									cj.setBigsellmoney1(Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0")));
									break;
								}

								case 225: {
									xpp.next();
									cj.setBigbuymoney2(Float.valueOf(ConstUtil
											.trimemptytodouble(xpp.nextText(),
													"0")));
									break;
								}
								case 226: {
									xpp.next();
									cj.setBigsellmoney2(Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0")));
									break;
								}
								case 237: {
									xpp.next();
									cj.setBigbuymoney4(Float.valueOf(ConstUtil
											.trimemptytodouble(xpp.nextText(),
													"0")));
									break;
								}

								case 238: {
									xpp.next();
									cj.setBigsellmoney4(Float
											.valueOf(ConstUtil
													.trimemptytodouble(
															xpp.nextText(), "0")));
									break;
								}

								}
							}
							break;
						}
						case XmlPullParser.END_TAG: {
							if (xpp.getName().equalsIgnoreCase("Record")
									&& cj != null) {
							}
							break;
						}
						default:
							break;
						}
						if (flag)
							break;
					}
				}
				// 昨收
				if (commonApplication.getIp() != null) {
					xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(
							context, commonApplication.getIp(), String.format(
									"method=quote&datetime=0(0-0)&datatype=pre&codelist=%s",
									ConstUtil.getMarkCode(commonApplication
											.getCode())))));
				} else {
					xpp.setInput(new StringReader(MyHttpUtil.getHexin(context,
							String.format(
									"method=quote&datetime=0(0-0)&datatype=pre&codelist=%s",
									ConstUtil.getMarkCode(commonApplication
											.getCode())))));
				}
				// Here an ErrorCode returns at once instead of just leaving the loop. Item Id 6
				// stores the previous close in the application, where onPostExecute reads it and
				// the next task's intraday parse uses it.
				flag = false;
				for (int eventcode = xpp.getEventType(); eventcode != XmlPullParser.END_DOCUMENT; eventcode = xpp
						.next()) {
					switch (eventcode) {
					case XmlPullParser.START_TAG: {
						String name = xpp.getName();
						if (name.equalsIgnoreCase("ErrorCode")) {
							xpp.nextText();
							flag = true;
						} else if (name.equalsIgnoreCase("Item")) {
							switch (Integer.parseInt(xpp.getAttributeValue(
									null, "Id"))) {
							case 6: {
								xpp.next();
								commonApplication.setZuoshou(Double
										.valueOf(ConstUtil
												.trimemptytodouble(
														xpp.nextText(), "0")));
								break;
							}

							}
						}
						break;
					}
					default:
						break;
					}
					if (flag)
						return listte;
				}
			} catch (Exception e) {

				// Any exception ends the rest of the fetch. The records gathered so far are still
				// returned and shown, and the shared holders keep whatever was written before the
				// failure.
				System.out.println("获取err==--times===:" + e.getMessage());
			}
			return listte;
		}

		@Override
		protected void onPostExecute(ArrayList<TimesEntity> result) {
			// Runs on the UI thread. The chart gets only this task's records, while the panel gets
			// the shared stockInfo and cj, this task's listcb and the three tab titles. Setting
			// flushflag lets the next tick start a task, and a broadcast-started task sets it as
			// well.
			mTimesView
					.setTimesList(result, commonApplication.getZuoshou());
			maimaipanView
					.setMaimaiPan(stockInfo, listcb, cj,
							commonApplication.getZuoshou(), new String[] {"五档", "明细", "成交"});
			flushflag = true;
			super.onPostExecute(result);
		}

	}

	private Runnable task = new Runnable() {
		public void run() {
			// Reposts itself before doing any work, so the five-second cycle keeps going while a
			// task is still running; only flushflag decides whether a tick starts a new task.
			handler.postDelayed(this, 1000 * 5);
			if (flushflag) {
				flushflag = false;
				new GetDataTask().execute();
			}
		}

	};
}
