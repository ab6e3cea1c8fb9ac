/*
 * Fakes one background app and a 4 GB device with 1 GB free, launches BoostActivity through its
 * launch helper, and lets five seconds of main-looper time pass for the boost to finish. It
 * expects the game app stopped and ResultPageActivity started with a freed amount and source 5. It
 * then opens that page and checks that it shows the same number followed by MB.
 */
package com.dorsaria.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.resultpage.ResultPageActivity;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class BoostActivityTest {

    @Test
    public void boostStopsBackgroundAppsAndOpensResultWithFreedMegabytes() {
        Context app = RuntimeEnvironment.getApplication();
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        ShadowActivityManager am = BackgroundApps.run(app, "com.example.game");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 multiplies by 1048576, giving 4096 MB total and 1024 MB available,
        // in bytes.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        am.setMemoryInfo(memory);

        BoostActivity.launch(app, true);
        // The launch intent is taken from the application's queue of started activities, and the
        // activity is built from it by hand.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("com.example.game", am.getBackgroundPackage());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        // 75 % in use, boosted to 29..35 %: 40..46 % of 4 GB freed.
        long freedMb = result.getLongExtra("EXTRA_KEY_FREED_MB", 0L);
        // 40 % of 4096 MB is about 1638 and 46 % is about 1884, so the accepted range of 1600 to
        // 1900 covers both ends.
        assertTrue(String.valueOf(freedMb), freedMb >= 1600 && freedMb <= 1900);
        assertEquals(5, result.getIntExtra("EXTRA_KEY_SOURCE", 0));
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(freedMb + "MB", ((TextView) page.findViewById(R.id.freed_up_number_tv)).getText().toString());
    }
}
