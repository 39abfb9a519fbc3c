package com.garleria.dreamutils;

import android.content.Context;
import android.os.Environment;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings: the app fills them in its Application before the store starts, and the
 * store and the wallpaper services read them.
 */
public class AppConfig {

    /** Wallpaper type: 3 video, 4 parallax, 8 hd, as set by the app and by an applied paper. */
    public static int retryCount;
    public static boolean loggingEnabled;
    public static boolean isUpgrading;
    public static String channelName;
    public static String userChannel;
    public static String externalRoot;
    public static String shareUrl;
    public static String appVersionName;
    /** Paper file type of the app's category: mp4, parallax, hd, apk or xlive. */
    public static String deviceId;
    public static String channelId;
    public static String admobStartPageId;
    public static String installSource;
    public static String buildFlavor;
    public static String cacheDir;
    public static String lastError;
    /** 0 Facebook, 1 AdMob. */
    public static int launchMode;
    public static boolean autoStartEnabled;
    public static List<String> installedPackages = new ArrayList<>();
    /** The app's own package. */
    public static String pkgName;
    public static String productKey;
    public static final String STORAGE_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.livepaper";
    /** Downloads go to livePaperDir/category/package. */
    public static String livePaperDir = STORAGE_ROOT;
    public static String sessionId;
    public static String promoText;
    public static String langCode;
    public static String extraParams;
    public static boolean isReady;
    public static boolean isFirstLaunch;
    /** Particles sway with the accelerometer (ParticleActor, type 9). */
    public static boolean analyticsEnabled = true;
    public static boolean wallpaperEnabled;
    public static boolean lockScreenEnabled;
    public static boolean isBatteryOptimized;

    public static void initSdks(Context context) {
        FileDownloader.setup(context);
    }
}
