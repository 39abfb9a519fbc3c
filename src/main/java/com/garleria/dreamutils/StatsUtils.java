package com.garleria.dreamutils;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Usage events. No analytics service is linked, so events go to the log.
 */
public class StatsUtils {

    public static void logEvent(Context context, String event) {
        Log.i("StatsUtils", event);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        Log.i("StatsUtils", event + " " + params);
    }
}
