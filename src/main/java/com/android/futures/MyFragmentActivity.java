/*
 * Shows a live quote screen for one stock: header fields such as name, code, price, change, open,
 * high, low, volume and turnover, plus two tabs that host time-share and K-line fragments.
 * onCreate takes the current code from the intent, either one code alone or a comma list that
 * enables previous/next navigation, and stores it in CommonApplication. It then starts a Runnable
 * that reposts itself every 3000 ms and launches GetDataTaskGetCode only while flushflag is set,
 * so fetches do not overlap. The task fetches XML over HTTP and parses it into a CommonBean;
 * onPostExecute fills the views and broadcasts refresh requests to the tabs. Watchlist codes are
 * kept as one comma-joined string under key "listcode" in "hq.dat", and the star button toggles
 * the current code in it.
 */
package com.android.futures;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.futures.common.CommonApplication;
import com.android.futures.entity.CommonBean;
import com.android.futures.util.CustomToast;
import com.android.futures.util.MyDialogLoading;
import com.android.futures.util.MyHttpUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class MyFragmentActivity extends FragmentActivity implements
		View.OnClickListener, Handler.Callback {
	private FragmentTabHost tabHost;
	/**
	 * Layout ids serve both as tab indicator layouts and, turned into strings, as tab tags; only
	 * the first two become tabs in onCreate.
	 */
	private static final Integer[] TABS = { R.layout.tab_times,
			R.layout.tab_kcharts, R.layout.tab_self, R.layout.tab_about };
	private TextView title_zqmc;
	private TextView title_code;
	private TextView now_price;
	private TextView zhangdie;
	private TextView zhangdiefu;
	private TextView open_data;
	private TextView high_data;
	private TextView total_count_data;
	private TextView ysd_close_data;
	private TextView low_data;
	private TextView total_money_data;
	private LinearLayout mBack;
	private LinearLayout mLeft;
	private LinearLayout mRight;
	private LinearLayout mFind;
	private LinearLayout title_selfstockbtn;
	private MyDialogLoading mProgressDialog;
	private Context context;
	private long mExitTime;
	private CommonApplication commonApplication;
	private Button leftbtn;
	private Button rightbtn;
	private Button findbtn;
	private Button selfstockbtn;
	private Button back_btn;
	private boolean selfstockflag;

	private boolean codeflag; // 简单获取个股行情

	/**
	 * Navigation list; replaced by the intent's "listcode" when one is given.
	 */
	private String[] listcode = { "600516", "600483", "002197", "603338",
			"600082", "002505", "300500", "000513", "600781" };
	/**
	 * Index in listcode of the code shown; prev/next move it within 0..length-1.
	 */
	private int codeindex = 0;
	private int color_red = 0;
	private int color_green = 0;
	private int color_normal = 0;
	private int color_shuxian = 0;

	private boolean firstflag = true;
	/**
	 * Message id that handleMessage treats as a request to dismiss the loading dialog.
	 */
	private static final int WHAT = 1987;
	/**
	 * Code of the last displayed result; onPostExecute compares it with the application's code to
	 * detect a switch.
	 */
	private String code;
	/**
	 * In-memory copy of the saved watchlist string, refreshed by checkSelfstock and rewritten by
	 * the star toggle.
	 */
	String listcodekey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonApplication = (CommonApplication) getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity4fragment_my);
		try {
			context = this;
			codeflag = false;
			code = getIntent().getStringExtra("code");
			String tmpListcode = getIntent().getStringExtra("listcode");
			// Without a list, navigation is disabled and the intent code is used as is.
			if (tmpListcode == null || tmpListcode.isEmpty()) {
				commonApplication.setCode(code);
				codeflag = true; // 不带关联的上一个、下一个股票功能
			} else {
				// If code is not in the list, codeindex stays 0 and the first entry is shown; e.g.
				// list "600516,002197" with code "002197" gives codeindex 1.
				listcode = tmpListcode.split(",");
				codeflag = false;
				// 获取当前显示的index
				for (int i = 0; i < listcode.length; i++) {
					if (listcode[i].equals(code)) {
						codeindex = i;
						break;
					}
				}
				commonApplication.setCode(listcode[codeindex]);
				code = commonApplication.getCode();
			}
			// Both flags are cleared again in onDestroy.
			commonApplication.setHqopen(true);
			ConstUtil.hqopen = true;
			// Views must be found before the refresh task can write into them; the posted task
			// runs only after onCreate returns, so tabHost and the dialog are assigned by then.
			initViews();
			handler.post(task);

			tabHost = (FragmentTabHost) super
					.findViewById(android.R.id.tabhost);
			tabHost.setup(this, getSupportFragmentManager(),
					android.R.id.tabcontent);
			// Tab tag is the layout id as a string, e.g. TABS[0] becomes its decimal text.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(TABS[0]))
					.setIndicator(
							getLayoutInflater().inflate(TABS[0], null)),
					TimesFragment.class, null);
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(TABS[1]))
					.setIndicator(
							getLayoutInflater().inflate(TABS[1], null)),
					KChartsFragment.class, null);

			// Dismissed at the end of the first onPostExecute.
			mProgressDialog = new MyDialogLoading(this);
			mProgressDialog.setTitle("请求数据");
			mProgressDialog.show();

		} catch (Exception e) {
			// Any failure during setup leaves the quote-open flag false.
			commonApplication.setHqopen(false);
		}
	}

	private void initViews() {
		selfstockbtn = (Button) findViewById(R.id.selfstockbtn);
		selfstockbtn.setOnClickListener(this);
		title_selfstockbtn= (LinearLayout) findViewById(R.id.title_selfstockbtn);
		title_selfstockbtn.setOnClickListener(this);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		leftbtn = (Button) findViewById(R.id.leftbtn);
		leftbtn.setOnClickListener(this);
		rightbtn = (Button) findViewById(R.id.rightbtn);
		rightbtn.setOnClickListener(this);
		findbtn = (Button) findViewById(R.id.findbtn);
		findbtn.setOnClickListener(this);

		// Needs selfstockbtn, found just above, and context, set in onCreate.
		checkSelfstock();

		color_green = getBaseContext().getResources().getColor(
				R.color.color_green);
		color_shuxian = getBaseContext().getResources().getColor(
				R.color.color_shuxian);
		color_red = getBaseContext().getResources()
				.getColor(R.color.color_red);

		color_normal = getBaseContext().getResources().getColor(
				R.color.color_normal);
		mBack = (LinearLayout) findViewById(R.id.title_back_btn);
		mBack.setOnClickListener(this);
		mLeft = (LinearLayout) findViewById(R.id.title_left_btn);
		mLeft.setOnClickListener(this);
		mRight = (LinearLayout) findViewById(R.id.title_right_btn);
		mRight.setOnClickListener(this);
		mFind = (LinearLayout) findViewById(R.id.title_find_btn);
		mFind.setOnClickListener(this);
		title_zqmc = (TextView) findViewById(R.id.title_zqmc);
		title_code = (TextView) findViewById(R.id.title_code);
		now_price = (TextView) findViewById(R.id.now_price);
		zhangdie = (TextView) findViewById(R.id.zhangdie);
		zhangdiefu = (TextView) findViewById(R.id.zhangdiefu);
		open_data = (TextView) findViewById(R.id.open_data);
		high_data = (TextView) findViewById(R.id.high_data);
		total_count_data = (TextView) findViewById(R.id.total_count_data);
		ysd_close_data = (TextView) findViewById(R.id.ysd_close_data);
		low_data = (TextView) findViewById(R.id.low_data);
		total_money_data = (TextView) findViewById(R.id.total_money_data);
		// In single-code mode the title bar's previous/next containers are hidden.
		if (codeflag) {
			mLeft.setVisibility(View.GONE);
			mRight.setVisibility(View.GONE);
		}

	}

	// Sets the star and selfstockflag from the saved list for the current code.
	private void checkSelfstock() {
		// Reads the comma-joined watchlist saved by the star toggle in onClick.
		listcodekey = ConstUtil.getsharedkey(context, "hq.dat", "listcode");
		selfstockbtn.setBackgroundResource(R.drawable.self_x);
		selfstockflag = false;
		// Null becomes "" so the toggle in onClick can treat it as an empty list.
		if (listcodekey == null) {
			listcodekey = "";
		}
		if (!listcodekey.equals("")) {
			// Exact string match per entry; a code appearing once is enough to set the star.
			String[] mlistcode = listcodekey.split(",");
			for (int i = 0; i < mlistcode.length; i++) {
				if (mlistcode[i].equals(commonApplication.getCode())) {
					selfstockflag = true;
					selfstockbtn.setBackgroundResource(R.drawable.self_);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		commonApplication.setHqopen(false);
		ConstUtil.hqopen = false;

		// Stops the self-reposting refresh task; without this it would keep firing after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back always finishes and reports the key as consumed.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_btn||v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.title_left_btn||v.getId() == R.id.leftbtn) {
			// Steps back, clamped at 0.
			if (codeindex > 0) {
				codeindex--;
			}
			// 检查是否有自选股，如无自选，只按默认的取
			if (listcode[codeindex].isEmpty()) {
				if (codeindex > 0) {
					codeindex--;
				} else {
					codeindex++;
				}
			}
			// Only the shared code changes here; the next task tick fetches it, and onPostExecute
			// sees it differs from code.
			commonApplication.setCode(listcode[codeindex]);
			checkSelfstock();
			// A new loading dialog stays until the next result arrives.
			mProgressDialog = new MyDialogLoading(this);
			mProgressDialog.setTitle("请求数据");
			mProgressDialog.show();
		} else if (v.getId() == R.id.title_selfstockbtn||v.getId() == R.id.selfstockbtn) {
			if (listcodekey != null) {
				listcodekey = listcodekey.trim();

				if (!selfstockflag) {
					// 添加到自选股
					// 检查是否有自选股
					if (listcodekey.trim().equals("")) {
						listcodekey = commonApplication.getCode();
					} else {

						// Rebuilds the list without empty entries, appends the current code and
						// strips the leading comma; e.g. "A,,B" plus C gives ",A,B,C", then
						// "A,B,C".
						String[] mlistcode = listcodekey.trim().split(",");
						listcodekey = "";
						// 加以处理
						for (int i = 0; i < mlistcode.length; i++) {
							if(!mlistcode[i].equals("")){
								listcodekey += ","+mlistcode[i];
							}
						}
						listcodekey += ","+commonApplication.getCode();
						listcodekey = listcodekey.substring(1);
					}

					selfstockflag = true;
					selfstockbtn.setBackgroundResource(R.drawable.self_);
					ConstUtil.setsharedkey(context, "hq.dat", "listcode",
							listcodekey);
					CustomToast.showToast(context, "添加自选股成功!", 1000);
				} else {
					// 删除自选股
					if (!listcodekey.equals("")) {
						// Drops empty entries and every occurrence of the current code; e.g.
						// "A,C,B" minus C gives "A,B".
						String[] mlistcode = listcodekey.trim().split(",");
						listcodekey = "";
						// 加以处理
						for (int i = 0; i < mlistcode.length; i++) {
							if (!mlistcode[i].equals("")&&!mlistcode[i].equals(commonApplication.getCode())){
								listcodekey += "," + mlistcode[i];
							}
						}
						// If nothing is left the string stays "" and no comma is stripped.
						if (!listcodekey.isEmpty()) {
							listcodekey = listcodekey.substring(1);
						}

						ConstUtil.setsharedkey(context, "hq.dat", "listcode",
								listcodekey);
						CustomToast.showToast(context, "删除自选股成功!", 1000);
					}
					// The star is cleared even when the saved list was already empty.
					selfstockbtn.setBackgroundResource(R.drawable.self_x);
					selfstockflag = false;
				}
			}
		} else if (v.getId() == R.id.title_right_btn||v.getId() == R.id.rightbtn) {
			// Mirrors the left button: steps forward, clamped at the last index, skipping one
			// empty entry.
			if (codeindex < listcode.length - 1) {
				codeindex++;
			}
			// 检查是否有自选股，如无自选，只按默认的取
			if (listcode[codeindex].isEmpty()) {
				if (codeindex < listcode.length - 1) {
					codeindex++;
				} else {
					codeindex--;
				}
			}
			commonApplication.setCode(listcode[codeindex]);
			checkSelfstock();
			mProgressDialog = new MyDialogLoading(this);
			mProgressDialog.setTitle("请求数据");
			mProgressDialog.show();
		}
	}

	/**
	 * Fetches quotes for the codes passed in and parses the XML reply into a CommonBean; each
	 * Record tag starts a new bean, so the last record parsed is returned.
	 */
	private class GetDataTaskGetCode extends AsyncTask<String, Void, CommonBean> {
		@Override
		protected CommonBean doInBackground(String... params) {
			// 获取数据
			CommonBean cb = null;
			Boolean isStockInfo = false;
			Boolean isError = false;
			try {
				XmlPullParser xpp = Xml.newPullParser();
				String mcode = "";
				// Builds a comma list of market-marked codes; the trailing comma is cut off below.
				for (int j = 0; j < params.length; j++) {
					mcode += ConstUtil.getMarkCode(params[j])+",";
				}
				mcode=mcode.substring(0, mcode.length()-1);
				// The resource's doubled percent signs become single before String.format inserts
				// the code list into the request.
				xpp.setInput(new StringReader(MyHttpUtil.getHexin(
						context,
						String.format(
								getResources().getString(
										R.string.hexin_shishi).replace("%%",
										"%"), mcode))));

				for (int j = 0; j < params.length; j++) {
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							isStockInfo = false;
							break;
						case XmlPullParser.START_TAG:
							String tagName = xpp.getName();
							// An ErrorCode tag stops parsing; cb stays as parsed so far, null if
							// no Record came first.
							if (tagName.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();
								isError = true;
								break;
								// 05代码06昨收07开盘08最高09最低10现价13成交量
								// 19成交金额55证券名称199112涨幅264648涨跌
							} else if (tagName.equalsIgnoreCase("Record")) {
								cb = new CommonBean();
							} else {
								// 判断Id
								if (cb != null && tagName.equalsIgnoreCase("Item")) {
									int tagid = Integer.parseInt(xpp
											.getAttributeValue(null, "Id"));
									switch (tagid) {
									case 5:
										// The value sits in a child of Item: next() moves onto it
										// and nextText() reads its text.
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
									case 13:
										xpp.next();
										cb.setVol(xpp.nextText());
										break;
									case 19:
										xpp.next();
										cb.setMoney(xpp.nextText());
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
							}

							break;
						case XmlPullParser.END_TAG:
							isStockInfo = false;
							break;
						}
						// Leaves the event loop after an error tag.
						if (isError) {
							break;
						}
						eventType = xpp.next();
					}
				}
			} catch (Exception e) {
				// Failures are only logged; a partial or null bean is still returned.
				System.out.println("获取err===:" + e.getMessage());
			}
			return cb;
		}

		@Override
		protected void onPostExecute(CommonBean result) {
			// The sign of the change picks the color: below 0 green, above 0 red, exactly 0
			// normal; a blank change is read as "0".
			int textcolor = color_red;
			try {
				if(Double.valueOf(ConstUtil.trimemptytodouble(result.getZhangdie(), "0"))<0){
					textcolor = color_green;
				}else if(Double.valueOf(ConstUtil.trimemptytodouble(result.getZhangdie(), "0"))>0){
					textcolor = color_red;
				}else{
					textcolor = color_normal;
				}
				title_zqmc.setText(result.getZqmc());
				title_code.setText(result.getCode());
				now_price.setTextColor(textcolor);
				zhangdie.setTextColor(textcolor);
				zhangdiefu.setTextColor(textcolor);

				now_price
						.setText(ConstUtil.trimemptytodouble(result.getXianjia()));
				zhangdie
						.setText(ConstUtil.trimemptytodouble(result.getZhangdie()));
				zhangdiefu.setText(ConstUtil.trimemptytodouble(result
						.getZhangfu()) + "%");
				open_data.setText(ConstUtil.trimemptytodouble(result.getKaipan()));
				high_data.setText(ConstUtil.trimemptytodouble(result.getZuigao()));
				// A blank volume shows "-"; otherwise it is divided by 100 before formatting, e.g.
				// 123400 becomes 1234.
				if (result.getVol() != null && result.getVol().trim().equals("")) {
					total_count_data.setText("-");
				} else {
					total_count_data.setText(ConstUtil.trans(Double.valueOf(result.getVol()) / 100));
				}
				ysd_close_data
						.setText(ConstUtil.trimemptytodouble(result.getZuoshou()));
				low_data.setText(ConstUtil.trimemptytodouble(result.getZuidi()));
				if (result.getMoney().trim().equals("")) {
					total_money_data.setText("-");
				} else {
					total_money_data.setText(ConstUtil.trans(Double
							.valueOf(result.getMoney())));
				}
				// Stores the previous close in the application, with blank read as 0.
				commonApplication.setZuoshou(Double.valueOf(ConstUtil.trimemptytodouble(result.getZuoshou(),"0")));
			} catch (Exception e) {
System.out.println("err==88888=mmm=====:"+e.getMessage());
			}

			// 发广播
			if (tabHost.getCurrentTab() == 0) {
				sendBroadCast(getResources().getString(R.string.broadcast_fenshi),
						"1");
			}
			// The K-line history reload is requested only on the first result after a code switch,
			// and only if tab 1 is selected; updating code makes it happen once per switch.
			if (code.equals(commonApplication.getCode()) == false) {
				// 发送广播初始化加载历史数据
				if (tabHost.getCurrentTab() == 1) {
					sendBroadCast(getResources()
							.getString(R.string.broadcast_kxian), "1");
				}
				code = commonApplication.getCode();
			}
			super.onPostExecute(result);
			// Re-arms the refresh task so the next tick can start a new fetch.
			flushflag = true;
			if (firstflag) {
				firstflag = false;
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Created with the activity's thread looper, so task and onPostExecute both run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private boolean flushflag = true;
	/**
	 * Reposts itself before fetching so the 3000 ms cadence continues; ticks that arrive while a
	 * fetch is pending do nothing.
	 */
	private Runnable task = new Runnable() {
		public void run() {

			handler.postDelayed(this, 3000);
			if (flushflag) {
				flushflag = false;
				// 获取数据
				new GetDataTaskGetCode().execute(commonApplication.getCode());
			}
		}
	};

	/**
	 * Dismisses the loading dialog for WHAT messages and reports them handled; other messages
	 * return false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == WHAT && mProgressDialog != null) {
			mProgressDialog.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Sends a broadcast with the given action and output under the extra "data".
	 */
	public void sendBroadCast(String action, String output) {
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra("data", output);
		sendBroadcast(i);
	}

}
