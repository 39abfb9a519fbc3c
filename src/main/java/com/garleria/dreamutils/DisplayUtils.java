package com.garleria.dreamutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.Locale;

/**
 * Screen, package and device helpers shared by the store and the wallpaper services.
 */
public class DisplayUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * A device without a menu and a back key has an on-screen navigation bar.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Null when the package is not installed.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The string meta-data under key in the package's application element, or null.
     */
    public static String getMetaData(Context context, String packageName, String key) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        if (info == null || info.metaData == null) return null;
        Object value = info.metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPlatform() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The store's page of this app, in the market app or else in a browser.
     */
    public static void openStorePage(Context context) {
        openDownloadPage(context, context.getPackageName(), null);
    }

    /**
     * Opens downloadUrl when it is given, else the store's page of the package.
     */
    public static void openDownloadPage(Context context, String packageName, String downloadUrl) {
        Uri uri = TextUtils.isEmpty(downloadUrl)
                ? Uri.parse("market://details?id=" + packageName) : Uri.parse(downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * True once a day has passed since the given wall-clock time.
     */
    public static boolean isExpired(long time) {
        return System.currentTimeMillis() - time >= DAY_MILLIS;
    }
}
