/*
 * Shows market exchanges as a row of radio-button tabs, inside a horizontal scroller, above a
 * ViewPager that holds one ExchangeFragment page per Exchange. On the first onCreateView it builds
 * the exchange list from a cached JSON string and draws the tabs and pages. It then starts an
 * ExchangeDb task whose listener swaps in the loaded list and rebuilds both. Tab ids equal page
 * indexes, so checking a tab moves the pager, and selecting a page checks its tab and scrolls the
 * strip toward it. The inflated view is kept across calls and detached from any old parent before
 * it is returned.
 */
package com.wk.xianhuobao.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.futures.ConstUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.adapter.HqExtendViewpagerAdapter;
import com.wk.xianhuobao.base.BaseFragment;
import com.wk.xianhuobao.entity.Exchange;
import com.wk.xianhuobao.fragment.hqextend.ExchangeDb;
import com.wk.xianhuobao.fragment.hqextend.ExchangeFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HqExtendFragment extends BaseFragment  implements android.support.v4.view.ViewPager.OnPageChangeListener {

    /**
     * Inflated once and reused, so later onCreateView calls return the same widgets, tabs and
     * pages.
     */
    private View view = null;
    private ViewPager viewPager;
    private RadioGroup btn_hqextend_top = null;
    private HorizontalScrollView hvChannel = null;
    private Fragment mcontent;
    private LayoutInflater minflater;
    private Handler handler = null;
    private HqExtendViewpagerAdapter hqExtendViewpagerAdapter;

    /**
     * The adapter was given this exact list object, so initViewPager must clear and refill it in
     * place rather than assign a new list.
     */
    private List<Fragment> listFragment = null;
    private List<Exchange> listExchange = null;

    /**
     * Mark of the exchange whose page should be selected after a rebuild. It is set from the first
     * cached exchange, so when the ExchangeDb list arrives, the page with that same mark is
     * selected again.
     */
    private String currenttitle = "";

    public HqExtendFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            mcontent = this;
            minflater = inflater;

            view = inflater.inflate(R.layout.hqextend, null);
            btn_hqextend_top = (RadioGroup) view.findViewById(R.id.hqextend_btn_top);
            viewPager = (ViewPager) view.findViewById(R.id.hqextend_viewpage);
            Button btn = (Button) view.findViewById(R.id.hq_query_btn);
            btn.setVisibility(View.GONE);

            hvChannel = (HorizontalScrollView)view.findViewById(R.id.hqextend_hv);

            btn_hqextend_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Works because initTab gives each RadioButton its list index as its id; a
                    // checked id of 2 shows page 2.
                    viewPager.setCurrentItem(checkedId);
                }
            });
            this.listFragment = new ArrayList<>();
            hqExtendViewpagerAdapter = new HqExtendViewpagerAdapter(this.getChildFragmentManager(), listFragment , null);
            viewPager.setAdapter(hqExtendViewpagerAdapter);
            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(this);
            listExchange = new ArrayList<>();
            // Expected to hold a reply whose "code" is "200" and whose "result" is an array of
            // exchange objects; a null value skips straight to the ExchangeDb load below.
            String exchanges = ConstUtil.getsharedkey(this.getContext(),"hqextend.dat","list");
            if (exchanges != null)
            {
                try {
                    JSONObject obj = new JSONObject(exchanges);
                    if (obj.getString("code").equals("200"))
                    {
                        JSONArray exchangeArr = obj.getJSONArray("result");
                        for (int i = 0;i < exchangeArr.length();i++)
                        {
                            // All nine keys must be present, and maxcount, timestype and timezone
                            // must be ints. Otherwise a JSONException is caught below, tabs and
                            // pages are not built from the cache, and only the ExchangeDb load
                            // fills the screen.
                            Exchange exchange = new Exchange(
                                    exchangeArr.getJSONObject(i).getString("mark"),
                                    exchangeArr.getJSONObject(i).getString("ename"),
                                    exchangeArr.getJSONObject(i).getString("marktime"),
                                    exchangeArr.getJSONObject(i).getString("xaxis"),
                                    exchangeArr.getJSONObject(i).getInt("maxcount"),
                                    exchangeArr.getJSONObject(i).getInt("timestype"),
                                    exchangeArr.getJSONObject(i).getInt("timezone"),
                                    exchangeArr.getJSONObject(i).getString("ip"),
                                    exchangeArr.getJSONObject(i).getString("codelist")
                            );
                            this.listExchange.add(exchange);
                        }
                        // Tabs are built before pages so that initViewPager can check the tab that
                        // matches the chosen page.
                        this.initTab();
                        if (this.listExchange.size() > 0)
                            currenttitle = this.listExchange.get(0).getMark();
                        this.initViewPager();
                    }
                }catch (Exception e)
                {

                }
            }
            ExchangeDb exchangeDb = new ExchangeDb(this.getContext());
            exchangeDb.execute();
            // The loaded list replaces the cached one outright; currenttitle is left as it was, so
            // the page for the same mark stays selected.
            exchangeDb.SetOnGetExchangeListener(new ExchangeDb.OnGetExchangeListener() {
                @Override
                public void getData(List<Exchange> exchangeList) {
                    listExchange = exchangeList;
                    initTab();
                    initViewPager();
                }
            });
        }
        // A reused view may still sit in the container from an earlier call, and the framework
        // throws when asked to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Creates one ExchangeFragment per exchange and picks the page whose mark equals currenttitle.
     * With marks A, B, C and currenttitle B, t becomes 1. If no mark matches, page 0 is used; if
     * several match, the last one wins.
     */
    private void initViewPager()
    {
        this.listFragment.clear();
        int t = 0;
        for (int i = 0;i < this.listExchange.size();i++) {
            ExchangeFragment fragment = new ExchangeFragment();
            fragment.setExchange(this.listExchange.get(i));
            this.listFragment.add(fragment);
            if (this.listExchange.get(i).getMark().equals(currenttitle))
            {
                t = i;
            }
        }
        this.hqExtendViewpagerAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(t);
        // Checking tab t also fires the group listener, which calls setCurrentItem(t) on the page
        // that is already set.
        btn_hqextend_top.check(t);
    }

    /**
     * Replaces all tabs with one per exchange, using its ename as the text and its list index as
     * the view id, so tab ids line up with page indexes.
     */
    private void initTab()
    {
        // RadioGroup.check ignores an id equal to the one already checked. Clearing first ensures
        // that check(t) in initViewPager marks the new button even when t matches the old
        // selection.
        btn_hqextend_top.clearCheck();
        btn_hqextend_top.removeAllViews();

        for (int i = 0;i < this.listExchange.size();i++)
        {
            RadioButton rb = (RadioButton)this.minflater.inflate(R.layout.tab_rb, null);
            rb.setId(i);
            rb.setText(listExchange.get(i).getEname());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
            this.btn_hqextend_top.addView(rb,params);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int idx) {
        // Page index and tab index are the same, since tabs are added in list order.
        setTab(idx);
    }

    /**
     * Checks the tab at idx and scrolls the strip so the tab's centre lands mid-screen. For a tab
     * with left 800 and width 120 on a 720-px screen, len is 800 + 60 - 360 = 500, and the tab
     * centre at 860 then shows at 860 - 500 = 360.
     */
    private void setTab(int idx)
    {
        RadioButton rb = (RadioButton)btn_hqextend_top.getChildAt(idx);
        rb.setChecked(true);
        int left = rb.getLeft();
        int width = rb.getMeasuredWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // scroll so the selected tab sits in the middle of the screen
        int len = left + width/2 - screenWidth/2;
        hvChannel.smoothScrollTo(len , 0);
    }
}
