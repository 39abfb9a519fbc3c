package com.garleria.dreamutils;

import android.content.Context;

/**
 * Preferences of the store's openings, in the "locker" file.
 */
public class LockerPrefs extends PrefsStore {
    private final Context context;

    public LockerPrefs(Context context) {
        super(context, "locker");
        this.context = context;
    }

    /**
     * Counts one opening of the store.
     */
    public void recordLockOpen() {
        putInt("open_count", getInt("open_count", 0) + 1);
    }

    /**
     * True until the store has been opened once.
     */
    public boolean isFirstOpenApp() {
        return getInt("open_count", 0) == 0;
    }

    public long getLastActiveEventTime() {
        return LwpPrefs.getLastActiveEventTime(context);
    }
}
