/*
 * Keeps a minute-tick receiver alive in a started service. onCreate() registers a TimeTickMonitor
 * and hands the service to LiveServiceKeeper. onStartCommand() re-registers the monitor and asks
 * for a sticky restart, and onDestroy() starts the service again before unregistering.
 */
package com.garleria.lwp.commonlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garleria.applivelib.LiveServiceKeeper;

/**
 * 心跳服务，注册分钟广播监视器，销毁时重新启动自身
 */

public class LwpHeartService extends Service {

    private final long heartbeatInterval = 1000 * 60;
    private Context context;
    private TimeTickMonitor tickMonitor;

    public LwpHeartService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("LwpHeartService", "----HeartService----- ");

        this.context = this;

        // register() ignores repeat calls, so the call in onStartCommand() does not register the
        // receiver twice.
        if (tickMonitor == null) tickMonitor = new TimeTickMonitor(context);
        tickMonitor.register();

        LiveServiceKeeper liveServiceKeeper = new LiveServiceKeeper(this);
        liveServiceKeeper.keepAlive(this, LwpHeartService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (tickMonitor != null) {
            try {
                tickMonitor.register();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand() again, possibly with a null intent that this code never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The restart request comes first, so it is still sent if unregister() throws, for
            // example when the receiver was never registered.
            startService(new Intent(this, LwpHeartService.class));
            tickMonitor.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }
}
