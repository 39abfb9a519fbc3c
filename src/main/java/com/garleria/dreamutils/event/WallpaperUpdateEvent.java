package com.garleria.dreamutils.event;

/**
 * Tells that the applied paper changed.
 */
public class WallpaperUpdateEvent {
    public boolean isPreview;

    public WallpaperUpdateEvent(boolean isPreview) {
        this.isPreview = isPreview;
    }
}
