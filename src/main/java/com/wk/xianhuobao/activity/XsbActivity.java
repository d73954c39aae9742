/*
 * Loads a JSON feed once when the screen opens and shows it as a list that mixes image banners and
 * article rows. onCreate sets up the shared ImageLoader and a loading dialog, then GetDataTask
 * fetches and parses the feed through querycon off the main thread and swaps the rows into
 * mlistitems, the list the adapter reads. Each CommonBean's flag picks its row layout in
 * ConAdapter, and a tap opens its link in NewConActivity. onTouch closes the screen on a fast
 * rightward swipe, measured with a VelocityTracker kept between events.
 */
package com.wk.xianhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现货宝精品栏目
 *
 */
public class XsbActivity extends BaseActivity implements View.OnTouchListener{

	private ListView listView;
	/**
	 * Shared by the adapter and GetDataTask; its contents are changed in onPostExecute on the main
	 * thread, followed by notifyDataSetChanged.
	 */
	private LinkedList<CommonBean> mlistitems;
	private ConAdapter mAdapter;
	private MyDialogLoading mProgressDialog;
	private ImageView iv1,iv2;
	private WebView wv;
	private DisplayImageOptions options;
	/**
	 * One listener serves every image load, so the fade-in bookkeeping covers all rows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * 判断横向滑动变量
	 */
	private float xDown, xMove;
	/**
	 * 手指移动的最小距离
	 */
	private static final int XDISTANCE_MIN = 150;
	/**
	 * 手指移动的最小速度
	 */
	private static final int XSPEED_MIN = 200;

	/**
	 * Made on the first touch event and recycled on ACTION_UP, so it holds the samples of one
	 * gesture at a time.
	 */
	private VelocityTracker mVelocityTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ImageLoader is a process-wide singleton that may already be set up elsewhere, so init
		// runs only when it is not yet initialised.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024)) // 5 Mb
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
		// DisplayImageOptions is used for display
		// Use this one in Adapter for ImageLoader
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
					.build();
		// requestWindowFeature has to come before setContentView; the window rejects it once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xsb);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText(getString(R.string.jingpin_xsb));
		LinearLayout btnback = (LinearLayout) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlistitems = new LinkedList<CommonBean>();
		mAdapter = new ConAdapter(this, R.layout.xsbitem, mlistitems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mlistitems directly, banners included; both row kinds keep
				// their link in the time field.
				CommonBean cb=mlistitems.get(position);
				Intent intent=new Intent(view.getContext(), NewConActivity.class);
				intent.putExtra("urlx", cb.getTime());
				startActivity(intent);
			}
		});
		// The dialog stays up until onPostExecute dismisses it, even when the fetch failed and the
		// list is empty.
		mProgressDialog = new MyDialogLoading(this);
		mProgressDialog.setTitle("请求数据");
		mProgressDialog.show();
		new GetDataTask().execute();

	}

	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<CommonBean>> {
		@Override
		protected LinkedList<CommonBean> doInBackground(Void... params) {
			LinkedList<CommonBean> result = new LinkedList<CommonBean>();
			try {
				// The rows are read into the task's own list; onPostExecute puts them into the
				// adapter's list on the UI thread and tells the adapter.
				querycon(result);
			} catch (Exception e) {
				System.out.println("获取err:" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			// When the fetch failed, result is empty, so the list is cleared and shows nothing.
			mlistitems.clear();
			mlistitems.addAll(result);
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Appends banner rows from the "xc" array first, then article rows from "list", so banners sit
	 * at the top; e.g. 2 entries in xc and 3 in list give five rows, with banners at positions 0
	 * and 1.
	 */
	private void querycon(LinkedList<CommonBean> items) {
		try {
			String str = MyHttpUtil.getConByHttp(getResources().getString(R.string.xsburl), null);
			JSONObject jsonObject = new JSONObject(str);
			JSONArray arr = jsonObject.getJSONArray("xc");
			for (int i = 0; i < arr.length(); i++) {
				CommonBean cb = new CommonBean();
				// Banner rows keep the image URL in title and the link in time; flag false marks
				// them.
				cb.setTitle(arr.getJSONObject(i).get("img").toString());
				cb.setTime(arr.getJSONObject(i).get("url").toString());
				cb.setFlag(false);
				items.add(cb);
			}
			arr = jsonObject.getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				CommonBean cb = new CommonBean();
				cb.setTitle(arr.getJSONObject(i).get("title").toString());
				cb.setTime(arr.getJSONObject(i).get("url").toString());
				// Article fields map as img to code, titlex to kaipan, con to zuigao and ifwl to
				// zuoshou; flag true marks them.
				cb.setCode(arr.getJSONObject(i).get("img").toString());
				cb.setKaipan(arr.getJSONObject(i).get("titlex").toString());
				cb.setZuigao(arr.getJSONObject(i).get("con").toString());
				cb.setZuoshou(arr.getJSONObject(i).get("ifwl").toString());
				cb.setFlag(true);
				items.add(cb);
			}
		} catch (Exception e) {
			System.out.println("---------------===========================----------------" + e.getMessage());
		}
	}

	/**
	 * ArrayAdapter is given the same list, so its count follows mlistitems.
	 */
	class ConAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;

		public ConAdapter(Context context, int resource, LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeinfoBean codeinfoBean=null;
			CommonBean cb = list.get(position);
			if (!cb.getFlag()) {
				// Banner views are inflated fresh on every call and get no tag.
				convertView = mInflater.inflate(R.layout.xsbimgitem, null);
				codeinfoBean = new CodeinfoBean();
				codeinfoBean.setImageView((ImageView) convertView.findViewById(R.id.imageView));
				ImageLoader.getInstance().displayImage(cb.getTitle(),  codeinfoBean.getImageView(), options, animateFirstListener);
			} else {
				// Since banner views carry no tag, only a recycled article view passes this test
				// and is reused.
				if (convertView != null && convertView.getTag() != null) {
					codeinfoBean = (CodeinfoBean) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.xsbitem, null);
					codeinfoBean = new CodeinfoBean();
					codeinfoBean.setTvcode((TextView) convertView.findViewById(R.id.textView_title));
					codeinfoBean.setTvzqmc((TextView) convertView.findViewById(R.id.textView_time));
					codeinfoBean.setTvkaipan((TextView) convertView.findViewById(R.id.textView_con));
					codeinfoBean.setImageView((ImageView) convertView.findViewById(R.id.imageView_x));
					convertView.setTag(codeinfoBean);
				}
				if (codeinfoBean != null) {
					// Title goes to textView_title, titlex to textView_time and con to
					// textView_con; the image loads from the code field.
					codeinfoBean.getTvcode().setText(cb.getTitle());
					codeinfoBean.getTvzqmc().setText(cb.getKaipan());
					codeinfoBean.getTvkaipan().setText(cb.getZuigao());
					ImageLoader.getInstance().displayImage(cb.getCode(), codeinfoBean.getImageView(), options, animateFirstListener);
				}
			}
			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's home item closes the screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each event is added to the tracker before the switch, so the velocity reflects the whole
		// gesture.
		createVelocityTracker(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// distanceX is positive only for rightward motion, so a left swipe never closes
				// the screen even though the speed is absolute; e.g. down at x=100 and a move to
				// x=300 at 250 px/s give 200 > 150 and 250 > 200, so finish runs.
				xMove = event.getRawX();
				// 滑动的距离
				int distanceX = (int) (xMove - xDown);
				// 获取瞬时速度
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
		// Returning true consumes ACTION_DOWN, which is what lets the later MOVE and UP events of
		// the gesture arrive.
		return true;
	}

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
		// Called on ACTION_UP; clearing the field makes the next gesture start with a new tracker.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获取手指在屏幕上滑动的瞬间速度
	 *
	 * @return 手指滑动的瞬间速度
	 */
	private int getScrollVelocity() {
		// Units of 1000 make getXVelocity report pixels per second, matching XSPEED_MIN; the
		// absolute value drops the direction.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by all instances; each URI fades in only the
		 * first time it is shown in this process, and the list only grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load passes null and gets no animation.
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
}
