/*
 * Wraps one private SharedPreferences file, fetched on each call through the application context;
 * every write is committed with apply.
 */
package com.lorvavia.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Missing keys read as "" or 0, never null.
 */
public class NithraBookStore_PrefValue {
    private static final String PREFS_NAME = "nithra_book_store_prefs";

    private SharedPreferences prefs(Context ctx) {
        // Through the application context, any Context (a service or an activity) reaches the same
        // file.
        return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public int getInt(Context ctx, String key) {
        // A key stored as a string makes getInt throw ClassCastException.
        return prefs(ctx).getInt(key, 0);
    }

    public void putInt(Context ctx, String key, int value) {
        // apply returns before the disk write, yet a read right after already sees the new value
        // in memory.
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public void removeString(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }
}
