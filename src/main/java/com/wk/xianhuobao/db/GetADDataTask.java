/*
 * Runs on a background thread to load ads for one `AdAdapter`. It builds the request URL from a
 * string resource and the adapter's ad type, and keeps only the groups whose "advertFlag" matches
 * that type. Each of their ad entries becomes a `NewsInfo`, and the UI thread then hides or
 * resizes the adapter's list view. `mAdapter` is set in `doInBackground` and read by both `getCon`
 * and `onPostExecute`.
 */
package com.wk.xianhuobao.db;

import android.os.AsyncTask;
import android.view.View;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.adapter.common.AdAdapter;
import com.wk.xianhuobao.entity.NewsInfo;
import com.wk.xianhuobao.util.ListViewUtil;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Appends ads of the adapter's own type to the adapter's list, on the UI thread. The adapter comes
 * from params[0].
 */
public class GetADDataTask extends AsyncTask<AdAdapter, AdAdapter, LinkedList<Object>> {
    /**
     * Null until `doInBackground` runs, so `getCon` can't be called before that.
     */
    private AdAdapter mAdapter;

    /**
     * Adds to `items` rather than returning a new list. A failure partway leaves the entries added
     * so far in place.
     */
    public void getCon(String urlx, LinkedList<Object> items)
    {
        try {
            String str = MyHttpUtil.getConByHttp(urlx, null);
            JSONArray arr = new JSONArray(str);

            for(int i=0;i<arr.length();i++)
            {
                // Compares by string equality, so a group whose flag differs only in case or
                // spacing is skipped.
                if(arr.getJSONObject(i).getString("advertFlag").equals(mAdapter.getAdtype()))
                {
                    // The key read here is "addinfo", not the "adinfo" used by `ChannelDb`.
                    JSONArray jsonArray = arr.getJSONObject(i).getJSONArray("addinfo");
                    for(int j=0;j<jsonArray.length();j++)
                    {
                        NewsInfo newsInfo = new NewsInfo();
                        newsInfo.setImgurl(jsonArray.getJSONObject(j).getString("img"));
                        newsInfo.setTitle(jsonArray.getJSONObject(j).getString("title"));
                        newsInfo.setUrl(jsonArray.getJSONObject(j).getString("url"));
                        items.add(newsInfo);
                    }
                }

            }
        } catch (Exception e) {
            System.out.println(""+e.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected LinkedList<Object> doInBackground(AdAdapter... params) {
        LinkedList<Object> result = new LinkedList<Object>();
        try{
            mAdapter = params[0];
            // Turns any "%%" in the resource into "%" before formatting, so a resource holding
            // "%%s" ends up with the ad type in place of "%s". The adapter is set on the line
            // before because `getCon` reads its ad type.
            getCon(String.format(mAdapter.getContext().getResources().getString(R.string.adhost).replace("%%","%"),mAdapter.getAdtype()), result);
        }catch (Exception e){
            System.out.println("获取广告err:"+e.getMessage());
        }
        // What was read is returned whether or not loading succeeded.
        return result;
    }

    @Override
    protected void onPostExecute(LinkedList<Object> result) {
        // Adds to whatever the list already holds, without clearing it.
        mAdapter.getList().addAll(result);
        // If the list is empty after the append, no earlier items and no new ones, the list view
        // is hidden.
        if(mAdapter.getList().size() == 0){
            mAdapter.getListview().setVisibility(View.GONE);
        }else {
            mAdapter.notifyDataSetChanged();
            // Measures the list view again after the data change, so it must run after
            // `notifyDataSetChanged`.
            new ListViewUtil().setListViewHeightBasedOnChildren(mAdapter.getListview());
        }
        super.onPostExecute(result);
    }
}
