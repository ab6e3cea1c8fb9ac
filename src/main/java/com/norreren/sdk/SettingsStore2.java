/*
 * Persists SDK settings, a start timestamp, a counter and a token in one private SharedPreferences
 * file, with every key resolved through StringTable. Settings are stored as a single JSON string
 * holding enabled, notified, attempts and interval. Loading starts from SettingsSdk.factory()
 * defaults and overwrites only the fields it finds. getInstance builds a new wrapper on each call,
 * so instances share state only through the preferences file and the static lastOwner field.
 */
package com.norreren.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

final class SettingsStore2 {
    /**
     * Static, so it holds whichever instance most recently ran saveSettings or loadSettings.
     */
    static Object lastOwner = null;
    SharedPreferences prefs;

    private SettingsStore2(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(StringTable.lookup("", -63509676), 0);
    }

    public static SettingsStore2 getInstance(Context context) {
        return new SettingsStore2(context);
    }

    final void saveSettings(SettingsSdk settingsSdk) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            String KEY = StringTable.lookup("", -1060916819);
            JSONObject settingsJson = new JSONObject();
            settingsJson.put(StringTable.lookup("", 259282841), settingsSdk.enabled);
            settingsJson.put(StringTable.lookup("", 236617847), settingsSdk.notified);
            lastOwner = this;
            String attemptsKey = StringTable.lookup("", -910863824);
            DebugTrace.trace("");
            settingsJson.put(attemptsKey, settingsSdk.attempts);
            settingsJson.put(StringTable.lookup("", -165428844), settingsSdk.interval);
            // apply() writes asynchronously; if any put throws JSONException, nothing is written
            // and the previously stored JSON stays.
            editor.putString(KEY, settingsJson.toString()).apply();
        } catch (JSONException e) {
        }
    }

    final int getOrInitTimestamp() {
        int timestamp = prefs.getInt(StringTable.lookup("", -1299063168), 0);
        // A stored 0 counts as unset, so the first call records the current time and later calls
        // return the stored value.
        if (timestamp == 0) {
            long now = System.currentTimeMillis();
            DebugTrace.trace("");
            // Milliseconds divided by 1000 give seconds since the epoch, narrowed to int.
            timestamp = (int) (now / 1000L);
            saveTimestamp(timestamp);
        }
        return timestamp;
    }

    final void saveTimestamp(int timestamp) {
        prefs.edit().putInt(StringTable.lookup("", -413082722), timestamp).apply();
    }

    final SettingsSdk loadSettings() {
        SettingsSdk settings;
        String jsonStr = prefs.getString(StringTable.lookup("", -1713855992), null);
        // With no stored JSON, fresh defaults are returned.
        if (jsonStr == null) {
            return SettingsSdk.factory();
        }
        try {
            settings = SettingsSdk.factory();
            JSONObject json = new JSONObject(jsonStr);
            // optBoolean and optInt keep the default when a key is missing or has the wrong type,
            // so a partial JSON object still loads.
            settings.enabled = json.optBoolean(StringTable.lookup("", 1272597869), settings.enabled);
            lastOwner = this;
            settings.notified = json.optBoolean(StringTable.lookup("", -532781136), settings.notified);
            int attempts = json.optInt(StringTable.lookup("", -1825514239), settings.attempts);
            DebugTrace.trace("");
            settings.attempts = attempts;
            settings.interval = json.optInt(StringTable.lookup("", 1447549152), settings.interval);
            return settings;
        } catch (JSONException e) {
            // Only unparseable JSON reaches here, and then every field falls back to its default.
            return SettingsSdk.factory();
        }
    }

    final void setCounter(int value) {
        prefs.edit().putInt(StringTable.lookup("", 1399065183), value).apply();
    }

    final void setToken(String token) {
        prefs.edit().putString(StringTable.lookup("", 960577621), token).apply();
    }

    final String getToken() {
        // When no token is stored, a default string from StringTable is returned.
        return prefs.getString(StringTable.lookup("", -437943424), StringTable.lookup("", 2095694320));
    }

    final boolean hasReachedLimit() {
        // A counter of 99 gives false, while 100 or more gives true.
        return getCounter() >= 100;
    }

    final int getCounter() {
        // An unset counter reads as 0.
        return prefs.getInt(StringTable.lookup("", 1346549814), 0);
    }
}
