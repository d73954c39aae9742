package com.wk.xianhuobao.base;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The quote module's fragment base (context and commonApplication after onCreate), plus the
 * listener that fades an image in when it has loaded.
 */
public class BaseFragment extends com.android.futures.common.BaseFragment {

	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	};
}
