/*
 * Shows live quote data for one code: a set of quote text fields, an intraday TimesView chart and,
 * in two of the three layouts, a MaimaipanView. A Runnable reposts itself every 3 seconds on the
 * handler and, when no earlier round is unfinished, starts a chain in which GetDataTaskGetCode
 * fetches and parses the quote XML into a CommonBean and fills the text fields, and its
 * onPostExecute then starts GetDataTask, which parses the chart records and, depending on layout
 * and selected tab, pan levels, detail rows or cj figures, plus zuoshou. flushflag is cleared when
 * the poller starts a chain and set again only when GetDataTask finishes, so the poller never
 * overlaps its own rounds. The zuoshou value is shared through commonApplication, written by both
 * tasks and read as chart baseline and fallback price. A broadcast receiver lets other code
 * trigger an extra round or show the loading dialog, and both receiver and poller are torn down in
 * onDestroyView.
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
import android.widget.Toast;

import com.android.futures.common.BaseFragment;
import com.android.futures.entity.Chengjiao;
import com.android.futures.entity.CommonBean;
import com.android.futures.entity.StockInfo;
import com.android.futures.entity.TimesEntity;
import com.android.futures.listener.OnGetMyView;
import com.android.futures.util.MyDialogLoading;
import com.android.futures.util.MyHttpUtil;
import com.android.futures.view.MaimaipanView;
import com.android.futures.view.TimesView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fields set in onCreateView (the text views, cj, stockInfo, code, mTimesView) are used by the
 * task classes, so no task may run before the view exists; the poller is posted only at the end of
 * onCreateView for that reason.
 */
public class TimesFragment extends BaseFragment {

    /**
     * Filled in place by the 成交 branch of GetDataTask and handed to the MaimaipanView only in
     * layout type 0; a new one is created with each view.
     */
    private Chengjiao cj;
    private MaimaipanView maimaipanView;
    private JSONArray mDatas;
    /**
     * Created with each view and written by the 五档 branch; its buy and sell arrays are written at
     * level indexes 0 to 4.
     */
    private StockInfo stockInfo;

    /**
     * Shown when the view is created or on a data "2" broadcast, and dismissed only at the end of
     * GetDataTask.onPostExecute, so it stays up for a whole round.
     */
    private MyDialogLoading mProgressDialog;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Code used for the chart request; copied from commonApplication when the view is created and
     * resynced after each quote round, while the other requests read commonApplication.getCode()
     * directly.
     */
    private String code;

    private TextView now_price;//现价
    private TextView zhangdie;//涨跌
    private TextView zhangdiefu;//涨跌幅
    private TextView open_data;//开盘
    private TextView high_data;//最高
    private TextView total_count_data;//总量
    private TextView ysd_close_data;//昨收
    private TextView low_data;//最低
    private TextView total_money_data;//总金额

    /**
     * These stay 0 until init loads them from resources; onPostExecute picks among red, green and
     * normal by the sign of the change value.
     */
    private int color_red = 0;
    private int color_green = 0;
    private int color_normal = 0;
    private int color_shuxian = 0;

    /**
     * Created with the fragment on the constructing thread's Looper; it runs the polling task and
     * is cleared in onDestroyView.
     */
    private Handler handler = new Handler();
    private boolean codeflag;

    /**
     * Optional listener; it receives the chart view only if it is set before onCreateView runs.
     */
    private OnGetMyView monGetMyView;


    public boolean getIfshow() {
        return ifshow;
    }

    public void setIfshow(boolean ifshow) {
        this.ifshow = ifshow;
    }

    private boolean ifshow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parses a fixed JSON literal and keeps its data array in mDatas; if parsing throws, a
        // short toast is shown and mDatas stays null.
        try {
            JSONObject json = new JSONObject("{\"error\":\"成功\",\"status\":0,\"data\":[{\"changeAmount\":5,\"weightedIndex\":6855,\"time\":\"09:31\",\"sell\":970,\"buy\":970,\"volume\":30,\"changeRate\":0.073,\"nonWeightedIndex\":6855}]}");
            mDatas = json.getJSONArray("data");
        } catch (JSONException e) {
            Toast.makeText(context, "数据组装异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles the switch action registered in regBroadCast; the "data" extra chooses between
     * running one quote round now ("1") and only showing the loading dialog ("2"), and any other
     * value does nothing.
     */
    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getResources().getString(R.string.broadcast_hq_qiehuan))) {
                String data = intent.getStringExtra("data");
                if (data.equals("1")) {
                    // Starts a round directly, without checking or clearing flushflag, so it can
                    // run beside a round started by the poller; its GetDataTask still sets
                    // flushflag to true when it finishes.
                    new GetDataTaskGetCode().execute(commonApplication.getCode());
                } else if (data.equals("2")) {
                    // A dialog still shown from before is closed, not left behind.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // This dialog is dismissed when the next GetDataTask finishes, whether that
                    // round came from the poller or from a data "1" broadcast.
                    mProgressDialog = new MyDialogLoading(getContext());
                    mProgressDialog.setTitle("请求数据");
                    mProgressDialog.show();
                }

            }
        }
    }

    /**
     * Registers on the hosting activity, so getActivity() must be non-null; each call stores a new
     * receiver in the field, and onDestroyView unregisters the one stored last.
     */
    public void regBroadCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getResources().getString(R.string.broadcast_hq_qiehuan));
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    /**
     * Must be called before onCreateView for the chart view to be passed on; a later call only
     * stores the listener.
     */
    public void setOnGetMyView(OnGetMyView onGetMyView) {
        monGetMyView = onGetMyView;
    }

    /**
     * The receiver and the poller start with each view, in onCreateView, so they end with it.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiveBroadCast);
        // A null token removes every pending callback and message on this handler, including the
        // self-reposting task, so no new round starts after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private TimesView mTimesView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout follows commonApplication.getTimestype(): 0 and 2 inflate layouts with a
        // MaimaipanView, 1 inflates one without it, so maimaipanView stays unset for type 1 and
        // each later pan access is guarded by the type.
        View view = null;
        if (commonApplication.getTimestype() == 0) {
            view = inflater.inflate(R.layout.fragment_times, null);
            maimaipanView = (MaimaipanView) view.findViewById(R.id.maimaipan);
        } else if (commonApplication.getTimestype() == 1) {
            view = inflater.inflate(R.layout.fragment_timesextend, null);
        } else if (commonApplication.getTimestype() == 2) {
            view = inflater.inflate(R.layout.fragment_timesxianhuo, null);
            maimaipanView = (MaimaipanView) view.findViewById(R.id.maimaipan);
        }
        // Taken before the first round so GetDataTask's chart request has a code even before any
        // quote round completes.
        code = commonApplication.getCode();
        init(view);
        mTimesView = (TimesView) view.findViewById(R.id.my_fenshi_view);
        // Type 1 gets mouse type 1 with zhu display off; types 0 and 2 get mouse type 0 with it
        // on.
        if (commonApplication.getTimestype() == 1) {
            mTimesView.setMousetype(1);
        } else {
            mTimesView.setMousetype(0);
        }
        if (commonApplication.getTimestype() == 1) {
            mTimesView.setIfviewzhu(false);
        } else {
            mTimesView.setIfviewzhu(true);
        }
        if (monGetMyView != null) {
            monGetMyView.setTimesView(mTimesView);
        }
        // The x-axis titles arrive as one comma-separated string, so "a,b,c" gives three titles.
        if (null != commonApplication.getXaxis()) {
            mTimesView.setXzhoutitle(commonApplication.getXaxis().split(","));
        }
        // A count of 0 or less leaves the TimesView setting as it is.
        if (commonApplication.getDatamaxcount() > 0) {
            mTimesView.setDataMaxCount(commonApplication.getDatamaxcount());
        }
        // New holders for each view; they persist across polling rounds for as long as that view
        // lives.
        cj = new Chengjiao();
        stockInfo = new StockInfo();

        // A receiver is registered on each view creation and removed in onDestroyView.
        regBroadCast();

        // Shown before the first round and dismissed when that round's GetDataTask finishes.
        mProgressDialog = new MyDialogLoading(getContext());
        mProgressDialog.setTitle("请求数据");
        mProgressDialog.show();

        // Posted to the main-thread handler. onDestroyView removes it along with any pending
        // repeats.
        handler.post(task);
        return view;
    }

    private void init(View view) {
        // Must run before any task's onPostExecute, since the colours and text views set here are
        // used there.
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

    // 每3秒轮询一次，上一轮请求完成后才发起下一轮
    private Runnable task = new Runnable() {
        public void run() {
            // The task is always rescheduled before the flag check, so polling never stops until
            // onDestroyView. flushflag only prevents a new request chain while the previous one is
            // unfinished.
            handler.postDelayed(this, 3000);
            // flushflag is read and written only on the main thread, here and in
            // GetDataTask.onPostExecute, so this check and clear need no lock.
            if (flushflag) {
                flushflag = false;
                new GetDataTaskGetCode().execute(commonApplication.getCode());
            }


        }
    };

    /**
     * Starts true so the very first run of the task begins a round at once.
     */
    private boolean flushflag = true;

    /**
     * Fetches the quote for the given codes, parses it into one CommonBean and, on the main
     * thread, fills the quote fields before chaining GetDataTask; both callers shown pass the
     * single current code.
     */
    private class GetDataTaskGetCode extends AsyncTask<String, Void, CommonBean> {
        @Override
        protected CommonBean doInBackground(String... params) {
            // Stays null if the reply has no Record, if an ErrorCode comes first, or if the
            // request or parse throws; onPostExecute then skips its field updates through its
            // catch.
            CommonBean cb = null;
            Boolean flag = false;

            try {
                XmlPullParser xpp = Xml.newPullParser();
                String ss = "";
                // Joins the getMarkCode results with commas; for codes X and Y it builds "X',Y',"
                // where X' and Y' are those results, before the trailing comma is cut.
                for (int i = 0; i < params.length; i++) {
                    ss += ConstUtil.getMarkCode(params[i]) + ",";
                }
                // Drops the trailing comma; with no codes ss is empty, substring(0, -1) throws and
                // cb stays null.
                ss = ss.substring(0, ss.length() - 1);
                // With an IP set in commonApplication the request goes through getHexinExtend to
                // that address, otherwise through getHexin; the resource template has its doubled
                // percent signs collapsed to single ones before String.format, so they act as
                // format specifiers for the code list.
                if (commonApplication.getIp() != null) {
                    xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(getResources().getString(R.string.hexin_shishi).replace("%%", "%"), ss))));
                } else {
                    xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(getResources().getString(R.string.hexin_shishi).replace("%%", "%"), ss))));
                }

                // A new CommonBean replaces cb at each Record start, so only the last Record's
                // Items survive in the returned bean.
                for (int i = 0; i < params.length; i++) {
                    int eventcode = xpp.getEventType();
                    while (eventcode != XmlPullParser.END_DOCUMENT) {
                        switch (eventcode) {
                            case XmlPullParser.START_TAG:
                                String name = xpp.getName();
                                // The ErrorCode text is consumed and the loop ends after this
                                // event, returning whatever cb was built before it.
                                if (name.equalsIgnoreCase("ErrorCode")) {
                                    xpp.nextText();
                                    flag = true;
                                } else if (name.equalsIgnoreCase("Record")) {
                                    cb = new CommonBean();
                                } else if ((cb != null) && (name.equalsIgnoreCase("Item"))) {
                                    int attr = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                    switch (attr) {
                                        case 5:
                                            // next() moves off the Item start tag and nextText()
                                            // needs a start tag there, so the value is read from
                                            // Item's first child element; if next() lands
                                            // elsewhere, such as on whitespace text, nextText()
                                            // throws and the outer catch ends the whole parse.
                                            xpp.next();
                                            cb.setCode(xpp.nextText());
                                            break;
                                        case 199112:
                                            xpp.next();
                                            cb.setZhangfu(xpp.nextText());
                                            break;
                                        case 264648:
                                            xpp.next();
                                            cb.setZhangdie(xpp.nextText());
                                            break;
                                        case 7:
                                            xpp.next();
                                            cb.setKaipan(xpp.nextText());
                                            break;
                                        case 8:
                                            xpp.next();
                                            cb.setZuigao(xpp.nextText());
                                            break;
                                        case 13:
                                            xpp.next();
                                            cb.setVol(xpp.nextText());
                                            break;

                                        case 6:
                                            xpp.next();
                                            cb.setZuoshou(xpp.nextText());
                                            break;
                                        case 9:
                                            xpp.next();
                                            cb.setZuidi(xpp.nextText());
                                            break;
                                        case 19:
                                            xpp.next();
                                            cb.setMoney(xpp.nextText());
                                            break;
                                        case 10:
                                            xpp.next();
                                            cb.setXianjia(xpp.nextText());
                                            break;
                                        case 55:
                                            xpp.next();
                                            cb.setZqmc(xpp.nextText());
                                            break;
                                    }

                                }
                                break;
                        }
                        if (flag) {
                            break;
                        }
                        eventcode = xpp.next();
                    }
                }


            } catch (Exception e) {
                // Errors are only printed; cb is returned as parsed so far and the chain still
                // continues in onPostExecute.
                System.out.println("获取err===:" + e.getMessage());
            }
            return cb;
        }


        @Override
        protected void onPostExecute(CommonBean cb) {
            // The colour follows the sign of the change, with "0" as the fallback passed to
            // trimemptytodouble: "-1.5" gives green, "2" gives red and "0" gives normal.
            int color = color_red;
            // The whole update sits in one try, so the first exception, such as cb being null,
            // skips the remaining fields, the title broadcast and the zuoshou update, while the
            // code resync and GetDataTask below still run.
            try {
                if (Double.valueOf(ConstUtil.trimemptytodouble(cb.getZhangdie(), "0")) < 0) {
                    color = color_green;
                } else if (Double.valueOf(ConstUtil.trimemptytodouble(cb.getZhangdie(), "0")) > 0) {
                    color = color_red;
                } else {
                    color = color_normal;
                }
                now_price.setTextColor(color);
                zhangdie.setTextColor(color);
                zhangdiefu.setTextColor(color);

                now_price.setText(ConstUtil.trimemptytodouble(cb.getXianjia()));
                zhangdie.setText(ConstUtil.trimemptytodouble(cb.getZhangdie()));
                // A percent sign is appended to the formatted change rate.
                zhangdiefu.setText(ConstUtil.trimemptytodouble(cb.getZhangfu()) + "%");


                open_data.setText(ConstUtil.trimemptytodouble(cb.getKaipan()));
                high_data.setText(ConstUtil.trimemptytodouble(cb.getZuigao()));
                // Sends the parsed code and zqmc under the title action so other receivers can
                // show them.
                sendBroadCast(getResources().getString(R.string.broadcast_hq_title), cb.getCode(), cb.getZqmc());

                // A blank volume shows "-"; otherwise it is divided by 100 before trans, so
                // "12300" becomes 123.0.
                if ((cb.getVol() != null) && (cb.getVol().trim().equals(""))) {
                    total_count_data.setText("-");
                } else {
                    total_count_data.setText(ConstUtil.trans(Double.valueOf(cb.getVol()) / 100));
                }
                ysd_close_data.setText(ConstUtil.trimemptytodouble(cb.getZuoshou()));
                low_data.setText(ConstUtil.trimemptytodouble(cb.getZuidi()));
                // Money is passed to trans without scaling; a blank value shows "-".
                if (cb.getMoney().trim().equals("")) {
                    total_money_data.setText("-");
                } else {
                    total_money_data.setText(ConstUtil.trans(Double.valueOf(cb.getMoney())));
                }
                // Stored for GetDataTask, which uses it as the fallback price for empty chart
                // points and as the chart and pan baseline; the zuoshou request there may
                // overwrite it in the same round.
                commonApplication.setZuoshou(Double.valueOf(ConstUtil.trimemptytodouble(cb.getZuoshou(), "0")));
            } catch (Exception e) {
                System.out.println("err==88888=mmm=====:" + e.getMessage());
            }
            // Resyncs the chart code so the GetDataTask started below fetches the code now
            // selected in commonApplication.
            if (!code.equals(commonApplication.getCode())) {
                code = commonApplication.getCode();

            }

            super.onPostExecute(cb);
            if (firstflag) {
                firstflag = false;
            }
            // Always chained, even after a failed quote, because only GetDataTask's onPostExecute
            // sets flushflag back to true; without it the poller would never start another round.
            new GetDataTask().execute();


        }
    }

    private boolean firstflag = true;

    /**
     * Fetches chart records for code and, for layouts 0 and 2, one tab's pan data plus zuoshou,
     * then updates the chart, the pan, flushflag and the dialog on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<TimesEntity>> {

        /**
         * Tab title read on the main thread before the background work; it stays null for layout
         * 1, whose background path never reads it.
         */
        private String mtitle = null;

        /**
         * Rows for the 明细 tab; a new list for each task, filled only in that branch and empty
         * otherwise.
         */
        private List<CommonBean> listcb = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Only layouts 0 and 2 have a MaimaipanView; a null tab title defaults to 五档, the
            // first title in both tab arrays passed in onPostExecute.
            if (commonApplication.getTimestype() == 0 || commonApplication.getTimestype() == 2) {
                mtitle = maimaipanView.getmTabTitle();
                if (mtitle == null) {
                    mtitle = "五档";
                }
            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TimesEntity> doInBackground(Void... voids) {
            // Chart points in reply order; each one is added when its Record end tag is seen.
            ArrayList<TimesEntity> listte = new ArrayList<TimesEntity>();
            TimesEntity entity = null;
            Boolean flag = false;

            try {
                XmlPullParser xpp = Xml.newPullParser();
                // Uses the code field, not commonApplication.getCode(), so the chart matches the
                // code resynced by the last quote round.
                String ss = ConstUtil.getMarkCode(code);
                String ssx = getResources().getString(R.string.hexin_fenshi);
                if (commonApplication.getIp() != null) {
                    xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(ssx.replace("%%", "%"), ss))));
                } else {
                    xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(ssx.replace("%%", "%"), ss))));
                }

                // Unlike the other loops, each tag is handled in its own try, so a bad Item only
                // ends that event's handling and the loop goes on; a failing next() ends the loop
                // and keeps the points gathered so far.
                int eventcode = xpp.getEventType();
                while (eventcode != XmlPullParser.END_DOCUMENT) {
                    switch (eventcode) {
                        case XmlPullParser.START_TAG:
                            try {
                                String name = xpp.getName();
                                if (name.equalsIgnoreCase("ErrorCode")) {
                                    xpp.nextText();
                                    flag = true;
                                } else if (name.equalsIgnoreCase("Record")) {
                                    entity = new TimesEntity();
                                } else if ((entity != null) && (name.equalsIgnoreCase("Item"))) {
                                    String temp;
                                    int attr = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                    switch (attr) {
                                        case 1:
                                            xpp.next();
                                            temp = xpp.nextText();
                                            if (!temp.isEmpty()) {
                                                // Inserts "01" after the first character, so "0931"
                                                // becomes "001931", before getTimeByZone converts it
                                                // with the app's timezone; empty text leaves the
                                                // time unset.
                                                temp = temp.substring(0, 1) + "01" + temp.substring(1);
                                                entity.setTime(ConstUtil.getTimeByZone(temp, commonApplication.getTimezone()));
                                            }
                                            break;
                                        case 10://分时价格，为空时取昨收
                                            xpp.next();
                                            temp = xpp.nextText();
                                            entity.setWeightedIndex(Double.valueOf(ConstUtil.trimemptytodouble(temp, "" + commonApplication.getZuoshou())));
                                            // The non-weighted value simply copies the weighted
                                            // one.
                                            entity.setNonWeightedIndex(entity.getWeightedIndex());
                                            break;
                                        case 23://当日卖出值
                                            xpp.next();
                                            temp = ConstUtil.trimemptytodouble(xpp.nextText(), "0");
                                            // Cuts the text at the last '.', then integer-divides
                                            // by 100, so "97012.00" gives 97012 / 100 = 970; text
                                            // without a '.' makes substring(0, -1) throw, which
                                            // the catch below turns into leaving the value unset.
                                            entity.setSell(Integer.parseInt(temp.substring(0, temp.lastIndexOf("."))) / 100);
                                            break;
                                        case 22://当日买入值
                                            xpp.next();
                                            temp = ConstUtil.trimemptytodouble(xpp.nextText(), "0");
                                            entity.setBuy(Integer.parseInt(temp.substring(0, temp.lastIndexOf("."))) / 100);
                                            break;
                                        // Only steps past the start tag; this value is not stored.
                                        case 330184:
                                            xpp.next();
                                            break;
                                        case 13://分时成交量
                                            xpp.next();
                                            // Volume and money are stored as floats without
                                            // scaling, unlike sell, buy and volume above and
                                            // below.
                                            entity.setVol(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                            break;
                                        case 19://当日总额
                                            xpp.next();
                                            entity.setMoney(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                            break;
                                        case 4327880:
                                            xpp.next();
                                            temp = ConstUtil.trimemptytodouble(xpp.nextText(), "0");
                                            // The same truncation and integer division by 100 as
                                            // sell and buy, so "4550.00" gives 45.
                                            entity.setVolume(Integer.valueOf(temp.substring(0, temp.lastIndexOf("."))) / 100);
                                            break;
                                    }


                                }
                                break;
                            } catch (Exception e) {
                                break;
                            }

                        case XmlPullParser.END_TAG:
                            try {
                                // Adding on the end tag and then clearing entity means Items
                                // outside a Record cannot touch a point already in the list.
                                if (xpp.getName().equalsIgnoreCase("Record") && entity != null) {
                                    listte.add(entity);
                                    entity = null;
                                }
                                break;
                            } catch (Exception e) {
                                break;
                            }
                    }
                    // An ErrorCode stops this loop. The flag is reset before each later loop, so
                    // that loop still parses its own reply.
                    if (flag) {
                        break;
                    }

                    try {
                        eventcode = xpp.next();
                    } catch (Exception e) {
                        break;
                    }
                }


                // Layout 1 has no pan, so it stops after the chart; for the others the selected
                // tab picks one extra request, and a title matching none of the three goes
                // straight to the zuoshou request.
                if (commonApplication.getTimestype() != 1) {
                    // mtitle is non-null here because onPreExecute set it for every layout except
                    // 1; titles compare case-insensitively.
                    if (mtitle.equalsIgnoreCase("五档")) {
                        if (commonApplication.getIp() != null) {
                            // Same IP-based choice of request path and percent-sign handling as
                            // the chart request.
                            xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(getResources().getString(R.string.hexin_maimai).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                        } else {
                            xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(getResources().getString(R.string.hexin_maimai).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                        }


                        flag = false;
                        eventcode = xpp.getEventType();
                        while (eventcode != XmlPullParser.END_DOCUMENT) {
                            switch (eventcode) {
                                case XmlPullParser.START_TAG:
                                    String name = xpp.getName();
                                    if (name.equalsIgnoreCase("ErrorCode")) {
                                        xpp.nextText();
                                        flag = true;
                                    } else if (name.equalsIgnoreCase("Record")) {

                                    } else if ((stockInfo != null) && (name.equalsIgnoreCase("Item"))) {

                                        // Each listed Id writes one price or volume into stockInfo
                                        // at a level index 0 to 4; Ids not listed are ignored.
                                        int attr = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                        switch (attr) {
                                            case 24://1买入价
                                                xpp.next();
                                                stockInfo.getBuy()[0] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 25://1买入量
                                                xpp.next();
                                                stockInfo.getBuycount()[0] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 26://2买入价
                                                xpp.next();
                                                stockInfo.getBuy()[1] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 27://2买入量
                                                xpp.next();
                                                stockInfo.getBuycount()[1] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 28://3买入价
                                                xpp.next();
                                                stockInfo.getBuy()[2] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 29://3买入量
                                                xpp.next();
                                                stockInfo.getBuycount()[2] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 150://4买入价
                                                xpp.next();
                                                stockInfo.getBuy()[3] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 151://4买入量
                                                xpp.next();
                                                stockInfo.getBuycount()[3] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 152://4卖出价
                                                xpp.next();
                                                stockInfo.getSell()[3] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 153://4卖出量
                                                xpp.next();
                                                stockInfo.getSellcount()[3] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 30://1卖出价
                                                xpp.next();
                                                stockInfo.getSell()[0] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 31://1卖出量
                                                xpp.next();
                                                stockInfo.getSellcount()[0] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 32://2卖出价
                                                xpp.next();
                                                stockInfo.getSell()[1] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 33://2卖出量
                                                xpp.next();
                                                stockInfo.getSellcount()[1] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 34://3卖出价
                                                xpp.next();
                                                stockInfo.getSell()[2] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 35://3卖出量
                                                xpp.next();
                                                stockInfo.getSellcount()[2] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 154://5买入价
                                                xpp.next();
                                                stockInfo.getBuy()[4] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 155://5买入量
                                                xpp.next();
                                                stockInfo.getBuycount()[4] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 156://5卖出价
                                                xpp.next();
                                                stockInfo.getSell()[4] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                            case 157://5卖出量
                                                xpp.next();
                                                stockInfo.getSellcount()[4] = Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0"));
                                                break;
                                        }


                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // Nothing is collected on end tags here, since stockInfo is
                                    // written directly while parsing.
                                    if (xpp.getName().equalsIgnoreCase("Record") && entity != null) {
                                    }
                                    break;
                            }
                            if (flag) {
                                break;
                            }
                            eventcode = xpp.next();
                        }

                    } else if (mtitle.equalsIgnoreCase("明细")) {
                        // Cleared first so the list holds only this reply's rows.
                        listcb.clear();
                        CommonBean cb = null;
                        if (commonApplication.getIp() != null) {
                            xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(getResources().getString(R.string.hexin_mingxi).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                        } else {
                            xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(getResources().getString(R.string.hexin_mingxi).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                        }

                        flag = false;
                        eventcode = xpp.getEventType();
                        while (eventcode != XmlPullParser.END_DOCUMENT) {
                            switch (eventcode) {
                                case XmlPullParser.START_TAG:
                                    String name = xpp.getName();
                                    if (name.equalsIgnoreCase("ErrorCode")) {
                                        xpp.nextText();
                                        flag = true;
                                    } else if (name.equalsIgnoreCase("Record")) {
                                        // A new CommonBean per Record; it is added to listcb at
                                        // the Record end tag.
                                        cb = new CommonBean();

                                    } else if ((stockInfo != null) && (name.equalsIgnoreCase("Item"))) {
                                        int attr = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                        // Values here are stored as raw text, not parsed as
                                        // numbers.
                                        switch (attr) {
                                            case 1:
                                                xpp.next();
                                                cb.setTime(xpp.nextText());
                                                break;
                                            case 10:
                                                xpp.next();
                                                cb.setXianjia(xpp.nextText());
                                                break;
                                            case 49:
                                                xpp.next();
                                                cb.setVol(xpp.nextText());
                                                break;

                                        }


                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (xpp.getName().equalsIgnoreCase("Record") && cb != null) {
                                        listcb.add(cb);
                                        cb = null;
                                    }
                                    break;
                            }
                            if (flag) {
                                break;
                            }
                            eventcode = xpp.next();
                        }
                        // Layout 2 returns here, so its zuoshou request below is skipped and
                        // commonApplication keeps the value set by the quote round.
                        if (commonApplication.getTimestype() == 2) {
                            return listte;
                        }
                    } else if (mtitle.equalsIgnoreCase("成交")) {
                        // Results go into cj, which is created with the view and kept across
                        // rounds, so Ids missing from a reply keep the values set earlier.
                        if (commonApplication.getIp() != null) {
                            xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format(getResources().getString(R.string.hexin_chengjiao).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                        } else {
                            xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format(getResources().getString(R.string.hexin_chengjiao).replace("%%", "%"), ConstUtil.getMarkCode(commonApplication.getCode())))));
                        }


                        flag = false;
                        eventcode = xpp.getEventType();
                        while (eventcode != XmlPullParser.END_DOCUMENT) {
                            switch (eventcode) {
                                case XmlPullParser.START_TAG:
                                    String name = xpp.getName();
                                    if (name.equalsIgnoreCase("ErrorCode")) {
                                        xpp.nextText();
                                        flag = true;
                                    } else if (name.equalsIgnoreCase("Record")) {


                                    } else if ((stockInfo != null) && (name.equalsIgnoreCase("Item"))) {
                                        int attr = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                        switch (attr) {
                                            case 237:
                                                xpp.next();
                                                cj.setBigbuymoney4(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 238:
                                                xpp.next();
                                                cj.setBigsellmoney4(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 223:
                                                xpp.next();
                                                cj.setBigbuymoney1(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 224:
                                                xpp.next();
                                                cj.setBigsellmoney1(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 225:
                                                xpp.next();
                                                cj.setBigbuymoney2(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 226:
                                                xpp.next();
                                                cj.setBigsellmoney2(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 259:
                                                xpp.next();
                                                cj.setBigbuymoney3(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;
                                            case 260:
                                                xpp.next();
                                                cj.setBigsellmoney3(Float.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                                break;

                                        }


                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (xpp.getName().equalsIgnoreCase("Record") && cj != null) {
                                    }
                                    break;
                            }
                            if (flag) {
                                break;
                            }
                            eventcode = xpp.next();
                        }

                    }
                    // 取昨收价
                    if (commonApplication.getIp() != null) {
                        // This request uses a fixed query string instead of a resource template,
                        // with the same IP-based path choice.
                        xpp.setInput(new StringReader(MyHttpUtil.getHexinExtend(context, commonApplication.getIp(), String.format("method=quote&datetime=0(0-0)&datatype=pre&codelist=%s", ConstUtil.getMarkCode(commonApplication.getCode())))));
                    } else {
                        xpp.setInput(new StringReader(MyHttpUtil.getHexin(context, String.format("method=quote&datetime=0(0-0)&datatype=pre&codelist=%s", ConstUtil.getMarkCode(commonApplication.getCode())))));
                    }


                    flag = false;
                    eventcode = xpp.getEventType();
                    while (eventcode != XmlPullParser.END_DOCUMENT) {
                        switch (eventcode) {
                            case XmlPullParser.START_TAG:
                                String name = xpp.getName();
                                if (name.equalsIgnoreCase("ErrorCode")) {
                                    xpp.nextText();
                                    flag = true;
                                } else if ((name.equalsIgnoreCase("Item"))) {
                                    int attr = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                    switch (attr) {
                                        case 6:
                                            xpp.next();
                                            // Overwrites the zuoshou set by the quote round, with
                                            // "0" as the trimemptytodouble fallback, before
                                            // onPostExecute passes it to the chart and pan.
                                            commonApplication.setZuoshou(Double.valueOf(ConstUtil.trimemptytodouble(xpp.nextText(), "0")));
                                            break;

                                    }

                                }
                                break;
                        }
                        if (flag) {
                            break;
                        }
                        eventcode = xpp.next();
                    }
                }

            } catch (Exception e) {
                // Any failure returns the points gathered so far, possibly none; onPostExecute
                // still runs, so flushflag is reset and polling goes on.
                System.out.println("获取err==--times===:" + e.getMessage());
            }
            return listte;
        }

        @Override
        protected void onPostExecute(ArrayList<TimesEntity> listte) {
            // The chart gets the points with the current zuoshou as baseline; an empty list is
            // passed on as is.
            mTimesView.setTimesList(listte, commonApplication.getZuoshou());
            // Layout 0 shows three tabs with cj, layout 2 shows two tabs and passes null for cj,
            // and layout 1 has no pan to update.
            if (commonApplication.getTimestype() == 0) {
                maimaipanView.setMaimaiPan(stockInfo, listcb, cj, commonApplication.getZuoshou(), new String[]{"五档", "明细", "成交"});
            } else if (commonApplication.getTimestype() == 2) {
                maimaipanView.setMaimaiPan(stockInfo, listcb, null, commonApplication.getZuoshou(), new String[]{"五档", "明细"});
            }
            // Reopens the poller's gate only after the whole chain, so the next 3-second run
            // starts a new round.
            flushflag = true;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            super.onPostExecute(listte);
        }
    }

    /**
     * Called after each quote round with the title action; the broadcast goes through
     * getContext(), so the fragment must still be attached.
     */
    public void sendBroadCast(String action, String code, String zqmc) {
        Intent i = new Intent();
        i.setAction(action);
        i.putExtra("code", code);
        i.putExtra("zqmc", zqmc);
        getContext().sendBroadcast(i);
    }
}
