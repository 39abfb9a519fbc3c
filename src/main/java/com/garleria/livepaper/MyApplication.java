package com.garleria.livepaper;

import android.os.Environment;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.base.BaseApplication;
import com.garleria.lwp.commonlib.LwpConfig;
import com.xlive.skull.wallpaperstudio.R;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Runs before super.onCreate() so these AppConfig values are already set when
        // BaseApplication.onCreate runs.
        configure();
        super.onCreate();
    }

    public void configure() {

        AppConfig.wallpaperType = 3;
        AppConfig.loggingEnabled = false;
        AppConfig.isUpgrading = false;
        // The store fetches the exit dialog's item on the app's launch.
        AppConfig.isFirstLaunch = true;

        LwpConfig.wallpaperServiceName = "com.garleria.lanranex.wallpaper.BaseWallpaper";
        LwpConfig.wallpaperServiceMetaKey = "ENGINE_SERVICE_NAME";

        // Resolves to the external storage root followed by /.livepaper/naruto.
        AppConfig.externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.livepaper/" + "naruto";


        AppConfig.productName = "naruto";
        AppConfig.appVersionName = "";
        AppConfig.paperType = "mp4";

        // AdMobHelper reads admobAppId and admobSelectWallpaperId, and FacebookAdHelper reads
        // facebookStartPageId and facebookSelectWallpaperId, as its ad ids.
        AppConfig.admobAppId = getString(R.string.admob_app_id);
        AppConfig.admobStartPageId = getString(R.string.admob_start_page_id);
        AppConfig.admobSelectWallpaperId = getString(R.string.admob_select_wallpaper_id);

        AppConfig.facebookAppId = "";
        AppConfig.facebookStartPageId = getString(R.string.facebook_start_page_id);
        AppConfig.facebookSelectWallpaperId = getString(R.string.facebook_select_wallpaper_id);

        AppConfig.launchMode = 1;
        AppConfig.adsEnabled = true;

        AppConfig.installedPackages.add("narutohd");
        AppConfig.installedPackages.add("naruto");
        // The store's tab icons: an HD and a video category above, no 3D one.
        AppConfig.showHdTab = true;
        AppConfig.showVideoTab = true;
        // The more-apps page's category on the wallpaper server: the product StoreFragment names
        // for that page.
        AppConfig.productKey = "more_live_paper_apps";

    }


}
