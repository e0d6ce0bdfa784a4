/*
 * Counts down, writing the remaining seconds plus a caller-given suffix into a TextView, then
 * shows a final text when it finishes.
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {//倒计时


    private TextView tv;
    private String tickText;
    private String finishText;


    public TimeCount(long millisInFuture, long countDownInterval, TextView button,String tickText , String finishText) {
        super(millisInFuture, countDownInterval);
        tv = button;
        this.tickText = tickText;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Integer division drops the remainder, so 4999 ms left shows "4" plus tickText.
        tv.setText(millisUntilFinished / 1000+tickText);//设置倒计时时间

    }



    @Override
    public void onFinish() {

        tv.setText(finishText);

    }

}
