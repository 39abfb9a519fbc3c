package com.garleria.lwp.commonlib.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Minute tick receiver the wallpaper services register in code; each tick starts TimeService,
 * which records the time.
 */
public class TimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            context.startService(new Intent(context, TimeService.class));
        }
    }
}
