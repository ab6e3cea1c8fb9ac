/*
 * Routes app events to a Flurry logger, adding UserType and UserSegment params to each; events
 * logged before that logger reports started are held in a shared list, capped by config, and
 * replayed on a background thread when start() finishes. start() registers for the config-loaded
 * notification, starts the Flurry and Facebook loggers, reports download tracking, then logs the
 * framework events through FrameworkFlurryRecorder. Once config has loaded, onReceive decides
 * once, by a persisted random draw, whether to report to Flyer. stop() logs App_Closed before it
 * stops the loggers.
 */
package com.tormerio.app.analytics;

import android.content.Context;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.utils.HSVersionControlUtils;
import com.tormerio.commons.analytics.downloadtracking.HSDownloadTrackingMgr;
import com.tormerio.commons.analytics.logger.FacebookLogger;
import com.tormerio.commons.analytics.logger.FlurryLogger;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.HSPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import junit.framework.Assert;

/**
 * The app's analytics, called statically. Sends events to Flurry with two default params added.
 * Events logged before Flurry has started are cached, up to the configured FlurryStoredMaxCount,
 * and replayed at the end of start().
 */
public class Analytics implements INotificationObserver {
    /**
     * The only instance; it exists so the static code has an INotificationObserver to register.
     */
    private static final Analytics configObserver = new Analytics();
    private static FacebookLogger facebookLogger = new FacebookLogger();
	private static FlurryLogger flurryLogger = new FlurryLogger();
	/**
	 * Copy-on-write, because logEvent can append to it while logStoredFlurry drains it.
	 */
	private static List<FlurryItem> storedFlurryList = new CopyOnWriteArrayList<FlurryItem>();
	private static HSAnalytics.IAppOpenCloseCallBack appOpenCloseCallBack;
	
	
	public static void start() {
        Context context = HSApplication.getContext();
        
        HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_LOAD_FINISHED", configObserver);
        
        // Loggers start before the framework events below, so those events can go straight to
        // Flurry.
        flurryLogger.start(context);
        facebookLogger.start(context);
        
        HSDownloadTrackingMgr.report2Server();
        HSDownloadTrackingMgr.report2TapJoy(context);
        
        FrameworkFlurryRecorder.logAppOpened(appOpenCloseCallBack == null ? null : appOpenCloseCallBack.getAppOpenParam());
        FrameworkFlurryRecorder.logMarketInfo();
        FrameworkFlurryRecorder.logInstallLocation();
        FrameworkFlurryRecorder.logRestrictedUserInfo();
        
        // Runs last, after the loggers have started, so the replayed items reach a running logger.
        logStoredFlurry();
	}
	
	@Override
	public void onReceive(String notificationName, HSBundle bundle){
	    Context context = HSApplication.getContext();
        // The draw happens only while the key is absent, so it is decided once per install; with a
        // probability of 30, a token of 29 stores true and 30 stores false, and the default of 100
        // always stores true.
        if (!HSPreferenceHelper.getDefault().contains("com.tormerio.should.send.flyer")) {
            Random random = new Random(System.currentTimeMillis());
            int token = random.nextInt(100);
            int probability = HSConfig.optInteger(100, "libCommons", "Analytics", "FlyerSendProbability");
            HSPreferenceHelper.getDefault().putBoolean("com.tormerio.should.send.flyer", token < probability);
        }
        if (HSPreferenceHelper.getDefault().getBoolean("com.tormerio.should.send.flyer", true)) {
            HSDownloadTrackingMgr.report2Flyer(context);
        }
	}

	public static void stop() {
		// Logged before the loggers stop so the event can still be sent; a null callback or param
		// sends only the default params.
		FrameworkFlurryRecorder.logAppClosed(appOpenCloseCallBack == null ? null : appOpenCloseCallBack.getAppCloseParam());
		
        flurryLogger.stop();
        facebookLogger.stop();
	}
	
	public static void setAppOpenCloseCallBack(HSAnalytics.IAppOpenCloseCallBack appOpenCloseCallBack) {
		Analytics.appOpenCloseCallBack = appOpenCloseCallBack;
	}

	public static void logEvent(String eventID) {
		Map<String, String> eventValue = new HashMap<String, String>();
		logEvent(eventID, eventValue);
	}

	public static void logEvent(String eventID, String... vars) {
		Map<String, String> eventValue = new HashMap<String, String>();
		if (vars != null) {
			// An odd count drops the last string, so ("a","1","b") yields {a=1}; null vars gives
			// an empty map.
			int length = vars.length % 2 == 0 ? vars.length : vars.length - 1;
			for (int i = 0; i < length;) {
				String key = vars[i++];
				String value = vars[i++];
				eventValue.put(key, value);
			}
		}
		logEvent(eventID, eventValue);
	}

	/**
	 * Builds one merged map: the defaults go in first, then event entries, which overwrite a
	 * default with the same key.
	 */
	public static void logEvent(String eventID, Map<String, String> eventValue) {
		Map<String, String> defaultValue = new HashMap<String, String>();
        if (HSVersionControlUtils.isFirstSessionSinceInstallation()) {
            defaultValue.put("UserType", "NewUser");
        } else {
            defaultValue.put("UserType", "OldUser");
        }
        defaultValue.put("UserSegment", HSConfig.optString("NormalUser", "SegmentName"));
		// With two defaults, at most 8 event entries are copied; HashMap order decides which 8,
		// and a ninth logs an error and fails the JUnit assertion, throwing AssertionFailedError.
		if (eventValue != null && eventValue.size() > 0) {
			// Flurry accepts at most 10 params per event, default values included
			int eventValueSize = 10 - defaultValue.size();
			Set<Map.Entry<String, String>> sets = eventValue.entrySet();
			Iterator<Map.Entry<String, String>> iter = sets.iterator();
			while (eventValueSize > 0 && iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				defaultValue.put(entry.getKey(), entry.getValue());
				eventValueSize--;
			}
			if (iter.hasNext()) {
				HSLog.e("Too many params. params > 10.");
				Assert.assertEquals("Flurry Event params >10", 1, 2);
			}
		}
		
		if (flurryLogger.isStarted()) {
		    FrameworkFlurryRecorder.printLogInfo(eventID, defaultValue, eventValue);
			flurryLogger.logEvent(eventID, defaultValue);
		} else if (storedFlurryList.size() < HSConfig.optInteger(0, "libCommons", "Analytics", "FlurryStoredMaxCount")) {
            HSLog.i("Analytics", "logEvent(), cache a new FlurryItem, event id = " + eventID + ", value = " + defaultValue);
			storedFlurryList.add(new FlurryItem(eventID, defaultValue));
		}
	}
	
	/**
	 * Moves every cached item into a local list with remove(0), emptying the shared list, then
	 * sends the copy on a new thread.
	 */
	private static void logStoredFlurry() {
		if (!storedFlurryList.isEmpty()) {
		    final List<FlurryItem> storedFlurryCopy = new ArrayList<FlurryItem>();
            while (!storedFlurryList.isEmpty()) {
                storedFlurryCopy.add(storedFlurryList.remove(0));
            }
            
            new Thread(new Runnable(){
                @Override
                public void run() {
                    for (FlurryItem flurryItem : storedFlurryCopy) {
                        // Null defaults, because the stored map was already merged when it was
                        // cached.
                        FrameworkFlurryRecorder.printLogInfo(flurryItem.eventID, null, flurryItem.flurryData);
                        flurryLogger.logEvent(flurryItem.eventID, flurryItem.flurryData);
                    }
                }
            }).start();
		}
	}
	
	/**
	 * Logs an event with Google Analytics.
	 */
	public static void logCategoryEvent(String screenName, String eventCategory, String eventAction, String eventLabel,
			Long eventValue, Map<Integer, String> dimensions, Map<Integer, Float> metrics) {
		HSAnalytics.logGoogleAnalyticsEvent(screenName, eventCategory, eventAction, eventLabel, eventValue, dimensions, metrics);
	}

	/**
	 * Holds an event id and its already merged params until the logger has started.
	 */
	private static class FlurryItem {
		private String eventID;
		private Map<String, String> flurryData;
		public FlurryItem(String eventID, Map<String, String> flurryData) {
			this.eventID = eventID;
			this.flurryData = flurryData;
		}
	}
}
