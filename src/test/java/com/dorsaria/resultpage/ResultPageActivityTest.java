/*
 * Checks that the boost result page places an express ad in its content container. The ad SDK is
 * initialised from a bundled config, and ads are preloaded until the BoostExpress pool holds one.
 * ResultPageActivity is then started and built from the intent it queued, so the test covers
 * showing an ad that is already loaded.
 */
package com.dorsaria.resultpage;

import android.os.Looper;
import android.view.ViewGroup;

import com.dorsaria.ledflashlight.panel.R;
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

import static net.vallara.ads.AdsTestUtil.poolSize;
import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class ResultPageActivityTest {

    @Test
    public void boostResultPageShowsTheExpressAd() throws Exception {
        // Autopilot and the ad settings are initialised before loadAds, which comes after them.
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        AcbSettings.Holder.getInstance().init(RuntimeEnvironment.getApplication());
        ResultAdManager.loadAds();
        // Blocks until the BoostExpress pool holds exactly one ad.
        waitFor(() -> poolSize(ExpressAdManager.getInstance(), "BoostExpress") == 1);

        // start only queues an intent on the application, and the next line builds the activity
        // from it.
        ResultPageActivity.start(RuntimeEnvironment.getApplication(), 300L, 5);
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Two seconds of looper time let delayed work on the page run before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ViewGroup content = (ViewGroup) page.findViewById(R.id.result_page_content_container);
        // Exactly one child is expected, and it must be the ad view.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof AdView);
    }
}
