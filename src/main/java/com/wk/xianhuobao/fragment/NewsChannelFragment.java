/*
 * Shows one news channel as a pull-to-refresh list whose first row is an ad slideshow and whose
 * other rows are news items fetched page by page over HTTP. A pull-down resets to page 1 and
 * clears the list. Scrolling to the bottom advances the page and appends to the list. GetDataTask
 * fetches each page off the main thread through getCon. Its onPostExecute adds the Channel object
 * as the banner row on page 1 and merges the rows into mListItems, the list the adapter renders.
 * The channel must be set through setChannel before a fetch, because the request URL and the
 * banner both read it.
 */
package com.wk.xianhuobao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.wk.xianhuobao.activity.NewConXActivity;
import com.wk.xianhuobao.entity.Adinfo;
import com.wk.xianhuobao.entity.Channel;
import com.wk.xianhuobao.entity.NewsInfo;
import com.wk.xianhuobao.entity.ViewNews;
import com.wk.xianhuobao.ui.PullToRefreshBase;
import com.wk.xianhuobao.ui.PullToRefreshListView;
import com.wk.xianhuobao.view.SlideShowViewX;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsChannelFragment extends Fragment {

	private static final int mLoadDataCount = 100;
	// 上拉、下拉刷新ListView
	private PullToRefreshListView mPullListView;
	// 数据列表
	private LinkedList<Object> mListItems;
	// 数据适配器
	private ArrayAdapter<Object> mAdapter;
	// 实际的ListView
	private ListView mListView;
	// 更新时间格式
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 判断是否是刷新
	private boolean mIsStart = true;
	/**
	 * Page number put into the request URL: 1 after a refresh, and raised by one for each
	 * load-more in GetDataTask.onPreExecute.
	 */
	private int mCurIndex = 0;
	private boolean mFirstflag = true;
	/**
	 * Supplies the id in the request URL and the ads for the banner. The same object is also
	 * inserted into the list as the banner row's marker.
	 */
	private Channel channel;
	private GestureDetector mDetector;
	private ViewFlipper newsvf;
	/**
	 * Rebuilt from the channel's ads each time the banner row is drawn; each entry holds image,
	 * title and link, in that order.
	 */
	private List<String[]> liststrx = new ArrayList<String[]>();
	private SlideShowViewX slideShowViewX;
	private boolean flag = false;

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The image loader is a process-wide singleton, so it is configured only once, with a
		// frequency-limited memory cache of 5 * 1024 * 1024 = 5,242,880 bytes; later fragments
		// reuse that setup.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity().getApplicationContext())
					.memoryCache(
							new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
					.build();
			ImageLoader.getInstance().init(config);
		}

		// Views and data are built only on the first call. When this instance's view is created
		// again, the same PullToRefreshListView and its loaded rows are returned.
		if (mPullListView == null) {
			mPullListView = new PullToRefreshListView(getActivity());

			// 设置是否可以上拉加载
			mPullListView.setPullLoadEnabled(false);
			// 设置是否可以滚动到底部自动加载
			mPullListView.setScrollLoadEnabled(true);
			mCurIndex = 1;
			mListItems = new LinkedList<Object>();

			mAdapter = new NewsListAdapter(getActivity(), R.layout.newsitem,
					mListItems);

			mListView = mPullListView.getRefreshableView();
			mListView.setDividerHeight(0);
			mListView.setAdapter(mAdapter);
			mPullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// mIsStart tells GetDataTask.onPreExecute whether to clear and restart
							// at page 1 or to move to the next page.
							mIsStart = true;
							new GetDataTask().execute();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mIsStart = false;
							new GetDataTask().execute();

						}

					});
			setLastUpdateTime();
			mPullListView.doPullRefreshing(true, 500);

		}
		return mPullListView;
	}

	/**
	 * Appends one NewsInfo per element of "list" to items. Any failure stops the loop, but items
	 * added before it stay in the list. A createtime shorter than 19 characters or a missing field
	 * also ends the loop.
	 */
	public void getCon(String urlx, LinkedList<Object> items) {
		JSONArray arr;
		try {
			// getCon runs from doInBackground, so this blocking HTTP call happens on the AsyncTask
			// worker thread.
			String str = MyHttpUtil.getConByHttp(urlx, null);
			// 去掉JSONP回调包裹的首尾字符
			str = str.substring(1, str.length() - 1);
			JSONObject json = new JSONObject(str);
			arr = json.getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				// Fields are read with get(...).toString(), so a JSON null becomes the text "null"
				// instead of failing. A createtime of 23 characters keeps only its first 19.
				NewsInfo ni = new NewsInfo(arr.getJSONObject(i).get("title")
						.toString(), arr.getJSONObject(i).get("createtime")
						.toString().substring(0, 19),
						arr.getJSONObject(i).get("img").toString(), arr
								.getJSONObject(i).get("glid").toString(), arr
								.getJSONObject(i).get("sid").toString()

				);

				items.add(ni);

			}

		} catch (Exception e) {
			System.out.println("---------------====================="
					+ "======================----------------" + e.getMessage());
		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label. setLastUpdateTime always passes the current clock, so
		// the label always shows month-day and hour:minute.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Fetches one page per run. onPreExecute updates the page state on the main thread,
	 * doInBackground downloads into a new list, and onPostExecute merges that list into the
	 * adapter's list.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, LinkedList<Object>> {

		@Override
		protected void onPreExecute() {

			// A refresh clears the rows and notifies the adapter before the download starts, so
			// the list is empty while it loads. A load-more instead moves, for example, from page
			// 2 to page 3.
			if (mIsStart) {
				mCurIndex = 1;
				mListItems.clear();
				mFirstflag = true;
				mAdapter.notifyDataSetChanged();
			} else
				mCurIndex++;
		}

		@Override
		protected LinkedList<Object> doInBackground(Void... params) {
			LinkedList<Object> result = new LinkedList<Object>();
			try {

				Log.w("url", "http://app.example/zixunserver/index.php/news14/data/"
						+ channel.getId() + "/10/"
						+ mCurIndex + "?callback=");
				// Asks for 10 items of the channel's id at the current page. For example, page 3
				// of channel id 7 gives a path ending /7/10/3 with an empty callback parameter.
				getCon("http://app.example/zixunserver/index.php/news14/data/"
						+ channel.getId() + "/10/"
						+ mCurIndex + "?callback=", result);

			} catch (Exception e) {
				System.out.println("获取资讯err:" + e.getMessage());

			}
			// The rows reach the adapter's list in onPostExecute, on the main thread.
			return result;

		}

		@Override
		protected void onPostExecute(LinkedList<Object> result) {
			

			// The banner row is put at the head of page 1 only, e.g. 10 news items become 11
			// rows. An empty first page still gets the banner.
			if(mCurIndex==1)
			    result.addFirst(channel);
			mListItems.addAll(result);
			// Call onRefreshComplete when the list has been refreshed.
			boolean hasMoreData = true;
			mAdapter.notifyDataSetChanged();
			// Both completion calls run whichever pull started the task, so the active loading
			// indicator is closed either way.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Draws two kinds of row from the shared mListItems: a Channel item becomes the ad slideshow
	 * and a NewsInfo item becomes a news row.
	 */
	class NewsListAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		/**
		 * News thumbnails are cached in memory and on disk, follow the EXIF orientation, and are
		 * drawn with a corner radius of 10.
		 */
		private DisplayImageOptions options;
		private DisplayImageOptions options2;
		private LinkedList<Object> list;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public NewsListAdapter(Context context, int resource,
				LinkedList<Object> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			list = objects;

			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();

			options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if(!flag){
				flag = true;
			}
			
			// The banner view is inflated anew on every call and given no tag; its slideshow data
			// is rebuilt from the channel's ads each time.
			if (list.get(position) instanceof Channel) {
				convertView = mInflater.inflate(R.layout.newsimgs, null);
				liststrx.clear();
				if (channel != null && channel.getAdinfos().size() > 0) {
					for (int i = 0; i < channel.getAdinfos().size(); i++) {
						Adinfo adinfo = (Adinfo) channel.getAdinfos().get(i);
						liststrx.add(new String[]{adinfo.getImg(), adinfo.getTitle(), adinfo.getUrl()});
					}
				}

				slideShowViewX = (SlideShowViewX) convertView
						.findViewById(R.id.slideShowViewX);
				slideShowViewX.setData(liststrx, 1, 0);
			}

			if (list.get(position) instanceof NewsInfo) {
				ViewNews news;
				// A recycled banner view has no tag, so it is never reused for a news row; a fresh
				// newsitem layout is inflated instead.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(R.layout.newsitem, null);
					news = new ViewNews();
					news.setTitle((TextView) convertView
							.findViewById(R.id.indexitem_text_title));
					news.setTime((TextView) convertView
							.findViewById(R.id.indexitem_text_time));
					news.setImg((ImageView) convertView
							.findViewById(R.id.indexitem_img));
					news.setTv_glid((TextView) convertView
							.findViewById(R.id.indexitem_glid));
					news.setTv_sid((TextView) convertView
							.findViewById(R.id.indexitem_sid));
					convertView.setTag(news);
				} else {
					news = (ViewNews) convertView.getTag();

				}

				news.getTitle().setText(
						((NewsInfo) list.get(position)).getTitle());
				news.getTime().setText(
						((NewsInfo) list.get(position)).getTime());
				news.getTv_glid().setText(
						((NewsInfo) list.get(position)).getGlid());
				news.getTv_sid().setText(
						((NewsInfo) list.get(position)).getSid());
				ImageLoader.getInstance().displayImage(
						((NewsInfo) list.get(position)).getImgurl(),
						news.getImg(), options, animateFirstListener);

			}

			// A row that is neither type still gets an empty newsitem view, so getView never
			// returns null.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.newsitem, null);

			// The listener captures the final position and checks the item type there again, so
			// clicking the banner row does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							NewConXActivity.class);

					if (mListItems.get(position) instanceof NewsInfo) {
						// Each doubled percent sign in the resource becomes a single one before
						// formatting, so "%%s" becomes "%s". The glid and sid then fill the two
						// placeholders in that order.
						intent.putExtra(
								"urlx",
								String.format(
										getResources().getString(R.string.newscon).replace("%%", "%"),
										((NewsInfo) list.get(position))
												.getGlid(),
										((NewsInfo) list.get(position))
												.getSid()));
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Keeps every URI already shown in a static synchronized list shared by all adapters. Each
	 * image fades in over 500 ms only on its first display, and the list is never trimmed.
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
	public void onDestroy() {
		super.onDestroy();
	}

	

}
