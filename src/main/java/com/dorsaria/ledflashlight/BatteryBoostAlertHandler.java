package com.dorsaria.ledflashlight;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.dorsaria.battery.BatteryCleanActivity;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.resultpage.ResultAdManager;
import com.dorsaria.resultpage.ResultPageActivity;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingimprover.ChargingImproverManager;
import com.tormerio.chargingimprover.ImproverCallback;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleaner;

import java.util.List;

/**
 * The app's side of the charging improver: it allows the alert while charging and the improver
 * is enabled, hands an Improve click during the scan on to the battery saver, and shows the
 * improver's result on the result page.
 */
public final class BatteryBoostAlertHandler implements ImproverCallback, ImproverCallback.AlertCallback {
    private boolean showing;

    @Override
    public void startScan() {
        openBatterySaver();
    }

    /** Tries the alert again; the manager's own gates decide whether it shows. */
    @Override
    public void showImprover() {
        ChargingImproverManager.getInstance().tryShowAlert(false);
    }

    /**
     * Stops the draining apps the improver found, then shows the result page with the cable
     * placements and the memory the stop gave back, in whole mebibytes. Source 1 is neither the
     * main view's 0 nor the toolbar's 5.
     */
    @Override
    public void showResult(boolean hasOptimised, List<HSAppMemory> memoryItems) {
        ActivityManager activityManager = (ActivityManager) HSApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(before);
        if (hasOptimised) {
            MemoryCleaner.getInstance().startClean(memoryItems, null);
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(after);
        ResultAdManager.activateCableMode();
        ResultPageActivity.start(HSApplication.getAppContext(), Math.max(0L, after.availMem - before.availMem) / 0x100000, 1);
    }

    private void openBatterySaver() {
        Intent intent = new Intent(HSApplication.getAppContext(), BatteryCleanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HSApplication.getAppContext().startActivity(intent);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean isBackCloseEnabled() {
        return true;
    }

    @Override
    public void onAlertShow() {
        showing = true;
    }

    @Override
    public boolean isDirectShowAllowed() {
        return false;
    }

    @Override
    public boolean isEligible() {
        return ChargingHelper.isChargingImproverEnabled();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isCharging() {
        return ChargingManager.getInstance().isCharging();
    }

    @Override
    public boolean isPluggedIn() {
        // ChargingManager counts a plugged battery as charging, full or not.
        return ChargingManager.getInstance().isCharging();
    }

    @Override
    public boolean isLockScreenEnabled() {
        return ChargingHelper.isLockscreenEnabled();
    }

    @Override
    public int getIntervalMinutes() {
        return 5;
    }

    @Override
    public int getIntervalHours() {
        return 0;
    }

    @Override
    public int getMinPercent() {
        return 15;
    }

    @Override
    public void onReset() {
        showing = false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        showing = false;
    }

    @Override
    public AlertCallback getAlertActions() {
        return this;
    }

    @Override
    public void trackEvent(String eventName, String... pairs) {
        EventLogger.logEvent(eventName, pairs);
    }

    @Override
    public void onAlertDismissUnchecked() {
    }

    @Override
    public void onAlertLater() {
    }

    @Override
    public void onAlertDismissChecked() {
    }

    @Override
    public void onAlertCancel() {
    }

    @Override
    public void onShow() {
    }
}
