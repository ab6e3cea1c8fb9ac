/*
 * Static facade that forwards every configuration query to a single shared ConfigMgr, which init
 * creates on first call.
 */
package com.tormerio.commons.config;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class HSConfig {

	/**
	 * Stays null until init runs, so init must come before any getter or that getter throws
	 * NullPointerException.
	 */
	private static ConfigMgr instance;

	public static synchronized void init(Context hsAppContext, String yamlConfigFile, boolean disableCache) {
		if (instance == null) {
			instance = new ConfigMgr();
		}
		// Later init calls keep the existing manager and re-run its init with the new arguments
		// instead of replacing it.
		instance.init(hsAppContext, yamlConfigFile, disableCache);
	}
	
	public static int getTestUserToken() {
		return instance.getTestUserToken();
	}

	public static boolean isRestrictedUser() {
		return instance.isRestrictedUser();
	}
	
	public static String getRestrictedUserDescription() {
		return instance.getRestrictedUserDescription();
	}
	
	public static Map<String, ?> getConfigMap() {
		return instance.getConfigMap();
	}
	
	public static boolean getBoolean(String... keys) {
		return instance.getBoolean(keys);
	}
	
	public static String getString(String... keys) {
		return instance.getString(keys);
	}
	
	public static List<?> getList(String... keys) {
		return instance.getList(keys);
	}

	/**
	 * The fallback comes first because the key path is the trailing varargs list.
	 */
	public static int optInteger(int defVal, String... keys) {
		return instance.optInteger(defVal, keys);
	}
	
	public static boolean optBoolean(boolean defVal, String... keys) {
		return instance.optBoolean(defVal, keys);
	}
	
	public static String optString(String defVal, String... keys) {
		return instance.optString(defVal, keys);
	}
}
