/*
 * Shows a quote screen for the stock code passed in the intent. A ViewPager holds three pages: two
 * WebViews that load chart URLs, and the GetDataTask-free GgzdActivity view hosted through a
 * LocalActivityManager. Radio buttons and page swipes are kept in step, because selecting a page
 * clicks its button and clicking a button moves the pager. Each click starts GetDataTask, which
 * pull-parses an XML quote into a CommonBean and fills the header TextViews and the title. A fast
 * rightward drag handled in onTouch finishes the activity.
 */
package com.wk.xianhuobao.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.adapter.MyViewPagerAdapter;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.entity.CodeinfoBean;
import com.wk.xianhuobao.entity.CommonBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 行情
 */
public class HqActivity extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Hosts GgzdActivity inside this screen; the decor view of its window becomes the third pager
	 * page.
	 */
	private LocalActivityManager manager;
	private ViewPager viewPager;
	private List<View> listviews;
	private WebView wv1, wv2;
	private RadioButton fenshi, kxian, zhengu;
	private MyViewPagerAdapter pa;
	private TextView tvtitle;
	private View view;
	// 定义手指开始触摸的坐标
	private float xDown;
	// 定义手指滑动时的坐标
	private float xMove;
	// 手指滑动的最小速度
	private static final int XSPEED_MIN = 200;
	// 手指滑动的最小距离
	private static final int XDISTANCE_MIN = 150;
	// 定义VelocityTracker管理手指速度事件
	private VelocityTracker mVelocityTracker;
	/**
	 * Kept for GetDataTask, which passes it to MyHttpUtil.getHexin from the background thread.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hq);
		context = this;

		// code must be read before initPageView, which hands it to the embedded GgzdActivity and
		// later to the chart URLs.
		code = getIntent().getStringExtra("code");
		w = getIntent().getStringExtra("w");
		h = getIntent().getStringExtra("h");

		fenshi = (RadioButton) findViewById(R.id.radioButton_fenshi);
		kxian = (RadioButton) findViewById(R.id.radioButton_kxian);
		zhengu = (RadioButton) findViewById(R.id.radioButton_zhengu);
		viewPager = (ViewPager) findViewById(R.id.vp);

		// Single-mode manager; dispatchCreate has to run before initPageView starts the child
		// activity through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		// Needs viewPager and the radio buttons found above, since it sets the adapter and the
		// page listener that clicks them.
		initPageView();

		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setTextSize(18);

		LinearLayout btnback = (LinearLayout) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HqActivity.this.finish();
			}
		});

		fenshi.setOnClickListener(this);
		kxian.setOnClickListener(this);
		zhengu.setOnClickListener(this);
	}

	/**
	 * Starts the child activity under the given id and returns the root view of its window, for
	 * use as a page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	private String code;
	private String w;
	private String h;
	/**
	 * One WebChromeClient is shared by both WebViews; webSettings ends up holding wv2's settings.
	 */
	private WebChromeClient wvcc = null;
	private WebSettings webSettings = null;

	public void initPageView() {
		listviews = new ArrayList<View>();

		// Both WebViews get the same settings: JavaScript, file access, database and DOM storage,
		// app cache, default cache mode and wide viewport.
		wv1 = new WebView(this);
		webSettings = wv1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(true);
		wvcc = new WebChromeClient();
		wv1.setWebChromeClient(wvcc);

		wv2 = new WebView(this);
		webSettings = wv2.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(true);
		wv2.setWebChromeClient(wvcc);

		// Page order is fixed as 0 wv1 (fenshi), 1 wv2 (kxian), 2 the GgzdActivity view;
		// onPageSelected and onClick rely on these indexes.
		listviews.add(wv1);
		listviews.add(wv2);
		Intent intent = new Intent(this, GgzdActivity.class);
		intent.putExtra("code", code);
		listviews.add(getView("GgzdActivity", intent));

		pa = new MyViewPagerAdapter(listviews);
		viewPager.setAdapter(pa);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// A swipe to a page clicks the matching radio button, so that page reloads and the
			// header refreshes, and checks it so the buttons follow the pager; the click's
			// setCurrentItem targets the page already shown.
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					fenshi.callOnClick();
					fenshi.setChecked(true);
					break;
				case 1:
					kxian.callOnClick();
					kxian.setChecked(true);
					break;
				case 2:
					zhengu.setChecked(true);
					zhengu.callOnClick();
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time the window gains focus the first button is clicked, which loads wv1, refreshes
		// the header and moves the pager back to page 0; by then layout has run, so the width put
		// into the URL is measured rather than 0.
		if (hasFocus) {
			fenshi.callOnClick();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			handle = super.onOptionsItemSelected(item);
			break;
		}
		return handle;
	}

	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		// The tracker is obtained lazily on the first event of a gesture and recycled on
		// ACTION_UP, so each gesture measures its own speed.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获取手指在content界面滑动的速度。
	 * 
	 * @return int
	 */
	private int getScrollVelocity() {
		// Units of 1000 give pixels per second; the absolute value drops the direction, which
		// onTouch takes from distanceX instead.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/*
	 * 向右快速滑动时关闭当前页面
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is added before the switch, so the speed read on ACTION_MOVE includes the
		// current point.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at x=100 and moved to x=300 at 400 px/s gives distance 200 > 150 and
			// speed > 200, so the screen closes; a leftward drag has negative distance and does
			// not close it.
			xMove = event.getRawX();
			// 活动的距离
			int distanceX = (int) (xMove - xDown);
			// 获取顺时速度
			int xSpeed = getScrollVelocity();
			// 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个activity
			if (distanceX > 150 && xSpeed > 200) {
				this.finish();
			}
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// Returning true consumes every event passed to this listener.
		return true;
	}

	private class GetDataTask extends AsyncTask<Void, Void, CommonBean> {

		@Override
		protected CommonBean doInBackground(Void... params) {
			// cb stays null until a Record tag is seen, so a reply without one yields null and
			// dashes on screen.
			CommonBean cb = null;
			Boolean flag = false;
			try {
				XmlPullParser xpp = Xml.newPullParser();
				// The hexin_shishi URL is filled with the code as converted by
				// ConstUtil.getMarkCode.
				xpp.setInput(new StringReader(MyHttpUtil.getHexin(
						context,
						String.format(
								getResources().getString(
										R.string.hexin_shishi),
								ConstUtil.getMarkCode(code)))));
				int eventCode = xpp.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						// An ErrorCode element sets flag, which ends the loop after this event; cb
						// is returned as far as it was filled, null if no Record came first.
						if (tagName.equalsIgnoreCase("ErrorCode")) {
							xpp.nextText();
							flag = true;
							break;
						} else if (tagName.equalsIgnoreCase("Record")) {
							// Each Record starts a fresh bean, so with several records only the
							// last one's Items are returned.
							cb = new CommonBean();
						} else if (cb != null
								&& tagName.equalsIgnoreCase("Item")) {
							// Items before any Record are skipped. The Id attribute selects which
							// bean field receives the value and other Ids are ignored; a missing
							// or non-integer Id throws and ends parsing with the bean as filled so
							// far.
							switch (Integer.parseInt(xpp.getAttributeValue(
									null, "Id"))) {
							case 5:
								// next() moves off the Item start tag, and nextText then reads the
								// text of the element it reaches.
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
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					if (flag) {
						break;
					}
					eventCode = xpp.next();
				}
			} catch (Exception e) {
				// The exception is only printed; the partly filled or null bean still goes to
				// onPostExecute.
				System.out.println("获取err:" + e.getMessage());
			}

			return cb;
		}

		@Override
		protected void onPostExecute(CommonBean result) {
			CodeinfoBean codeinfoBean = new CodeinfoBean();
			codeinfoBean.setTvcode((TextView) findViewById(R.id.textView_code));
			codeinfoBean.setTvkaipan((TextView) findViewById(R.id.textView_kaipan));
			codeinfoBean.setTvzhangfu((TextView) findViewById(R.id.textView_zhangfu));
			codeinfoBean.setTvzuidi((TextView) findViewById(R.id.textView_zuidi));
			codeinfoBean.setTvzuigao((TextView) findViewById(R.id.textView_zuigao));
			codeinfoBean.setTvzuoshou((TextView) findViewById(R.id.textView_zuoshou));
			codeinfoBean.setTvxianjia((TextView) findViewById(R.id.textView_xianjia));
			// 数据返回
			if (result != null) {
				// The title shows code followed by the security name in brackets.
				tvtitle.setText(result.getCode() + "(" + result.getZqmc() + ")");
				codeinfoBean.getTvkaipan().setText("今开" + result.getKaipan());
				codeinfoBean.getTvzuigao().setText("最高" + result.getZuigao());
				codeinfoBean.getTvzuidi().setText("最低" + result.getZuidi());
				// The colour follows the sign of the zhangfu text: anything not starting with "-",
				// including "0", is red, and a leading "-" is green; price and change share the
				// colour.
				if (!result.getZhangfu().startsWith("-")) {
					codeinfoBean.getTvxianjia().setTextColor(
							getResources().getColor(R.color.red));
					codeinfoBean.getTvzhangfu().setTextColor(
							getResources().getColor(R.color.red));
				} else {
					codeinfoBean.getTvxianjia().setTextColor(
							getResources().getColor(R.color.green));
					codeinfoBean.getTvzhangfu().setTextColor(
							getResources().getColor(R.color.green));
				}
				codeinfoBean.getTvxianjia().setText(result.getXianjia());
				codeinfoBean.getTvzuoshou().setText("昨收" + result.getZuoshou());

				try {
					// Rounds to two decimals: "1.2345" gives round(123.45)=123, so 1.23%; "-0.456"
					// gives round(-45.6)=-46, so -0.46%; "1" gives 1.0%. Text that is not a number
					// shows 0.00%.
					double dbvar = Math
							.round(Float.valueOf(result.getZhangfu()) * 100) / 100D;
					codeinfoBean.getTvzhangfu().setText(
							String.valueOf(dbvar) + "%");
				} catch (Exception e) {
					codeinfoBean.getTvzhangfu().setText("0.00%");
				}

			} else {
				// The title keeps its previous text on failure.
				codeinfoBean.getTvkaipan().setText("-");
				codeinfoBean.getTvzuigao().setText("-");
				codeinfoBean.getTvzuidi().setText("-");
				codeinfoBean.getTvxianjia().setText("-");
				codeinfoBean.getTvzuoshou().setText("-");
				codeinfoBean.getTvzhangfu().setText("-");
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		// Density converts pixel widths to dp for the URLs: a 1080 px wide WebView at density 3.0
		// passes 360.0.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		switch (v.getId()) {
		case R.id.radioButton_fenshi:
			// Every button click, including those fired from onPageSelected and
			// onWindowFocusChanged, refreshes the header with a new GetDataTask.
			new GetDataTask().execute();
			wv1.loadUrl(String.format(
					getResources().getString(R.string.app_hq_fenshi), code,
					wv1.getWidth() / dm.density,
					wv1.getMeasuredWidth() / dm.density,
					System.currentTimeMillis()));
			viewPager.setCurrentItem(0);
			break;
		case R.id.radioButton_kxian:
			new GetDataTask().execute();
			wv2.loadUrl(String.format(
					getResources().getString(R.string.app_hq_kxian), code,
					wv2.getWidth() / dm.density,
					wv2.getMeasuredWidth() / dm.density,
					System.currentTimeMillis()));
			viewPager.setCurrentItem(1);
			break;
		case R.id.radioButton_zhengu:
			// The diagnosis page is not reloaded here; its text comes from GgzdActivity's own
			// task, which ran when the page was built.
			new GetDataTask().execute();
			viewPager.setCurrentItem(2);
			break;
		}
	}

}
