/*
 * Counts active time from system minute ticks. The constructor builds a receiver, and register()
 * attaches it for ACTION_TIME_TICK at most once. Each tick runs onMinuteTick(), which refreshes
 * the last-active time when DisplayUtils reports it expired and raises an hour counter at the top
 * of each hour. unregister() detaches the receiver and allows a later register().
 */
package com.garleria.lwp.commonlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.util.PreferenceHelper;

import java.util.Calendar;

/**
 * 时间广播监视器,由于不允许静态接受器直接接收广播
 * 因此此工作必须交给service
 */
public class TimeTickMonitor {

    private Context context;
    /**
     * Each monitor has its own receiver, which passes on that monitor's context.
     */
    private BroadcastReceiver tickReceiver;
    private static final String logTag = "d";
    /** Each start command calls register() again; a second registration would count every tick twice. */
    private boolean registered;

    public TimeTickMonitor(Context context) {
        this.context = context;

        if (tickReceiver == null) {
            tickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Returns before the switch, because switching on a null action string would
                    // throw NullPointerException.
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    Log.d(logTag, "----action----- " + action);
                    switch (action) {
                        case Intent.ACTION_TIME_TICK:
                            onMinuteTick(TimeTickMonitor.this.context);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }


    /**
     * unregisterReceiver() throws IllegalArgumentException when the receiver is not registered,
     * and the flag is cleared only if the call succeeds.
     */
    public void unregister() {
        context.unregisterReceiver(tickReceiver);
        registered = false;
    }

    public void register() {
        if (registered) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Intent.ACTION_TIME_TICK);
            context.registerReceiver(tickReceiver, filter);
            // Set only after registration succeeds, so a failed attempt is retried on the next
            // call.
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMinuteTick(Context context) {
        //判断是否更新最后活跃时间
        if (DisplayUtils.isExpired(LwpPrefs.getLastActiveEventTime(context))) {
            LwpPrefs.updateLastActiveEventTime(context);
        }
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // Ticks arrive once a minute, so minute 0 marks the start of each hour: a tick at 14:00
        // raises a stored count of 5 to 6.
        if (minute == 0) {
            // Hour Tick
            PreferenceHelper.setHourActive(context, PreferenceHelper.getHourActive(context) + 1);
        }
    }
}
