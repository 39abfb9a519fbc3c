/*
 * Runs a one-shot countdown and calls a FinishListener when it ends; construct it with the
 * duration and listener, then call start.
 */
package com.garleria.dreamutils.helper;

import android.os.CountDownTimer;

//计时器
public class CountdownTimerHelper {
    private int duration;
    private CountDownTimer timer;
    private FinishListener listener;

    //参数：时间 ，回调
    public CountdownTimerHelper(int duration, FinishListener listener) {
        this.duration = duration;
        this.listener = listener;
    }

    //开始计时
    public void start() {
        // The extra 500 ms delays the finish, so a duration of 3000 fires onFinish after about
        // 3500 ms.
        timer = new CountDownTimer(duration + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (listener != null) listener.onFinish();
            }
        };
        timer.start();
    }
}
