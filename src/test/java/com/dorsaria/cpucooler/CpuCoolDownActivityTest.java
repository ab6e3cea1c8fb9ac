/*
 * Runs a CPU cool-down scan from start to finish. It first sets up the remote configuration and ad
 * settings and broadcasts a battery temperature. The scan activity should then open the result
 * page, which shows the temperature in Fahrenheit and puts the express ad first in its content
 * container. Main-looper time is advanced rather than waited for, except for the ad pool, which is
 * polled until it holds one ad.
 */
package com.dorsaria.cpucooler;

import static net.vallara.ads.AdsTestUtil.poolSize;
import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.resultpage.ResultPageActivity;

import com.facebook.ads.AdView;
import com.tormerio.app.framework.HSApplication;

import net.vallara.AcbSettings;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.autopilot.Autopilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class CpuCoolDownActivityTest {

    @Test
    public void scanOpensResultPageWithTheTemperatureAndTheExpressAd() throws Exception {
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        AcbSettings.Holder.getInstance().init(RuntimeEnvironment.getApplication());
        // A sticky broadcast stays readable after it is sent. EXTRA_TEMPERATURE is in tenths of a
        // degree Celsius, so 415 means 41.5 °C.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 415));
        // The expected value is taken from the manager rather than computed from 415, so the check
        // follows whatever conversion the manager applies.
        int celsius = CpuTemperatureManager.getInstance().getCpuTemperatureCelsius();
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), CpuCoolDownActivity.class)
                .putExtra(CpuCoolDownActivity.EXTRA_KEY_NEED_SCAN, true);
        CpuCoolDownActivity activity = Robolectric.buildActivity(CpuCoolDownActivity.class, scan).setup().get();
        // Blocks until the pool named BoostExpress holds one ad, so an ad is ready when the scan
        // reaches the result page.
        waitFor(() -> poolSize(ExpressAdManager.getInstance(), "BoostExpress") == 1);
        // Seven seconds of looper time let the scan run through to starting the result page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, result).setup().get();
        // Further looper time lets the result page fill in its title and ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The config lists the US among the countries shown in Fahrenheit.
        assertEquals(String.format("%.1f°F", celsius * 9 / 5f + 32), ((TextView) page.findViewById(R.id.label_title_size)).getText().toString());
        ViewGroup content = (ViewGroup) page.findViewById(R.id.result_page_content_container);
        // The ad view must be the very first child of the content container.
        assertTrue(content.getChildAt(0) instanceof AdView);
    }
}
