/*
 * Shows an ExpressAdContainer for the CablePro placement in a real activity, waits for its first
 * ad view, then waits until the pool holds another ad and checks that updateAd replaces the shown
 * view with a different one.
 */
package net.vallara.ads.expressad;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.AdView;

import net.vallara.AcbSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static net.vallara.ads.AdsTestUtil.poolSize;
import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpressAdContainerTest {

    @Test
    public void containerShowsThePooledAdAndSwitchesToTheNext() throws Exception {
        AcbSettings.Holder.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.setupActivity(Activity.class);
        final ExpressAdContainer container = new ExpressAdContainer(activity, "CablePro", "");
        activity.setContentView(container);
        waitFor(() -> {
            // Each try moves the system clock 1.1 s ahead so that time-based delays in the loading
            // path come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
            return container.getChildCount() == 1;
        });
        View first = container.getChildAt(0);
        assertTrue(first instanceof AdView);

        waitFor(() -> poolSize(ExpressAdManager.getInstance(), "CablePro") == 1);
        container.updateAd();
        // Runs the main-looper tasks due within the next 600 ms so that the delayed swap can
        // happen.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
    }
}
