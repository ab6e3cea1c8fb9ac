/*
 * Tests the ad loading rules against a local AdCaffeServer that records every request in calls.
 * Each test injects a placement config parsed from YAML into RemoteConfig, activates it on a
 * manager singleton, triggers a load and then watches the pool size and the recorded calls: a
 * waterfall past an ad unit with no fill, a disabled placement that sends no request, a pool that
 * stays empty while the screen is off and fills to its count of two on screen on, and the ad type
 * carried in a show-request report.
 */
package net.vallara.ads.loader;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ad.adcaffe.AdCaffeServer;
import com.ad.adcaffe.network.AdEventLogger;

import net.vallara.AcbSettings;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.interstitialad.InterstitialManager;

import org.junit.After;
import org.junit.Before;
import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.yaml.snakeyaml.Yaml;

import java.time.Duration;
import java.util.Map;

import static net.vallara.ads.AdsTestUtil.poolSize;
import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loading rules: the waterfall past a vendor with no fill, a disabled placement, and a pool
 * refilled to its trigger count when the screen comes on.
 */
@RunWith(RobolectricTestRunner.class)
// The framework alone: the app's own start activates BannerPro, whose load would queue ahead of these.
@Config(application = HSApplication.class)
public class PlacementControllerTest {
    private AdCaffeServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so recorded calls never carry over between
        // tests.
        server = AdCaffeServer.start();
        AcbSettings.Holder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void addPlacement(String kind, String name, String yaml) {
        // Puts the parsed YAML map into the live config for that ad kind, replacing any entry with
        // the same name.
        RemoteConfig.getMap(kind).put(name, new Yaml().load(yaml));
    }

    @Test
    public void noFillMovesOnToTheNextAdUnit() throws Exception {
        addPlacement("InterstitialAds", "Waterfall", "{preload: {strategy: initiative, count: 1}, vendors: [{name: ADCAFFEINTERSTITIAL,"
                + " adUnits: [{ids: [nofill_first], cpm: 2.0, bid: true}, {ids: [second], cpm: 1.0, bid: true}]}]}");
        InterstitialManager manager = InterstitialManager.getInstance();
        manager.setPlacements("Waterfall");
        manager.preloadAd(1, "Waterfall");
        waitFor(() -> poolSize(manager, "Waterfall") == 1);
        String calls = server.calls.toString();
        // The no-fill unit has the higher cpm and is requested first; the request naming second
        // must come after it.
        assertTrue(calls.indexOf("nofill_first") >= 0 && calls.indexOf("nofill_first") < calls.indexOf("\"tagid\":\"second\""));
    }

    @Test
    public void disabledPlacementLoadsNothing() throws Exception {
        addPlacement("InterstitialAds", "Off", "{enabled: false, preload: {strategy: initiative, count: 1},"
                + " vendors: [{name: ADCAFFEINTERSTITIAL, adUnits: [{ids: [off], cpm: 1.0, bid: true}]}]}");
        InterstitialManager manager = InterstitialManager.getInstance();
        manager.setPlacements("Off");
        manager.preloadAd(1, "Off");
        final boolean[] drained = {false};
        // A handler runs its posts in order, so once this marker has run, any work queued on the
        // handler before it has run too.
        net.vallara.ads.common.utils.AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(() -> drained[0] = true);
        waitFor(() -> drained[0]);
        // An extra pause for work started on other threads.
        Thread.sleep(300);
        assertEquals(0, poolSize(manager, "Off"));
        assertFalse(server.calls.toString().contains("\"tagid\":\"off\""));
    }

    @Test
    public void screenOnRefillsThePoolToItsTriggerCount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The screen starts off, and the pool must stay empty until the screen-on broadcast.
        shadowOf(power).setIsScreenOn(false);
        addPlacement("ExpressAds", "Refill", "{preload: {strategy: app, count: 2}, retry: {count: 3, delay: 0},"
                + " vendors: [{name: FACEBOOKBANNER, adUnits: [{ids: [refill], cpm: 1.0, width: 320, height: 50}]}]}");
        ExpressAdManager manager = ExpressAdManager.getInstance();
        manager.setPlacements("Refill");
        waitFor(() -> manager.getAdController(app, "Refill") != null);
        Thread.sleep(200);
        assertEquals(0, poolSize(manager, "Refill"));

        shadowOf(power).setIsScreenOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> {
            // The clock moves 1.1 s per try so that delayed loads and retries come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
            return poolSize(manager, "Refill") == 2;
        });
    }

    @Test
    public void showRequestReportCarriesTheAdType() throws Exception {
        new AdEventLogger(RuntimeEnvironment.getApplication()).trackShowRequest(0, 320, 480, "shown", "Shown");
        waitFor(() -> server.calls.toString().contains("subevent=showrequest"));
        // The report's query string carries the ad type passed first to trackShowRequest, here 0.
        assertTrue(server.calls.toString().contains("&type=0"));
    }
}
