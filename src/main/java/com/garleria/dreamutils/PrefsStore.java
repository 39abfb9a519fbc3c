/*
 * Base of named preference stores such as LockerPrefs: subclasses use the protected typed getters
 * and putters with their own keys. Each put is written with apply, which returns at once, so a
 * read straight after already sees the new in-memory value.
 */
package com.garleria.dreamutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file, read and written through typed accessors.
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    protected void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    protected void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    protected int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    protected void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    protected String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
