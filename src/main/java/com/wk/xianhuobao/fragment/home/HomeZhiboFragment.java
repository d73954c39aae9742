/*
 * Plays a live video stream in a VideoView and shows a comment list with an input panel beneath
 * it. The view tree is built once and cached in the view field, so later onCreateView calls reuse
 * it after detaching it from its old parent. onResume reloads the stream and then pauses or
 * resumes it according to playflag. Playback is switched through setplay from three places: a
 * broadcast whose "data" extra is "1" or "0", the start button, and a double tap on the video
 * area. Comments live in one in-memory list that the adapter renders and the send button appends
 * to.
 */
package com.wk.xianhuobao.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.ZhiboActivity;
import com.wk.xianhuobao.activity.ZhibodanActivity;
import com.wk.xianhuobao.base.BaseFragment;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.ViewNews;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomeZhiboFragment extends BaseFragment implements
        Serializable {

    /**
     * Root view, inflated on the first onCreateView; while it is non-null the layout, listeners
     * and broadcast receiver are not set up again.
     */
    private View view = null;

    private VideoView videoView = null;

    private RelativeLayout ll = null;

    private ImageView bt_start;

    private ImageView bt_quanping;

    private ImageView play_menu;

    private ImageView imageView_zhibo_adv;

    /**
     * Time in milliseconds of the first touch-down of the current tap sequence; zero until the
     * first touch.
     */
    private long firstclick;

    private long lastclick;

    /**
     * Touch-downs counted in the current sequence; reset to zero once more than 300 ms has passed
     * since firstclick.
     */
    private long countclick;

    /**
     * Play state requested by the broadcast receiver, reapplied by onResume; with its default of
     * false, a resumed video is started by play() and then paused.
     */
    private boolean playflag = false;

    private ListView listView_pinglun;

    private PinglunAdapter pinglunAdapter;

    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged is enough to show a new comment.
     */
    private List<CommonBean> ListviewPl;

    private Handler handler;

    /**
     * Controller overlay, toggled by single clicks and forced visible by a double tap.
     */
    private View vx;

    private TextView home_zhibo_plnum;

    private Button sendbtn;

    private EditText plcontent;

    private RelativeLayout plview;

    private ReceiveBroadCast receiveBroadCast;

    private TextView zhibo_pl_nicheng;

    private TextView zhibo_pl_time;

    private TextView zhibo_pl_content;

    private ImageView zhibo_pl_header;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Called from onCreateView only while view is still null, so the receiver is registered once
     * per fragment instance and matched by the unregister in onDestroy.
     */
    public void regBroadCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getResources().getString(R.string.broadcast_zhibo));
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiveBroadCast);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // play() sets the stream URI and starts it; the branch below then keeps it running or
        // pauses it according to playflag and updates the start button icon.
        play();
        if(playflag)
            setplay(1);
        else
            setplay(0);
    }

    /**
     * Maps the broadcast's "data" extra to a play state: "1" stores true and starts, "0" stores
     * false and pauses; any other value leaves playback unchanged.
     */
    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getResources().getString(R.string.broadcast_zhibo))) {
                String message = intent.getStringExtra("data");
                if(message.equals("1")){
                    playflag = true;
                    setplay(1);
                }else if(message.equals("0")){
                    playflag = false;
                    setplay(0);
                }
            }
        }
    }

    /**
     * 评论listview适配器
     */
    private class PinglunAdapter extends ArrayAdapter<CommonBean> {
        private LayoutInflater mInflater;

        private List<CommonBean> list;

        /**
         * Round-cornered options with radius 360, cached in memory and on disk, used for every
         * row's avatar image.
         */
        private DisplayImageOptions options;

        private DisplayImageOptions options2;

        public PinglunAdapter(Context context, int resource,
                              List<CommonBean> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            list = objects;
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360))
                    .build();
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewNews nw;
            // View-holder pattern: a new row is inflated and its four child views are looked up
            // once and stored in a ViewNews tag; a recycled row reads that holder back instead of
            // searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_zhibo_plitem,
                        null);
                nw = new ViewNews();
                nw.setImg((ImageView) convertView.findViewById(R.id.zhibo_pl_header));
                nw.setTitle((TextView) convertView.findViewById(R.id.zhibo_pl_nicheng));
                nw.setTime((TextView) convertView.findViewById(R.id.zhibo_pl_time));
                nw.setTv_content((TextView) convertView.findViewById(R.id.zhibo_pl_content));
                convertView.setTag(nw);
            } else {
                nw = (ViewNews) convertView.getTag();
            }
            // The bean's title, time and Tv1 fill the three text views, and its imgurl is loaded
            // into the round image.
            nw.getTitle().setText(list.get(position).getTitle());
            nw.getTime().setText(list.get(position).getTime());
            nw.getTv_content().setText(list.get(position).getTv1());
            ImageLoader.getInstance().displayImage(
                    list.get(position).getImgurl(), nw.getImg(), options,
                    animateFirstListener);

            return convertView;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            regBroadCast();
            view = inflater.inflate(R.layout.home_zhibox, null);
            videoView = (VideoView) view.findViewById(R.id.videoView_zhibox);
            // Returning true marks every playback error as handled, so VideoView shows no error
            // dialog of its own and playback simply stops.
            videoView
                    .setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra) {
                            return true;
                        }
                    });
            ll = (RelativeLayout) view
                    .findViewById(R.id.videoView_zhibox_layout);
            vx = view.findViewById(R.id.zhibo_controller);
            // A single click on the video area toggles the controller overlay between visible and
            // gone.
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (vx.getVisibility() != View.VISIBLE) {
                        vx.setVisibility(View.VISIBLE);
                    } else {
                        vx.setVisibility(View.GONE);
                    }
                }
            });
            // 双击切换播放/暂停
            ll.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Example: a touch at t=1000 sets countclick to 1 and firstclick to
                            // 1000; a touch at t=1200 is within 300 ms, so countclick becomes 2
                            // and the 200 ms gap toggles playback; a touch at t=1500 is 500 ms
                            // after firstclick, so the count resets and a new sequence begins.
                            if (firstclick != 0
                                    && System.currentTimeMillis() - firstclick > 300) {
                                countclick = 0;
                            }
                            countclick++;

                            if (countclick == 1) {
                                firstclick = System.currentTimeMillis();
                            } else if (countclick == 2) {
                                lastclick = System.currentTimeMillis();

                                if (lastclick - firstclick < 300) {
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
                    // The touch is not consumed, so the click listener on the same layout still
                    // receives each tap.
                    return false;
                }
            });
            bt_start = (ImageView) view.findViewById(R.id.audio_start);
            // Decides by videoView.isPlaying() rather than playflag and leaves playflag unchanged,
            // so the next onResume applies the broadcast state again.
            bt_start.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        setplay(0);
                    } else {
                        setplay(1);
                    }
                }
            });
            play_menu = (ImageView) view.findViewById(R.id.play_menu);
            play_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ZhibodanActivity.class);
                    startActivity(intent);
                }
            });
            bt_quanping = (ImageView) view.findViewById(R.id.audio_fullscreen);
            bt_quanping.setImageDrawable(getResources().getDrawable(R.drawable.quanping2));
            bt_quanping.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ZhiboActivity.class);
                    startActivity(intent);
                }
            });
            imageView_zhibo_adv = (ImageView) view.findViewById(R.id.imageView_zhibo_adv);
            ImageLoader.getInstance().displayImage(
                    "drawable://" + R.drawable.advshili, imageView_zhibo_adv,new DisplayImageOptions.Builder() //
                    .cacheInMemory(true) //
                    .cacheOnDisk(true) //
                    .displayer(new RoundedBitmapDisplayer(30))//
                    .build());

            /**
             * 评论列表
             */
            ListviewPl = new ArrayList<CommonBean>();
            listView_pinglun = (ListView) view.findViewById(R.id.listView_pinglun);
            // Seeds the list with two fixed comments; the loop index is appended to the time and
            // text, so the times read "12:00" and "12:01".
            for (int i = 0; i < 2; i++) {
                CommonBean cb = new CommonBean();
                cb.setTitle("你牛什么牛");
                cb.setTime("12:0"+i);
                cb.setTv1("这个频道不错哦！赶紧来看看吧!看节目拿大奖"+i);
                cb.setImgurl("http://e.hiphotos.baidu.com/image/pic/item/14ce36d3d539b600be63e95eed50352ac75cb7ae.jpg");
                ListviewPl.add(cb);
            }
            pinglunAdapter = new PinglunAdapter(getContext(),
                    R.layout.home_zhibo_plitem, ListviewPl);
            listView_pinglun.setAdapter(pinglunAdapter);
            home_zhibo_plnum = (TextView) view.findViewById(R.id.home_zhibo_plnum);
            // The count is set once from the list size, here 2; comments added later by the send
            // button do not change this text.
            home_zhibo_plnum.setText(ListviewPl.size() + "条评论");
            plview = (RelativeLayout) view.findViewById(R.id.plview);
            // The input panel starts hidden; tapping the count shows it, and tapping the panel or
            // sending hides it.
            plview.setVisibility(View.GONE);
            plcontent = (EditText) view.findViewById(R.id.plcontent);
            sendbtn = (Button) view.findViewById(R.id.sendbtn);
            sendbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends a bean with a fixed title and time and whatever was typed, even if
                    // empty; the input text is not cleared afterwards.
                    CommonBean cb = new CommonBean();
                    cb.setTitle("测试");
                    cb.setTime("12:0");
                    cb.setTv1(plcontent.getText().toString());
                    cb.setImgurl("http://e.hiphotos.baidu.com/image/pic/item/14ce36d3d539b600be63e95eed50352ac75cb7ae.jpg");
                    ListviewPl.add(cb);
                    pinglunAdapter.notifyDataSetChanged();
                    plview.setVisibility(View.GONE);
                }
            });

            plview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plview.setVisibility(View.GONE);
                }
            });
            home_zhibo_plnum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plview.setVisibility(View.VISIBLE);
                }
            });
        }
        // Runs on every onCreateView, not only the first: a new thread sends a GET to the stream
        // URL with 5-second connect and read timeouts and posts a message with what = 1 on HTTP
        // 200. Any failure, including a timeout, is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(getResources().getString(R.string.zhibourl));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; WOW64; Trident/6.0)");
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "Close");

                    if (conn.getResponseCode() == 200) {
                        Message mes = new Message();
                        mes.what = 1;
                        handler.sendMessage(mes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // A cached view can still be attached to the container of an earlier creation; since a
        // View can have only one parent, it is detached first so the caller can attach it again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 播放视频
     *
     */
    public void play() {
        // Uses the same zhibourl resource that the background check in onCreateView requests.
        playVideo(getResources().getString(R.string.zhibourl));
    }

    /**
     * Code 0 pauses and shows the play icon, 1 starts and shows the pause icon, so the button
     * shows the action of its next press; other codes do nothing.
     */
    private void setplay(int code) {
        switch (code) {
            case 0:
                videoView.pause();
                bt_start.setImageDrawable(getResources().getDrawable(R.drawable.play));
                break;
            case 1:
                videoView.start();
                bt_start.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                break;
            default:
                break;
        }
    }

    private void playVideo(String path) {
        // Setting the URI on every resume reopens the stream from the URL instead of continuing
        // the earlier session.
        videoView.setVideoURI(Uri.parse(path));

        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
