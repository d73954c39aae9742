/*
 * Shows a futures quote header and a K-line chart for the instrument code held in
 * commonApplication. onCreateView loads the chart bars once with GetDataTask. It then starts a
 * Handler loop that fetches a live quote with GetDataTaskGetCode every 3 seconds; flushflag keeps
 * at most one quote fetch running at a time. Both tasks fill a string-resource template with the
 * market code, fetch XML through MyHttpUtil, and pull-parse it into CommonBean or OHLCEntity
 * objects. A broadcast receiver reloads the chart on demand, each quote result is rebroadcast with
 * its code and zqmc, and onDestroyView stops both the receiver and the loop.
 */
package com.android.futures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.futures.common.BaseFragment;
import com.android.futures.entity.CommonBean;
import com.android.futures.entity.OHLCEntity;
import com.android.futures.listener.OnGetMyView;
import com.android.futures.util.MyDialogLoading;
import com.android.futures.util.MyHttpUtil;
import com.android.futures.view.KChartsView;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class KChartsFragment extends BaseFragment {
    /**
     * Set from commonApplication when the view is created and brought back in line with it after
     * each quote result; the requests themselves read commonApplication.getCode() directly.
     */
    private String code;

    /*    1、昨收	@colstart;=6;
        3、开盘	@colstart;=7
        4、最高	@colstart;=8
        5、最低	@colstart;=9
        6、现价	@colstart;=10;
        7、幅度	@colstart;=199112
        8、涨跌	@colstart;=264648
        9、总手	@colstart;=13;
        10、总金额 @colstart;=19;
        11、名称	@colstart;=55;*/
    private TextView now_price, zhangdie, zhangdiefu, open_data, high_data, total_count_data, ysd_close_data, low_data, total_money_data;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Zero until init copies the real values from resources; the quote task picks among red, green
     * and normal by the sign of the change.
     */
    private int color_red = 0, color_green = 0, color_normal = 0, color_shuxian = 0;
    private Handler handler = new Handler();
    /**
     * True while no quote fetch is in flight. The loop clears it before starting
     * GetDataTaskGetCode, and that task's onPostExecute sets it back, even when parsing failed.
     */
    private boolean flushflag = true;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes first, so the 3-second loop keeps running even when the fetch
            // below is skipped; only onDestroyView stops it.
            handler.postDelayed(this, 3000L);//设置循环时间，此处是3秒
            if (flushflag) {
                flushflag = false;
                // Only one code is passed here, although GetDataTaskGetCode can join several into
                // one request.
                new GetDataTaskGetCode().execute(commonApplication.getCode());
            }

        }
    };
    private boolean firstflag = true, codeflag;


    /**
     * Receives the chart view in onCreateView, so it must be set before the view is created or it
     * misses the chart.
     */
    private OnGetMyView monGetMyView;
    public void setOnGetMyView(OnGetMyView onGetMyView){
        this.monGetMyView=onGetMyView;
    }
    private boolean ifshow;
    public boolean getIfshow(){
        return ifshow;
    }

    public void setIfshow(boolean ifshow){
        this.ifshow=ifshow;
    }
    /**
     * K线初始图
     */
    private KChartsView mMyChartsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kcharts, null);
        mMyChartsView = (KChartsView) view.findViewById(R.id.my_charts_view);
        if(monGetMyView!=null){
            monGetMyView.setKChartView(mMyChartsView);
        }
        // Fills the detail fields with the values of the bar the chart reports; ysd_close_data
        // receives that bar's close value.
        mMyChartsView.setOnKxData(new KChartsView.OnKxData() {
            @Override
            public void onData(OHLCEntity ohlcEntity) {
                open_data.setText(""+ohlcEntity.getOpen());
                high_data.setText(""+ohlcEntity.getHigh());
                if (ohlcEntity.getVol() > 0) {
                    // Volume is divided by 100 before formatting, so 250000 goes to
                    // ConstUtil.trans as 2500.0; a zero or negative volume shows "-".
                    total_count_data.setText(ConstUtil.trans(ohlcEntity.getVol() / 100.0));
                } else {
                    total_count_data.setText("-");
                }
                ysd_close_data.setText("" + ohlcEntity.getClose());
                low_data.setText("" + ohlcEntity.getLow());
                if (ohlcEntity.getMoney() > 0) {
                    total_money_data.setText(ConstUtil.trans(ohlcEntity.getMoney()));
                } else {
                    total_money_data.setText("-");
                }
            }
        });
        code = commonApplication.getCode();
        // init must run before any task starts, because both onPostExecute methods and the chart
        // callback write to the fields it looks up.
        init(view);
        regBroadCast();
        new GetDataTask().execute();
        // post runs the task on the next turn of the main loop with no delay; after that the task
        // schedules itself every 3 seconds.
        handler.post(task);
        return view;
    }

    /**
     * 控件注册
     */
    private void init(View view) {
        color_green = getResources().getColor(R.color.color_green);
        color_shuxian = getResources().getColor(R.color.color_shuxian);
        color_red = getResources().getColor(R.color.color_red);
        color_normal = getResources().getColor(R.color.color_normal);
        now_price = (TextView) view.findViewById(R.id.now_price);
        zhangdie = (TextView) view.findViewById(R.id.zhangdie);
        zhangdiefu = (TextView) view.findViewById(R.id.zhangdiefu);
        open_data = (TextView) view.findViewById(R.id.open_data);
        high_data = (TextView) view.findViewById(R.id.high_data);
        total_count_data = (TextView) view.findViewById(R.id.total_count_data);
        ysd_close_data = (TextView) view.findViewById(R.id.ysd_close_data);
        low_data = (TextView) view.findViewById(R.id.low_data);
        total_money_data = (TextView) view.findViewById(R.id.total_money_data);
    }

    /**
     * 注册广播
     */
    public void regBroadCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // Only intents whose action equals the broadcast_kxian string resource reach the receiver.
        filter.addAction(getResources().getString(R.string.broadcast_kxian));
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    /**
     * 广播接收者类
     */
    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A "data" extra of "1" reloads the chart quietly, "2" reloads it and shows a loading
            // dialog, and any other string is ignored.
            if (action.equals(getResources().getString(R.string.broadcast_kxian))) {
                String message = intent.getStringExtra("data");
                if (message.equals("1")) {
                    new GetDataTask().execute();
                } else if (message.equals("2")) {
                    new GetDataTask().execute();
                    // The dialog is dismissed only when a GetDataTaskGetCode finishes, not when
                    // this chart load finishes.
                    // A dialog still shown from an earlier "2" is closed, not left behind.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = new MyDialogLoading(getContext());
                    mProgressDialog.setTitle("请求数据");
                    mProgressDialog.show();
                }
            }
        }
    }


    //发送广播
    public void sendBroadCast(String broadCaststr, String code, String zqmc) {
        // Used after each quote result so that other listeners learn the current code and its
        // zqmc.
        Intent intent = new Intent();
        intent.setAction(broadCaststr);
        intent.putExtra("code", code);
        intent.putExtra("zqmc", zqmc);
        getContext().sendBroadcast(intent);
    }

    /**
     * 取消广播的注册. The receiver and the loop start with each view, in onCreateView, so they end
     * with it.
     */
    @Override
    public void onDestroyView() {
        // Removing every callback also cancels the pending 3-second repost, so the quote loop
        // stops with the view.
        getActivity().unregisterReceiver(receiveBroadCast);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private MyDialogLoading mProgressDialog;

    /**
     * Fetches the live quote for one or more codes and paints the price, change and change-percent
     * fields in the colour that matches the change's sign.
     */
    private class GetDataTaskGetCode extends AsyncTask<String, Void, CommonBean> {
        @Override
        protected CommonBean doInBackground(String... params) {
            CommonBean cb = null;
            String id = "";
            Boolean flag = false;
            Boolean cbflag = false;
            try {
                XmlPullParser xpp = Xml.newPullParser();
                String str = "";
                // Joins the market codes with commas and then drops the last comma, so {"a","b"}
                // becomes getMarkCode("a") + "," + getMarkCode("b"). With no params, substring(0,
                // -1) throws, and the catch below returns null.
                for (int i = 0; i < params.length; i++) {
                    str += ConstUtil.getMarkCode(params[i]) + ",";
                }
                str = str.substring(0, str.length() - 1);
                if (commonApplication.getIp() != null) {
                    // Doubled percent signs in the template become single ones before
                    // String.format, so "%%s" turns into "%s" and is filled with the joined codes.
                    // When commonApplication has an IP, the request goes through getHexinExtend
                    // with that IP instead of getHexin.
                    xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(getResources().getString(R.string.hexin_shishi).replace("%%", "%"), str))));
                } else {
                    xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(getResources().getString(R.string.hexin_shishi).replace("%%", "%"), str))));
                }
                // The parser reads the document only once, so only the first pass sees events.
                // Later passes find it already at END_DOCUMENT, or stop at once because the error
                // flag is still set.
                for (int i = 0; i < params.length; i++) {
                    int eventcode = xpp.getEventType();
                    while (eventcode != XmlPullParser.END_DOCUMENT) {
                        switch (eventcode) {
                            case XmlPullParser.START_DOCUMENT: //判断当前事件是否为文档开始事件
                                break;
                            case XmlPullParser.START_TAG:
                                //判断当前事件是否为标签元素开始事件
                                String name = xpp.getName(); //获取解析器当前指向的元素的名称
                                // An ErrorCode element ends parsing. cb keeps whatever was built
                                // so far, and stays null if no Record came before it.
                                if (name.equalsIgnoreCase("ErrorCode")) {
                                    xpp.nextText();
                                    flag = true;
                                } else if (name.equalsIgnoreCase("Record")) {
                                    // Each Record start replaces cb, so when the reply holds
                                    // several records only the last one is returned.
                                    cb = new CommonBean();
                                } else if (cb != null && name.equalsIgnoreCase("Item")) {
                                    // The value is read by stepping once past the Item start and
                                    // calling nextText, which expects a child start tag right
                                    // there. A non-numeric Id throws and ends the parse through
                                    // the catch. Ids not listed below are skipped.
                                    id = xpp.getAttributeValue(null, "Id");
                                    switch (Integer.parseInt(id)) {
                                        case 5:  //代码
                                            xpp.next();
                                            cb.setCode(xpp.nextText());
                                            break;
                                        case 6:  //昨收
                                            xpp.next();
                                            cb.setZuoshou(xpp.nextText());
                                            break;
                                        case 7: //开盘
                                            xpp.next();
                                            cb.setKaipan(xpp.nextText());
                                            break;
                                        case 8: //最高
                                            xpp.next();
                                            cb.setZuigao(xpp.nextText());
                                            break;
                                        case 9: //最低
                                            xpp.next();
                                            cb.setZuidi(xpp.nextText());
                                            break;
                                        case 10: //现价
                                            xpp.next();
                                            cb.setXianjia(xpp.nextText());
                                            break;
                                        case 199112: //涨幅
                                            xpp.next();
                                            cb.setZhangfu(xpp.nextText());
                                            break;
                                        case 264648: //涨跌
                                            xpp.next();
                                            cb.setZhangdie(xpp.nextText());
                                            break;
                                        case 13: //总手
                                            xpp.next();
                                            cb.setVol(xpp.nextText());
                                            break;
                                        case 19: //金额
                                            xpp.next();
                                            cb.setMoney(xpp.nextText());
                                            break;
                                        case 55: //名称
                                            xpp.next();
                                            cb.setZqmc(xpp.nextText());
                                            break;
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG: //判断当前事件是否为标签元素结束事件
                                cbflag = false;
                                break;
                        }
                        if (flag) {
                            break;
                        }
                        eventcode = xpp.next();
                    }
                }
            } catch (Exception err) {
                // On any failure the partly filled bean, or null, is still returned and handled by
                // onPostExecute.
                System.out.println("获取err===:" + err.getMessage());
            }
            return cb;
        }

        @Override
        protected void onPostExecute(CommonBean result) {
            // The colour comes from the sign of zhangdie, with an empty value read as "0". For
            // example, "-1.5" gives green, "2" gives red and "" gives normal.
            int co = color_red;
            try {
                // If result is null, the exception is caught here and the header is left
                // unchanged. The steps after the try still run, so the loop keeps working.
                if (Double.valueOf(ConstUtil.trimemptytodouble(result.getZhangdie(), "0")) < 0) {
                    co = color_green;
                } else if (Double.valueOf(ConstUtil.trimemptytodouble(result.getZhangdie(), "0")) > 0) {
                    co = color_red;
                } else {
                    co = color_normal;
                }
                now_price.setTextColor(co);
                zhangdie.setTextColor(co);
                zhangdiefu.setTextColor(co);
                now_price.setText(ConstUtil.trimemptytodouble(result.getXianjia()));
                zhangdie.setText(ConstUtil.trimemptytodouble(result.getZhangdie()));
                zhangdiefu.setText(ConstUtil.trimemptytodouble(result.getZhangfu()) + "%");
                sendBroadCast(getResources().getString(R.string.broadcast_hq_title), result.getCode(), result.getZqmc());
                // An empty zuoshou is stored in commonApplication as 0.
                commonApplication.setZuoshou(Double.valueOf(ConstUtil.trimemptytodouble(result.getZuoshou(), "0")));
            } catch (Exception err) {
                System.out.println("err==88888=mmm=====:" + err.getMessage());
            }

            // Picks up a code change made elsewhere, so the field matches the code the loop now
            // requests.
            if (!code.equals(commonApplication.getCode())) {
                code = commonApplication.getCode();
            }
            super.onPostExecute(result);
            if (firstflag) {
                firstflag = false;
            }
            // Reopens the gate so the next 3-second tick can start another quote fetch.
            flushflag = true;
            // Closes the dialog opened by a "2" broadcast. A later quote result may close it
            // before the chart reload that the same broadcast started has finished.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Loads the K-line bars for the current commonApplication code and hands them to the chart
     * view.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<OHLCEntity>> {
        @Override
        protected ArrayList<OHLCEntity> doInBackground(Void... params) {
            ArrayList<OHLCEntity> listte = new ArrayList();
            OHLCEntity te = null;
            String id = "";
            Boolean flag = false;
            try {
                XmlPullParser xpp = Xml.newPullParser();
                if (commonApplication.getIp() != null) {
                    // Uses the hexin_kxian template with a single market code, and chooses between
                    // getHexinExtend and getHexin in the same way as the quote request.
                    xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(getResources().getString(R.string.hexin_kxian).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                } else {
                    xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(getResources().getString(R.string.hexin_kxian).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                }
                int eventcode = xpp.getEventType();
                while (eventcode != XmlPullParser.END_DOCUMENT) {
                    switch (eventcode) {
                        case XmlPullParser.START_DOCUMENT: //判断当前事件是否为文档开始事件
                            break;
                        case XmlPullParser.START_TAG: //判断当前事件是否为标签元素开始事件
                            String name = xpp.getName(); //获取解析器当前指向的元素的名称
                            if (name.equalsIgnoreCase("ErrorCode")) {
                                xpp.nextText();
                                flag = true;
                            } else if (name.equalsIgnoreCase("Record")) {
                                // A Record start begins a new bar, and the matching Record end
                                // adds it to the list. Items that arrive outside a Record are
                                // ignored because te is null.
                                te = new OHLCEntity();
                            } else if (te != null && name.equalsIgnoreCase("Item")) {
                                id = xpp.getAttributeValue(null, "Id");
                                // Id picks the OHLC field. Double.valueOf on text that is not a
                                // number throws and ends the parse, but the bars already collected
                                // are kept.
                                switch (Integer.parseInt(id)) {
                                    case 1:  //时间
                                        xpp.next();
                                        te.setDate(xpp.nextText());
                                        break;
                                    case 7: //开盘
                                        xpp.next();
                                        te.setOpen(Double.valueOf(xpp.nextText()));
                                        break;
                                    case 8: //最高
                                        xpp.next();
                                        te.setHigh(Double.valueOf(xpp.nextText()));
                                        break;
                                    case 9: //最低
                                        xpp.next();
                                        te.setLow(Double.valueOf(xpp.nextText()));
                                        break;
                                    case 11: //收盘
                                        xpp.next();
                                        te.setClose(Double.valueOf(xpp.nextText()));
                                        break;
                                    case 13: //总手
                                        xpp.next();
                                        te.setVol(Double.valueOf(xpp.nextText()));
                                        break;
                                    case 19: //金额
                                        xpp.next();
                                        te.setMoney(Double.valueOf(xpp.nextText()));
                                        break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG: //判断当前事件是否为标签元素结束事件
                            // Only completed records are added, so a bar still half-read when
                            // parsing fails is dropped.
                            if (xpp.getName().equalsIgnoreCase("Record") && te != null) {
                                listte.add(te);
                                te = null;
                            }
                            break;
                    }
                    if (flag) {
                        break;
                    }
                    eventcode = xpp.next();
                }
            } catch (Exception err) {
                System.out.println("获取err:" + err.getMessage());
            }
            // Reverses the parsed order before returning it, so records A, B, C reach the chart as
            // C, B, A; an empty or failed parse returns an empty list.
            ArrayList<OHLCEntity> listtex = new ArrayList<>();
            if (listte.size() > 0) {
                for (int i = listte.size() - 1; i >= 0; i--) {
                    listtex.add(listte.get(i));
                }
            }
            return listtex;
        }

        @Override
        protected void onPostExecute(ArrayList<OHLCEntity> result) {
            // The chart always receives a list, possibly an empty one. The lower tab titles are
            // reset on every load, and postInvalidate asks for a redraw.
            mMyChartsView.setOHLCData(result);
            mMyChartsView.setLowerChartTabTitles(new String[]{"成交量", "MACD", "KDJ"});
            mMyChartsView.postInvalidate();
            super.onPostExecute(result);
        }
    }
}
