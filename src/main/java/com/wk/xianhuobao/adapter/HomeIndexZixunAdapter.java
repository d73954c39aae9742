/*
 * Shows news items, each with a title, a time and a rounded image, and loads one page of them from
 * the network in the background. startTask runs GetDataTask, whose doInBackground calls getCon to
 * fetch and parse the page into a fresh list. onPostExecute then appends that list to the list
 * backing the adapter, notifies the adapter and resizes the ListView. Tapping a row builds a
 * detail URL from the item's glid and sid and opens NewConXActivity with it.
 */
package com.wk.xianhuobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.NewConXActivity;
import com.wk.xianhuobao.entity.NewsInfo;
import com.wk.xianhuobao.entity.ViewNews;
import com.wk.xianhuobao.util.ListViewUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News list adapter. It shares its LinkedList with ArrayAdapter. getCon reads a page on the worker
 * thread, and onPostExecute appends it to that list on the UI thread.
 */
public class HomeIndexZixunAdapter extends ArrayAdapter<Object> {
	private Context mcontext;
	/**
	 * num is the start position placed in the request path; the constructor replaces the default
	 * of 1 with its argument.
	 */
	private int mresource,num = 1;//num获取数据的起始位置
	private LayoutInflater mInflater;
	private ListView mlistview;
	private DisplayImageOptions options;
	private LinkedList<Object> list;
    private DisplayImageOptions options2;
	
	public HomeIndexZixunAdapter(ListView listView,Context context, int resource,
			int num, LinkedList<Object> objects) {
		super(context, resource, objects);
		mlistview = listView;
		mresource = resource;
		mInflater = LayoutInflater.from(context);
		this.list = objects;
		this.mcontext = context;
		this.num = num;
		  // Images are cached in memory and on disk, follow EXIF orientation and are drawn with
		  // corners rounded to a radius of 20.
		  options = new DisplayImageOptions.Builder().cacheInMemory(true)
	                .cacheOnDisk(true).considerExifParams(true)
	                .displayer(new RoundedBitmapDisplayer(20))
	                .build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断是否已经加载缓存
		ViewNews viewnews;
		if (convertView != null && convertView.getTag() != null) {
			viewnews = (ViewNews) convertView.getTag();
		} else {
			convertView = mInflater.inflate(mresource, null);
			viewnews = new ViewNews();
			// 获取TextView 标题
			viewnews.setTitle((TextView) convertView.findViewById(R.id.indexitem_text_title));
			// 获取TextView 时间
			viewnews.setTime((TextView) convertView.findViewById(R.id.indexitem_text_time));
			// 获取imageView
			viewnews.setImg((ImageView) convertView.findViewById(R.id.indexitem_img));
			convertView.setTag(viewnews);
		}
		// 获取newsitem对象
		NewsInfo news = (NewsInfo) list.get(position);
		// 给textview及TextView赋值
		viewnews.getTitle().setText(news.getTitle());// 文字
		viewnews.getTime().setText(news.getTime());// 时间
		// 图片
		if(viewnews.getImg().getVisibility()!= View.GONE){
            ImageLoader.getInstance().displayImage(news.getImgurl(),viewnews.getImg(),options);
		}
		// 给条目点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转进入详情页面
				Intent intent = new Intent(mcontext, NewConXActivity.class);
				// Any doubled percent sign in the newscon template is collapsed to one before
				// formatting, and glid then sid fill its placeholders in that order; a template
				// a%%sb%%s with glid 7 and sid 3 gives a7b3.
				intent.putExtra("urlx", String.format(mcontext.getResources().getString(R.string.newscon)
                        .replace("%%","%"),((NewsInfo) list.get(position)).getGlid(),((NewsInfo) list.get(position)).getSid()));
				Log.d("0000",String.format(mcontext.getResources().getString(R.string.newscon)
                        .replace("%%","%"),((NewsInfo) list.get(position)).getGlid(),((NewsInfo) list.get(position)).getSid()));
				mcontext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 执行获取资讯数据的异步任务
	 */
	public void startTask() {
		new GetDataTask().execute(this);
	}

	/**
	 * 获取资讯首页对应条目，加入列表
	 * 
	 * @param url
	 * @param items the list the items are added to
	 */
	public void getCon(String url, LinkedList<Object> items) {
		try {
			// 请求数据并去掉首尾的回调包裹字符
			String scr = MyHttpUtil.getConByHttp(url, null);
			// Drops the first and last character of the body, so (x) becomes x; a null body, or
			// one shorter than two characters, throws and is caught below with nothing added.
			scr = scr.substring(1, scr.length() - 1);
			JSONObject resulx = new JSONObject(scr);
			JSONArray result = resulx.getJSONArray("list");
			for (int i = 0; i < result.length(); i++) {
				// Each field is read with get, so a missing key throws; createtime is cut to its
				// first 19 characters and throws if shorter. Either failure stops the loop, and
				// items added before it stay in items.
				NewsInfo ni = new NewsInfo(result.getJSONObject(i).get("title")
						.toString(), result.getJSONObject(i).get("createtime")
						.toString().substring(0, 19), result.getJSONObject(i)
						.get("img").toString(), result.getJSONObject(i)
						.get("glid").toString(), result.getJSONObject(i)
						.get("sid").toString());
				items.add(ni);
			}
		} catch (Exception e) {
			System.out.println("---------------==========================="
					+ "----------------" + e.getMessage());
		}
	}

	/**
	 * 异步获取数据并刷新
	 */
	private class GetDataTask extends
			AsyncTask<HomeIndexZixunAdapter, HomeIndexZixunAdapter, LinkedList<Object>> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it;
		 * startTask passes this adapter, so this is the adapter that gets notified.
		 */
		private HomeIndexZixunAdapter mAdapter;
		// 后台处理部分
		@Override
		protected LinkedList<Object> doInBackground(HomeIndexZixunAdapter... params) {
			// A separate list is filled off the UI thread, so the adapter's own list changes only
			// in onPostExecute.
			LinkedList<Object> result = new LinkedList<Object>();
			try {
				mAdapter = params[0];
				getCon("http://app.example/zixunserver/index.php/news14/data/0/"+num+"?callback=", result) ;
			} catch (Exception e) {
				System.out.println("获取资讯err:" + e.getMessage());
			}
			// Returns whatever was read, even after a failure.
			return result;
		}
		// before execute
		@Override
		protected void onPreExecute() {
		}

		// after executed
		@Override
		protected void onPostExecute(LinkedList<Object> result) {
			// Runs on the UI thread, where the rows are appended. The ListView height is then
			// recomputed from its children so that every new row fits.
			list.addAll(result);
			// Notifying after addAll lets getCount see the new size before the rows are redrawn.
			mAdapter.notifyDataSetChanged();
			new ListViewUtil().setListViewHeightBasedOnChildren(mlistview);// 按子项重新计算listview高度
			super.onPostExecute(result);
		}
	}
}
