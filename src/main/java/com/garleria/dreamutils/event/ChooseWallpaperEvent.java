package com.garleria.dreamutils.event;

import android.support.v4.app.Fragment;

/**
 * Asks the store to apply a paper: the fragment that picked it, the package the wallpaper service
 * belongs to, the paper's path and the wallpaper type.
 */
public class ChooseWallpaperEvent {
    public Fragment fragment;
    public String pkgName;
    public String paperPath;
    public int engineTypeCode;

    public ChooseWallpaperEvent(Fragment fragment, String pkgName) {
        this.fragment = fragment;
        this.pkgName = pkgName;
    }

    public ChooseWallpaperEvent(Fragment fragment, String pkgName, String paperPath) {
        this(fragment, pkgName);
        this.paperPath = paperPath;
    }

    public ChooseWallpaperEvent(Fragment fragment, String pkgName, String paperPath, int engineTypeCode) {
        this(fragment, pkgName, paperPath);
        this.engineTypeCode = engineTypeCode;
    }
}
