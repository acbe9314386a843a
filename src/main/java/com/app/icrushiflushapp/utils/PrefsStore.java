/*
 * Static, class-synchronized helpers over the application's private "MyPrefs" preferences file.
 * Every write commits synchronously, so it is on disk when the call returns. Missing keys read as
 * null, 0, 0L, false, or true for getBooleanOrTrue. putObject and getObject store an object as
 * Gson JSON under a string key; getObject returns null for a missing key and its result must be
 * cast by the caller.
 */
package com.app.icrushiflushapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.google.gson.Gson;

public class PrefsStore {
    public static final synchronized void putString(final String key,
                                                    final String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static final synchronized void remove(final String key) {
        getPreferences().edit().remove(key).commit();
    }

    public static final synchronized String getString(final String key) {
        return getPreferences().getString(key, null);
    }

    public static final synchronized void putInt(final String key, final int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static final synchronized int getInt(final String key) {
        return getPreferences().getInt(key, 0);
    }

    public static final synchronized void putLong(final String key, final long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static final synchronized long getLong(final String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static final synchronized void putBoolean(final String key, final boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static final synchronized boolean getBoolean(final String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static final synchronized boolean getBooleanOrTrue(final String key) {
        return getPreferences().getBoolean(key, true);
    }

    /**
     * The returned editor is used outside the class lock, and nothing is saved until the caller
     * commits or applies it.
     */
    public static final synchronized SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static final synchronized SharedPreferences getPreferences() {
        return ICrushIFlushApp.getInstance().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public static final synchronized void putObject(final String key, final Object value) {
        getPreferences().edit().putString(key, new Gson().toJson(value)).commit();
    }

    /**
     * Gson returns null when the stored string is null, so a missing key yields null rather than
     * an exception.
     */
    public static final synchronized Object getObject(final String key, final Class<?> clazz) {
        return new Gson().fromJson(getPreferences().getString(key, null), clazz);
    }
}
