/*
 * Background service whose every handled intent stamps the current time under "last_send_time" and
 * resets the "already_have_create" flag to false through PreferenceHelper.
 */
package com.garleria.lwp.commonlib.time;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.garleria.lwp.commonlib.util.PreferenceHelper;

public class TimeService extends IntentService {
    private Context context;
    public TimeService() {
        super("TimeService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // The context field is set in onCreate, which runs before any intent is handled.
        PreferenceHelper.putLong(context, "last_send_time", System.currentTimeMillis());
        PreferenceHelper.putBoolean(context, "already_have_create", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
