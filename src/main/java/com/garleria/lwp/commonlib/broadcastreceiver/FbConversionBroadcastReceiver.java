/*
 * Receiver that, on any broadcast it gets, cancels the AlarmManager alarm aimed at this same
 * receiver with request code 9. Any exception while cancelling is swallowed.
 */
package com.garleria.lwp.commonlib.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FbConversionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            cancelAlarm(context);
        } catch (Exception e) {
            // ignored
        }
    }
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(createAlarmIntent(context));
        }
    }

    /**
     * Cancelling only matches an alarm scheduled with an equal Intent for this component and the
     * same request code 9, so the two must stay in step.
     */
    private PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, FbConversionBroadcastReceiver.class);
        int requestID = 9;
        return PendingIntent.getBroadcast(context, requestID, intent, 0);
    }
}
