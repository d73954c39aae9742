/*
 * Shows a date-filtered list of text entries fetched over HTTP, with a date field that opens a
 * date picker and a back button that closes the screen. onCreate builds the list, shows a loading
 * dialog and starts GetDataTask for the displayed date. Picking a new date rewrites the field and
 * starts another task. Each task fetches through querycon off the UI thread, and onPostExecute
 * then replaces the contents of the list shared with ConAdapter and notifies it. onTouch tracks
 * horizontal velocity and finishes the activity on a fast enough rightward drag.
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

public class PqzzdActivity extends BaseActivity implements View.OnTouchListener{

	private TextView dateView;
	private WebView webView;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * Swipe-back thresholds for onTouch, and both must be exceeded: a horizontal speed in pixels
	 * per second, as computed with a 1000 ms unit, and a rightward raw-X distance in pixels.
	 */
	private static final int XSPEED_MIN = 200;  
	private static final int XDISTANCE_MIN = 150;  
	private VelocityTracker mVelocityTracker;
    private ListView listView;
    /**
     * The same list instance that mAdapter displays; it is only cleared and refilled in
     * onPostExecute, and the adapter is then notified.
     */
    private LinkedList<CommonBean> mlistitems;  
    private ConAdapter	mAdapter;      // 数据的适配器  
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pqzzd);
		dateView = (TextView)findViewById(R.id.textView_date);
		listView = (ListView)findViewById(R.id.listView_con);
		 TextView tvtitle = (TextView)findViewById(R.id.tv_title);
		 tvtitle.setText(getString(R.string.jingpin_pqzzd));
		 
		 
		// onCreateDialog later splits this text on '-' as year, month and day, so it relies on
		// that shape.
		dateView.setText(ConstUtil.formatDate(System.currentTimeMillis()));
		dateView.setCursorVisible(false);
		dateView.setFocusable(false);
		dateView.setFocusableInTouchMode(false);
		
			dateView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The handler turns SHOW_DATAPICK into showDialog(DATE_DIALOG_ID).
					Message msg = new Message();
					msg.what = SHOW_DATAPICK;
					dateandtimeHandler.sendMessage(msg);
				}
			});
		 
			LinearLayout btnback = (LinearLayout)findViewById(R.id.btn_back);
			
			btnback.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			mlistitems = new LinkedList<CommonBean>(); 
			 mAdapter = new ConAdapter(this,R.layout.pqzzditem,mlistitems);    
			 listView.setDividerHeight(0);
			 listView.setAdapter(mAdapter);
			 

			 // The loading dialog is only shown here; tasks started later by a date change run
			 // without it, and each finished task dismisses it.
			 mProgressDialog = new MyDialogLoading(this);
				mProgressDialog.setTitle("请求数据");
				mProgressDialog.show();			
					 			
			   // The displayed date string is the task's only parameter.
			   new GetDataTask().execute(dateView.getText().toString());
	}
	
	/**
	 * Maps message codes to managed dialog ids: SHOW_DATAPICK to DATE_DIALOG_ID and SHOW_TIMEPICK
	 * to TIME_DIALOG_ID; other codes are ignored.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};
	
	/**
	 * Picker state; mMonth is zero-based as in Calendar and DatePickerDialog, so it is displayed
	 * as mMonth + 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	
	private int mHour;
	private int mMinute;
	
      /**
       * Appends the entries for date to items. The URL resource has '%%' reduced to '%' before
       * String.format inserts the date. Any exception is only printed, so items keeps whatever
       * rows were added before the failure.
       */
      private void querycon(String date, LinkedList<CommonBean> items) {
	  try {
	  String strcon=MyHttpUtil.getConByHttp(String.format(this.getResources().getString(R.string.pqzzdurl).replace("%%", "%"), date), null);
	  // Keeps the text after the first '(' and drops the final character, so cb({...}) becomes
	  // {...}; a reply with no '(' keeps everything from index 0 except its last character.
	  strcon = strcon.substring(strcon.indexOf("(")+1,strcon.length()-1);	
	  System.out.println(strcon);	
	  JSONArray arr = new JSONObject(strcon).getJSONArray("list");
	  // An empty list still produces one row whose code holds a no-data message, because
	  // ConAdapter shows only the code text.
	  if (arr.length()==0)
	  {
		  CommonBean cb =	  new CommonBean();
			cb.setCode("今天没有数据!");
			items.add(cb);
	  }
	  else
	  {
		  for (int i = 0; i < arr.length(); i++)
			  {
				  CommonBean cb =	  new CommonBean();
				  cb.setTitle(arr.getJSONObject(i).get("title").toString());
				  cb.setTime(arr.getJSONObject(i).get("createtime").toString());
				  // Only content1, stored as the code, is displayed by ConAdapter; the title and
				  // time are kept on the bean but not rendered here.
				  cb.setCode(arr.getJSONObject(i).get("content1").toString());
				  items.add(cb);
			  }
	  }
	  
	  }catch(Exception ex)
	  {
		  System.out.println("---------------===========================----------------"+ex.getMessage());
	  }
	  }
	
	
	private MyDialogLoading mProgressDialog;
	
	// 获取数据的异步类  
    private class GetDataTask extends AsyncTask<String, Void, LinkedList<CommonBean>>{  
			@Override  
            protected LinkedList<CommonBean> doInBackground(String... params) {  
                // A fresh list for each task, so the background thread never touches mlistitems.
                LinkedList<CommonBean> result = new LinkedList<CommonBean>();
                try {  
                	querycon(params[0], result);
                } catch (Exception e) { 
                	System.out.println("获取err:"+e.getMessage());
                }
                // The rows reach the adapter's list in onPostExecute, on the UI thread.
                return result;  
            }  
  
            /*onPostExecute方法用于在执行完后台任务后更新UI,显示结果*/  
            @Override  
            protected void onPostExecute(LinkedList<CommonBean> result) {  
            	// Replacing rather than appending means the list shows the result of whichever
            	// task finished last.
            	mlistitems.clear();
            	mlistitems.addAll(result);
            	mAdapter.notifyDataSetChanged();  
                super.onPostExecute(result);  
                if (mProgressDialog != null)
    				mProgressDialog.dismiss();
            }  
              
        }  
	
	 /**
	  * Inflates pqzzditem rows and writes only each bean's code into textView_con, caching that
	  * view in a CodeinfoBean stored as the row's tag.
	  */
	 class ConAdapter extends ArrayAdapter<CommonBean> {
 	
		 private DisplayImageOptions options2;
		 private DisplayImageOptions options;
		 private LayoutInflater mInflater;
		 private LinkedList<CommonBean> list;
			
		 public ConAdapter(Context context, int resource, LinkedList<CommonBean> objects) {
			 super(context, resource, objects);
			 mInflater = LayoutInflater.from(context);
			 // The same instance as mlistitems, so getView reads the contents refilled in
			 // onPostExecute.
			 this.list = objects;
			
			
		 }	
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 CodeinfoBean codeinfoBean;
			 // A new row view is inflated and its text view cached in the tag; recycled views
			 // reuse the tag instead of looking the view up again.
			 if (convertView == null) {
				 convertView = mInflater.inflate(R.layout.pqzzditem, null);
				 codeinfoBean = new CodeinfoBean();
				 
				 codeinfoBean.setTvkaipan((TextView) convertView.findViewById(R.id.textView_con));
				 convertView.setTag(codeinfoBean);
			
			 } else {
				 codeinfoBean = (CodeinfoBean) convertView.getTag();
			 }
			 if (codeinfoBean != null) {		
				 codeinfoBean.getTvkaipan().setText(list.get(position).getCode());
			 }		
			
			
	     	return convertView;
	   }
	}
	 
	/**
	 * Stores the picked date, then updateDateDisplay rewrites the field and reloads the list.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	/**
	 * Resets the picker state to the current date and reloads through updateDateDisplay.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();
	}
	private void updateDateDisplay() {
		// Zero-pads month and day: mMonth 2 with mDay 5 gives "-03-05".
		dateView.setText(new StringBuilder().append(mYear).append("-").append(
						(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
				
		 // Every date change starts a new task.
		 new GetDataTask().execute(dateView.getText().toString());
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Parses the field as year-month-day and makes the month zero-based again, so "-03-"
			// gives mMonth 2.
			if (!dateView.getText().equals("")){
				String str[] = dateView.getText().toString().split("-");
				mYear = Integer.valueOf(str[0]);
				mMonth = Integer.valueOf(str[1]) - 1;
				mDay = Integer.valueOf(str[2]);
			}
			// A managed dialog is created once per id; on later openings its date comes from
			// onPrepareDialog.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,mMonth, mDay);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	     switch (id) {
		     // Pushes the last stored values into the reused dialog each time it is shown.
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
		switch (item.getItemId()) {
		// The home item closes the screen, the same as the back button.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	// 滑动索引手势
			private float xDown;
			/**
			 * xDown is the raw X at touch-down and xMove the latest raw X during the drag.
			 */
			private float xMove;
		
	  /** 
	         * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。 
	         *  
	         * @param event 
	         */  
	        private void createVelocityTracker(MotionEvent event) {  
	            if (mVelocityTracker == null) {  
	                mVelocityTracker = VelocityTracker.obtain();  
	            }  
	            mVelocityTracker.addMovement(event);  
	        }  
	  
	        /** 
	         * 回收VelocityTracker对象。 
	         */  
	        private void recycleVelocityTracker() {  
	            // createVelocityTracker obtains a new tracker on the next event after this
	            // release.
	            mVelocityTracker.recycle();  
	            mVelocityTracker = null;  
	        }  
	  
	        /** 
	         * 获取手指在content界面滑动的速度。 
	         *  
	         * @return 滑动速度，以每秒钟移动了多少像素值为单位。 
	         */  
	        private int getScrollVelocity() {  
	            // A unit of 1000 yields pixels per second; the absolute value drops the direction,
	            // which onTouch checks through distanceX instead.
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
	            // Positive for a rightward drag: down at 100 and now at 300 gives 200, above
	            // XDISTANCE_MIN of 150.
	            int distanceX = (int) (xMove - xDown);
	            int xSpeed = getScrollVelocity();             
	            // 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个activity  
	            if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {  
	            	finish();
	            }  
	            break;  
	        case MotionEvent.ACTION_UP:  
	            recycleVelocityTracker();  
	            break;  
	        default:  
	            break;  
	        }  
	        // Returning true consumes every event, so the following MOVE and UP events keep coming
	        // to this listener.
	        return true;  
			}  
	        
	        
}
