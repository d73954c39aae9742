/*
 * Hosts a FragmentTabHost whose tabs, labels, fragments and icons all come from parallel TabDb
 * arrays read by the same index. Each tab's indicator is a TextView kept in indicators.
 * onTabChanged walks all of them so that only the current tab shows its lit icon. A broadcast
 * carrying a tab index switches tabs, and the receiver is unregistered in onDestroy.
 */
package com.wk.xianhuobao.hqtest;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.futures.util.ReceiveBroadCast;
import com.wk.oem.R;
import com.wk.xianhuobao.db.TabDb;

/**
 * The main screen: one tab per entry of TabDb, its icon lit while selected. A
 * broadcast_mainkuaijiejian with a tab index switches to that tab.
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    private FragmentTabHost tabHost;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Sized from the same TabDb array the setup loop walks, so every slot gets a TextView before
     * onTabChanged reads it.
     */
    private TextView[] indicators = new TextView[TabDb.getTabsTxt().length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < TabDb.getTabsTxt().length; i++) {
            indicators[i] = new TextView(this);
            indicators[i].setGravity(Gravity.CENTER);
            indicators[i].setText(TabDb.getTabsTxt()[i]);
            // The tab tag is its text, and the fragment class comes from TabDb.getFragments() at
            // the same index.
            tabHost.addTab(tabHost.newTabSpec(TabDb.getTabsTxt()[i]).setIndicator(indicators[i]), TabDb.getFragments()[i], null);
        }
        tabHost.setOnTabChangedListener(this);
        // The listener is set after the tabs are added, so it is called once by hand to light the
        // first tab's icon.
        onTabChanged(tabHost.getCurrentTabTag());

        receiveBroadCast = new ReceiveBroadCast(this, R.string.broadcast_mainkuaijiejian);
        receiveBroadCast.setOnReceiveBroadCastListener(new ReceiveBroadCast.ReceiveBroadCastListener() {
            public void onReceive(String mess) {
                // mess must be a decimal tab index; Integer.parseInt throws on anything else.
                tabHost.setCurrentTab(Integer.parseInt(mess));
            }
        });
        receiveBroadCast.regBroadCast();
    }

    @Override
    public void onTabChanged(String tabId) {
        for (int i = 0; i < indicators.length; i++) {
            // The icon sits above the text. Example: with tab 2 current, indicator 2 gets
            // TabDb.getTabsImgLight()[2] and every other indicator gets its plain icon.
            int icon = i == tabHost.getCurrentTab() ? TabDb.getTabsImgLight()[i] : TabDb.getTabsImg()[i];
            indicators[i].setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        receiveBroadCast.unregBroadCast();
        super.onDestroy();
    }
}
