/*
 * Stores settings and dialog bookkeeping as key-value pairs. Instance methods go through the typed
 * put/get helpers of PrefsStore, which is built with the name "lwp". Static methods open the
 * private SharedPreferences file "lwp" from a Context on every call and write with apply(). Three
 * static key fields choose the keys for the parallax, app-key and diversion-index values.
 * initAppKey can change the app key at runtime, and because the field is static the change reaches
 * every caller in the process.
 */
package com.garleria.dreamutils;

import android.content.Context;

public class LwpPrefs extends PrefsStore {

    /**
     * Set once in the static block and used as the key by both getCurrentParallax and
     * setCurrentParallax.
     */
    private static String parallaxKey;
    /**
     * Static and reassigned by initAppKey, so after that call every getAppKeyValue and
     * setAppKeyValue in the process uses the new key.
     */
    private static String appKey;
    /**
     * Private and never reassigned after the static block, so getDiversionIndex and
     * setDiversionIndex always share the same key.
     */
    private static String diversionIndexKey;

    static {
        parallaxKey = "lwp_current_parallax";
        appKey = "";
        diversionIndexKey = "";
    }

    /**
     * Passes the store name "lwp" to PrefsStore; the instance getters and setters below work
     * through that base class.
     */
    public LwpPrefs(Context context) {
        super(context, "lwp");
    }

    public void setLastShowDialog(long timeStamp) {
        putLong("last_show_dialog", timeStamp);
    }

    public long getLastShowDialog() {
        return getLong("last_show_dialog", 0L);
    }

    public void setCompleteComment(boolean complete) {
        putBoolean("complete_comment", complete);
    }

    public boolean getCompleteComment() {
        return getBoolean("complete_comment", false);
    }

    public String getVariant() {
        return getString("A_B", "A");
    }

    public void setDialogShowCount(int showCount) {
        putInt("dialog_show_count", showCount);
    }

    public int getDialogShowCount() {
        return getInt("dialog_show_count", 0);
    }

    public static void setShowApplySuccessStatus(Context context, boolean show) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putBoolean("show_apply_success_status", show).apply();
    }

    public static boolean getShowApplySuccessStatus(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getBoolean("show_apply_success_status", false);
    }

    public static String getStoredString(Context context, String key) {
        // Unlike the other string getters here, a missing key yields null rather than an empty
        // string, so callers must check for null.
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void updateLastActiveEventTime(Context context) {
        // Saves the wall-clock time in milliseconds; getLastActiveEventTime returns 0 until this
        // has run once.
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putLong("last_send_active_event_time", System.currentTimeMillis()).apply();
    }

    public static long getLastActiveEventTime(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getLong("last_send_active_event_time", 0);
    }

    public static String getCurrentVideo(Context context) {
        // Gives an empty string when nothing has been saved; the water, bubble, meteor, bat and
        // parallax getters use the same empty-string default.
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString("lwp_current_video", "");
    }

    public static void setCurrentVideo(Context context, String video) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString("lwp_current_video", video).apply();
    }

    public static String getCurrentWater(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString("lwp_current_water", "");
    }

    public static void setCurrentWater(Context context, String water) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString("lwp_current_water", water).apply();
    }

    public static String getCurrentBubble(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString("lwp_current_bubble", "");
    }

    public static void setCurrentBubble(Context context, String bubble) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString("lwp_current_bubble", bubble).apply();
    }

    public static String getCurrentMeteor(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString("lwp_current_meteor", "");
    }

    public static void setCurrentMeteor(Context context, String meteor) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString("lwp_current_meteor", meteor).apply();
    }

    public static String getCurrentBat(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString("lwp_current_bat", "");
    }

    public static void setCurrentBat(Context context, String bat) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString("lwp_current_bat", bat).apply();
    }

    /**
     * Must run before getAppKeyValue or setAppKeyValue. The key joins the package name and
     * AppConfig.productName with a dash, as "<package>-<productName>". Until this runs, both use the
     * key set in the static block.
     */
    public static void initAppKey(Context ctx) {
        appKey = ctx.getPackageName() + "-" + AppConfig.productName;
    }

    public static String getAppKeyValue(Context context) {
        // Reads under whatever appKey holds at call time, so a value saved before initAppKey and
        // one saved after it land under different keys.
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString(appKey, "");
    }

    public static void setAppKeyValue(Context context, String v) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString(appKey, v).apply();
    }

    public static String getCurrentParallax(Context context) {
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getString(parallaxKey, "");
    }

    public static void setCurrentParallax(Context context, String p) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putString(parallaxKey, p).apply();
    }

    public static int getDiversionIndex(Context context) {
        // Returns 0 when no int is stored under the key; getInt throws ClassCastException if a
        // value of another type was stored there.
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getInt(diversionIndexKey, 0);
    }

    public static void setDiversionIndex(Context context, int v) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putInt(diversionIndexKey, v).apply();
    }

    public static boolean getAcceptPrivacy(Context context) {
        // Defaults to false, so acceptance reads as not given until setAcceptPrivacy(context,
        // true) has stored it.
        return context.getSharedPreferences("lwp", Context.MODE_PRIVATE).getBoolean("accept_privacy", false);
    }

    public static void setAcceptPrivacy(Context context, boolean accepted) {
        context.getSharedPreferences("lwp", Context.MODE_PRIVATE).edit().putBoolean("accept_privacy", accepted).apply();
    }

}
