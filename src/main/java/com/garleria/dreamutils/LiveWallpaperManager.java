/*
 * Wraps the private "live_wallpaper" preferences in a lazily created process-wide singleton.
 * getInstance must come first, and every accessor works through the one "current_package" key, so
 * the locker methods only alias the current ones.
 */
package com.garleria.dreamutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which package's wallpaper the store applied last. The locker and current accessors
 * read and write the same stored package.
 */
public class LiveWallpaperManager {
    private static LiveWallpaperManager instance;
    private final SharedPreferences prefs;

    private LiveWallpaperManager(Context context) {
        // The application context is kept, so the singleton does not hold on to whichever activity
        // or service called getInstance first.
        prefs = context.getApplicationContext().getSharedPreferences("live_wallpaper", Context.MODE_PRIVATE);
    }

    public static synchronized LiveWallpaperManager getInstance(Context context) {
        // Synchronized, so two threads can't build two instances; the context of any later call is
        // ignored.
        if (instance == null) instance = new LiveWallpaperManager(context);
        return instance;
    }

    public String getCurrentPackage() {
        // An empty string rather than null until something is stored, so isPackageActive can call
        // equals without a null check.
        return prefs.getString("current_package", "");
    }

    public void setCurrentPackage(Context context, String packageName) {
        prefs.edit().putString("current_package", packageName).apply();
    }

    public boolean isPackageActive(String packageName) {
        return getCurrentPackage().equals(packageName);
    }

    public String getLockerPackage() {
        return getCurrentPackage();
    }

    public void setLockerPackage(Context context, String packageName) {
        setCurrentPackage(context, packageName);
    }

    public boolean isLockerEnabled(String packageName) {
        return isPackageActive(packageName);
    }
}
