/*
 * Shows one item, picked by the "id" extra, with a title, several texts and a picture. onCreate
 * sets up the shared image loader and the display options, then starts GetDataTask. Its background
 * step, querycon, fetches and parses the item's JSON, and onPostExecute fills the views and loads
 * the image. A failed fetch yields null and leaves the views as the layout set them.
 */
package com.wk.xianhuobao.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class JpItemActivity extends BaseActivity  { 
	private DisplayImageOptions options;
	private String id;
	/**
	 * One listener instance serves every image load on this screen, and its record of shown URIs
	 * is static.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_jingpincon);
		
		//缓存UIL
		if (!ImageLoader.getInstance().isInited()){
			// The image loader is a process-wide singleton, so it is configured only if nothing
			// has configured it yet. It uses a frequency-limited memory cache of 5 * 1024 * 1024 =
			// 5,242,880 bytes.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
					.build();
			ImageLoader.getInstance().init(config); 
		}
			 
		// Images are cached in memory and on disk, rotated by their EXIF data and drawn with
		// corners rounded by 10.
		options = new DisplayImageOptions.Builder() 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true) 
		.displayer(new RoundedBitmapDisplayer(10))
		.build(); 
		
		// id is read before the task starts because querycon builds its URL from it.
		id = getIntent().getStringExtra("id");

		LinearLayout btnback = (LinearLayout) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		new GetDataTask().execute(); 

	}

	private class GetDataTask extends
			AsyncTask<Void, Void, CommonBean> {
		@Override
		protected CommonBean doInBackground(Void... params) {
			return querycon();
		}

		@Override
		protected void onPostExecute(CommonBean result) {
			// The views are looked up on every run, but nothing is written to them unless the
			// result is non-null.
			CodeinfoBean codeinfoBean = new CodeinfoBean();
			codeinfoBean.setTvtitle((TextView) findViewById(R.id.textView_biaoti));
			codeinfoBean.setTvkaipan((TextView) findViewById(R.id.textView_shoubo));
			codeinfoBean.setTvzuidi((TextView) findViewById(R.id.textView_chongbo2));
			codeinfoBean.setTvzuigao((TextView) findViewById(R.id.textView_chongbo1));
			codeinfoBean.setTvcode((TextView) findViewById(R.id.textView_con));
			codeinfoBean.setImageView((ImageView)findViewById(R.id.imageView_left));
			if(result!=null){
				TextView tvtitle = (TextView)findViewById(R.id.tv_title);
				tvtitle.setText(result.getTitle());
				
				// Fields land as querycon parsed them: shoubo in textView_shoubo, the two chongbo
				// values in textView_chongbo1 and textView_chongbo2, and con in textView_con. The
				// title goes into textView_biaoti and into the header tv_title.
				codeinfoBean.getTvkaipan().setText(result.getKaipan());
				codeinfoBean.getTvtitle().setText(result.getTitle());
				codeinfoBean.getTvzuidi().setText(result.getZuidi());
				codeinfoBean.getTvzuigao().setText(result.getZuigao());
				codeinfoBean.getTvcode().setText(result.getCode());
				ImageLoader.getInstance().displayImage(result.getImgurl(),
						codeinfoBean.getImageView(), options,
						animateFirstListener);
				
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Builds the URL from the jptjitem resource and id, then maps the reply's keys onto a
	 * CommonBean. A missing key, a non-JSON body or a network failure is caught and printed, and
	 * the method returns null.
	 */
	private CommonBean querycon() {
		try {
			String url = String.format(getResources().getString(R.string.jptjitem),id);
			String data = MyHttpUtil.getConByHttp(url,null);

			JSONObject jsonObject = new JSONObject(data);
			CommonBean cb = new CommonBean(); 

					cb.setTitle(jsonObject.get("title").toString());
					cb.setImgurl(jsonObject.get("img").toString());
					cb.setZqmc(jsonObject.get("url").toString());
					cb.setKaipan(jsonObject.get("shoubo").toString());
					cb.setCode(jsonObject.get("con").toString());
					JSONArray ja = jsonObject.getJSONArray("chongbo");
					// chongbo sets zuigao and zuidi by its length: [a] gives a and an empty zuidi,
					// [a, b] gives a and b, and any other length leaves both unset.
					if(ja.length()==1){
						cb.setZuigao(ja.get(0).toString());
						cb.setZuidi("");
					}
					if(ja.length()==2){
						cb.setZuigao(ja.get(0).toString());
						cb.setZuidi(ja.get(1).toString());
					} 
				return cb;
		} catch (Exception e) {
			System.out.println("---------------===========================----------------"
					+ e.getMessage());
		}
		return null;
	}

	
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * The list is shared by all listeners and all load threads, so it is synchronized. It
		 * lasts as long as the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in, over 500 ms; later loads of the
				// same URI show at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500); 
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
