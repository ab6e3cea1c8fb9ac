package com.tormerio.chargingimprover;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * The set of callbacks an application implements for ChargingImprover.
 */
public interface ImproverCallback {

    /**
     * Callbacks for the actions of the close alert.
     */
    interface AlertCallback {
        void onAlertDismissUnchecked();
        void onAlertLater();
        void onAlertDismissChecked();
        void onAlertCancel();
        void onShow();
    }

    /**
     * Called by the scan button after memoryItems has been prepared.
     */
    void startScan();
    void showImprover();
    void showResult(boolean hasOptimised, List<HSAppMemory> memoryItems);

    boolean isShowing();
    boolean isBackCloseEnabled();
    void onAlertShow();
    boolean isDirectShowAllowed();
    /**
     * isEligible gates showImprover. For unlock-triggered alerts, it also makes
     * isLockScreenEnabled required.
     */
    boolean isEligible();
    boolean isActive();
    /**
     * isCharging and isPluggedIn must both be true before the improver or alert is shown.
     */
    boolean isCharging();
    boolean isPluggedIn();
    boolean isLockScreenEnabled();

    /**
     * @return the minimum time between two shows of the improver, in minutes.
     */
    int getIntervalMinutes();

    /**
     * @return the delay before the improver may be shown, in hours.
     */
    int getIntervalHours();

    /**
     * @return the minimum percentage of clicks per show.
     */
    int getMinPercent();

    void onReset();
    void onResume();
    void onPause();

    AlertCallback getAlertActions();

    /**
     * pairs alternate keys and values, for example "from", source.
     */
    void trackEvent(String eventName, String... pairs);
}
