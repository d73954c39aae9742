/*
 * Shows one news channel as a pull-to-refresh list whose first row is an ad banner and whose other
 * rows are news items fetched page by page from a JSON web service. onCreateView builds the list
 * view and adapter once, and its refresh listener starts a GetDataTask. Pulling down resets the
 * page counter, the order cursor and the rows, while loading more moves to the next page. The task
 * fetches and parses a page in the background, then on the main thread appends the rows to
 * mListItems, the same list the adapter renders. Tapping a news row opens NewConXActivity with
 * that row's glid.
 */
package com.wk.xianhuobao.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.wk.xianhuobao.base.BaseFragment;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment {
	private static final int mLoadDataCount = 100;

	/**
	 * 是否加载过数据了
	 */
	private boolean flag = false;
	/**
	 * Must be set through setChannel before the first load, because its id selects the feed in
	 * every request and the object itself is inserted as the banner row on page 1.
	 */
	private Channel channel;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ArrayAdapter<Object> mAdapter;
	/**
	 * Backing list shared with NewsListAdapter. It holds the Channel banner object first, then
	 * NewsInfo rows, and is changed only in GetDataTask's main-thread callbacks.
	 */
	private LinkedList<Object> mListItems;

	/**
	 * True when the running load is a pull-down refresh, false when it appends the next page;
	 * GetDataTask.onPreExecute reads it to decide whether to reset.
	 */
	private boolean mIsStart = true;
	/**
	 * One-based page number sent as the page query parameter.
	 */
	private int mCurIndex = 0;

	/**
	 * Cursor sent as the order query parameter. It is reset to 0 on refresh and set after each
	 * fetch to the order value of the last row returned.
	 */
	private int order = 0;

	/**
	 * 第一次加载
	 */
	private boolean mFirstflag = true;

	private ViewFlipper newsvf;
	private SlideShowViewX slideShowViewX;
	/**
	 * Holds {image url, title, link} triples, rebuilt from the channel's ads each time the banner
	 * row is drawn.
	 */
	private List<String[]> liststrx = new ArrayList<String[]>();
	private GestureDetector mDetector;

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

		// Configures the process-wide image loader only if nothing has configured it yet, with a
		// frequency-limited memory cache of 5 * 1024 * 1024 = 5,242,880 bytes.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity().getApplicationContext())
					.memoryCache(
							new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
					.build();
			ImageLoader.getInstance().init(config);
		}

		// The view is built once and kept in a field, so when the fragment's view is recreated the
		// same list, adapter and loaded rows are returned and no new initial load starts.
		if (mPullListView == null) {
			mPullListView = new PullToRefreshListView(getActivity());
			// Pull-gesture loading at the bottom is off and scroll loading is on; the listener
			// below handles both directions.
			mPullListView.setPullLoadEnabled(false);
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

			// 开始加载
			mPullListView.doPullRefreshing(true, 500L);
		}

		return mPullListView;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A zero time yields an empty label instead of a formatted epoch date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Renders two row kinds from the shared list: a Channel becomes the ad banner, and a NewsInfo
	 * becomes a news item with a rounded thumbnail.
	 */
	class NewsListAdapter extends ArrayAdapter<Object> {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private LayoutInflater mInflater;
		private LinkedList<Object> list;

		private DisplayImageOptions options;
		private DisplayImageOptions options2;

		public NewsListAdapter(Context context, int resource,
				LinkedList<Object> objects) {
			super(context, resource, objects);

			mInflater = LayoutInflater.from(context);
			list = objects;

			// Thumbnails get a corner radius of 10 and are cached both in memory and on disk.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();

			options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (!flag) {
				flag = true;
			}

			// The banner row is inflated fresh on every call and never recycled. Its slideshow is
			// refilled from the current channel's ads, and a channel with no ads gives it an empty
			// list.
			if (list.get(position) instanceof Channel) {
				convertView = mInflater.inflate(R.layout.newsimgs, null);

				liststrx.clear();
				if ((channel != null) && (channel.getAdinfos() != null)
						&& (channel.getAdinfos().size() > 0)) {
					for (int i = 0; i < channel.getAdinfos().size(); i++) {
						Adinfo adinfo = (Adinfo) channel.getAdinfos().get(i);
						String[] strx = new String[] { adinfo.getImg(),
								adinfo.getTitle(), adinfo.getUrl() };
						liststrx.add(strx);
					}
				}

				slideShowViewX = (SlideShowViewX) convertView
						.findViewById(R.id.slideShowViewX);

				slideShowViewX.setData(liststrx, 1, 0); // 开启移动例程
			}

			if (list.get(position) instanceof NewsInfo) {
				ViewNews news;

				// A recycled view is reused only when it carries a ViewNews tag. A recycled banner
				// view has no tag, so a news row landing on one inflates a new item layout.
				if (convertView != null && convertView.getTag() != null) {
					news = (ViewNews) convertView.getTag();
				} else {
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

				}

				news.getTitle().setText(((NewsInfo) list.get(position))
						.getTitle());
				news.getTime().setText(((NewsInfo) list.get(position)).getTime());
				news.getTv_glid().setText(
						((NewsInfo) list.get(position)).getGlid());
				news.getTv_sid().setText(
						((NewsInfo) list.get(position)).getSid());

				ImageLoader.getInstance().displayImage(
						((NewsInfo) list.get(position)).getImgurl(),
						news.getImg(), options, animateFirstListener);

			}

			// Rows that are neither a Channel nor a NewsInfo still get an item layout, so the
			// method does not return null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.newsitem, null);
			}
			// The row type is checked again at click time, so tapping the banner does nothing
			// here, while a news row passes its glid as the urlx extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							NewConXActivity.class);
					if (mListItems.get(position) instanceof NewsInfo) {
						intent.putExtra("urlx",
								((NewsInfo) list.get(position)).getGlid());
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, LinkedList<Object>> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the fetch. A refresh empties the list and shows it
			// empty at once, then resets the page to 1 and the order to 0; a load-more moves to
			// the next page, for example page 2 after the first load.
			if (mIsStart) {
				mCurIndex = 1;
				order = 0;
				mListItems.clear();
				mFirstflag = true;
				mAdapter.notifyDataSetChanged();
			} else {
				mCurIndex += 1;
			}
		}

		/**
		 * 调用接口，将数据存入items
		 * 
		 * @param urlx
		 */
		public void getCon(String urlx, LinkedList<Object> items) {
			// Each element of result.data becomes a NewsInfo, and createdatetime, given in an
			// English RFC 822 style, is reformatted as month-day and hours:minutes:seconds. Any
			// failure stops the loop, but the rows already added are kept.
			try {
				String st = MyHttpUtil.getConByHttp(urlx, null);
				JSONArray jsonarray = new JSONObject(st).getJSONObject("result")
						.getJSONArray("data");

				SimpleDateFormat sdf = new SimpleDateFormat(
						"EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
				for (int i = 0; i < jsonarray.length(); i++) {

					NewsInfo ni = new NewsInfo(jsonarray.getJSONObject(i)
							.get("title").toString(), new SimpleDateFormat(
							"MM-dd HH:mm:ss")
							.format((sdf.parse(jsonarray.getJSONObject(i)
									.get("createdatetime").toString()))),
							jsonarray.getJSONObject(i).get("p_url").toString(),
							jsonarray.getJSONObject(i).get("url").toString(),
							jsonarray.getJSONObject(i).get("order").toString());
					items.add(ni);
				}

				// The last row's order becomes the cursor for the next page. With an empty data
				// array, index -1 throws here, so the cursor stays unchanged.
				order = Integer.valueOf(jsonarray.getJSONObject(jsonarray.length() - 1).get("order").toString());

			} catch (Exception e) {
				System.out
						.println("---------------=============getcon 异常==============----------------"
								+ e.getMessage());
			}
		}

		@Override
		protected LinkedList<Object> doInBackground(Void... params) {
			LinkedList<Object> result = new LinkedList<Object>();
			try {
				// The request asks for 20 rows of the channel's type at the current page and order
				// cursor. A null channel throws here and yields an empty page.
				getCon("http://stock.finance.sina.com.cn/portfolio/api/openapi.php/ClientNewsService.getNewsZXMoreList?"
						+ "app_key=YOUR_APP_KEY&num=20&type="
						+ channel.getId()
						+ "&page="
						+ mCurIndex + "&pagesize=20&order=" + order, result);
			} catch (Exception e) {
				System.out.println("获取资讯err:" + e.getMessage());
			}

			// The rows reach the adapter's list in onPostExecute, on the main thread.
			return result;
		}

		@Override
		protected void onPostExecute(LinkedList<Object> result) {

			// The banner row is put at the head of page 1 only.
			if (mCurIndex == 1) {
				result.addFirst(channel);
			}
			mListItems.addAll(result);

			// More data is always reported, so the list keeps offering further pages even after an
			// empty one.
			boolean hasMoreData = true;
			mAdapter.notifyDataSetChanged();
			// Both completions are signalled because the task does not record which gesture
			// started it.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();

			super.onPostExecute(result);

		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in the process.
	 * The static list is shared by every adapter and only grows, so later loads of the same URI
	 * appear without animation.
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

}
