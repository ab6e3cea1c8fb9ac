package com.tormerio.commons.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.HSPreferenceHelper;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app config: a plain YAML asset read into nested maps, looked up by key path. Loading posts
 * hs.commons.config.CONFIG_LOAD_FINISHED; the broadcast hs.commons.config.CONFIG_CHANGED reloads
 * the file and posts hs.commons.config.CONFIG_CHANGED on the bus.
 */
public class ConfigMgr {
    private static final String PREF_KEY_TEST_USER_TOKEN = "hs.commons.config.TEST_USER_TOKEN";

    private Context context;
    private String configFile;
    private volatile Map<String, ?> configMap = new HashMap<>();
    private BroadcastReceiver changeReceiver;
    private Context receiverContext;

    public void init(Context context, String yamlConfigFile, boolean disableCache) {
        this.context = context.getApplicationContext();
        this.configFile = yamlConfigFile;
        load();
        HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.commons.config.CONFIG_LOAD_FINISHED");
        if (receiverContext != this.context) {
            receiverContext = this.context;
            changeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    load();
                    HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.commons.config.CONFIG_CHANGED");
                }
            };
            this.context.registerReceiver(changeReceiver, new IntentFilter("hs.commons.config.CONFIG_CHANGED"));
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        Map<String, ?> map = null;
        try {
            InputStream in = context.getAssets().open(configFile);
            try {
                map = (Map<String, ?>) new Yaml().load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            HSLog.e("ConfigMgr", "config " + configFile + " not loaded: " + e);
        }
        configMap = map == null ? new HashMap<String, Object>() : map;
    }

    /** A token in 0..99 drawn once per install. */
    public int getTestUserToken() {
        HSPreferenceHelper prefs = HSPreferenceHelper.getDefault(context);
        if (!prefs.contains(PREF_KEY_TEST_USER_TOKEN)) {
            prefs.putInt(PREF_KEY_TEST_USER_TOKEN, new Random().nextInt(100));
        }
        return prefs.getInt(PREF_KEY_TEST_USER_TOKEN, 0);
    }

    public boolean isRestrictedUser() {
        return getRestrictedUserDescription().length() > 0;
    }

    public String getRestrictedUserDescription() {
        return optString("", "libCommons", "RestrictedUserDescription");
    }

    public Map<String, ?> getConfigMap() {
        return configMap;
    }

    public boolean getBoolean(String... keys) {
        return optBoolean(false, keys);
    }

    public String getString(String... keys) {
        return optString(null, keys);
    }

    public List<?> getList(String... keys) {
        Object value = getValue(configMap, keys);
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    public int optInteger(int defVal, String... keys) {
        Object value = getValue(configMap, keys);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defVal : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    public boolean optBoolean(boolean defVal, String... keys) {
        Object value = getValue(configMap, keys);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defVal : Boolean.parseBoolean(value.toString().trim());
    }

    public String optString(String defVal, String... keys) {
        Object value = getValue(configMap, keys);
        return value == null || value instanceof Map || value instanceof List ? defVal : value.toString();
    }

    /** The value at the key path, or null where a key is missing. */
    static Object getValue(Map<String, ?> map, String... keys) {
        Object value = map;
        for (String key : keys) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }
}
