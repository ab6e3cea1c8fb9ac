/*
 * Builds the framework's own events, such as app open and close, market, install location and
 * restricted-user info, and sends each through HSAnalytics.logEvent, so they get the same default
 * params, cap and caching as app events. Analytics.start calls the open, market, install and
 * restricted loggers in that order, and Analytics.stop calls logAppClosed. printLogInfo is the
 * debug dump Analytics prints before sending.
 */
package com.tormerio.app.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.SessionManager;
import com.tormerio.app.utils.HSInstallationUtils;
import com.tormerio.app.utils.HSMarketUtils;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

class FrameworkFlurryRecorder {
	public static void logAppOpened(Map<String, String> appOpenParam) {
	        Map<String, String> eventValue = new HashMap<String, String>();
	        
	        // Buckets the session id: 7 gives "5-9", 100 gives "100+", and any value below 5,
	        // negatives included, gives "0-4".
	        int count = SessionManager.getSessionId();
	        String usecount = "0-4";
	        if (count < 5) {
	        	usecount = "0-4";
	        } else if (count >= 5 && count < 10) {
	        	usecount = "5-9";
	        } else if (count >= 10 && count < 50) {
	        	usecount = "10-49";
	        } else if (count >= 50 && count < 100) {
	        	usecount = "50-99";
	        } else {
	        	usecount = "100+";
	        }
	        eventValue.put("UsageCount", usecount);

	        // Upper bounds are inclusive: 300 seconds gives "0-5min", 301 gives "5-10min", 3601
	        // gives "1hour+".
	        int time = (int)SessionManager.getTotalUsageSeconds();
	        String usetime = "0-5min";
	        if (time <= 5 * 60) {
	        	usetime = "0-5min";
	        } else if (time > 5 * 60 && time <= 10 * 60) {
	        	usetime = "5-10min";
	        } else if (time > 10 * 60 && time <= 30 * 60) {
	        	usetime = "10-30min";
	        } else if (time > 30 * 60 && time <= 60 * 60) {
	        	usetime = "30-60min";
	        } else {
	        	usetime = "1hour+";
	        }
	        eventValue.put("UsageTime", usetime);
	        
	        String osVersion = Build.VERSION.RELEASE;
	        eventValue.put("Firmware", osVersion);
	        
	        // Added last, so caller keys replace UsageCount, UsageTime or Firmware; with 3 own
	        // params and 8 slots, the caller can add at most 5 new keys.
	        if (appOpenParam != null) {
            	eventValue.putAll(appOpenParam);
        	}
	
	        HSAnalytics.logEvent("App_Opened", eventValue);
    }
    
    public static void logAppClosed(Map<String, String> appCloseParam) {
        // A null map sends the event with only the default params.
        HSAnalytics.logEvent("App_Closed", appCloseParam);
    }
    
    public static void logMarketInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("CurrentMarket", HSMarketUtils.getDefaultMarket());
        // MarketGroup is derived from the original market, not the current one.
        map.put("Market", HSMarketUtils.getOriginalMarket());
        map.put("MarketGroup", HSMarketUtils.getMarketGroup(HSMarketUtils.getOriginalMarket()));
        map.put("Location", Locale.getDefault().getCountry());
        HSAnalytics.logEvent("MarketInfo", map);
    }
    
    public static void logInstallLocation() {
        String location;
        if (HSInstallationUtils.isInstalledOnSdCard()) {
            location = "SD Card";
        } else {
            location = "PhoneMemory";
        }
        // Sent as one key/value pair through the varargs overload.
        HSAnalytics.logEvent("App_Install_Location", "Location", location);
    }
    
    public static void logRestrictedUserInfo() {
        String restrictedUserDesc = HSConfig.getRestrictedUserDescription();
        // TextUtils.isEmpty treats null as empty, so the event is sent only when a description
        // exists.
        if (!TextUtils.isEmpty(restrictedUserDesc))
            HSAnalytics.logEvent("RestrictedUserInfo", "Description", restrictedUserDesc);
    }
    
    public static void printLogInfo(String eventID, Map<String, String> defaultValue, Map<String, String> eventValue) {
        // Prints only when debugging; a null defaultValue, as in the cache replay, skips the
        // defaults section, but the event values header always prints.
        if (HSLog.isDebugging()) {
            HSLog.d("***********************************************");
            HSLog.d("logEvent: eventID = " + eventID);
            if (defaultValue != null) {
                HSLog.d("\tdefault values: ");
                Iterator<Map.Entry<String, String>> iter = defaultValue.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    HSLog.d("\t\tkey = " + entry.getKey() + ", value = " + entry.getValue());
                }
            }
            HSLog.d("\tevent values: ");
            if (eventValue != null) {
                Iterator<Map.Entry<String, String>> iter = eventValue.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    HSLog.d("\t\tkey = " + entry.getKey() + ", value = " + entry.getValue());
                }
            }
            HSLog.d("***********************************************");
        }
    }
}
