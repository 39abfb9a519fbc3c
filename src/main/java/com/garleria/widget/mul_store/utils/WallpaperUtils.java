/*
 * Helpers for the wallpaper store: unit conversion, package queries, scanning the local live-paper
 * folders for wallpaper files, building preview file names, and posting ChooseWallpaperEvent on
 * the default EventBus for a subscriber to act on. Folder names decide the wallpaper type through
 * isHdWallpaper and isAnimatedWallpaper. That type then picks both the extension to scan for and
 * the preview extension. chooseWallpaperWithType also writes the chosen mode into the shared
 * AppConfig.wallpaperType.
 */
package com.garleria.widget.mul_store.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.event.ChooseWallpaperEvent;
import com.garleria.widget.mul_store.data.ItemData;
import com.garleria.widget.mul_store.data.network.WallpaperBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WallpaperUtils {
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 300 dp at density 2.75 gives
        // 825.5, stored as 825, and 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        List<PackageInfo> packages = null;
        PackageManager manager = context.getPackageManager();
        try {
            // Any failure is logged and null is returned, so callers must check for null, as
            // getInstalledLivePapers does.
            packages = manager.getInstalledPackages(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    public static ArrayList<ItemData> getInstalledLivePapers(Context context) {
        ArrayList<ItemData> livePapers = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = getInstalledPackages(context, 0);
        if (installedPackages == null) {
            return livePapers;
        }
        ApplicationInfo info = null;
        for (PackageInfo packageInfo : installedPackages) {
            String pkg = packageInfo.packageName;
            try {
                // info is reassigned on each pass, and a package that vanishes between the two
                // queries is skipped.
                info = manager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            if (null == info) {
                continue;
            }

            if (info.metaData == null && !pkg.contains("com.garleria.livewallpaper")) {
                continue;
            }

            // Only packages whose manifest meta-data sets IS_BJF_LWP to true are listed, and
            // getBoolean gives false when the key is absent. Each entry is marked as free, not
            // default and downloaded, and takes the first install time as its timestamp.
            if (null != info.metaData && info.metaData.getBoolean("IS_BJF_LWP")) {
                ItemData liveWallpaper = new ItemData();
                liveWallpaper.setPackageName(packageInfo.packageName);
                liveWallpaper.setRealPackageName(packageInfo.packageName);
                liveWallpaper.setName(manager.getApplicationLabel(info).toString());
                liveWallpaper.setPrice(0.0f);
                liveWallpaper.setDefault(false);
                liveWallpaper.setDownload(true);
                liveWallpaper.setTimestamp(packageInfo.firstInstallTime);
                livePapers.add(liveWallpaper);
            }
        }
        return livePapers;
    }

    public static String getCachePath(Context context) {
        if (context == null || context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
            // Falls back to a fixed path on primary shared storage when there is no context or
            // external storage is unavailable; both paths end in ".livepaper/cache" with no
            // trailing separator.
            return "/storage/emulated/0/" + ".livepaper/cache";
        }
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + ".livepaper/cache";

    }

    /**
     * Gathers the items from every named folder, then sorts them oldest first by the last-modified
     * time of each paper file.
     */
    public static ArrayList<WallpaperBean.ItemData> sortWallpapersByModified(List<String> names) {
        final ArrayList<WallpaperBean.ItemData> data = new ArrayList<>();

        for (String name : names) {
            ArrayList<WallpaperBean.ItemData> items = loadWallpapersFromDir(name);
            data.addAll(items);
        }
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByModified((WallpaperBean.ItemData) o1, (WallpaperBean.ItemData) o2);
            }

            public int compareByModified(WallpaperBean.ItemData lhs, WallpaperBean.ItemData rhs) {
                File leftFile = new File(lhs.localPaperPath);
                File rightFile = new File(rhs.localPaperPath);

                // File.lastModified returns 0 for a missing file, so such items sort first.
                long leftModified = leftFile.lastModified();
                long rightModified = rightFile.lastModified();

                long diff = leftModified - rightModified;
                // Maps the difference to -1, 0 or 1 instead of casting it, since a long difference
                // cast to int could flip its sign.
                return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
            }
        });
        return data;
    }

    /**
     * The folder name picks the file extension to look for. The hd list gives "hd", the animated
     * list gives "mp4", "wukongshicha" gives "parallax", and anything else uses
     * AppConfig.paperType. Each subdirectory yields at most one item.
     */
    public static ArrayList<WallpaperBean.ItemData> loadWallpapersFromDir(String name) {
        final String type;
        if (isHdWallpaper(name)) {
            type = "hd";
        } else if (isAnimatedWallpaper(name)) {
            type = "mp4";
        }else if ("wukongshicha".equalsIgnoreCase(name)){
            type = "parallax";
        } else {
            type = AppConfig.paperType;
        }


        ArrayList<WallpaperBean.ItemData> wallpapers = new ArrayList<>();


        // The folder scanned is AppConfig.livePaperDir plus the name; for example the name "water"
        // reads livePaperDir/water and its subfolders.
        File dir = new File(AppConfig.livePaperDir + File.separator + name);
        if (!dir.exists() || !dir.isDirectory()) {
            return wallpapers;
        }
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {

            Log.e("Utils", "data is empty ");
            return wallpapers;
        }

        for (File file : files) {

            // Loose files at this level are ignored, because each wallpaper is expected in its own
            // subfolder.
            if (!file.isDirectory()) {
                continue;
            }

            WallpaperBean.ItemData wallpaper = new WallpaperBean.ItemData();
            wallpaper.package_type = type;

            boolean availablePaperFound = false;

            File[] fileList = file.listFiles();

            for (File paperFile : fileList) {
                String path = paperFile.getAbsolutePath();
                // The pattern requires the whole path to end in a dot and then the type, with case
                // counting: "a/clip.mp4" matches type mp4, but "a/clip.MP4" does not.
                if (path.matches("(.+[.]"+type+")$")) {
                    wallpaper.localPaperPath = WallpaperUtils.toAbsolutePath(paperFile);
                    // The preview path swaps the extension: for type mp4, ".../x/clip.mp4" becomes
                    // ".../x/clip.jpg", and for type hd it becomes ".../x/clip.webp". If that file
                    // is missing, the paper path also serves as the preview.
                    wallpaper.localPreviewPath = path.substring(0, path.lastIndexOf(".")) + WallpaperUtils.getPreviewExtension(type);
                    File previewFile = new File(wallpaper.localPreviewPath);
                    if (!previewFile.exists()) {
                        wallpaper.localPreviewPath = path;
                    }
                    Log.e("Utils", previewFile.getAbsolutePath());
                    Log.e("Utils", wallpaper.localPreviewPath + "   " + wallpaper.localPaperPath + "  " + paperFile.getAbsolutePath());
                    availablePaperFound = true;
                }

                // Stops at the first match, so each subfolder contributes the first matching file
                // in listFiles order, and that order is not defined.
                if (availablePaperFound) {
                    break;
                }
            }

            // A subfolder with no file of the type adds nothing.
            if (availablePaperFound == false) {
                continue;
            }

            if (!wallpapers.contains(wallpaper)) {
                wallpapers.add(wallpaper);
            }

        }
        return wallpapers;
    }

    public static String toAbsolutePath(File file) {
        return file.getAbsolutePath();
    }

    public static boolean isPackageInstalled(Context context,String packageName){
        if (packageName == null || "".equals(packageName))
            return false;
        try{
            // Existence is judged only by whether the lookup throws NameNotFoundException, and a
            // null or empty name returns false without any lookup.
            context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }catch(PackageManager.NameNotFoundException e){

            return false;
        }
    }

    public static boolean isLiveWallpaperActive(Context context,String packageName) {
        boolean result = false;
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // getWallpaperInfo returns null when a static image is set, so the result stays false;
            // any exception also gives false, and the package names are compared with case
            // counting.
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

            if (wallpaperInfo != null) {
                String activePackage = wallpaperInfo.getPackageName();
                if (!TextUtils.isEmpty(activePackage) && !TextUtils.isEmpty(packageName)) {
                    result = activePackage.equals(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void chooseWallpaper(Fragment fragment) {
        // Only posts the event and returns; the work is done by whichever subscriber is registered
        // for it.
        EventBus.getDefault().post(new ChooseWallpaperEvent(fragment, AppConfig.pkgName));
    }

    /**
     * type maps to a mode number stored in AppConfig.wallpaperType and sent with the event: mp4 is 3,
     * parallax is 4, hd is 8. Other types reuse the current wallpaperType. type must not be null.
     */
    public static void chooseWallpaperWithType(Fragment fragment, String path, String type) {
        ChooseWallpaperEvent chooseWallpaperEvent = null;
        if (type.equalsIgnoreCase("mp4")) {
            AppConfig.wallpaperType = 3;
            chooseWallpaperEvent = new ChooseWallpaperEvent(fragment, AppConfig.pkgName, path, 3);
        } else if (type.equalsIgnoreCase("parallax")) {
            AppConfig.wallpaperType = 4;
            chooseWallpaperEvent = new ChooseWallpaperEvent(fragment, AppConfig.pkgName, path, 4);
        } else if (type.equalsIgnoreCase("hd")) {
            AppConfig.wallpaperType = 8;
            chooseWallpaperEvent = new ChooseWallpaperEvent(fragment, AppConfig.pkgName, path, 8);
        } else {
            // For any other type the event carries the current wallpaperType unchanged, and
            // AppConfig is not written.
            chooseWallpaperEvent = new ChooseWallpaperEvent(fragment, AppConfig.pkgName, path, AppConfig.wallpaperType);
        }
        EventBus.getDefault().post(chooseWallpaperEvent);
    }

    /**
     * resDir is joined directly, so it must end in a separator, and type matching ignores case.
     * With resDir "/r/" and package_name "sky", mp4 gives "/r/sky.mp4.jpg", ad gives "/r/sky.png"
     * and hd gives "/r/sky.hd.webp".
     */
    public static String buildPreviewName(WallpaperBean.ItemData itemData, String resDir) {
        String preview = null;

        if ("mp4".equalsIgnoreCase(itemData.package_type)) {
            preview = resDir + itemData.package_name + "." + itemData.package_type + ".jpg";
        } else if ("ad".equalsIgnoreCase(itemData.package_type)) {
            preview = resDir + itemData.package_name + ".png";
        } else {
            preview = resDir + itemData.package_name + "." + itemData.package_type + ".webp";
        }
        return preview;
    }

    /**
     * Adds its own "/". With preDir "/p" and name "sky", mp4 gives "/p/sky.jpg", xlive gives
     * "/p/skyxlive.webp" with no dot before the type, and any other type gives "/p/sky.webp".
     */
    public static String buildPreviewPath(String preDir, WallpaperBean.ItemData itemData) {
        String path = null;
        if ("mp4".equalsIgnoreCase(itemData.package_type)) {
            path = preDir + "/" + itemData.package_name + ".jpg";
        } else if ("xlive".equalsIgnoreCase(itemData.package_type)) {
            path = preDir + "/" + itemData.package_name + itemData.package_type + ".webp";
        } else {
            path = preDir + "/" + itemData.package_name + ".webp";
        }

        return path;
    }

    /**
     * Case counts here, unlike in the helpers above: only exactly "mp4" yields ".jpg", while
     * "MP4", "png", "hd" and every other value yield ".webp".
     */
    public static String getPreviewExtension(String packageType) {
        if ("png".equals(packageType))
            return ".webp";

        if ("mp4".equals(packageType))
            return ".jpg";

        return ".webp";
    }

    public static String toPathString(final File paperFile) {
        return paperFile.getAbsolutePath();
    }

    public static String checkPaperPath(String paperPath, int wallpaperType) {
        if (wallpaperType == 8 || wallpaperType == 9) {
            // Keeps the path from the first ".livepaper" onward, so
            // "/sdcard/x/.livepaper/cache/a.hd" becomes ".livepaper/cache/a.hd". For types 8 and 9
            // the path must contain ".livepaper", or indexOf gives -1 and substring throws. Other
            // types pass through unchanged.
            paperPath = paperPath.substring(paperPath.indexOf(".livepaper"));
        }
        Log.e("Utils", "checkPaperPath.....path : " + paperPath);
        return paperPath;
    }

    /**
     * Matches against a fixed list of folder names, ignoring case; loadWallpapersFromDir tests
     * isHdWallpaper first, so any name found in both lists would be treated as hd.
     */
    public static boolean isAnimatedWallpaper(String name) {
        if ("saiyan".equalsIgnoreCase(name)) {
            return true;
        } else if ("fortnite".equalsIgnoreCase(name)) {
            return true;
        } else if ("wukong".equalsIgnoreCase(name)) {
            return true;
        } else if ("opiece".equalsIgnoreCase(name)) {
            return true;
        } else if ("princess".equalsIgnoreCase(name)) {
            return true;
        } else if ("skull".equalsIgnoreCase(name)) {
            return true;
        } else if ("superhero".equalsIgnoreCase(name)) {
            return true;
        } else if ("gundam".equalsIgnoreCase(name)) {
            return true;
        } else if ("naruto".equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

    public static boolean isHdWallpaper(String name) {
        if ("water".equalsIgnoreCase(name)) {
            return true;
        } else if ("bubble".equalsIgnoreCase(name)) {
            return true;
        } else if ("fallingstar".equalsIgnoreCase(name)) {
            return true;
        } else if ("bat".equalsIgnoreCase(name)) {
            return true;
        } else if ("toystory".equalsIgnoreCase(name)) {
            return true;
        } else if ("wukonghd".equalsIgnoreCase(name)) {
            return true;
        } else if ("gundamhd".equalsIgnoreCase(name)) {
            return true;
        } else if ("superherohd".equalsIgnoreCase(name)) {
            return true;
        } else if ("fortnitehd".equalsIgnoreCase(name)) {
            return true;
        } else if ("narutohd".equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

    public static boolean isKnownWallpaper(String name) {
        // True for any folder name in either fixed list, ignoring case; a name in neither list
        // falls back to AppConfig.paperType when scanned.
        return isAnimatedWallpaper(name) || isHdWallpaper(name);
    }

}
