/*
 * Reacts to a broadcast by opening the screen-flash guide in its outside-app form, but only when
 * DisplayUtils.shouldShowOutsideGuide allows it. The launch is wrapped in
 * PanelUtils.runWithCountLimit with the key screen_flash_outside_guide_shown and a
 * remote-configured limit that defaults to 3. Each launch records the current time under
 * screen_flash_outside_guide_last_show_time.
 */
package com.bravoria.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsaria.charging.PanelUtils;
import com.dorsaria.util.DisplayUtils;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Preferences;

public class UserPresentReceiver extends BroadcastReceiver {

    private void showGuideActivity(Context context) {
        Intent intent = new Intent(context, InCallThemeGuideActivity.class);
        intent.putExtra("from", 200); // UserPresentReceiver to InCallThemeGuideActivity
        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
        // an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Preferences.getDefault().putLong("screen_flash_outside_guide_last_show_time", System.currentTimeMillis());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!DisplayUtils.shouldShowOutsideGuide()) {
            return;
        }

        // The limit comes from remote config under Application/CrossColorPhoneAlert and is 3 when
        // unset.
        int maxShowTimes = ConfigManager.getInteger(3, new String[]{"Application", "CrossColorPhoneAlert", "OutsideAppCrossAlertShowTime"});

        PanelUtils.runWithCountLimit(new Runnable() {
            @Override
            public void run() {
                showGuideActivity(context);
            }
        }, "screen_flash_outside_guide_shown", maxShowTimes);
    }
}
