package com.garleria.widget.mul_store;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper manager for tests: Robolectric's own shadow does not load on SDK 35 (it
 * names an SDK 36 class), so this one keeps the live wallpaper that the system picker set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpapers {
    private static Application owner;
    private static WallpaperInfo current;

    /** What the picker does when the user sets the wallpaper: the service as the manifest declares it. */
    @Implementation
    protected boolean setWallpaperComponent(ComponentName service) throws Exception {
        owner = RuntimeEnvironment.getApplication();
        current = new WallpaperInfo(owner, owner.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(service), PackageManager.GET_META_DATA));
        return true;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return owner == RuntimeEnvironment.getApplication() ? current : null;
    }
}
