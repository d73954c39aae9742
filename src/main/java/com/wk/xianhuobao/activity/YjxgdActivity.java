/*
 * Shows a dated list of rows that `querycon` fetches from the `R.string.yjxgurl` query, with a
 * date field that reopens a date picker and reloads the list. `onCreate` sets the field to
 * yesterday, shows a loading dialog and starts `GetDataTask`. The task reads the date text, parses
 * the rows off the UI thread into its own list, then swaps them into `mlistitems` and notifies
 * `ConAdapter`. A tap on the date posts to `dateandtimeHandler`, which opens `DATE_DIALOG_ID`; the
 * picked date goes through `mYear`/`mMonth`/`mDay` back into the text and starts another load.
 * `onTouch` holds a swipe-right-to-close gesture.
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

public class YjxgdActivity extends BaseActivity implements View.OnTouchListener{
	
	/**
	 * The `SHOW_*` values are Handler message codes, and the `*_DIALOG_ID` values are the ids
	 * passed to `showDialog` and matched in `onCreateDialog` and `onPrepareDialog`.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	
	/**
	 * Holds the query date as text: `GetDataTask` sends it as the request parameter, and
	 * `onCreateDialog` splits it on '-' into year, month and day.
	 */
	private TextView et;
	private ListView listView;
	/**
	 * The adapter was built on this list, so it is changed only on the UI thread and each change
	 * is followed by `notifyDataSetChanged`.
	 */
	private LinkedList<CommonBean> mlistitems;
	private MyDialogLoading mProgressDialog;
	private ConAdapter mAdapter;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pqzzd);
		et = (TextView)findViewById(R.id.textView_date);
		listView = (ListView) findViewById(R.id.listView_con);
		TextView tvtitle = (TextView)findViewById(R.id.tv_title);
		tvtitle.setText(getString(R.string.jingpin_yjxg));
		
		// Subtracts 86,400,000 ms (24 hours), giving the same clock time one day earlier; the
		// formatted text must keep three '-' separated numbers for `onCreateDialog` to parse.
		et.setText(ConstUtil.formatDate(System.currentTimeMillis() -  24 * 60 * 60 * 1000));
		// Taps on the field reach the click listener below instead of starting text entry.
		et.setCursorVisible(false);
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
		et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
			}
		});
		//返回
		LinearLayout btnback = (LinearLayout)findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mlistitems = new LinkedList<CommonBean>();
		mAdapter = new ConAdapter(this, R.layout.yjxgitem, mlistitems);
		// 添加并且显示
		listView.setAdapter(mAdapter);
	
		// The loading dialog is shown only here; every task's `onPostExecute` dismisses it, so
		// reloads after a date change run without it.
		mProgressDialog = new MyDialogLoading(this);
		mProgressDialog.setTitle("请求数据");
		mProgressDialog.show();
		
		new GetDataTask().execute(et.getText().toString());
	}
	
	private void querycon(String date, LinkedList<CommonBean> items){
		try{
			// Each '%%' in the resource text becomes '%' before `String.format` inserts the date,
			// so `String.format` sees single-'%' specifiers.
			String str = MyHttpUtil.getConByHttp(String.format(getResources().getString(R.string.yjxgurl).replace("%%", "%"), date),null);
			// Strips a callback wrapper by keeping the text from after the first '(' up to, but
			// not including, the last character, e.g. `cb({"list":[]})` becomes `{"list":[]}`.
			str = str.substring(str.indexOf("(")+1,str.length()-1);
			System.out.println(str);
			JSONArray arr = new JSONObject(str).getJSONArray("list");
			// An empty list yields one placeholder row carrying only this title; `ConAdapter`
			// recognises it by the title text.
			if(arr.length()==0){
				CommonBean cb = new CommonBean();
				cb.setTitle("今天没有数据!");
				items.add(cb);
			}else{
				for(int i=0;i<arr.length();i++){
					CommonBean cb = new CommonBean();
					// Any missing key throws, which ends the loop and leaves `items` holding the
					// rows added so far.
					cb.setTitle(arr.getJSONObject(i).get("title").toString());
					cb.setTime(arr.getJSONObject(i).get("createtime").toString());
					cb.setCode(arr.getJSONObject(i).get("content1").toString());
					cb.setZqmc(arr.getJSONObject(i).get("content2").toString());
					cb.setKaipan(arr.getJSONObject(i).get("content3").toString());
					cb.setZuigao(arr.getJSONObject(i).get("content4").toString());
					cb.setZuoshou(arr.getJSONObject(i).get("content5").toString());
					cb.setZuidi(arr.getJSONObject(i).get("content6").toString());
					items.add(cb);
				}
			}
		}catch(Exception e){
			// Failures are only printed, so the task returns an empty or partial list, and no
			// placeholder row is added.
			System.out.println("---------------===========================----------------" + e.getMessage());
		}
	}
	
	/**
	 * Sets the date to today and, through `updateDateDisplay`, starts a reload.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}
	private void updateDateDisplay() {
		// `mMonth` is zero-based as `Calendar` and `DatePicker` give it, hence the +1; month and
		// day are zero-padded, so `mMonth` 2 and `mDay` 5 become "03" and "05".
		et.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
		// Every display update starts a fresh load for the new date text.
		new GetDataTask().execute(et.getText().toString());
	}
	/**
	 * Created while the activity is constructed, so the Handler binds to the main looper and
	 * `showDialog` runs on the UI thread.
	 */
	Handler dateandtimeHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {   
			switch (msg.what) {   
			case SHOW_TIMEPICK:   
				showDialog(TIME_DIALOG_ID);   
				break;   
			case SHOW_DATAPICK:   
				showDialog(DATE_DIALOG_ID);   
				break;   
			}   
        }   
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {   
		@Override   
		public void onDateSet(DatePicker view, int year,   
				int monthOfYear, int dayOfMonth) {   
			mYear = year;   
			mMonth = monthOfYear;   
			mDay = dayOfMonth;   
			updateDateDisplay();   
		}   
	};
	@Override   
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:   
			if(!et.getText().equals("")){
				String strs[] = et.getText().toString().split("-");
				mYear = Integer.valueOf(strs[0]);
				mMonth = Integer.valueOf(strs[1])-1;
				mDay = Integer.valueOf(strs[2]);
			}
			dialog = new DatePickerDialog(this,   
					mDateSetListener,   
					mYear, mMonth, mDay);   
			break;
		}
		return dialog;   
	}   
	@Override   
	protected void onPrepareDialog(int id, Dialog dialog) {   
		switch (id) {
		case DATE_DIALOG_ID: 
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);   
			break;   
		case TIME_DIALOG_ID:   
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);   
			break;   
		}   
	} 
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

	private class GetDataTask extends AsyncTask<String, Void, LinkedList<CommonBean>> {
		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {
			// The rows are read into the task's own list. They replace the shared list's rows in
			// `onPostExecute`, on the UI thread.
			LinkedList<CommonBean> result = new LinkedList<CommonBean>();
			try{
				// The rows are read into the task's own list. They replace the shared list's rows
				// in onPostExecute, on the UI thread.
				querycon(params[0], result);
			}catch(Exception e){
				System.out.println("获取err:" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			mlistitems.clear();
			mlistitems.addAll(result);
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	}
	/**
	 * Obtained lazily by the first touch event and recycled and set to null on `ACTION_UP`.
	 */
	private VelocityTracker mVelocityTracker;
	private float xDown;
	private float xMove;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * `XSPEED_MIN` is in pixels per second and `XDISTANCE_MIN` in pixels.
	 */
	private static final int XSPEED_MIN = 200;
	private static final int XDISTANCE_MIN = 150;
	 /**
	  * 创建VelocityTracker对象，并加入Touch事件
	  */	
	  private void createVelocityTracker(MotionEvent event) {
	    if (mVelocityTracker == null) {
	      mVelocityTracker = VelocityTracker.obtain();
	    }
	    mVelocityTracker.addMovement(event);
	  }
	  /**
	   * 回收VelocityTracker对象
	   */	
	 private void recycleVelocityTracker() {
	  mVelocityTracker.recycle();
	  mVelocityTracker = null;
	 }
	 /**
	  * 获取手指在content界面滑动的速度。
	  * 
	  * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	  */
	 private int getScrollVelocity() {
	   // A unit of 1000 ms gives pixels per second; the absolute value drops direction, which
	   // comes from `distanceX` alone.
	   mVelocityTracker.computeCurrentVelocity(1000);
	   int velocity = (int) mVelocityTracker.getXVelocity();
	   return Math.abs(velocity);
	 }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			int distanceX = (int) (xMove - xDown);
			int xSpeed = getScrollVelocity();
			// Closes on a rightward drag: a down at x=100 and a move at x=300 give 200 > 150, and
			// it fires if speed is also over 200 px/s. Leftward drags give a negative distance and
			// never close.
			if(distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
			}
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// Returning true consumes every event on the view.
		return true;
	}
	
	/**
	 * Keeps the same list object as the activity, so rows swapped into `mlistitems` are what
	 * `getView` reads by position.
	 */
	class ConAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;
		private DisplayImageOptions options, options2;

		public ConAdapter(Context context, int resource, LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeinfoBean codeinfoBean;

			// New rows get a `CodeinfoBean` holding their text views as the view tag, and recycled
			// rows reuse it without new lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.yjxgitem, null);
				
				codeinfoBean = new CodeinfoBean();
				codeinfoBean.setTvtitle((TextView) convertView.findViewById(R.id.textView_title));
				codeinfoBean.setTvtime((TextView) convertView.findViewById(R.id.textView_time));
				codeinfoBean.setTvcode((TextView) convertView.findViewById(R.id.textView_con1));
				codeinfoBean.setTvzqmc((TextView) convertView.findViewById(R.id.textView_con2));
				codeinfoBean.setTvkaipan((TextView) convertView.findViewById(R.id.textView_con3));
				codeinfoBean.setTvzuigao((TextView) convertView.findViewById(R.id.textView_con4));
				codeinfoBean.setTvzuoshou((TextView) convertView.findViewById(R.id.textView_con5));
				codeinfoBean.setTvzuidi((TextView) convertView.findViewById(R.id.textView_con6));
				
				convertView.setTag(codeinfoBean);
			} else {
				codeinfoBean = (CodeinfoBean) convertView.getTag();
			}

			if (codeinfoBean != null) {
				// The placeholder row fills the con3 text view and empties the others, which a
				// recycled row may still hold.
				if(list.get(position).getTitle().equals("今天没有数据!")){
					codeinfoBean.getTvkaipan().setText(list.get(position).getTitle());
					codeinfoBean.getTvtitle().setText("");
					codeinfoBean.getTvtime().setText("");
					codeinfoBean.getTvcode().setText("");
					codeinfoBean.getTvzqmc().setText("");
					codeinfoBean.getTvzuigao().setText("");
					codeinfoBean.getTvzuoshou().setText("");
					codeinfoBean.getTvzuidi().setText("");
				}else{
					codeinfoBean.getTvtitle().setText(list.get(position).getTitle());
					codeinfoBean.getTvtime().setText(list.get(position).getTime());
					// Code, kaipan, zuigao and zuoshou get fixed label prefixes, while zqmc and
					// zuidi are shown as received.
					codeinfoBean.getTvcode().setText("热点板块:"+list.get(position).getCode());
					codeinfoBean.getTvzqmc().setText(list.get(position).getZqmc());
					codeinfoBean.getTvkaipan().setText("政策简析:"+list.get(position).getKaipan());
					codeinfoBean.getTvzuigao().setText("阶段热点:"+list.get(position).getZuigao());
					codeinfoBean.getTvzuoshou().setText("核心个股:"+list.get(position).getZuoshou());
					
					codeinfoBean.getTvzuidi().setText(list.get(position).getZuidi());
				}
			}
			return convertView;
		}
	}
}
