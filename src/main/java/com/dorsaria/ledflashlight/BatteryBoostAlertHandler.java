package com.dorsaria.ledflashlight;

import android.content.Intent;

import com.dorsaria.battery.BatteryCleanActivity;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.EventLogger;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingimprover.ChargingImproverManager;
import com.tormerio.chargingimprover.ImproverCallback;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * The app's side of the charging improver: it allows the alert while charging and the improver
 * is enabled, and hands an Improve click on to the battery saver, which closes the draining apps.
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

    @Override
    public void showResult(boolean hasOptimised, List<HSAppMemory> memoryItems) {
        if (hasOptimised) {
            openBatterySaver();
        }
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
