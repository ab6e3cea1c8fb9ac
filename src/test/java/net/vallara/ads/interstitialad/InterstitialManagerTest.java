package net.vallara.ads.interstitialad;

import android.app.Activity;
import android.content.Intent;

import com.ad.adcaffe.AdCaffeServer;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;

import net.vallara.AcbSettings;
import net.vallara.ads.base.AcbInterstitialViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static net.vallara.ads.AdsTestUtil.poolSize;
import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private AdCaffeServer server;

    @Before
    public void setUp() throws Exception {
        server = AdCaffeServer.start();
        AcbSettings.Holder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void preloadFillsPoolFromServerAndShowOpensTheAd() throws Exception {
        final InterstitialManager manager = InterstitialManager.getInstance();
        manager.setPlacements("QuizWire");
        manager.preloadAd(1, "QuizWire");
        waitFor(() -> poolSize(manager, "QuizWire") == 1);
        assertTrue(server.calls.toString().contains("\"tagid\":\"quizwire\""));

        List<AcbInterstitialViewBase> ads = manager.fetchAds("QuizWire");
        assertEquals(1, ads.size());
        Activity activity = Robolectric.setupActivity(Activity.class);
        ads.get(0).show(activity, "QuizWire");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());

        final boolean[] closed = {false};
        ads.get(0).listener = new AcbInterstitialViewBase.InterstitialAdListener() {
            public void onAdDisplayed() {
            }

            public void onAdClosed() {
                closed[0] = true;
            }

            public void onAdDisplayFailed() {
            }
        };
        ActivityController<InterstitialActivity> shown = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        waitFor(() -> server.calls.toString().contains("/track/imp?tag=quizwire"));
        shown.get().findViewById(com.sdk.res.R.id.interstitial_close_button).performClick();
        shown.pause().stop().destroy();
        assertTrue(closed[0]);
    }
}
