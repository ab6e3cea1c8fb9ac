/*
 * Test helpers shared by the ads tests: a bounded polling wait and a pool-size probe.
 */
package net.vallara.ads;

import android.os.Looper;

import net.vallara.ads.loader.BaseAdManager;
import net.vallara.ads.loader.PlacementController;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the ads library's threads and Volley: runs the main looper until the condition holds.
 */
public final class AdsTestUtil {
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 tries with a 20 ms sleep give about ten seconds before the AssertionError.
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted main-thread callbacks run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static int poolSize(BaseAdManager loader, String placement) {
        PlacementController controller = loader.getAdController(RuntimeEnvironment.getApplication(), placement);
        // A placement with no controller yet counts as an empty pool.
        return controller == null ? 0 : controller.getPoolSize();
    }
}
