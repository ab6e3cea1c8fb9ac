/*
 * Sets a sticky battery level of 42 out of 100 and two running background apps, one flagged as a
 * system app, then opens BatteryCleanActivity. It expects the level shown as "42", only the
 * non-system app listed and stopped, and the done title. It then enables the notification toolbar
 * and checks that notification id 1 shows the half-used battery icon.
 */
package com.dorsaria.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.toolbar.NotificationToolbar;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.clean.memory.BackgroundApps;

import net.vallara.autopilot.Autopilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class BatteryCleanActivityTest {

    @Test
    public void showsBatteryLevelClosesTheListedAppsButNotSystemAppsAndMarksTheToolbarIcon() {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so the activity's registration for battery changes receives 42
        // % at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowActivityManager am = BackgroundApps.run(app, "com.example.game", "com.android.phone");
        // Flags com.android.phone as a system app after it is made running, so the activity must
        // leave it out of the list and leave it alone.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.phone").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;

        BatteryCleanActivity activity = Robolectric.buildActivity(BatteryCleanActivity.class).setup().get();
        assertEquals("42", ((TextView) activity.findViewById(R.id.battery_percent_tv)).getText().toString());
        // One row, because the system app is excluded.
        assertEquals(1, activity.<android.view.ViewGroup>findViewById(R.id.battery_app_list).getChildCount());
        // Only com.example.game was stopped; the system app was not.
        assertEquals("com.example.game", am.getBackgroundPackage());
        assertEquals(app.getString(R.string.battery_clean_done),
                ((TextView) activity.findViewById(R.id.battery_clean_title)).getText().toString());

        // The toolbar's battery icon shows the saver's recent clean.
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        ToolbarPrefs.setToolbarEnabled(true);
        NotificationToolbar.getInstance().updateNotification();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Inflates the notification's RemoteViews into a throwaway parent so that the battery
        // ImageView can be inspected.
        View bar = notification.contentView.apply(app, new FrameLayout(app));
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.notification_toolbar_battery_half_used,
                shadowOf(((ImageView) bar.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
    }
}
