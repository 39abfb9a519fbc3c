/*
 * Reads and writes a few values in the private SharedPreferences file "widget_mul_store": a store
 * open counter, a JSON queue of top widgets and a string of widget ids already shown. A key that
 * is absent reads as 0 or as the empty string.
 */
package com.garleria.widget.mul_store.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCache {
    public static int fileVersion = 1;
    public static int widgetIndex;

    public static String hasChangedSkinKey = "has_changed_skin";
    private static String abTestIdKey = "store_ab_test_id";

    public static long getStoreOpenCount(Context context){
        SharedPreferences preferences = context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE);
        return preferences.getLong("store_open_count", 0);
    }

    public static String getTopWidgetData(Context context) {
        return context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE).getString("top_widget_data", "");
    }

    public static void setTopWidgetData(Context context,String topWidgetData) {
        SharedPreferences.Editor edit = context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE).edit();
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read made right afterwards sees the new value.
        edit.putString("top_widget_data", topWidgetData).apply();
    }

    public static String getHaveShowWidgetId(Context context) {
        return context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE).getString("have_show_widget_id", "");
    }

    public static void setHaveShowWidgetId(Context context,String haveShowWidgetId) {
        SharedPreferences.Editor edit = context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE).edit();
        // Replaces the whole string, so callers must append to the value they got from
        // getHaveShowWidgetId themselves.
        edit.putString("have_show_widget_id",haveShowWidgetId).apply();
    }

}
