/*
 * Sends usage and ad-click events to the autopilot provider. Each method builds its extras and
 * issues a named provider call, synchronously through ProviderCaller, except topic events, which
 * run on a new thread. All calls use appContext, which Autopilot.initialize sets, so calls made
 * before initialize pass a null context.
 */
package net.vallara.autopilot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.util.AsyncProviderCall;
import net.vallara.autopilot.util.ProviderCaller;

public final class AutopilotLogger {
    /**
     * Package-private, so that Autopilot.initialize can assign it.
     */
    static Context appContext = null;

    public static void logExtendedActive() {
        ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_LOG_EXTENDED_ACTIVE", null, null);
    }

    public static void logAdClick(int adType, String adNetwork) {
        String adTypeName;
        // An unknown type such as 0 or 5 still sends the click, with an empty ad-type string.
        switch (adType) {
            case AdType.NATIVE:
                adTypeName = "ad_click_native";
                break;
            case AdType.INTERSTITIAL:
                adTypeName = "ad_click_interstitial";
                break;
            case AdType.REWARDED_VIDEO:
                adTypeName = "ad_click_rewarded_video";
                break;
            case AdType.BANNER:
                adTypeName = "ad_click_banner";
                break;
            default:
                adTypeName = "";
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_AD_TYPE", adTypeName);
        bundle.putString("EXTRA_KEY_AD_NETWORK", adNetwork);
        ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_LOG_AD_CLICK", null, bundle);
    }

    public static void logTopicEvent(String topicId, String eventName) {
        Bundle bundle = new Bundle();
        // A null or empty topic sends nothing.
        if (TextUtils.isEmpty(topicId)) {
            new StringBuilder("topicID must not be null. (topicID: ").append(topicId).append(")");
            return;
        }
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        bundle.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // Each event gets its own thread, so the caller is not blocked, but separate events carry
        // no ordering guarantee.
        new Thread(new AsyncProviderCall(appContext, AutopilotProvider.getCallUri(appContext), "CALL_LOG_TOPIC_EVENT", bundle)).start();
    }

    public static void logExtendedDeactive() {
        ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_LOG_EXTENDED_DEACTIVE", null, null);
    }

    public static final class AdType {
        /**
         * Built from compile-time constants, so the array is filled correctly even though the
         * constants are declared after it.
         */
        private static final int[] VALUES = {AdType.NATIVE, AdType.INTERSTITIAL, AdType.REWARDED_VIDEO, AdType.BANNER};
        public static final int BANNER = 4;
        public static final int INTERSTITIAL = 2;
        public static final int NATIVE = 1;
        public static final int REWARDED_VIDEO = 3;

        protected AdType() {
        }

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared array.
            return (int[]) VALUES.clone();
        }
    }
}
