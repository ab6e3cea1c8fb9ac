/*
 * Runs the exit full-screen ad path against the local AdCaffe server, which is started before each
 * test and stopped after it. Autopilot and AcbSettings are initialized, then preloadAd runs, and
 * the test waits for one ad in the FullScreen pool before any show. It then shows the ad, builds
 * the started InterstitialActivity, waits for its impression tracker and closes it. Finally it
 * expects shouldShow to refuse a second show.
 */
package com.dorsaria.ads;

import android.app.Application;
import android.content.Intent;

import com.ad.adcaffe.AdCaffeServer;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.dorsaria.ledflashlight.FlashlightActivity;

import net.vallara.AcbSettings;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.autopilot.Autopilot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static net.vallara.ads.AdsTestUtil.poolSize;
import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private AdCaffeServer server;

    @Before
    public void setUp() throws Exception {
        server = AdCaffeServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void exitAdShowsThePreloadedFullScreenAdOncePerSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Autopilot.initialize(app, "Autopilot_Config.json");
        AcbSettings.Holder.getInstance().init(app);
        AdManager.getInstance().preloadAd();
        // Preloading is asynchronous, so the test polls until the FullScreen pool holds one ad.
        waitFor(() -> poolSize(InterstitialManager.getInstance(), "FullScreen") == 1);

        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
        assertTrue(AdManager.getInstance().shouldShow(true));
        assertTrue(AdManager.getInstance().showFullScreenAd(activity, "FullScreen"));
        // Marks the show, after which the final shouldShow(true) is expected to return false.
        AdManager.getInstance().onAdShown(true);
        Intent shown = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started first, so the queue is drained until the
        // interstitial appears.
        while (shown != null && !InterstitialActivity.class.getName().equals(shown.getComponent().getClassName())) {
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<InterstitialActivity> ad = Robolectric.buildActivity(InterstitialActivity.class, shown).setup();
        // The server records /track/imp?tag=fullscreen once the ad view fires its impression
        // tracker.
        waitFor(() -> server.calls.toString().contains("/track/imp?tag=fullscreen"));
        ad.get().findViewById(com.sdk.res.R.id.interstitial_close_button).performClick();
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();

        assertFalse(AdManager.getInstance().shouldShow(true));
    }
}
