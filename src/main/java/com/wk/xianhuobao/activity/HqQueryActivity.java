/*
 * Searches codes as the user types and lets the user pick one to view. Every edit of the search
 * box starts a GetDataTask, whose background step fetches and parses the matches through querycode
 * into a fresh list. On the UI thread the task then swaps that list into mlistitems, which
 * QueryHqAdapter shares, and redraws. Tapping a row or pressing back opens HqlibActivity with a
 * code and closes this screen.
 */
package com.wk.xianhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.futures.common.CommonApplication;
import com.android.futures.util.MyHttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.entity.CodeinfoBean;
import com.wk.xianhuobao.entity.CommonBean;

import java.util.LinkedList;

import org.json.JSONArray;

public class HqQueryActivity extends BaseActivity {
	private LinkedList<CommonBean> mlistitems;	 //显示的列表项集
	private QueryHqAdapter mAdapter ;
	private ListView listView; 
	
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is kept so that onKeyDown can later read its current code.
		commonApplication = ((CommonApplication) getApplicationContext());
		// The no-title feature is requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_hqquery);
		
		//头部退出
		LinearLayout btnback = (LinearLayout) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listView_code);
		mlistitems = new LinkedList<CommonBean>();  
		
		// The adapter is built on mlistitems itself, so the rows show whatever that list holds
		// once notifyDataSetChanged is called.
		mAdapter= new  QueryHqAdapter(HqQueryActivity.this,R.layout.hqitem,mlistitems);
		listView.setAdapter(mAdapter); 

		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				Intent intent = new Intent(view.getContext(),
						HqlibActivity.class);
				// The tapped row's code is passed as the "code" extra, and this screen then
				// closes.
				intent.putExtra("code", mlistitems.get(position).getCode());
				startActivity(intent);
				finish();
			}
		});
		
		final EditText et = (EditText) findViewById(R.id.editText_code);

	
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
					// Each change, including one that empties the box, starts a new task with the
					// full text. Each finished task replaces the whole list, so results are never
					// appended across searches.
					new GetDataTask().execute(et.getText().toString()); 
			}
		});
	}
	
	/**
	 * Fills items with the matches for code. On any failure it only prints the message, so items
	 * keeps what was added before the failure, which is often nothing.
	 */
	private void querycode(String code, LinkedList<CommonBean> items) {
		try {
			// Doubled percent signs in the query_code resource are made single before
			// String.format puts the code in.
			String data = MyHttpUtil.getConByHttp(String.format(
					getResources().getString(R.string.query_code).replace("%%", "%"),code),
					null);
			// The reply is cut from its first '[' to just before its last character, so a body
			// like cb([...]) becomes [...]. A reply without '[' makes substring throw and lands in
			// the catch.
			data =data.substring(data.indexOf("["),data.length()-1);
			JSONArray arr = new JSONArray(data);
			for(int i=0;i<arr.length();i++){
				CommonBean cb = new CommonBean();
				// Each element needs both a code key and a name key. A missing key throws and
				// stops the loop, and the earlier items are kept.
				cb.setCode(arr.getJSONObject(i).get("code").toString());
				cb.setZqmc(arr.getJSONObject(i).get("name").toString());
				items.add(cb);
			}
		} catch (Exception e) {
			System.out.println("---------------===========================----------------"+e.getMessage()) ;
		}

	}

	/**
	 * ArrayAdapter over the same list as mlistitems, showing each bean's code and name.
	 */
	class QueryHqAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;
		private DisplayImageOptions options;
		private DisplayImageOptions options2;

		public QueryHqAdapter(Context context, int resource,
				LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			list = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeinfoBean codeinfoBean;
			// Rows are inflated from querycodeitem. A new row stores its two text views in a
			// CodeinfoBean tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.querycodeitem, null);
				codeinfoBean = new CodeinfoBean();

				codeinfoBean.setTvcode((TextView) convertView
						.findViewById(R.id.indexitem_text_code));
				codeinfoBean.setTvzqmc((TextView) convertView
						.findViewById(R.id.indexitem_text_zqmc));

				convertView.setTag(codeinfoBean);
			} else {
				codeinfoBean = (CodeinfoBean) convertView.getTag();
			}
			// The size check keeps a row from reading past the end of the list if the list shrank
			// before the redraw.
			if (position < list.size()) {
				codeinfoBean.getTvcode().setText(list.get(position).getCode());
				codeinfoBean.getTvzqmc().setText(list.get(position).getZqmc());
			}
			return convertView;
		}
	}

	private class GetDataTask extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {
		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {
			LinkedList<CommonBean> result = new LinkedList<CommonBean>();
			try {
				// The codes are read into the task's own list; onPostExecute puts them into the
				// adapter's list on the UI thread.
				querycode(params[0], result);
			} catch (Exception e) {
				System.out.println("获取直播列表err:" + e.getMessage());
			}
			return result;

		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			// This runs on the UI thread, so the shared list changes only where the ListView reads
			// it. clear and addAll replace the old matches, and notifyDataSetChanged redraws the
			// rows.
			mlistitems.clear();
			mlistitems.addAll(result);
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch(keyCode)  {  
	        // Back does not simply close the screen: it reopens HqlibActivity with the code held
	        // by the application and finishes this one.
	        case KeyEvent.KEYCODE_BACK: { 
				Intent intent = new Intent(HqQueryActivity.this, HqlibActivity.class);
				intent.putExtra("code", commonApplication.getCode());
				startActivity(intent);
				finish();
				return true;
				}  
	        }
	        return super.onKeyDown(keyCode, event);  
	 }
}
