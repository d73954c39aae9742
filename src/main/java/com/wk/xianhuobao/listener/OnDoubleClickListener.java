/*
 * Turns raw touch-down events into a double-tap callback. The first down records a time. A second
 * down within 500 ms of it calls the wrapped listener and returns that listener's result. Every
 * other event returns false.
 */
package com.wk.xianhuobao.listener;

import android.view.MotionEvent;
import android.view.View;

public class OnDoubleClickListener implements View.OnTouchListener {

    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;
    private OnDoubleTouchListener monDoubleTouchListener;
    private View mview;

    public OnDoubleClickListener(OnDoubleTouchListener monDoubleTouchListener) {
        this.monDoubleTouchListener = monDoubleTouchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Restarts the count when more than 500 ms have passed since the first touch. For
            // example, downs at 0 ms and 600 ms count the second as a new first touch.
            if (firstClick != 0
                    && System.currentTimeMillis() - firstClick > 500) {
                count = 0;
            }
            ++count;
            if (count == 1) {
                firstClick = System.currentTimeMillis();
            } else if (count == 2) {
                lastClick = System.currentTimeMillis();
                if (lastClick - firstClick < 500) {
                    flag = monDoubleTouchListener.onTouch(v, event);
                } else {
                    clear();
                }
            }
        }
        return flag;
    }

    private void clear() {
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    /**
     * 双击完成状态监听
     */
    public static interface OnDoubleTouchListener {
        boolean onTouch(View v, MotionEvent event);
    }
}
