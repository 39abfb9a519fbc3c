/*
 * Keeps a process-wide reference to the application and watches activity lifecycles to track the
 * Google ads AdActivity. onCreate registers this object as its own lifecycle listener and runs the
 * ad and preference setup. The callbacks then record the live AdActivity, and when the last
 * activity paused was that ad activity, they finish it as soon as any activity resumes.
 */
package com.garleria.dreamutils.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.LwpPrefs;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdActivity;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so it is null before the application is created.
     */
    private static volatile BaseApplication instance;
    private Activity adActivity;
    /**
     * Only the most recent pause counts, because each pause overwrites this flag.
     */
    private boolean pausedOnAdActivity;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        AudienceNetworkAds.initialize(this);
        AppConfig.initSdks(getApplicationContext());
        AppConfig.pkgName = getPackageName();
        LwpPrefs.initAppKey(this);
    }


    public void finishAdActivity() {
        if (adActivity != null) adActivity.finish();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AdActivity) adActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (pausedOnAdActivity && adActivity != null) adActivity.finish();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedOnAdActivity = activity instanceof AdActivity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing the reference stops finishAdActivity and onActivityResumed from acting on a
        // destroyed activity.
        if (activity instanceof AdActivity) adActivity = null;
    }


}
