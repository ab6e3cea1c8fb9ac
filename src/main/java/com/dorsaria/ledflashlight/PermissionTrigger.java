/*
 * Ad trigger that becomes due on Android 8.0 and later, only when StartupHelper reports its
 * features enabled and remote config allows the permission alert for this kind of user.
 */
package com.dorsaria.ledflashlight;

import android.os.Build;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.ConfigManager;
import com.dorsaria.trigger.AdTrigger;
import com.dorsaria.trigger.Trigger;

public final class PermissionTrigger extends AdTrigger {
    int upgradeVersionCode = 68;

    @Override
    public final boolean isDue() {
        // The config key depends on the version code at first launch. A first launch at version 60
        // is below 68, so PermissionAlertShowForUpgradeUser is read; a first launch at 70 reads
        // PermissionAlertShowForNewUser. A missing key gives false.
        return ConfigManager.getBoolean(false, new String[]{"Application", "CallReminder", (HSApplication.getFirstLaunchInfo().appVersionCode < upgradeVersionCode) ? "PermissionAlertShowForUpgradeUser" : "PermissionAlertShowForNewUser"}) && StartupHelper.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public final Trigger.TimeSpec getTimeSpec() {
        return new Trigger.TimeSpec(0L, ConfigManager.getInt(3, new String[]{"Application", "CallReminder", "PermissionAlertShowMaxTime"}), 1);
    }

    @Override
    public final String getName() {
        return "PermissionTrigger";
    }

    @Override
    public final Trigger getNextTrigger() {
        return null;
    }
}
