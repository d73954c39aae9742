package com.wk.xianhuobao.activity;

/**
 * The news and ad rows' name for the web page screen, NewConActivity.
 */
public class NewConXActivity extends NewConActivity {
}
