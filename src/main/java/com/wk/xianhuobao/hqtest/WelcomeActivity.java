/*
 * Shows the launch screen. It registers for push, starts the push service and loads the layout. It
 * then fetches a list of image/link entries on a background thread and passes them to the
 * slideshow view, along with an intent that opens MainActivity. The background task and the
 * post-execute step share the liststrx field.
 */
package com.wk.xianhuobao.hqtest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.futures.util.MyHttpUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.wk.oem.R;
import com.wk.xianhuobao.base.BaseActivity;
import com.wk.xianhuobao.view.SlideShowViewXbak;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WelcomeActivity extends BaseActivity {

    private SlideShowViewXbak slideShowViewX;
    /**
     * Each entry is {image, empty string, url}. It is filled on the background thread and read on
     * the main thread after the task completes.
     */
    private List<String[]> liststrx = new ArrayList<String[]>();

    /**
     * Checks only the entry whose process name equals this package name. It returns false when
     * that entry is not found in the running-process list.
     */
    public boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", processInfo.processName);
                    return true;
                } else {
                    Log.i("前台", processInfo.processName);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        // Registers with the application context rather than the activity, so the registration
        // does not hold a reference to this activity.
        XGPushManager.registerPush(context);
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);
        setContentView(R.layout.activity_welcome);
        slideShowViewX = (SlideShowViewXbak) this.findViewById(R.id.slideShowViewX);

        // Network access runs off the main thread. The slideshow is set up only when the task
        // completes.
        new GetDataTask().execute();
    }

    private void querycon() {
        try {
            // Clearing first keeps entries from an earlier call from building up in the list.
            this.liststrx.clear();
            // "%%" is collapsed to "%" before formatting, so the adhost string acts as a format
            // template and the qidong string fills its placeholder.
            String url = String.format(this.getResources().getString(R.string.adhost).replace("%%", "%"), this.getResources().getString(R.string.qidong));
            String result = MyHttpUtil.getConByHttp(url, null);

            JSONArray jsonArray = new JSONArray(result);
            // Reads the "addinfo" array of the first element of the top-level array. It throws if
            // the response has no such element, and the catch below handles that.
            jsonArray = jsonArray.getJSONObject(0).getJSONArray("addinfo");
            for (int i = 0; i < jsonArray.length(); i++) {
                String[] string = {jsonArray.getJSONObject(i).get("img").toString(), "", jsonArray.getJSONObject(i).get("url").toString()};

                this.liststrx.add(string);
            }
        } catch (Exception exception) {
            // A failure while parsing leaves any entries added so far in the list, so the list may
            // be empty or partial.
            System.out.println("---------------===========================----------------" + exception.getMessage());
        }
    }

    private class GetDataTask extends AsyncTask<String, Void, List<String[]>> {
        @Override
        protected List<String[]> doInBackground(String... params) {
            try {
                querycon();
            } catch (Exception e) {
                System.out.println("获取err:" + e.getMessage());
            }

            // Returns the shared field whether or not the query succeeded.
            return liststrx;
        }

        @Override
        protected void onPostExecute(List<String[]> result) {
            Intent intentTj = new Intent(WelcomeActivity.this,
                    MainActivity.class);
            // Uses the field rather than the result parameter. Both refer to the same list here.
            slideShowViewX.setDataX(liststrx, 0, intentTj, false, WelcomeActivity.this);
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
