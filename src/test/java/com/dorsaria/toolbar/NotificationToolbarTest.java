/*
 * Renders the notification toolbar under Robolectric and checks its content and its buttons. The
 * first test posts a sticky battery broadcast and lights the torch, then builds the notification.
 * It inflates the notification's RemoteViews into a real view and checks the battery text and the
 * flashlight icon. Each shortcut click is then followed through NotificationActivity to the screen
 * it opens. The second test refreshes the toolbar several times and compares the parcel size of
 * its RemoteViews, so a refresh that stacked actions on top of old ones would show as growth.
 */
package com.dorsaria.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaria.battery.BatteryCleanActivity;
import com.dorsaria.boost.BoostActivity;
import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.cpucooler.CpuCoolDownActivity;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;

import net.vallara.autopilot.Autopilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class NotificationToolbarTest {

    @Test
    public void toolbarShowsBatteryAndTheLitTorchAndItsButtonsReachTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        // The broadcast is sticky, so a later registration for ACTION_BATTERY_CHANGED receives it
        // at once; level 57 on scale 100 is expected to read as 57%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The torch is lit before the toolbar is first built.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        camera.release();
        // turnOn must succeed here, because the icon check below expects the lit flashlight
        // drawable.
        assertTrue(FlashManager.getInstance().turnOn());
        ToolbarPrefs.setToolbarEnabled(true);
        NotificationToolbar.getInstance().updateNotification();

        // Reads the notification posted with id 1 from the shadow NotificationManager.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // apply inflates the RemoteViews into a view tree, so ids can be looked up and clicks
        // performed on it.
        View bar = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("57%", ((TextView) bar.findViewById(R.id.tv_battery_level)).getText().toString());
        // getCreatedFromResId gives the drawable resource the image was set from, which separates
        // the lit icon from the unlit one.
        assertEquals(R.drawable.notification_toolbar_flashlight_on,
                shadowOf(((ImageView) bar.findViewById(R.id.iv_flash_light)).getDrawable()).getCreatedFromResId());

        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.boost_layout, R.id.cpu_cooler_layout, R.id.battery_layout};
        Class<?>[] screens = {BoostActivity.class, CpuCoolDownActivity.class, BatteryCleanActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            // The click fires the button's pending intent, and the first started activity is the
            // toolbar's NotificationActivity, which is then created with that intent.
            Intent toolbarAction = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, toolbarAction).create().get();
            Intent screen = shadowOf(activity).getNextStartedActivity();
            // The forwarded start can be recorded on the activity's shadow or on the
            // application's, so both are checked.
            if (screen == null) screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
        }
    }

    @Test
    public void repeatedRefreshesKeepTheToolbarViewsTheSameSize() {
        ToolbarPrefs.setToolbarEnabled(true);
        NotificationToolbar toolbar = NotificationToolbar.getInstance();
        toolbar.updateNotification();
        // The baseline is taken after the first build, so that only the later refreshes are
        // compared.
        int size = parcelSize(toolbar.notification);
        for (int i = 0; i < 5; i++) {
            toolbar.updateNotification();
        }
        assertEquals(size, parcelSize(toolbar.notification));
    }

    /**
     * Measures the RemoteViews by writing them into a pooled Parcel; dataSize is the number of
     * bytes written, and the parcel is recycled afterwards.
     */
    private static int parcelSize(Notification notification) {
        Parcel parcel = Parcel.obtain();
        notification.contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }
}
