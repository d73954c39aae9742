/*
 * Fetches ads for one ad type off the UI thread and hands them to a listener as `String[]` rows of
 * image, title and url. The type given as the first `execute` argument is used twice: to build the
 * request URL from a string resource and to choose which JSON groups to keep. Results collect in
 * the `list` field, which `onPostExecute` passes to the listener on the UI thread.
 */
package com.wk.xianhuobao.db;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetAdDataTastCommon extends AsyncTask<String,Void,List<String[]>> {
    private static final String TAG = GetAdDataTastCommon.class.getSimpleName();
    private Context mcontext;

    /**
     * Optional. With no listener set, the loaded rows go nowhere.
     */
    private OnGetADDataTaskListener onGetADDataTaskListener = null;

    /**
     * Filled by `getCon` and never cleared, so a second `getCon` call on the same instance appends
     * to the first call's rows.
     */
    private List<String[]> list = new ArrayList<String[]>();

    public GetAdDataTastCommon(Context context){
        this.mcontext = context;
    }

    public void setOnGetADDataTaskListener(OnGetADDataTaskListener onGetADDataTaskListener) {
        this.onGetADDataTaskListener = onGetADDataTaskListener;
    }

    //获取广告
    public void getCon(String urlx,String mtype)
    {
        try {
            String str = MyHttpUtil.getConByHttp(urlx, null);
            JSONArray arr = new JSONArray(str);

            for(int i=0;i<arr.length();i++)
            {
                if(arr.getJSONObject(i).getString("advertFlag").equals(mtype))
                {
                    JSONArray jsonArray = arr.getJSONObject(i).getJSONArray("addinfo");
                    for(int j=0;j<jsonArray.length();j++)
                    {
                        // Each row has three entries in fixed order: index 0 is img, 1 is title, 2
                        // is url. A missing key throws and ends the loop.
                        list.add(new String[]{jsonArray.getJSONObject(j).getString("img"),jsonArray.getJSONObject(j).getString("title"),jsonArray.getJSONObject(j).getString("url")});
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG,e.getMessage());
        }
    }

    @Override
    protected List<String[]> doInBackground(String... strings) {
        try{
            // `strings[0]` is required; with no arguments the index fails and the empty list is
            // returned.
            getCon(String.format(mcontext.getResources().getString(R.string.adhost).replace("%%","%"),strings[0]),strings[0]);
        }catch (Exception e){
            Log.d(TAG,e.getMessage());
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<String[]> strings) {
        if(onGetADDataTaskListener != null){
            // Passes the `list` field, the same object that `doInBackground` returned as
            // `strings`.
            onGetADDataTaskListener.setdata(list);
        }
        super.onPostExecute(strings);
    }

    public interface OnGetADDataTaskListener{
        void setdata(List<String[]> data);
    }
}
