/*
 * Sends named events with string properties to up to three sinks, chosen by a bit mask of the flag
 * fields: Crashlytics Answers, AnalyticsManager and Firebase Analytics. It also forwards
 * exceptions to Crashlytics. Every event overload builds a property map and ends in the private
 * map-based logEvent, which drops the event until Fabric is initialized.
 */
package com.dorsaria.charging;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerio.app.framework.HSApplication;

import io.fabric.sdk.android.Fabric;

import net.vallara.common.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

public final class EventLogger {
    /**
     * The flags are distinct bits so they combine with |; e.g. flagCrashlytics | flagAppCloud is
     * 3.
     */
    public static int flagAppCloud = 1;
    public static int flagCrashlytics = 1 << 1;
    public static int flagFirebase = 1 << 2;

    public static void logException(Exception e) {
        // Until the app starts the crash and analytics kits (Fabric), exceptions are dropped.
        if (Fabric.isInitialized()) {
            try {
                Crashlytics.logException(e);
            } catch (Exception ignored) {
            }
        }
    }

    public static void logEvent(String eventName) {
        // The name-only form sends to all three sinks; the map and varargs forms without a flag
        // leave out Firebase.
        logEvent(eventName, flagCrashlytics | flagAppCloud | flagFirebase, new HashMap<String, String>());
    }

    public static void logEvent(String event, int flag) {
        logEvent(event, flag, new HashMap<String, String>());
    }

    private static void logEvent(String eventName, int flag, Map<String, String> properties) {
        // Events are dropped silently until the app starts the analytics kits (Fabric).
        if (Fabric.isInitialized()) {
            CustomEvent event = new CustomEvent(eventName);
            for (String paramName: properties.keySet()) {
                event.putCustomAttribute(paramName, properties.get(paramName));
            }
            // Each sink is tested separately, so a mask of 0 builds the event but sends it
            // nowhere.
            if ((flag & flagCrashlytics) == flagCrashlytics) {
                Answers.getInstance().logCustom(event);
            }
            if ((flag & flagAppCloud) == flagAppCloud) {
                AnalyticsManager.logEvent(eventName, properties);
            }

            if ((flag & flagFirebase) == flagFirebase) {
                Bundle bundle = new Bundle();
                for (String key : properties.keySet()) {
                    bundle.putString(key, properties.get(key));
                }

                FirebaseAnalytics.getInstance(HSApplication.getAppContext()).logEvent(eventName, bundle);
            }
        }
    }

    public static void logEvent(String event, int flag, String... properties) {
        HashMap<String, String> eventProperties = new HashMap<>();
        if (properties != null) {
            int len = properties.length;
            // Properties are read as key, value pairs: a null array gives an empty map, an odd
            // trailing key is dropped and a repeated key keeps its last value. E.g. ("a", "1",
            // "b") gives {a=1}.
            if (len % 2 != 0) {
                len --;
            }
            for (int i = 0; i < len;) {
                eventProperties.put(properties[i++], properties[i++]);
            }
        }
        logEvent(event, flag, eventProperties);
    }


    public static void logEvent(String event, Map<String, String> properties) {
        logEvent(event, flagCrashlytics | flagAppCloud, properties);
    }

    public static void logEvent(String event, String... properties) {
        logEvent(event, flagCrashlytics | flagAppCloud, properties);
    }

    public static void logEvent2(String event) {
        logEvent(event);
    }

    public static void logEvent2(String event, String... properties) {
        // Unlike logEvent(String, String...), this form also sends to Firebase.
        logEvent(event, flagCrashlytics | flagAppCloud | flagFirebase, properties);
    }
}
