/*
 * Loads a list of Channel objects off the main thread. doInBackground builds a ChannelDb and
 * passes it two string resources with each "%%" collapsed to "%". onPostExecute then hands the
 * result to the listener on the UI thread. A listener must be set through SetOnNaviListener before
 * the task completes.
 */
package com.wk.xianhuobao.fragment.home;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.wk.oem.R;
import com.wk.xianhuobao.db.ChannelDb;
import com.wk.xianhuobao.entity.Channel;

import java.util.List;

public class NaviInfoDb extends AsyncTask<Void, Integer, List<Channel>> {
    private Context context;

    private LayoutInflater inflater;

    private OnNaviListener onNaviListener;
    public NaviInfoDb(Context context) {
        this.context = context;
    }

    // 暴露给调用者，可以通过此方法传递监听对象。
    public void SetOnNaviListener(OnNaviListener onNaviListener) {
        this.onNaviListener = onNaviListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<Channel> doInBackground(Void... params) {
        ChannelDb channelDb = new ChannelDb();
        List<Channel> lc = channelDb.getCon(context.getResources()
                .getString(R.string.newsnaviurl).replace("%%", "%"), context.getResources()
                .getString(R.string.newscon).replace("%%", "%"));
        return lc;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(List<Channel> list) {
        // Runs on the UI thread, so the listener may update views directly.
        onNaviListener.getData(list);
    }


    /**
     * Callback that receives the loaded channel list.
     */
    public interface OnNaviListener {

        void getData(List<Channel> list);
    }
}
