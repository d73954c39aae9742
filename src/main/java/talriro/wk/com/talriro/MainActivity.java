/*
 * Before the inherited setup runs, stores one quote-server address in shared preferences, both as
 * a one-entry server list and as the selected server. It also adds three instrument codes to the
 * launch intent and calls HqUtil.QiehuanIpShouci.
 */
package talriro.wk.com.talriro;

import android.content.Context;
import android.os.Bundle;

import com.android.futures.ConstUtil;
import com.android.futures.HqUtil;
import com.android.futures.MyFragmentActivity;
import com.wk.oem.R;

public class MainActivity extends MyFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();

        String your_ip_args = "[{\"ip\":\"203.0.113.10:9999\",\"servername\":\"\"}]" ;
        ConstUtil.setsharedkey(context, context.getResources().getString(R.string.sharedfile_hq), context.getResources().getString(R.string.sharedfile_hqlist), your_ip_args);

        //设置listcode，指定要取哪些品种
        getIntent().putExtra("listcode", "900003,900006,900005");

        ConstUtil.setsharedkey(context, context.getResources().getString(R.string.sharedfile_hq), context.getResources().getString(R.string.sharedfile_hq), "203.0.113.10:9999");//指定ip设置
        HqUtil.QiehuanIpShouci(context);

        // All the configuration above is written before super.onCreate, so the parent's setup runs
        // with these values already stored.
        super.onCreate(savedInstanceState);
    }
}
