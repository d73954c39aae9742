/*
 * Loads a broadcast schedule of title and time entries from `R.string.zhibodanurl` and marks the
 * entry whose time slot holds the current time. `GetDataTask` calls `zhibodan` off the UI thread
 * to fill a fresh list, then copies it into `mlistitems` and refreshes `ZhiboDanAdapter`.
 * `zhiboflag` makes a task that starts while another is loading return null and leave the rows
 * alone. The adapter shows a marker image only on flagged rows.
 */
package com.wk.xianhuobao.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.ViewNews;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhibodanActivity extends BaseActivity {

	private ListView lv;
	private LinkedList<CommonBean> mlistitems;
	private ZhiboDanAdapter mAdapter;
	/**
	 * Set when a load begins and cleared in `onPostExecute`.
	 */
	private boolean zhiboflag = false; // 获取开关闭
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_zhibodan_layout);
		
		mlistitems = new LinkedList<CommonBean>();
		lv = (ListView) findViewById(R.id.listView_zhibo);
		mAdapter = new ZhiboDanAdapter(this, R.layout.zhibodanitem, mlistitems);
		lv.setDivider( new ColorDrawable(Color.GRAY));       
		lv.setDividerHeight(1);
		lv.setAdapter(mAdapter);       //设定适配器    

		new GetDataTask().execute();
	}

	//直播单
	private void zhibodan(LinkedList<CommonBean> items) {
		// A failed load leaves the list empty or partial.
		try {
			// '%%' becomes '%' so the resource can hold escaped percent signs; the reply must be a
			// JSON object with a "data" array.
			String str = MyHttpUtil.getConByHttp(getResources().getString(R.string.zhibodanurl).replace("%%", "%"),null);
			JSONArray arr = new JSONObject(str).getJSONArray("data");
			
			for(int i = 0; i < arr.length(); ++i) {
				// Titles arrive URL-encoded and are decoded as GB2312; a bad encoding throws and
				// ends the load.
				CommonBean cb = new CommonBean(URLDecoder.decode(arr.getJSONObject(i).get("title").toString(), "GB2312"),
						arr.getJSONObject(i).get("time").toString());
				items.add(cb);
			}
			
			Calendar cal = Calendar.getInstance();
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			
			// Current time in minutes since midnight: 14:30 gives 870.
			m = m + h * 60;
			
			// Entry i's slot runs from its own time up to, but not including, entry i+1's time,
			// and slots do not wrap past midnight. With "09:00" and "10:30", the minutes 540 to
			// 629 flag the first entry. The last entry's flag is never set here.
			for(int i = 0; i < items.size() - 1; ++i) {
				String time = items.get(i).getTime();
				// Times must be "H:MM" text; a parse failure throws and stops flagging part-way.
				int hstart = Integer.valueOf(time.split(":")[0]);
				int mstart = Integer.valueOf(time.split(":")[1]);
				
				time = items.get(i+1).getTime();
				int hend = Integer.valueOf(time.split(":")[0]);
				int mend = Integer.valueOf(time.split(":")[1]);
				
				mstart = mstart + hstart * 60;
				mend = mend +  hend * 60;
				
				if(m >= mstart && m < mend)
					items.get(i).setFlag(true);
				else 
					items.get(i).setFlag(false);
					
			}
		} catch (Exception e) {
			System.out.println("---------------===========================----------------" + e.getMessage());
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<CommonBean>> {
		@Override
		protected LinkedList<CommonBean> doInBackground(Void... params) {
			// null when another task is loading: the rows stay as they are.
			LinkedList<CommonBean> result = null;
			try {
				if (zhiboflag == false) {
					zhiboflag = true;
					result = new LinkedList<CommonBean>();
					zhibodan(result);
				}
			} catch (Exception e) {
				System.out.println("获取直播列表err:" + e.getMessage());
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			// The rows reach the adapter's list here, on the UI thread.
			if (result != null) {
				mlistitems.clear();
				mlistitems.addAll(result);
			}
			// Notifies and clears the flag even after a skipped load, so the next task can load.
			mAdapter.notifyDataSetChanged();
			zhiboflag = false;
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Keeps the activity's list object and reuses each row's `ViewNews` holder through the view
	 * tag.
	 */
	class ZhiboDanAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;
		private DisplayImageOptions options, options2;

		public ZhiboDanAdapter(Context context, int resource, LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewNews news;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zhibodanitem, null);
				news = new ViewNews();
				news.setImg((ImageView) convertView.findViewById(R.id.imageView_curr));
				news.setTitle((TextView) convertView.findViewById(R.id.indexitem_text_title));
				news.setTime((TextView) convertView.findViewById(R.id.indexitem_text_time));
				
				convertView.setTag(news);
			} else {
				news = (ViewNews) convertView.getTag();
			}

			news.getTitle().setText(list.get(position).getTitle());
			news.getTime().setText(list.get(position).getTime());
			
			// Non-current rows clear the background, because a recycled row may still carry the
			// marker.
			if(list.get(position).getFlag() == true)
				news.getImg().setBackgroundResource(R.drawable.currzhibo);
			else
				news.getImg().setBackground(null);
			
			return convertView;
		}
	}
}
