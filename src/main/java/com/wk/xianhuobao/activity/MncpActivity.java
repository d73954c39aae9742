/*
 * Shows a list of timed text entries for one date, fetched from a URL built from a year-month-day
 * string. The date label starts at today. Tapping it goes through a handler to the managed date
 * dialog, and the chosen date is written back to the label by updateDateDisplay, which also starts
 * a GetDataTask. Each task runs querycon off the UI thread into its own list, then replaces the
 * adapter's rows on the UI thread and closes the loading dialog. The activity also acts as a touch
 * listener that closes the screen on a quick rightward swipe.
 */
package com.wk.xianhuobao.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.util.MyDialogLoading;
import com.android.futures.util.MyHttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.entity.CodeinfoBean;
import com.wk.xianhuobao.entity.CommonBean;

import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MncpActivity extends BaseActivity implements View.OnTouchListener {
	private ListView listView;
	/**
	 * Rows shown by the adapter; ConAdapter holds this same list object, so it is only changed in
	 * place (cleared and refilled), never replaced.
	 */
	private LinkedList<CommonBean> listitems;
	private ConAdapter adapter;
	private MyDialogLoading mProgressDialog;
	private WebView wv;
	private TextView et;
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	/**
	 * Date last picked or parsed from the label, with mMonth zero-based as Calendar and
	 * DatePickerDialog use it; mHour and mMinute are only read when preparing the time dialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Swipe thresholds: horizontal speed in pixels per second and rightward travel in pixels, both
	 * of which must be exceeded during a move to close the screen.
	 */
	private static final int XSPEED_MIN = 200;
	private static final int XDISTANCE_MIN = 150;
	private float xDown;
	private float xMove;
	private VelocityTracker mVelocityTracker;

	/** 定义日期对话框监听类 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Receives the picked date with a zero-based month and stores it as is; updateDateDisplay
		// then reformats the label and reloads the list.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			updateDateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pqzzd);
		et = (TextView) findViewById(R.id.textView_date);
		listView = (ListView) this.findViewById(R.id.listView_con);
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText(getString(R.string.jingpin_mncp));
		// The label text is the query key: it is passed to the first GetDataTask below and later
		// parsed back by onCreateDialog.
		et.setText(ConstUtil.formatDate(System.currentTimeMillis()));
		// Making the label unfocusable means a tap only fires the click listener that opens the
		// date dialog, with no text editing.
		et.setCursorVisible(false);
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is opened by posting a message to dateandtimeHandler, which calls
				// showDialog from its handleMessage.
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
			}
		});
		LinearLayout btnback = (LinearLayout) this.findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MncpActivity.this.finish();
			}
		});
		listitems = new LinkedList<CommonBean>();
		adapter = new ConAdapter(this, R.layout.mncpitem, listitems);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		// The loading dialog is shown only here; every GetDataTask dismisses it when it finishes,
		// so reloads after a date change run without showing it again.
		mProgressDialog = new MyDialogLoading(this);
		mProgressDialog.setTitle("请求数据");
		mProgressDialog.show();
		new GetDataTask().execute(et.getText().toString());
	}

	/**
	 * Fetches entries for date sj and appends them to items. It returns nothing and prints then
	 * swallows any exception, so rows added before a failure stay in items, and a failed request
	 * leaves items empty or partial.
	 */
	private void querycon(String sj, LinkedList<CommonBean> items) {
		try {
			// Doubled percent signs in the resource are collapsed to single ones before
			// String.format fills the placeholder with sj.
			String xml_url = String.format(getResources().getString(
					R.string.mncpurl).replace("%%", "%"), sj);
			String str = MyHttpUtil.getConByHttp(xml_url, null);
			// The body is wrapped in a callback call; keeping everything after the first '(' and
			// dropping the final character leaves the JSON object, so cb({...}) becomes {...}.
			str = str.substring(str.indexOf("(") + 1, str.length() - 1);
			System.out.println(str);
			JSONObject jonew = new JSONObject(str);
			JSONArray strs = jonew.getJSONArray("list");
			// An empty list yields one placeholder row with no time; ConAdapter recognises it by
			// this exact title and hides its image.
			if (strs.length() == 0) {
				CommonBean cb = new CommonBean();
				cb.setTitle("今天没有数据!");
				items.add(cb);
			} else {
				for (int i = 0; i < strs.length(); i++) {
					CommonBean cb = new CommonBean();
					cb.setTitle(strs.getJSONObject(i).get("content").toString());
					// Characters 11 to 18 of createtime are kept, which for a value shaped like
					// yyyy-MM-dd HH:mm:ss is the HH:mm:ss part.
					cb.setTime(strs.getJSONObject(i).get("createtime").toString().substring(11,19));
					items.add(cb);
				}
			}

		} catch (Exception e) {
			System.out.println("---------------======mncp=====================----------------" + e.getMessage());
		}
	}

	/**
	 * Sets the fields to today and goes through updateDateDisplay, so calling it also starts a
	 * reload.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/** 更新日期显示 */
	private void updateDateDisplay() {
		// Pads month and day to two digits after converting the zero-based month, so month index 2
		// and day 5 give -03-05; that text then keys the new GetDataTask.
		et.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
		new GetDataTask().execute(et.getText().toString());

	}

	/**
	 * 日期控件的事件
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs only the first time a given id is shown, because the activity caches managed
		// dialogs; later openings get their date from onPrepareDialog instead.
		switch (id) {
		case DATE_DIALOG_ID:
			if (!et.getText().equals("")){
				// Reads the date back from the label text and turns the month into the zero-based
				// form the dialog expects; for example, ...-03-05 gives mMonth 2 and mDay 5.
				String[] strs=et.getText().toString().split("-");
				mYear=Integer.valueOf(strs[0]);
				mMonth=Integer.valueOf(strs[1])-1;
				mDay=Integer.valueOf(strs[2]);
			}
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Called before every showing, so a cached date dialog is reset to the current mYear,
		// mMonth and mDay.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * 创建滑动检测用的VelocityTracker对象
	 * 
	 * @param ev
	 */
	private void createVelocityTracker(MotionEvent ev) {
		// Creates the tracker lazily, so each gesture starting after a recycle gets a fresh one;
		// every event is fed in, so the velocity covers the whole gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * 回收释放VelocityTracker对象
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private int getScrollVelocity() {
		// Units of 1000 give pixels per second; the sign is dropped, so only the size of the
		// horizontal speed is compared.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		{
			createVelocityTracker(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				xMove = event.getRawX();
				// Travel is measured from the down position in raw screen coordinates, so a move
				// from x 100 to x 300 gives 200, which passes the 150 limit if the speed is also
				// over 200.
				int distanceX = (int) (xMove - xDown);
				int xSpeed = getScrollVelocity();

				// 向右快速滑动时关闭页面
				if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
					finish();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing the tracker here means the next touch starts with a new one in
				// createVelocityTracker.
				recycleVelocityTracker();

				break;
			default:
				break;
			}
		}
		// Returning true for every event keeps the move and up events of the gesture coming to
		// this listener.
		return true;
	}

	/**
	 * Each execution queries one date, passed as params[0].
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {

		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {
			LinkedList<CommonBean> result = new LinkedList<CommonBean>();
			try {
				// The rows are read into the task's own list. onPostExecute replaces the shared
				// list's rows with them, so rows from the previous date are dropped.
				querycon(params[0], result);
			} catch (Exception e) {
				System.out.println("获取err:" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			// Runs on the UI thread, so the list the adapter reads is changed only on that thread.
			listitems.clear();
			listitems.addAll(result);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Binds each row through a holder stored in the row's tag, so recycled rows skip findViewById.
	 */
	class ConAdapter extends ArrayAdapter<CommonBean> {

		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;
		private DisplayImageOptions options;
		private DisplayImageOptions options2;

		public ConAdapter(Context context, int textViewResourceId,
				LinkedList<CommonBean> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);

			list = items;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CodeinfoBean codeinfoBean = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mncpitem, null);
				codeinfoBean = new CodeinfoBean();
				codeinfoBean
						.setTvtitle((TextView) convertView.findViewById(R.id.textView_title));
				codeinfoBean
						.setTvtime((TextView) convertView.findViewById(R.id.textView_time));
				codeinfoBean
						.setImageView((ImageView) convertView.findViewById(R.id.mncpimageViewyuan));
				convertView.setTag(codeinfoBean);
			} else {
				codeinfoBean = (CodeinfoBean) convertView.getTag();
			}

			if (codeinfoBean != null) {
				codeinfoBean.getTvtitle().setText(ConstUtil.htmldelete(list.get(position).getTitle()));
				codeinfoBean.getTvtime().setText(list.get(position).getTime());
				// The placeholder row from querycon gets no image; other rows show hongyuan01 at
				// position 0 and hongyuan02 below it.
				if (list.get(position).getTitle().equals("今天没有数据!")) {
					codeinfoBean.getImageView().setVisibility(View.GONE);
				} else {
					codeinfoBean.getImageView().setVisibility(View.VISIBLE);
					if (position == 0) 
						codeinfoBean.getImageView().setImageResource(R.mipmap.hongyuan01);
					else
						codeinfoBean.getImageView().setImageResource(R.mipmap.hongyuan02);
				}
			}
			return convertView;
		}
	}
}
