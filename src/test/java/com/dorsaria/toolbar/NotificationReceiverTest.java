/*
 * Checks that the notification receiver's flashlight action toggles the torch, and that an open
 * flashlight screen shows the new state. The shadow camera is given torch support first, and then
 * the flashlight screen is built. The receiver is then called directly twice, so the torch goes on
 * and then off. Before each read and after each call the main looper is drained, so that posted
 * work has run.
 */
package com.dorsaria.toolbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.dorsaria.ledflashlight.FlashlightActivity;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;

import net.vallara.autopilot.Autopilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationReceiverTest {

    @Test
    public void flashlightButtonTogglesTheTorchAndTheOpenScreenFollows() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Autopilot.initialize(app, "Autopilot_Config.json");
        Camera camera = Camera.open(0);
        // Declares torch as a supported flash mode on the shadow camera's parameters before the
        // flashlight screen or the receiver reads the camera.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        camera.release();
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        Intent press = new Intent(app, NotificationReceiver.class).setAction("action_flash_light");
        for (int i = 0; i < 2; i++) {
            // Taps less than 400 ms apart (wall clock) are dropped.
            Thread.sleep(450);
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the state first lets each pass expect the opposite state, whatever the torch
            // started as: the two passes go off to on, then on to off.
            boolean wasOn = FlashManager.getInstance().flashOn;
            new NotificationReceiver().onReceive(app, press);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(!wasOn, FlashManager.getInstance().flashOn);
            // The screen's switch view must follow the torch as well, not only FlashManager's
            // flag.
            assertEquals(!wasOn, controller.get().lightSwitchView.switchedOn);
        }
        // Runs the screen through the rest of its lifecycle so it is torn down before the next
        // test.
        controller.pause().stop().destroy();
    }
}
