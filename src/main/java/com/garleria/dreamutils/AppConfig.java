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
    public static int wallpaperType;
    public static boolean loggingEnabled;
    public static boolean isUpgrading;
    public static String wallpaperServiceName;
    public static String wallpaperServiceMetaKey;
    public static String externalRoot;
    public static String productName;
    public static String appVersionName;
    /** Paper file type of the app's category: mp4, parallax, hd, apk or xlive. */
    public static String paperType;
    public static String admobAppId;
    public static String admobStartPageId;
    public static String admobSelectWallpaperId;
    public static String facebookAppId;
    public static String facebookStartPageId;
    public static String facebookSelectWallpaperId;
    /** 0 Facebook, 1 AdMob. */
    public static int launchMode;
    public static boolean adsEnabled;
    public static List<String> installedPackages = new ArrayList<>();
    /** The app's own package. */
    public static String pkgName;
    public static String productKey;
    public static final String STORAGE_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.livepaper";
    /** Downloads go to livePaperDir/category/package. */
    public static String livePaperDir = STORAGE_ROOT;
    public static String paperConfig;
    public static String updateInfo;
    public static String currentVideo;
    public static String currentWater;
    public static boolean storagePermissionGranted;
    public static boolean isFirstLaunch;
    /** Particles sway with the accelerometer (ParticleActor, type 9). */
    public static boolean accelerometerEnabled = true;
    public static boolean showHdTab;
    public static boolean showVideoTab;
    public static boolean show3dTab;

    public static void initSdks(Context context) {
        FileDownloader.setup(context);
    }
}
