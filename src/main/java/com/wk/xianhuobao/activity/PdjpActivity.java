/*
 * Loads one JSON response that holds a set of slides and a set of grid entries, then feeds the
 * slides to a SlideShowViewX and the entries to a GridView of images with titles. onCreate sets up
 * the shared ImageLoader if needed and the display options, then starts GetDataTask. That task
 * clears the grid list and runs querycon on a background thread, and querycon fills mlistitems,
 * mlistitemsx and liststrx. onPostExecute then passes liststrx to the slide show and refreshes the
 * grid. Tapping a grid cell opens JpItemActivity with that entry's id.
 */
package com.wk.xianhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.futures.util.MyDialogLoading;
import com.android.futures.util.MyHttpUtil;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.entity.CodeinfoBean;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.view.SlideShowViewX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class PdjpActivity extends BaseActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private GridView listView;
	private LinkedList<CommonBean> mlistitems;
	private LinkedList<CommonBean> mlistitemsx;
	private ConAdapter mAdapter;
	private MyDialogLoading mProgressDialog;
	private SlideShowViewX slideShowViewX;
	private GestureDetector mDetector;

	/**
	 * These gesture callbacks do nothing and return false, so mDetector never reports any gesture
	 * as consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the view with id viewFlipper is forwarded to mDetector; touches on any other view
		// return false and are left to that view.
		switch (v.getId()) {
		case R.id.viewFlipper: {
			return mDetector.onTouchEvent(event);
		}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pdjp);

		// The ImageLoader is a process-wide singleton, so it is configured only if no earlier
		// screen has done it; the memory cache holds up to 5 * 1024 * 1024 bytes.
		if (!ImageLoader.getInstance().isInited()) {
			// 得到ImageLoader的配置信息ImageLoaderConfiguration
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).memoryCache(
					new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))// 5MB
					.build();
			// 初始化配置信息
			ImageLoader.getInstance().init(configuration);
		}
		// options is read by every ConAdapter.getView call, and it is built here before the
		// adapter is attached below.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build(); // 构建完成
		listView = (GridView) this.findViewById(R.id.gridView);
		slideShowViewX = (SlideShowViewX) this.findViewById(R.id.slideShowViewX);
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText(getString(R.string.jingpin_pdjp));
		LinearLayout btnback = (LinearLayout) this.findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PdjpActivity.this.finish();
			}
		});
		mlistitems = new LinkedList<CommonBean>();
		mlistitemsx = new LinkedList<CommonBean>();
		mAdapter = new ConAdapter(this, R.layout.pdjpitem, mlistitems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PdjpActivity.this, JpItemActivity.class);
				// The extra carries the entry's JSON id, which querycon stores in the zqmc field.
				intent.putExtra("id", mlistitems.get(position).getZqmc());
				startActivity(intent);
			}
		});
		// The activity itself is the listener, so the empty callbacks above are the ones invoked.
		mDetector = new GestureDetector(this);

		mProgressDialog = new MyDialogLoading(this);
		mProgressDialog.setTitle("请求数据");
		mProgressDialog.show();
		// The task is started with no arguments; querycon takes its URL from a resource.
		new GetDataTask().execute();

	}

	/**
	 * Runs on the background thread and writes straight into mlistitems, mlistitemsx and liststrx;
	 * exceptions are printed and swallowed, so rows added before a failure remain.
	 */
	private void querycon() {
		try {
			String xml_url = getResources().getString(R.string.jptjurl);
			String str = MyHttpUtil.getConByHttp(xml_url, null);
			JSONArray jonew = new JSONArray(str);
			JSONArray strs = new JSONArray();
			CommonBean cb;
			// Only a top-level array of exactly two elements is used: element 0 holds slides and
			// element 1 holds grid entries, and any other length adds nothing.
			if (jonew.length() == 2) {
				strs = (JSONArray) jonew.get(0);
				for (int i = 0; i < strs.length(); i++) {
					cb = new CommonBean();
					// For slides, the image URL is kept in the time field and the link in the code
					// field, and liststrx gets an array of image URL, empty string and link for
					// the slide show.
					cb.setTime(strs.getJSONObject(i).get("img").toString());
					cb.setCode(strs.getJSONObject(i).get("url").toString());
					liststrx.add(new String[] { cb.getTime(), "",
							cb.getCode() });
					cb.setFlag(false);
					mlistitemsx.add(cb);
				}
				strs = (JSONArray) jonew.get(1);
				for (int i = 0; i < strs.length(); i++) {
					cb = new CommonBean();
					// Grid entries reuse the same fields: time holds the image URL that getView
					// loads, code the link and zqmc the id for the detail screen, while flag true
					// sets them apart from slides.
					cb.setTitle(strs.getJSONObject(i).get("title").toString());
					cb.setTime(strs.getJSONObject(i).get("img").toString());
					cb.setCode(strs.getJSONObject(i).get("url").toString());
					cb.setZqmc(strs.getJSONObject(i).get("id").toString());
					cb.setFlag(true);
					mlistitems.add(cb);
				}
			}

		} catch (Exception e) {
			System.out.println("---------------===========================----------------"
					+ e.getMessage());
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the static
	 * synchronized list records shown URIs for the life of the process and is shared by all
	 * instances.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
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

	class ConAdapter extends ArrayAdapter<CommonBean> {

		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;

		public ConAdapter(Context context, int textViewResourceId,
				LinkedList<CommonBean> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			list = items;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The image loader is given cb.getTime(), which holds the entry's image URL rather
			// than a time.
			CommonBean cb = list.get(position);
			CodeinfoBean codeinfoBean = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pdjpitem, null);
				codeinfoBean = new CodeinfoBean();
				codeinfoBean.setTvtitle((TextView) convertView
						.findViewById(R.id.textView2));
				codeinfoBean.setImageView((ImageView) convertView
						.findViewById(R.id.imageView2));
				convertView.setTag(codeinfoBean);
			} else {
				codeinfoBean = (CodeinfoBean) convertView.getTag();
			}

			if (codeinfoBean != null) {
				codeinfoBean.getTvtitle().setText(cb.getTitle());
				// displayImage loads the image asynchronously with the shared options, and
				// animateFirstListener fades it in on first display.
				ImageLoader.getInstance().displayImage(cb.getTime(),
						codeinfoBean.getImageView(), options,
						animateFirstListener);
			}
			return convertView;
		}
	}

	/**
	 * Slide rows as image URL, empty string and link; filled by querycon and handed to
	 * slideShowViewX after each load.
	 */
	List<String[]> liststrx = new ArrayList<String[]>();

	/**
	 * Hands back mlistitemsx as is, with no network work and nothing done afterwards.
	 */
	private class GetDataTaskx
			extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {

		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {

			return mlistitemsx;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			super.onPostExecute(result);
		}
	}

	private class GetDataTask extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {

		@Override
		protected LinkedList<CommonBean> doInBackground(String... params) {
			try {
				// Clearing happens off the UI thread on the same list the adapter reads, and
				// querycon then appends the fresh entries to it.
				mlistitems.clear();
				querycon();
			} catch (Exception e) {
				System.out.println("获取err:" + e.getMessage());
			}
			return mlistitems;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			// Runs on the UI thread after querycon: the slide show gets its data first, then the
			// grid is told its list changed, then the loading dialog is closed.
			slideShowViewX.setData(liststrx, 0, 0);
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}
}
