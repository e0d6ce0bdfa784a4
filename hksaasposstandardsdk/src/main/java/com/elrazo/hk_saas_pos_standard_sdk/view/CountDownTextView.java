package com.elrazo.hk_saas_pos_standard_sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrazo.hk_saas_pos_standard_sdk.utils.TimeCount;

/**
 * 描述：等待应答的倒计时
 */
public class CountDownTextView extends TextView {

    private static final long COUNT_MILLIS = 60 * 1000;
    private TimeCount timeCount;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCount() {
        endCount();
        timeCount = new TimeCount(COUNT_MILLIS, 1000, this, "s", "0s");
        timeCount.start();
    }

    public void endCount() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }
}
