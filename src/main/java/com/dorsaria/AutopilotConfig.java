/*
 * Three groups of static getters read remotely configured values from Autopilot, each group under
 * its own topic id, and log named events against that topic through AutopilotLogger. The charging
 * and toolbar enable checks depend on PanelUtils.isNewVersion: when it reports false they return
 * true and the remote value is not read. The exit group reads booleans, an animation type string
 * and numeric limits, which Autopilot returns as doubles and which are truncated to int.
 */
package com.dorsaria;

import com.dorsaria.charging.PanelUtils;
import net.vallara.autopilot.AutopilotLogger;
import net.vallara.autopilot.Autopilot;

public final class AutopilotConfig {
    public static final class ChargingImproverConfig {

        /**
         * Public and non-final, so assigning it redirects every lookup and event in this group to
         * another topic.
         */
        public static String topicId = "topic-716zk6kuw";

        /**
         * Returns true without a remote read when PanelUtils.isNewVersion is false; otherwise
         * returns the remote charging_improver_enable value, or false if it is unset.
         */
        public static boolean isChargingImproverEnabled() {
            if (!PanelUtils.isNewVersion()) {
                return true;
            }
            boolean result = Autopilot.getBoolean(topicId, "charging_improver_enable", false);
            return result;
        }

        /**
         * Reads any key under the charging topic with no version check, defaulting to false.
         */
        public static boolean isFeatureEnabled(String featureKey) {
            boolean result = Autopilot.getBoolean(topicId, featureKey, false);
            return result;
        }

        public static void disableAndLogChargingEvent(String featureName) {
            // On the non-new version nothing is read or logged.
            if (!PanelUtils.isNewVersion()) {
                return;
            }
            Autopilot.getBoolean(topicId, "charging_improver_enable", false);

            AutopilotLogger.logTopicEvent(topicId, featureName);
        }
    }

    public static final class NotificationToolbarConfig {
        public static String topicId = "topic-6ztejd7fz";

        public static boolean isToolbarEnabled() {
            if (!PanelUtils.isNewVersion()) {
                return true;
            }
            boolean result = Autopilot.getBoolean(topicId, "notificationtoolbar_enable", false);
            return result;
        }

        public static void reportToolbarEvent(String featureName) {
            Autopilot.getBoolean(topicId, "notificationtoolbar_enable", false);

            AutopilotLogger.logTopicEvent(topicId, featureName);
        }

        public static void logToolbarEvent(String featureName) {
            Autopilot.getBoolean(topicId, "notificationtoolbar_enable", false);

            AutopilotLogger.logTopicEvent(topicId, featureName);
        }
    }

    public static final class ExitAdSettings {
        /**
         * Package-private, unlike the other two topic ids, so only code in com.dorsaria can
         * reassign it.
         */
        static String topicId = "topic-722h1fvwh";

        public static boolean isShowWhenAppExit() {
            boolean result = Autopilot.getBoolean(topicId, "show_when_appexit", false);
            return result;
        }

        public static boolean isShowWhenTurnOffFlashlight() {
            boolean result = Autopilot.getBoolean(topicId, "show_when_turnoff_flashlight", false);
            return result;
        }

        public static boolean isShowAnimationWhenExit() {
            boolean result = Autopilot.getBoolean(topicId, "show_animation_when_exit", false);
            return result;
        }

        public static String getAnimationType() {
            String result = Autopilot.getString(topicId, "animation_type", "yellow");
            return result;
        }

        public static int getMaxTimeOneDay() {
            // The cast truncates toward zero, so a remote 2.9 yields 2; the defaults are 10 per
            // day, 0 for the interval and 1 per session.
            int result = (int) Autopilot.getDouble(topicId, "maxtime_oneday", 10);
            return result;
        }

        public static int getFullscreenShowInterval() {
            int result = (int) Autopilot.getDouble(topicId, "fullscreen_show_interval", 0);
            return result;
        }

        public static int getMaxTimeOneSession() {
            int result = (int) Autopilot.getDouble(topicId, "maxtime_onesession", 1);
            return result;
        }

        public static boolean isShowAnimationOnlyWhenAdShow() {
            boolean result = Autopilot.getBoolean(topicId, "show_animation_only_when_ad_show", false);
            return result;
        }

        public static void logExitEvent(String eventName) {
            isShowWhenAppExit();
            AutopilotLogger.logTopicEvent(topicId, eventName);
        }
    }

}
