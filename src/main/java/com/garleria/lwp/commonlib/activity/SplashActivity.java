/*
 * Entry screen that goes straight to LwpStoreActivity unless AppConfig.isUpgrading is set. In that
 * case it first opens the system live-wallpaper flow through WallpaperHelper.setLiveWallpaper.
 * When that flow returns, it opens the store with a "setSuccess" extra that records whether this
 * package's wallpaper is now active.
 */
package com.garleria.lwp.commonlib.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garleria.dreamutils.AppConfig;
import com.garleria.dreamutils.base.BaseActivity;
import com.garleria.dreamutils.DisplayUtils;
import com.garleria.lwp.commonlib.util.WallpaperHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class SplashActivity extends BaseActivity {

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The permission request runs asynchronously and its outcome is not awaited, so the branch
        // below runs at once.
        requestPermissions();

        if (AppConfig.isUpgrading) {
            WallpaperHelper.setLiveWallpaper(this);
        } else {
            LwpStoreActivity.start(context);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WallpaperHelper starts both its direct set screen and its chooser with request code 3.
        // resultCode is ignored because success is judged by which live wallpaper is actually
        // installed.
        if (requestCode == 3) {
            Intent intent = new Intent(context, LwpStoreActivity.class);
            intent.putExtra("setSuccess", WallpaperHelper.isWallpaperActive(context));
            startActivity(intent);
            finish();
        }
    }

    private void requestPermissions(){
        new RxPermissions(this)
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA)
                .subscribe();
    }
}
