/*
 * Shows one security on a two-page ViewPager, with an intraday chart fragment on page 0 and a
 * K-line fragment on page 1. onCreate first copies display settings from the launching Intent into
 * the shared CommonApplication, then builds the title bar and the pager. The current code is
 * either a single code or one entry of a comma-separated list, which the left and right buttons
 * step through. Each step writes the new code to CommonApplication and broadcasts a reload action
 * chosen by the visible page. Holding a chart for one second locks page swiping, using a polling
 * thread that shares the volatile timedown and threadflag fields. The self-stock button edits a
 * watchlist stored in shared storage.
 */
package com.android.futures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.futures.common.CommonApplication;
import com.android.futures.listener.OnGetMyView;
import com.android.futures.listener.OnMyViewpageListener;
import com.android.futures.util.CustomToast;
import com.android.futures.util.MyDialogLoading;
import com.android.futures.view.KChartsView;
import com.android.futures.view.MyHqViewpage;
import com.android.futures.view.TimesView;
import com.wk.xianhuobao.adapter.HqExtendViewpagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** 主界面HQtabhost
 *
 * 功能：1,行情横屏切换主状态。
 * 2,管理分时和k线View和回调。
 */
public class MyViewPageActivity extends FragmentActivity implements View.OnLongClickListener, View.OnClickListener, Handler.Callback ,ViewPager.OnPageChangeListener
{
    private CommonApplication commonApplication;
    /**
     * Message what value that makes handleMessage dismiss the loading dialog, when one is set.
     */
    private final static int WHAT = 1987;

    private MyHqViewpage viewPager;

    private static final Integer[] TABS = {R.layout.tab_times, R.layout.tab_kcharts,R.layout.tab_self, R.layout.tab_about};




    private LinearLayout mBack;
    private LinearLayout mLeft;
    private LinearLayout mRight;
    private LinearLayout mFind;

    private TextView title_zqmc;
    private TextView title_code;

    private Button back_btn;
    private Button leftbtn;
    private Button rightbtn;
    private Button findbtn;

    private Button selfstockbtn;
    private LinearLayout title_selfstockbtn;

    private MyDialogLoading mProgressDialog;
    private String code;
    private boolean codeflag;//是否单个代码显示行情判断标志


    private long mExitTime;

    /**
     * Default list, replaced in onCreate when the Intent carries a "listcode" extra; entries are
     * matched against codes as plain strings.
     */
    private String[] listcode = {"600516","600483","002197","603338","600082","002505","300500","000513","600781"};//列表数据
    private int codeindex = 0;//代码标识，当前索引

    private TextView
            total_count_data,total_money_data, open_data,ysd_close_data,low_data,high_data,now_price,
            zhangdiefu,zhangdie;

    private int color_red = 0;
    private int color_green = 0;
    private int color_normal = 0;
    private int color_shuxian = 0;

    private boolean selfstockflag;//自选股标记

    private boolean firstflag = true;

    private List<Fragment> listFragment = null;
    private HqExtendViewpagerAdapter hangqingViewpagerAdapter;


    // Shared with the long-press poller thread.
    private volatile boolean threadflag = false;
    /**
     * Comma-separated watchlist read from "hq.dat" by checkSelfstock, which turns a missing value
     * into ""; onClick edits it only when it is not null.
     */
    String listcodekey = null;
    private Context context;
    /**
     * Created with the activity, so it posts to the main thread; onDestroy removes every callback
     * and message queued on it.
     */
    private Handler handler = new Handler();

    private Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this, 3000);

            if (flushflag) {

                flushflag = false;
            }
        }
    };

    //标题栏广播接收器类定义
    private ReceiveBroadCast receiveBroadCast;

    //标题栏广播接收器类
    private class ReceiveBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Uses the same resource string that regBroadCast filters on, so only title broadcasts
            // change the header text.
            if(action.equals(getResources().getString(R.string.broadcast_hq_title)))
            {
                //更新文本
                String code = intent.getStringExtra("code");
                String zqmc = intent.getStringExtra("zqmc");
                // An empty code extra leaves the current title unchanged.
                if(!code.isEmpty())
                {
                    title_code.setText(code);
                    title_zqmc.setText(zqmc);
                }
            }
        }
    }

    //注册广播接收器
    public void regBroadCast()
    {
        // Registered on the base context; onDestroy unregisters from that same context, so both
        // calls must use the same one.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getResources().getString(R.string.broadcast_hq_title));
        this.getBaseContext().registerReceiver(receiveBroadCast,filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        commonApplication = (CommonApplication)getApplicationContext();
        // Android requires the window feature to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity4viewpage_my);
        // Any exception during setup leaves hqopen false, so CommonApplication does not report the
        // screen as open.
        try
        {
            context = this;
            codeflag = false;
            code = this.getIntent().getStringExtra("code");

            // Each missing extra resets its setting rather than keeping a value from an earlier
            // launch: xaxis and ip become null, maxcount 0, timestype 0 and timezone 8.
            if(getIntent().hasExtra("xaxis"))
            {
                commonApplication.setXaxis(getIntent().getStringExtra("xaxis"));
            }
            else
            {
                commonApplication.setXaxis(null);
            }
            if(getIntent().hasExtra("ip"))
            {
                commonApplication.setIp(getIntent().getStringExtra("ip"));

            }
            else
            {
                commonApplication.setIp(null);
            }

            if(getIntent().hasExtra("maxcount"))
            {
                commonApplication.setDatamaxcount(getIntent().getIntExtra("maxcount",240));

            }
            else
            {
                commonApplication.setDatamaxcount(0);
            }
            if(getIntent().hasExtra("timestype"))
            {
                commonApplication.setTimestype(getIntent().getIntExtra("timestype", 0));
            }
            else
            {
                commonApplication.setTimestype(0);
            }
            if(getIntent().hasExtra("timezone"))
            {
                commonApplication.setTimezone(getIntent().getIntExtra("timezone",0));
            }
            else
            {
                commonApplication.setTimezone(8);
            }

            // With no list, the passed code is shown alone and codeflag later hides the arrows.
            // For example, with listcode "600516,600483" and code "600483", the loop sets
            // codeindex to 1. If the code is not in the list, codeindex stays 0 and the first
            // entry becomes current.
            String listcodestr = this.getIntent().getStringExtra("listcode");
            if(listcodestr == null || listcodestr.isEmpty())
            {
                commonApplication.setCode(code);
                codeflag = true;
            }
            else
            {
                listcode = listcodestr.split(",");
                codeflag = false;
                for(int i = 0;i<listcode.length;i++)
                {
                    if(listcode[i].equals(code))
                    {
                        codeindex = i;
                        break;
                    }
                }

                commonApplication.setCode(listcode[codeindex]);
                code = commonApplication.getCode();
            }
            commonApplication.setHqopen(true);
            ConstUtil.hqopen = true;
            regBroadCast();
            // Must follow the extras handling, because initViews reads codeflag and timestype and
            // calls checkSelfstock against the code just stored.
            initViews();
            viewPager = (MyHqViewpage) this.findViewById(R.id.hangqing_viewpage);
            // Swiping starts enabled; the long-press listeners turn it off and on.
            viewPager.setHuadongflag(true);
            initViewPager();
        }
        catch(Exception e)
        {
            commonApplication.setHqopen(false);
        }

    }

    /**
     *  功能描述:初始化ViewPager管理分时和k线。
     */
    private void initViewPager() {

        // Page order matters: onClick picks the reload broadcast by getCurrentItem, with 0 for the
        // intraday page and 1 for the K-line page.
        listFragment = new ArrayList<Fragment>();
        //add TimesFragment
        final TimesFragment fragmenttimes=new TimesFragment();
        listFragment.add(fragmenttimes);
        // The fragment hands over its chart view through this callback, and the touch listener is
        // attached then.
        fragmenttimes.setOnGetMyView(new OnGetMyView() {
            @Override
            public void setTimesView(TimesView timesView) {
                timesView.setOnMyViewpageListener(new OnMyViewpageListener() {
                    @Override
                    public void down(long t) {

                        // A press is timed only while swiping is enabled, that is, while the pager
                        // is not already locked.
                        if(viewPager.getHuadongflag())
                        {
                            // timedown is stored before the thread check, so a new press also
                            // moves the start time that a running poller is comparing against.
                            timedown = t;
                            // A new poller starts only when no running one has set threadflag.
                            if(!threadflag)
                            {
                                new Thread(new Runnable() {
                                    public void run() {
                                        threadflag = true;
                                        // Spins until up() zeroes timedown or the press lasts 1000
                                        // ms. For example, with a press at 5000 ms the loop breaks
                                        // once now reaches 6000, locks swiping and calls
                                        // setIfshow(true) on the intraday fragment.
                                        while(true)
                                        {
                                            if(timedown <= 0)
                                            {
                                                break;
                                            }
                                            else
                                            {
                                                long now = System.currentTimeMillis();
                                                if(now - timedown >=1000)//按住1秒后锁定翻页
                                                {
                                                    Log.d("==thread===",""+"-=-="+viewPager.getHuadongflag());
                                                    viewPager.setHuadongflag(false);
                                                    fragmenttimes.setIfshow(true);

                                                    break;                                                }
                                            }
                                        }
                                        threadflag = false;
                                    }
                                }).start();
                            }
                        }
                    }

                    @Override
                    public void up() {
                        // Zeroing timedown makes any running poller exit on its next check;
                        // swiping is then enabled again.
                        timedown = 0;
                        viewPager.setHuadongflag(true);
                        fragmenttimes.setIfshow(false);
                    }
                });
            }

            @Override
            public void setKChartView(KChartsView kChartsView) {

            }
        });

        //add KChartsFragment
        KChartsFragment kChartsFragment=new KChartsFragment();
        listFragment.add(kChartsFragment);
        kChartsFragment.setOnGetMyView(new OnGetMyView() {
            @Override
            public void setTimesView(TimesView timesView) {

            }

            @Override
            public void setKChartView(KChartsView kChartsView) {
                // Same one-second lock as the intraday view, sharing the same timedown and
                // threadflag fields and the same fragment calls.
                kChartsView.setOnMyViewpageListener(new OnMyViewpageListener() {
                    @Override
                    public void down(long t) {

                        if(viewPager.getHuadongflag())
                        {
                            timedown = t;
                            if(!threadflag)
                            {
                                new Thread(new Runnable() {
                                    public void run() {
                                        threadflag = true;
                                        while(true)
                                        {
                                            if(timedown <= 0)
                                            {
                                                break;
                                            }
                                            else
                                            {
                                                long now = System.currentTimeMillis();
                                                if(now - timedown >=1000)//按住1秒后锁定翻页
                                                {
                                                    Log.d("==thread===",""+"-=-="+viewPager.getHuadongflag());
                                                    viewPager.setHuadongflag(false);
                                                    fragmenttimes.setIfshow(true);

                                                    break;                                                }
                                            }
                                        }
                                        threadflag = false;
                                    }
                                }).start();
                            }
                        }
                    }

                    @Override
                    public void up() {
                        timedown = 0;
                        viewPager.setHuadongflag(true);
                        fragmenttimes.setIfshow(false);
                    }
                });
            }
        });

       hangqingViewpagerAdapter = new HqExtendViewpagerAdapter(getSupportFragmentManager(), listFragment, null);

        viewPager.setAdapter(hangqingViewpagerAdapter);
        // With two pages, a limit of one neighbour keeps both fragments alive while either is
        // shown.
        viewPager.setOffscreenPageLimit(1);//设置缓存数目

        //设置当前页为第一页
        viewPager.setCurrentItem(0);


        //设置监听事件
        viewPager.setOnPageChangeListener(this);
    }





    /**
     * First resets the button to "not in watchlist", then scans the comma-split list for an exact
     * match of the current code. For example, "600516,600483" with current code "600483" sets the
     * flag and the filled icon.
     */
    private void checkSelfstock() {
        listcodekey = ConstUtil.getsharedkey(context, "hq.dat", "listcode");
        selfstockbtn.setBackgroundResource(R.drawable.self_x);
        selfstockflag = false;

        if(listcodekey == null)
            listcodekey="";

        if(!listcodekey.equals("")) {

            String codes[] = listcodekey.split(",");

            for (int i = 0; i < codes.length; i++) {

                if(codes[i].equals(commonApplication.getCode()))
                {
                    selfstockflag = true;
                    selfstockbtn.setBackgroundResource(R.drawable.self_);
                    break;
                }
            }
        }
    }

    private void initViews() {




        // Each button and its enclosing layout share this handler, and onClick treats every such
        // pair alike.
        selfstockbtn = (Button)findViewById(R.id.selfstockbtn);             //自选按钮
        selfstockbtn.setOnClickListener(this);
        title_selfstockbtn =  (LinearLayout)findViewById(R.id.title_selfstockbtn);             //自选按钮
        title_selfstockbtn.setOnClickListener(this);
        back_btn =  (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        leftbtn =  (Button)findViewById(R.id.leftbtn);
        leftbtn.setOnClickListener(this);

        rightbtn =  (Button)findViewById(R.id.rightbtn);
        rightbtn.setOnClickListener(this);
        findbtn =  (Button)findViewById(R.id.findbtn);
        findbtn.setOnClickListener(this);

        // A non-zero timestype hides the watchlist and find buttons.
        if(commonApplication.getTimestype() != 0)
        {
            selfstockbtn.setVisibility(View.GONE);
            findbtn.setVisibility(View.GONE);
        }
        checkSelfstock();

        color_green = this.getBaseContext().getResources().getColor(R.color.color_green);
        color_shuxian = this.getBaseContext().getResources().getColor(R.color.color_shuxian);
        color_red = this.getBaseContext().getResources().getColor(R.color.color_red);
        color_normal = this.getBaseContext().getResources().getColor(R.color.color_normal);

        mBack = (LinearLayout) this.findViewById(R.id.title_back_btn);
        mBack.setOnClickListener(this);
        mLeft =(LinearLayout) this.findViewById(R.id.title_left_btn);
        mLeft.setOnClickListener(this);
        mRight =(LinearLayout) this.findViewById(R.id.title_right_btn);
        mRight.setOnClickListener(this);
        mFind =(LinearLayout) this.findViewById(R.id.title_find_btn);
        mFind.setOnClickListener(this);
        title_zqmc = (TextView)findViewById(R.id.title_zqmc);
        title_code = (TextView)findViewById(R.id.title_code);

        // Sets the initial title from the Intent; title broadcasts replace it later.
        if(this.getIntent().hasExtra("code"))
            title_code.setText(this.getIntent().getStringExtra("code"));
        if(this.getIntent().hasExtra("zqmc"))
            title_zqmc.setText( this.getIntent().getStringExtra("zqmc"));


        // A single code leaves nothing to step through, so the arrows are hidden.
        if(codeflag)//单个股票代码显示隐藏左右切换按钮
        {
            mLeft.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);

        }

    }



    @Override
    protected void onDestroy() {

        // Undoes onCreate: unregisters the receiver, clears both hqopen flags and drops anything
        // still queued on handler.
        this.getBaseContext().unregisterReceiver(receiveBroadCast);
        commonApplication.setHqopen(false);
        ConstUtil.hqopen = false;
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        switch (keyCode)
        {
            // Back finishes directly, and returning true stops default key handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

        // Set only when the current code changes, which triggers the refresh at the end.
        boolean send = false;
        if (view.getId() == R.id.title_back_btn || view.getId() == R.id.back_btn) {
            finish();
        }
        else if ( view.getId() == R.id.title_left_btn || view.getId() == R.id.leftbtn) {
            // Steps back one place unless already at 0, then skips one empty entry. For example,
            // with "a,,b" at index 2 it moves to 1, finds it empty and lands on 0. At index 0 with
            // an empty entry it moves forward to 1 instead.
            if(codeindex > 0)
                --codeindex;
            if(listcode[codeindex].isEmpty())
            {
                if (codeindex > 0)
                {
                    --codeindex;
                }
                else
                {
                    ++codeindex;
                }
            }
            commonApplication.setCode(listcode[codeindex]);
            send = true;


        }
        else if ( view.getId() == R.id.title_selfstockbtn || view.getId() == R.id.selfstockbtn) {

            // Edits happen only once checkSelfstock has loaded the list.
            if(listcodekey != null)
            {
                listcodekey = listcodekey.trim();
                if(!selfstockflag)//添加自选股
                {
                    if(listcodekey.trim().equals(""))
                    {
                        listcodekey = commonApplication.getCode();
                    }
                    else
                    {
                        // The list is rebuilt without empty entries from doubled commas, the
                        // current code is appended, and substring(1) drops the leading comma. For
                        // example, "a,,b" plus "c" builds ",a,b,c" and stores "a,b,c".
                        String codes[] = listcodekey.trim().split(",");
                        String listcodenew = "";
                        for (int i = 0; i < codes.length; i++) {
                            if(!codes[i].equals(""))
                            {
                                listcodenew+=","+codes[i];
                            }
                        }
                        listcodenew+=","+commonApplication.getCode();
                        listcodekey = listcodenew.substring(1);
                    }

                    selfstockflag = true;
                    selfstockbtn.setBackgroundResource(R.drawable.self_);
                    ConstUtil.setsharedkey(context, "hq.dat", "listcode", listcodekey);
                    CustomToast.showToast(context, "添加自选股成功!", 1000);



                    // The data extra is "1" for an added code and "2" for a removed one, with the
                    // code attached.
                    sendBroadCast(getResources().getString(R.string.broadcast_hq_self),"1",commonApplication.getCode());
                }
                else
                {
                    if(!listcodekey.equals(""))
                    {
                        String codes[] = listcodekey.trim().split(",");
                        String listcodenew = "";
                        for (int i = 0; i < codes.length; i++) {


                            // Every occurrence of the current code is removed, along with any
                            // empty entries.
                            if(!codes[i].equals("") && !codes[i].equals(commonApplication.getCode()))
                            {
                                listcodenew+=","+codes[i];
                            }
                        }
                        // Removing the last code stores "" rather than calling substring on an
                        // empty string.
                        if(listcodenew.length() > 0)
                            listcodekey = listcodenew.substring(1);
                        else
                            listcodekey="";



                        ConstUtil.setsharedkey(context, "hq.dat", "listcode", listcodekey);
                        CustomToast.showToast(context, "删除自选股成功!", 1000);
                        sendBroadCast(getResources().getString(R.string.broadcast_hq_self),"2",commonApplication.getCode());
                    }
                    // The button and flag reset even when the stored list was already empty.
                    selfstockbtn.setBackgroundResource(R.drawable.self_x);
                    selfstockflag = false;
                }
            }


        }
        else if ( view.getId() == R.id.title_right_btn || view.getId() == R.id.rightbtn) {
            // Mirrors the left step. At the last index with an empty entry it moves back one
            // place.
            if(codeindex < listcode.length-1)
                ++codeindex;
            if(listcode[codeindex].isEmpty())
            {
                if (codeindex < listcode.length - 1)
                {
                    ++codeindex;
                }
                else
                {
                    --codeindex;
                }
            }
            commonApplication.setCode(listcode[codeindex]);
            send = true;
        }


        // After a code change, the watchlist is checked again and only the visible page is told to
        // reload, through its own action with data "2" and an empty code.
        if(send)
        {
            checkSelfstock();
            if(viewPager.getCurrentItem() == 0)
            {
                sendBroadCast(getResources().getString(R.string.broadcast_hq_qiehuan),"2","");
            }
            else if(viewPager.getCurrentItem() == 1)
            {
                sendBroadCast(getResources().getString(R.string.broadcast_kxian),"2","");
            }
        }


    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean ret = false;
        // Returns true only when it actually dismissed the dialog, so other messages fall through
        // to other handling.
        if (msg.what == WHAT && mProgressDialog != null) {
            mProgressDialog.dismiss();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed.
        return false;
    }






    /**发送广播
     * @param action
     * @param data
     * @param code
     */
    public void sendBroadCast(String action,String data,String code)
    {
        // Sends an implicit broadcast with "data" and "code" extras to every receiver registered
        // for the action, including this activity's own receiver for the title action.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data",data);
        intent.putExtra("code",code);
        this.sendBroadcast(intent);
    }



    private boolean flushflag = true;

    /**
     * Start time of the current press in milliseconds, with 0 meaning no press. It is volatile
     * because the poller thread reads it while touch callbacks write it.
     */
    private volatile long timedown =0;//触摸时间
}
