/*
 * Shows a pull-to-refresh ranking list of instruments loaded from an XML service. setArguments
 * turns the "hqflag" argument into "d" for "0" and into "a" for anything else. The flag is
 * inserted into the request URL and chooses red or green for the price and change columns. The
 * list widget is built once and an automatic pull refresh starts. Each refresh runs GetDataTask,
 * which resets state on the main thread, calls getCon in the background to fetch and parse rows,
 * then appends them to the adapter's list on the main thread. Tapping a row opens HqlibActivity
 * with that row's code.
 */
package com.wk.xianhuobao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.HqlibActivity;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.ViewNews;
import com.wk.xianhuobao.ui.PullToRefreshBase;
import com.wk.xianhuobao.ui.PullToRefreshListView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

public class HqListFragment extends Fragment {

    private static final int mLoadDataCount = 100;

    /**
     * Backing list shared with mAdapter. It is cleared in onPreExecute and extended in
     * onPostExecute, both on the main thread, while getCon fills a separate list in the
     * background.
     */
    private LinkedList<Object> mListItems;

    private ListView mListView;
    private View view;
    /**
     * Either "d" or "a"; it is formatted into the ranking request and read by the adapter to pick
     * row colours. Stays "d" if setArguments is never called.
     */
    private String hqflag = "d";
    /**
     * 将日期转换字符串型，输出效果为09-01 13:51
     * */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");

    /**
     * When true, a refresh restarts at index 1 with an empty list; when false, the index advances
     * and rows are appended. The pull-down handler always sets it to true.
     */
    private boolean mIsStart = true;

    private int mCurIndex  = 0;

    private PullToRefreshListView mPullListView;

    private ArrayAdapter<Object> mAdapter;

    private boolean mFirstflag = true;
    public HqListFragment() {
        super();
    }

    @Override
    public void setArguments(Bundle args) {
        this.hqflag = args.getString("hqflag");
        // A "0" flag selects "d"; any other string, such as "1", selects "a".
        if (this.hqflag.equals("0"))
            this.hqflag = "d";
        else
            this.hqflag = "a";

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built only on the first call; later calls return the same list widget with its rows.
        if (mPullListView == null) {
            mPullListView = new PullToRefreshListView(getActivity());
            // Loading is by pull-down only: the pull-up handler below does nothing, and
            // onPostExecute reports that there is no more data.
            mPullListView.setPullLoadEnabled(false);
            mPullListView.setScrollLoadEnabled(true);

            mListItems = new LinkedList<>();

            mAdapter = new HqListAdapter(getActivity(),R.layout.hqitem,mListItems);

            mListView = mPullListView.getRefreshableView();
            mListView.setDividerHeight(0);
            mListView.setAdapter(mAdapter);
            mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {

                    mIsStart = true;
                    new GetDataTask().execute();
                }
                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                }
            });
            // 设置更新时间
            setLastUpdateTime();
            // 程序首次进入自动刷新数据
            mPullListView.doPullRefreshing(true, 500);
        }
        return mPullListView;

    }

    /**
     * 将长整型数值转换为日期格式
     */
    private String formatDateTime(long time) {
        // A zero time gives an empty label rather than a formatted epoch date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    /**
     * 设置上次刷新的时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * Listview的异步数据加载类
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Object> > {

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground. A pull-down resets the index to 1 and
            // empties the list, so the new rows replace the old ones instead of being added after
            // them.
            if (mIsStart) {
                mCurIndex = 1;
                mListItems.clear();
                mFirstflag = true;
            } else {
                mCurIndex ++;
            }
        }

        @Override
        protected LinkedList<Object>  doInBackground(
                Void... params) {
            LinkedList<Object> result = new LinkedList<Object>();
            try {
                // Errors are printed and swallowed. Any records parsed before the failure stay in
                // the result and are shown.
                getCon(result);
            }catch (Exception e)
            {
                System.out.println("行情排行err:" + e.getMessage());
            }
            // The rows reach the adapter's list in onPostExecute, on the main thread.
            return result;
        }

        @Override
        protected void onPostExecute(LinkedList<Object>  result) {
            // Stays false, so each load ends with the list reporting no further data and the
            // footer loader hidden.
            boolean hasMoreData = false;
            mListItems.addAll(result);
            mAdapter.notifyDataSetChanged();
            // Ends the refreshing state for both gestures, whichever one started this task.
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();

            mPullListView.setHasMoreData(hasMoreData);
            mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);


            // 设置最后一次更新时间
            setLastUpdateTime();
            super.onPostExecute(result);
        }
    }


    /**
     * Binds CommonBean rows to the hqitem layout, keeping each row's ViewNews holder in the view
     * tag so recycled rows skip findViewById.
     */
    class HqListAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater;
        private LinkedList<Object> list;

        public HqListAdapter(Context context, int resource, LinkedList<Object> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            list = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewNews viewNews = null;
            Log.w("list",list.toString());
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hqitem, null);
                viewNews = new ViewNews();
                // The holder setters are filled by position: the code view goes to title, the name
                // view to time, the price view to tv_glid and the change view to tv_sid.
                viewNews.setTitle((TextView) convertView.findViewById(R.id.textView_code));
                viewNews.setTime((TextView) convertView.findViewById(R.id.textView_codename));
                viewNews.setTv_glid((TextView) convertView.findViewById(R.id.textView_xianjia));
                viewNews.setTv_sid((TextView) convertView.findViewById(R.id.textView_zhangfu));
                convertView.setTag(viewNews);
            } else {
                viewNews = (ViewNews) convertView.getTag();
            }
            // Colours depend only on the fragment's flag: red for "d", green otherwise.
            if (HqListFragment.this.hqflag.equals("d")) {
                viewNews.getTv_glid().setTextColor(getContext().getResources().getColor(R.color.red));
                viewNews.getTv_sid().setTextColor(getContext().getResources().getColor(R.color.red));
            } else {
                viewNews.getTv_glid().setTextColor(getContext().getResources().getColor(R.color.green));
                viewNews.getTv_sid().setTextColor(getContext().getResources().getColor(R.color.green));
            }
            viewNews.getTitle().setText(((CommonBean) list.get(position)).getCode());
            viewNews.getTime().setText(((CommonBean) list.get(position)).getZqmc());
            viewNews.getTv_glid().setText(((CommonBean) list.get(position)).getXianjia());
            viewNews.getTv_sid().setText(((CommonBean) list.get(position)).getZhangfu());

            // A new listener is set on each bind so that a recycled row opens the code of the
            // position it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HqListFragment.this.getActivity(), HqlibActivity.class);
                    intent.putExtra("code", ((CommonBean) list.get(position)).getCode());
                    startActivity(intent);
                }
            });


            return convertView;
        }

    }
    /**
     * Reads the ranking XML into items. Each Record element becomes one CommonBean, filled from
     * its Item children and added when Record closes. Items outside a Record are ignored. An
     * ErrorCode element stops parsing and keeps the rows collected so far.
     */
    public void getCon(LinkedList<Object> items)
    {

        // Set when an ErrorCode element is seen; checked after the switch, because the break
        // inside the case only leaves the switch.
        Boolean erflag = false;
        // The row being filled; it is null outside a Record, so Item elements there are skipped.
        CommonBean cb = null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            // The hexin_paiming resource is a format string that receives the flag, and the reply
            // text from MyHttpUtil.getHexin is parsed from memory. A network or parse failure
            // lands in the catch below and leaves items as filled so far.
            xpp.setInput(new StringReader(MyHttpUtil.getHexin(this.getContext(), String.format(this.getResources().getString(R.string.hexin_paiming), this.hqflag))));
            // 获得解析器的触发事件
            int eventcode = xpp.getEventType();
            while (eventcode != XmlPullParser.END_DOCUMENT) {
                switch (eventcode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;


                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if (name.equalsIgnoreCase("ErrorCode")) {
                            // Reads and drops the error element's text before parsing stops.
                            xpp.nextText();
                            erflag = true;
                            break;
                        }
                        if (name.equalsIgnoreCase("Record")) {

                            cb = new CommonBean();
                        } else if (cb != null) {
                            if (name.equalsIgnoreCase("Item")) {
                                // A missing or non-numeric Id makes parseInt throw, which ends
                                // parsing with the rows already added. Ids other than the four
                                // below are ignored.
                                int _id = Integer.parseInt(xpp.getAttributeValue(null, "Id"));
                                switch (_id) {
                                    case 5://代码
                                        // next() moves from the Item start tag to the following
                                        // event, which must be a child start tag for nextText to
                                        // read. Each value is therefore taken from an element
                                        // nested directly inside Item.
                                        xpp.next();
                                        cb.setCode(xpp.nextText());
                                        break;
                                    case 55://名称
                                        xpp.next();
                                        cb.setZqmc(xpp.nextText());
                                        break;
                                    case 10://最新价
                                        xpp.next();
                                        cb.setXianjia(xpp.nextText());
                                        break;
                                    case 199112://涨幅
                                        xpp.next();
                                        // Rounds the change to two decimals and adds a percent
                                        // sign: "1.234" becomes "1.23%" and "-0.5" becomes
                                        // "-0.50%". A non-numeric value throws and ends parsing.
                                        cb.setZhangfu(String.format("%.2f%%", Double.parseDouble(xpp.nextText())));
                                        break;

                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equalsIgnoreCase("Record")) {
                            // A Record that closes with no open row adds nothing.
                            if (cb != null) {
                                items.add(cb);
                                cb = null;
                            }
                        }
                        break;

                     default:
                         break;

                }

                if (erflag)
                    break;
                eventcode = xpp.next(); //进入一下个标签
            }
        }
        catch (Exception e)
        {
            System.out.println("---------------===========================----------------" + e.getMessage());
        }


    }


    /**
     * Sizes the ListView to the sum of all row heights so every row shows at once, for example
     * inside a scrolling parent. Each row is built through getView and measured with measure(0,
     * 0), which means unspecified width and height. Twenty rows of 60 px give a height of 1200 px.
     */
    public void setHeight() {
        int height = 0;
        int adaptCount = mAdapter.getCount();
        for (int i = 0; i < adaptCount; ++i) {
            View temp = mAdapter.getView(i, null, mListView);
            temp.measure(0, 0);
            height += temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView
                .getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        mListView.setLayoutParams(params);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
