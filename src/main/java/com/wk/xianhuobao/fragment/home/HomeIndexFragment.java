/*
 * Builds the home screen as a fragment whose content is wrapped in a pull-to-refresh scroll view,
 * built once and returned again on later onCreateView calls. After the layout is added to the
 * scroll view, initdata fills it: two slideshows fed by GetAdDataTastCommon, a shortcut grid
 * backed by HomeIndexKuaijiejian, and four lists whose adapters each start their own loading. Grid
 * taps either send a broadcast with the entry's id or start the entry's Intent. Pull gestures run
 * GetDataTask, which resets or advances the page counter first and, when done, ends the refresh
 * and stamps the update label.
 */
package com.wk.xianhuobao.fragment.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.futures.util.ReceiveBroadCast;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wk.oem.R;
import com.wk.xianhuobao.adapter.GridViewAdapter;
import com.wk.xianhuobao.adapter.HomeIndexAdAdapter;
import com.wk.xianhuobao.adapter.HomeIndexZixunAdapter;
import com.wk.xianhuobao.base.BaseFragment;
import com.wk.xianhuobao.db.GetAdDataTastCommon;
import com.wk.xianhuobao.entity.KuaijiejianPage;
import com.wk.xianhuobao.ui.PullToRefreshBase;
import com.wk.xianhuobao.ui.PullToRefreshScrollView;
import com.wk.xianhuobao.view.MyGridView;
import com.wk.xianhuobao.view.SlideShowViewX;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HomeIndexFragment extends BaseFragment {
	private final static int mLoadDataCount = 100;

	/**
	 * Label format has month, day, hour and minute but no year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	// 是否是 下拉刷新 为true 的话是下拉刷新 反之是加载更多
	private boolean mIsStart = true;
	// 当前页码值
	private int mCurIndex = 0;

	// 来作为下拉刷新标志
	private boolean mFirstflag = true;
	/**
	 * Non-null once the view hierarchy exists; onCreateView uses it as the build-once guard.
	 */
	private PullToRefreshScrollView mPullView;
	private LinkedList<Object> mListItems;
	private View view;
	/** 快捷键 */
	private MyGridView home_index_gridview_kuaijiejian;
	/** 快捷键数据 */
	private HomeIndexKuaijiejian homeIndexKuaijiejian;
	/** 快捷键菜单 */
	private GridViewAdapter adapter_GridView_kuaijiejian;
	private HomeIndexZixunAdapter homeIndexZixunAdapter;
	private LinkedList<Object> listviewzixunlistdata;
	private ListView listviewzixun;
	private ScrollView mView;
	private LinearLayout home_index_content;
	private Fragment mcontent;
	private SlideShowViewX home_index_slideShowViewX_homeindexad;//大师动态
	private SlideShowViewX slideShowViewX;//滚动广告
	private ReceiveBroadCast receiveBroadCast;
	private List<String[]> liststrx = new ArrayList<String[]>();
	private List<String[]> liststrx_homeindex = new ArrayList<String[]>();
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ImageLoader is a process-wide singleton, so it is configured only on the first call; the
		// memory cache limit is 5 * 1024 * 1024 = 5,242,880 bytes.
		if (!ImageLoader.getInstance().isInited()) {//如果ImageLoaderConfiguration还没有获取到，则需要重新建造一个
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity().getApplicationContext())
					.memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))// 设定使用频率受限缓存
					.build();//定制一个设置ImageLoader
			ImageLoader.getInstance().init(config);//将设置的ImageLoader进行初始化
		}
		// On later calls the same wrapper, with its lists and adapters, is returned without
		// reloading anything.
		if (mPullView == null) {
			mcontent=this;
			homeIndexKuaijiejian = new HomeIndexKuaijiejian(getContext());
			view = inflater.inflate(R.layout.home_fragment_index_layout, null);
			home_index_content=(LinearLayout)view.findViewById(R.id.home_index_content);
			mPullView = new PullToRefreshScrollView(getActivity());
			mPullView.setPullLoadEnabled(false);
			mPullView.setScrollLoadEnabled(true);
			// Starts at page 1, the same value onPreExecute resets to on a pull-down.
			mCurIndex = 1;
			mListItems = new LinkedList<Object>();
			mView = mPullView.getRefreshableView();
			mView.addView(view);
			// Must run after mView holds the inflated layout, because every lookup in initdata
			// goes through mView.
			initdata();//初始数据

			// Each gesture sets mIsStart before starting the task, and GetDataTask.onPreExecute
			// reads it to choose between reset and next page.
			mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					mIsStart = true;
					new GetDataTask().execute();
				}

				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					mIsStart = false;
					new GetDataTask().execute();
				}
			});
			setLastUpdateTime();

			// 使用 doPullRefreshing() 主动刷新页面
			mPullView.doPullRefreshing(true, 500);
		}
		return mPullView;
	}

	
	/** 初始化数据 */
	private void initdata() {
		slideShowViewX=(SlideShowViewX)mView.findViewById(R.id.home_index_slideShowViewX);
		GetAdDataTastCommon getAdDataTast=new GetAdDataTastCommon(getContext());
		getAdDataTast.execute(getContext().getResources().getString(R.string.tuijianindexhdad1));
		getAdDataTast.setOnGetADDataTaskListener(new GetAdDataTastCommon.OnGetADDataTaskListener() {
			
			@Override
			public void setdata(List<String[]> liststring) {
				// An empty result hides this slideshow instead of showing an empty one.
				if(liststring.size()==0){
					slideShowViewX.setVisibility(View.GONE);
				}else{
					slideShowViewX.setData(liststring,1,0);
				}
			}
		});
		home_index_gridview_kuaijiejian = (MyGridView) mView
				.findViewById(R.id.home_index_gridview_kuaijiejian);
		adapter_GridView_kuaijiejian = new GridViewAdapter(getActivity(),
				homeIndexKuaijiejian.getPicpath(), homeIndexKuaijiejian
						.getTitles());
		home_index_gridview_kuaijiejian
				.setAdapter(adapter_GridView_kuaijiejian);
		//注册广播
		receiveBroadCast=new ReceiveBroadCast(getContext(),R.string.broadcast_mainkuaijiejian);
		//快捷键事件
		home_index_gridview_kuaijiejian
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The clicked grid position indexes HomeIndexKuaijiejian's entry list
						// directly, so grid order must match that list.
						KuaijiejianPage kuaijiejianPage = homeIndexKuaijiejian
								.openpage(position);
						// Type 0 and type 2 both broadcast the entry id, under different broadcast
						// names; type 1 opens the entry's own Intent; any other type does nothing.
						switch (kuaijiejianPage.getType()) {
						case 0:
						    // The id is turned into a String by appending "" before it is
						    // broadcast.
						    receiveBroadCast.
						    sendBroadCast(getResources().getString(R.string.broadcast_mainkuaijiejian),
						    		kuaijiejianPage.getId()+"");
							break;
						case 1:
							startActivity(kuaijiejianPage.getIntent());
							break;
						case 2:
							receiveBroadCast.
						    sendBroadCast(
						    		getResources().getString(R.string.broadcast_homekuaijiejian),
						    		kuaijiejianPage.getId()+"");
							break;
						default:
							break;
						}
					}
				});

		// 取得ListView对象
		listviewzixun = (ListView) mView
				.findViewById(R.id.home_index_listView_zixun);
		// The minimum height is in pixels and the divider is removed; the other three lists below
		// repeat these two settings.
		listviewzixun.setMinimumHeight(1000);
		listviewzixun.setDividerHeight(0);
		// 实例化新闻数据
		listviewzixunlistdata = new LinkedList<Object>();
		// 自定义适配器
		homeIndexZixunAdapter = new HomeIndexZixunAdapter(listviewzixun,
				getContext(), R.layout.homeindex_newsitem,
				4, listviewzixunlistdata);
		listviewzixun.setAdapter(homeIndexZixunAdapter);
		// Loading starts only after the adapter is attached to its ListView.
		homeIndexZixunAdapter.startTask();
		//大师动态
		home_index_slideShowViewX_homeindexad=(SlideShowViewX)mView.findViewById(R.id.home_index_slideShowViewX_homeindexad);
		GetAdDataTastCommon getAdDataTast1=new GetAdDataTastCommon(getContext());
		getAdDataTast1.execute(getContext().getResources().getString(R.string.tuijianindexhdad2));
		getAdDataTast1.setOnGetADDataTaskListener(new GetAdDataTastCommon.OnGetADDataTaskListener() {
			
			@Override
			public void setdata(List<String[]> liststring) {
				if(liststring.size()==0){
					home_index_slideShowViewX_homeindexad.setVisibility(View.GONE);
				}else{
					// Unlike the first slideshow, this one is set up with arguments 0 and 30 and a
					// false flag.
					home_index_slideShowViewX_homeindexad.setData(liststring,0, 30,false);
				}
			}
		});
		// 取得ListView对象
		ListView listviewad1= (ListView) mView
				.findViewById(R.id.home_index_listview_ad1);
		listviewad1.setMinimumHeight(1000);
		listviewad1.setDividerHeight(0);
		// 实例化新闻数据
		listviewzixunlistdata = new LinkedList<Object>();
		// 自定义适配器
		HomeIndexAdAdapter homeIndexAdAdapter = new HomeIndexAdAdapter(listviewad1,
				getContext(), R.layout.home_fragment_index_listaditem,
				listviewzixunlistdata,getContext().getResources().getString(R.string.tuijianindexfontad1));
		listviewad1.setAdapter(homeIndexAdAdapter);
		homeIndexAdAdapter.startTask();
		
		
		// The list field and the adapter field are reused here, so after initdata they point at
		// this second news list and its adapter, not the first.
		listviewzixun = (ListView) mView
				.findViewById(R.id.home_index_listview_zixun2);
		listviewzixun.setMinimumHeight(1000);
		listviewzixun.setDividerHeight(0);
		// 实例化新闻数据
		listviewzixunlistdata = new LinkedList<Object>();
		// 自定义适配器
		homeIndexZixunAdapter = new HomeIndexZixunAdapter(listviewzixun,
				getContext(), R.layout.home_index_zixunitem2,
				5, listviewzixunlistdata);
		listviewzixun.setAdapter(homeIndexZixunAdapter);
		homeIndexZixunAdapter.startTask();
		
		// 取得ListView对象
		ListView listviewad2= (ListView) mView
				.findViewById(R.id.home_index_listview_ad2);
		listviewad2.setMinimumHeight(1000);
		listviewad2.setDividerHeight(0);
		// 实例化新闻数据
		listviewzixunlistdata = new LinkedList<Object>();
		// 自定义适配器
		HomeIndexAdAdapter homeIndexAdAdapter2 = new HomeIndexAdAdapter(listviewad2,
				getContext(), R.layout.home_fragment_index_listaditem,
				listviewzixunlistdata,getContext().getResources().getString(R.string.tuijianindexfontad2));
		listviewad2.setAdapter(homeIndexAdAdapter2);
		homeIndexAdAdapter2.startTask();
	}

	/**
	 * Called once during setup and again after every GetDataTask finishes.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives no label text instead of a formatted date.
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
	 * Fades an image in over 500 ms only the first time its URI finishes loading; a null bitmap is
	 * ignored.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the first-display record is shared by every instance and
		 * every thread; URIs are never removed from it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// Assumes the target view is an ImageView; any other view type would throw
				// ClassCastException here.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * An inner class, so it reads and writes the fragment's paging fields directly; the listener
	 * uses the no-arg constructor, which leaves context and inflater null.
	 */
	class GetDataTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private LayoutInflater inflater;

		GetDataTask(Context context, LayoutInflater inflater) {
			this.context = context;
			this.inflater = inflater;
		}

		GetDataTask() {

		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background step: a pull-down resets to page 1 and
			// clears mListItems, while a pull-up only advances the page, so two pull-ups after a
			// reset leave mCurIndex at 3.
			if (mIsStart) {
				mCurIndex = 1;
				mListItems.clear();
				mFirstflag = true;
			} else {
				mCurIndex++;
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Produces no data, so onPostExecute always receives null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both completion calls are made whichever gesture started the task.
			mPullView.onPullDownRefreshComplete();
			mPullView.onPullUpRefreshComplete();

			setLastUpdateTime();
			super.onPostExecute(result);
		}

	}
}
