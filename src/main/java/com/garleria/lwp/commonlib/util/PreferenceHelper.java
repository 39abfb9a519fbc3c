/*
 * Static wrappers over the context's default SharedPreferences; each getter returns its default
 * and each setter does nothing when the context is null. Writes use apply(), which updates the
 * in-memory values at once and saves them to disk asynchronously.
 */
package com.garleria.lwp.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

	private static SharedPreferences getPrefs(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context);
    }
	
	/**
	 * A new editor is opened for each call, so every setter applies just its own key.
	 */
	private static SharedPreferences.Editor newEditor(Context context) {
    	return getPrefs(context).edit();
    }
	
    public static long getLong(Context context, String key, long defaultValue) {
    	if (context == null) {
    		return defaultValue;
    	}
    	
        return getPrefs(context).getLong(key, defaultValue);
    }
	
    public static void putLong(Context context, String key, long value) {
    	if (context == null) {
    		return;
    	}
    	
        SharedPreferences.Editor editor = newEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean val) {
    	if (context == null) {
    		return;
    	}
    	
        SharedPreferences.Editor editor = newEditor(context);
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    	if (context == null) {
    		return defaultValue;
    	}
    	
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * Stored under "hour_active"; getHourActive reads the same key and returns 0 when the key is
     * absent or the context is null.
     */
    public static void setHourActive(Context context, int hours) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = newEditor(context);
        editor.putInt("hour_active", hours);
        editor.apply();
    }

    public static int getHourActive(Context context) {
        if (context == null) {
            return 0;
        }

        return getPrefs(context).getInt("hour_active", 0);
    }
}
