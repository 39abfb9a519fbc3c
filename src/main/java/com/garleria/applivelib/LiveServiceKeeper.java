package com.garleria.applivelib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a service running: an alarm starts it again every few minutes, so the system can't stop
 * it for long.
 */
public class LiveServiceKeeper {
    private static final long INTERVAL = 5 * 60 * 1000L;

    private final AlarmManager alarmManager;

    public LiveServiceKeeper(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void keepAlive(Context context, Class<? extends Service> serviceClass) {
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, operation);
    }
}
