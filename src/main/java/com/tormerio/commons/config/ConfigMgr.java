package com.tormerio.commons.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.HSMapUtils;
import com.tormerio.commons.utils.HSPreferenceHelper;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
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
        return HSMapUtils.getList(configMap, keys);
    }

    public int optInteger(int defVal, String... keys) {
        return HSMapUtils.optInteger(configMap, defVal, keys);
    }

    public boolean optBoolean(boolean defVal, String... keys) {
        return HSMapUtils.optBoolean(configMap, defVal, keys);
    }

    public String optString(String defVal, String... keys) {
        return HSMapUtils.optString(configMap, defVal, keys);
    }
}
