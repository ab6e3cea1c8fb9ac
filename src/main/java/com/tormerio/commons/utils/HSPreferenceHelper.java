package com.tormerio.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.HSApplication;

/**
 * The app's SharedPreferences store. getDefault() is the one default file that PreferenceStore,
 * Preferences and PrefsHelper.getDefault() share; create/named lookups open a file by name.
 */
public class HSPreferenceHelper {
    private final SharedPreferences prefs;

    protected HSPreferenceHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    protected static String defaultFileName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static HSPreferenceHelper getDefault() {
        return getDefault(HSApplication.getContext());
    }

    public static HSPreferenceHelper getDefault(Context context) {
        return new HSPreferenceHelper(context, defaultFileName(context));
    }

    public static HSPreferenceHelper create(Context context, String fileName) {
        return new HSPreferenceHelper(context, fileName);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
