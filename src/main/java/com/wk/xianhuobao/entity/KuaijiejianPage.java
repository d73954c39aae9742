package com.wk.xianhuobao.entity;

import android.content.Intent;

/**
 * One home shortcut. type 0 switches the main tab to id, type 1 starts intent, type 2 switches
 * the home page to id.
 */
public class KuaijiejianPage {
    private int id;
    private int type;
    private Intent intent;

    public KuaijiejianPage(int id, int type, Intent intent) {
        this.id = id;
        this.type = type;
        this.intent = intent;
    }

    public int getId() {
        return id;
    }
    public int getType() {
        return type;
    }
    public Intent getIntent() {
        return intent;
    }
}
