/*
 * Plays a live video stream and lists its program schedule, marking the entry whose time slot
 * holds the current time. The layout is built once. Each onCreateView then starts a GetDataTask
 * for the schedule and a thread that checks the stream URL and replays it through handler on an
 * HTTP 200. onResume also restarts playback. zhiboflag is shared by GetDataTask instances, so a
 * fetch that starts while another is running does nothing.
 */
package com.wk.xianhuobao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.futures.util.MyHttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.ZhiboActivity;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.ViewNews;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiboFragment extends Fragment implements Serializable{
	private View view=null;
	private VideoView videoView=null;
	private Handler handler;
	/**
	 * Set on a background thread in doInBackground and cleared on the main thread in
	 * onPostExecute. While it is true, a new task returns null without fetching.
	 */
	private boolean zhiboflag=false;
	private LinkedList<CommonBean> mlistitems;
	private ZhiboDanAdapter mAdapter;
	private ListView lv;
	private RelativeLayout ll=null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so videoView is set by the time play runs.
		play();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view==null) {
			view = inflater.inflate(R.layout.zhibox, null);
			videoView=(VideoView) view.findViewById(R.id.videoView_zhibox);
			// Returning true reports the error as handled, so VideoView shows no default error
			// dialog of its own.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return true;
				}
			});

			mlistitems=new LinkedList<CommonBean>();
			lv=(ListView) view.findViewById(R.id.listView_zhibo);
			// The adapter holds this same list object. onPostExecute refills it in place, so
			// notifyDataSetChanged is enough to show new rows.
			mAdapter=new ZhiboDanAdapter(getActivity(), R.layout.zhibodanitem, mlistitems);
			lv.setDivider(new ColorDrawable(Color.GRAY));
			lv.setDividerHeight(1);
			lv.setAdapter(mAdapter);

			ll=(RelativeLayout) view.findViewById(R.id.videoView_zhibox_layout);
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the video area switches the controller bar between visible and gone.
					View vx=view.findViewById(R.id.zhibo_controller);
					if (vx.getVisibility()!=View.VISIBLE) {
						vx.setVisibility(View.VISIBLE);
					} else {
						vx.setVisibility(View.GONE);
					}
				}
			});
			final Button bt_start=(Button) view.findViewById(R.id.audio_start);
			bt_start.setText("暂停");
			bt_start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button label holds the state: "暂停" (pause) is shown while playing. The
					// video is paused or started only if it isn't already in that state, so
					// repeated taps stay consistent.
					if (bt_start.getText().toString().equals("暂停")) {
						bt_start.setText("播放");
						if (videoView.isPlaying()) {
							videoView.pause();
						}
					} else {
						bt_start.setText("暂停");
						if (!videoView.isPlaying()) {
							videoView.start();
						}
					}
				}
			});
			Button bt=(Button) view.findViewById(R.id.audio_fullscreen);
			bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(), ZhiboActivity.class);
					startActivity(intent);
				}
			});
			// Created on the first call only, but every later probe thread sends to this same
			// handler. Message 1 reloads the stream.
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what==1) {
						playVideo(getResources().getString(R.string.zhibourl));
					}
				}
			};
		}
		// The schedule fetch and the stream probe run on every onCreateView, not just the first.
		new GetDataTask().execute();
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					// Probes the stream with a GET and 5 s connect and read timeouts. Only an HTTP
					// 200 sends message 1 to reload playback; other codes and exceptions leave
					// playback as it is.
					URL url=new URL(getResources().getString(R.string.zhibourl));
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(5*1000);
					conn.setReadTimeout(5*1000);
					conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; WOW64; Trident/6.0)");
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Connection", "Close");
					if (conn.getResponseCode() == 200) {
						Message message=new Message();
						message.what=1;
						handler.sendMessage(message);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	public void play() {
		playVideo(getResources().getString(R.string.zhibourl));
	}
	/**
	 * Runs on a background thread. It expects {"data":[{"title","time"}]}, URL-decodes each title
	 * as GB2312, and appends rows to items. If parsing fails partway, the rows added so far stay
	 * and the exception is only printed.
	 */
	private void zhibodan(LinkedList<CommonBean> items) {
		try {
			String result=MyHttpUtil.getConByHttp(getResources().getString(R.string.zhibodanurl).replace("%%","%"), null);
			JSONArray arr=new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				CommonBean cb=new CommonBean(URLDecoder.decode(arr.getJSONObject(i).get("title").toString(),"GB2312"), arr.getJSONObject(i).get("time").toString());
				items.add(cb);
			}
			Calendar cal = Calendar.getInstance();
			int h=cal.get(Calendar.HOUR_OF_DAY);
			int m=cal.get(Calendar.MINUTE);
			// Current time in minutes since midnight, so 10:30 gives 630.
			m+=(h*60);
			// Each slot runs from its own "H:MM" time up to the next row's time. With rows "10:00"
			// and "11:00" and 630 as the time, 600 <= 630 < 660 flags the first row. The last row
			// has no next time, so this loop never sets its flag.
			for (int i = 0; i < items.size()-1; i++) {
				String time=items.get(i).getTime();
				 int hstart=Integer.valueOf(time.split(":")[0]);
				 int mstart=Integer.valueOf(time.split(":")[1]);
				 time=items.get(i+1).getTime();
				 int hend=Integer.valueOf(time.split(":")[0]);
				 int mend=Integer.valueOf(time.split(":")[1]);
				 mstart+=(hstart*60);
				 mend+=(hend*60);
				if (m>=mstart&&m<mend) {
					items.get(i).setFlag(true);
				}else {
					items.get(i).setFlag(false);
				}
			}

		}catch (Exception e) {
			System.out.println("---------------===========================----------------"+e.getMessage());
		}
	}
	/**
	 * Setting the URI reloads the source on each call; start is called only when the video isn't
	 * already playing.
	 */
	private void playVideo(String strPath) {
		videoView.setVideoURI(Uri.parse(strPath));
		if(!videoView.isPlaying()){
			videoView.start();
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
	/**
	 * Fetches the schedule in doInBackground, then hands the rows to the adapter.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<CommonBean>> {
		@Override
		protected LinkedList<CommonBean> doInBackground(Void... params) {
			// null when another task is fetching: the rows stay as they are.
			LinkedList<CommonBean> result=null;
			try {
				if (!zhiboflag) {
					zhiboflag=true;
					result=new LinkedList<CommonBean>();
					zhibodan(result);
				}
			} catch (Exception e) {
				System.out.println("获取直播列表err:"+e.getMessage());
			}
			return result;
		}
		@Override
		protected void onPostExecute(LinkedList<CommonBean> result) {
			// The rows reach the adapter's list here, on the main thread.
			if (result!=null) {
				mlistitems.clear();
				mlistitems.addAll(result);
			}
			// The adapter is notified even when result is null. The flag is cleared here so the
			// next task can fetch.
			mAdapter.notifyDataSetChanged();
			zhiboflag=false;
			super.onPostExecute(result);
		}
	}
	class ZhiboDanAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list;
		private DisplayImageOptions options;
		private DisplayImageOptions options2;

		public ZhiboDanAdapter(Context context, int resource, LinkedList<CommonBean> objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			list=objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewNews news = null;
			// The first use of a row caches its three views in a ViewNews tag, and recycled rows
			// reuse that tag instead of looking the views up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zhibodanitem, null);
				news = new ViewNews();
				news.setImg((ImageView) convertView.findViewById(R.id.imageView_curr));
				news.setTitle((TextView)convertView.findViewById(R.id.indexitem_text_title));
				news.setTime((TextView)convertView.findViewById(R.id.indexitem_text_time));
				convertView.setTag(news);
			} else {
				news = (ViewNews) convertView.getTag();
			}
			news.getTitle().setText(list.get(position).getTitle());
			news.getTime().setText(list.get(position).getTime());
			// The flagged row gets the current-program background. Other rows get a null
			// background, so a recycled row doesn't keep an old highlight.
			if (list.get(position).getFlag()) {
				news.getImg().setBackgroundResource(R.drawable.currzhibo);
				
			}else {
				news.getImg().setBackground(null);
			}
			return convertView;
		}
	}
}
