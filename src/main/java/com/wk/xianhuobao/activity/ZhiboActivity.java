/*
 * Plays a live HLS stream in a full-screen `FullScreenVideoView` with a tap-toggled controller
 * overlay. A single tap on the video layout shows or hides the controller. Two taps within 300 ms
 * show it and flip between play and pause, as the play button does, through `setplay`. The
 * full-screen button closes the activity, and `onTouch` holds the same swipe-right-to-close
 * gesture as the other activities.
 */
package com.wk.xianhuobao.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.fragment.ZhiboFragment;
import com.wk.xianhuobao.view.FullScreenVideoView;

public class ZhiboActivity extends BaseActivity implements View.OnTouchListener {

	private FullScreenVideoView videoView;
	private RelativeLayout ll;
	private ImageView bt_start,bt_quanping;
	private boolean playflag = false;
	private View vx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zhibofullscreen);
		videoView = (FullScreenVideoView)findViewById(R.id.videoView_zhibox);
		// The extra is cast to `ZhiboFragment`, so it must have been put as that type or the cast
		// throws.
		ZhiboFragment zhiboFragment = (ZhiboFragment)getIntent().getSerializableExtra("zhibo");
		ll = (RelativeLayout)findViewById(R.id.videoView_zhibox_layout);
		vx = findViewById(R.id.zhibo_controller);
		
		//控件点击，隐藏，显示
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than `VISIBLE` counts as hidden, so the tap shows the
				// controller; otherwise the tap removes it with `GONE`.
				if(vx.getVisibility()!=View.VISIBLE)
					vx.setVisibility(View.VISIBLE);
				else
					vx.setVisibility(View.GONE);
			}
		});
		
		//视频双击
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//第一次点击
                    if(firstclick != 0 && System.currentTimeMillis() - firstclick > 300) {
                        countclick = 0;
                    }
                    
                    countclick++;
                    if (countclick == 1) {
                        firstclick = System.currentTimeMillis();
                    }  else if (countclick == 2) {
                        //第二次点击
                        lastclick = System.currentTimeMillis();
                      //两次点击小于300ms 也就是连续点击
                        if (lastclick - firstclick < 300) {
                        	//显示暂停播放按钮
                        	vx.setVisibility(View.VISIBLE);
                        	if (videoView.isPlaying()) {
                    			setplay(0);
                    		} else {
                    			setplay(1);
                    		}
                        }
                    }
					break;
				}
				
				// The event is not consumed, so the layout's click listener still toggles the
				// controller for each tap.
				return false;
			}
		});
		
		//暂停开始
		bt_start = (ImageView)findViewById(R.id.audio_start);
		
		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (videoView.isPlaying()) {
					setplay(0);
				} else {
					setplay(1);
				}
			}
		});
		
		// Starts playback and sets the button to the pause icon before `playVideo` gives the view
		// its stream.
		setplay(1);  //暂停开始
		
		//全屏
		bt_quanping = (ImageView)findViewById(R.id.audio_fullscreen);
		// The full-screen button shows `quanping1`, and its click closes the activity.
		bt_quanping.setImageDrawable(getResources().getDrawable(R.drawable.quanping1));  
		//返回
		bt_quanping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		playVideo("http://hls.cctvcj.com/cctvcj/live1.m3u8");
	}
	
	/**
	 * `firstclick` and `lastclick` are `currentTimeMillis` stamps, and `countclick` counts downs
	 * in the current pair.
	 */
	private long firstclick,lastclick,countclick;

	//暂停开始
	private void setplay(int flag) {
		switch (flag) {
		case 0:
			videoView.pause();
			bt_start.setImageDrawable(getResources().getDrawable(R.drawable.play));  
			break;
		case 1:
			videoView.start(); 
			bt_start.setImageDrawable(getResources().getDrawable(R.drawable.pause));  
			break;
		}
	}
	
	private void playVideo(String strPath) {
		if (strPath != "") {
			videoView.setVideoURI(Uri.parse(strPath));
			videoView.requestFocus();
			// Starts playback only if the view is not already playing.
			if (videoView.isPlaying() == false) {
				videoView.start();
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
	
	private VelocityTracker mVelocityTracker;
	private float xDown;
	private float xMove;
	private static final int XSPEED_MIN = 200;
	private static final int XDISTANCE_MIN = 150;
	 /**
	  * 创建VelocityTracker对象，并加入Touch事件
	  */	
	  private void createVelocityTracker(MotionEvent event) {
	    if (mVelocityTracker == null) {
	      mVelocityTracker = VelocityTracker.obtain();
	    }
	    mVelocityTracker.addMovement(event);
	  }
	  /**
	   * 回收VelocityTracker对象
	   */	
	 private void recycleVelocityTracker() {
	  mVelocityTracker.recycle();
	  mVelocityTracker = null;
	 }
	 /**
	  * 获取手指在content界面滑动的速度。
	  * 
	  * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	  */
	 private int getScrollVelocity() {
	   mVelocityTracker.computeCurrentVelocity(1000);
	   int velocity = (int) mVelocityTracker.getXVelocity();
	   return Math.abs(velocity);
	 }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			int distanceX = (int) (xMove - xDown);
			int xSpeed = getScrollVelocity();
			// Closes on a rightward drag of over 150 px at over 200 px/s, the same rule as the
			// other activities.
			if(distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
			}
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

}
