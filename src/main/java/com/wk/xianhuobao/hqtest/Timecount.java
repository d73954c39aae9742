/*
 * Counts down on a button for a fixed time, turning the button into a countdown label until the
 * timer ends. The caller must call start(). Each tick shows whole seconds left and blocks clicks.
 * The finish step restores a string-resource label and re-enables clicks.
 */
package com.wk.xianhuobao.hqtest;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.wk.oem.R;

public class Timecount extends CountDownTimer {
    private Context context;
    private Button yzmbutton;

    public Timecount(long millisInFuture, long countDownInterval,
                     Context context, Button yzmbutton) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.yzmbutton = yzmbutton;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        yzmbutton.setClickable(false);
        // Integer division drops the remainder, so 2999 ms left shows as "2秒".
        yzmbutton.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        yzmbutton.setText(context.getString(R.string.yzmchongxin).toString());
        yzmbutton.setClickable(true);
    }

}
