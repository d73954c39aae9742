/*
 * Title-less loading dialog showing a single centred icon that spins with a repeating rotation
 * animation. The back key dismisses it and outside touches do not. The view and animation are
 * built in onCreate, which show() relies on before it starts the spin.
 */
package com.android.futures.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.futures.R;

public class MyDialogLoading extends Dialog {

	Animation loadingAnim;
	ImageView vLoading;
	Context context;

	public MyDialogLoading(Context context) {
		super(context, R.style.MyDialogLoading);
		// The application context is kept and used to build the icon view, so the view holds no
		// reference to the calling activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);

		loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
		// A linear interpolator keeps the rotation speed even, so each repeat joins the last
		// without slowing.
		loadingAnim.setInterpolator(new LinearInterpolator());

		vLoading = new ImageView(context);
		vLoading.setImageResource(R.drawable.loading_icon);

		FrameLayout.LayoutParams flLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
		
		flLayout.gravity = Gravity.CENTER;
		addContentView(vLoading, flLayout);

		// Touches outside the dialog leave it open; only the back key closes it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses and returns true to consume the key; any other key returns false, so it
		// counts as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void show() {
		// super.show() goes first because the dialog runs onCreate on its first show, and only
		// then do vLoading and loadingAnim exist; each show restarts the spin.
		super.show();
		vLoading.startAnimation(loadingAnim);
	}

}
