package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorsaria.common.Globals;
import com.dorsaria.view.BlinkThread;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryReceiverTest {

    @Test
    public void releasesTheFlashlight() throws InterruptedException {
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        assertTrue(FlashManager.getInstance().turnOn());
        HSApplication.getContext().sendBroadcast(new Intent(HSApplication.getContext(), LibraryReceiver.class));
        ShadowLooper.idleMainLooper();
        assertFalse(FlashManager.getInstance().flashOn);
        assertFalse(Globals.isActive);
        controller.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BlinkThread) {
                thread.join(3000);
            }
        }
    }
}
