/*
 * Checks the ad controller on a bare activity. initAds adds one banner to the inline banner
 * layout, and the first full-screen request starts the interstitial activity. A second request
 * made right after starts nothing, because of the interval kept between interstitials.
 */
package com.dorsaria.ledflashlight;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.dorsaria.ledflashlight.panel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void bannerFillsTheLayoutAndInterstitialsKeepTheirDelay() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout bannerLayout = new RelativeLayout(activity);
        // The controller places its banner in the view with this id, so the bare layout is given
        // it.
        bannerLayout.setId(R.id.inlineBannerLayout);
        activity.setContentView(bannerLayout);
        // The last-interstitial time is static and shared across tests, and clearing it makes the
        // first request here count as the first ever.
        AdController.lastTimeInterstitial = null;
        AdController ads = new AdController(activity);
        ads.initAds(true);
        // The main looper is drained after each ad call so that posted work has run before the
        // result is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, bannerLayout.getChildCount());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ads.displayFullScreenAd();
        ShadowLooper.idleMainLooper();
        // The interstitial is looked for on the application's started-activity queue, not the
        // activity's.
        Intent shown = app.getNextStartedActivity();
        assertEquals(AdColonyInterstitialActivity.class.getName(), shown.getComponent().getClassName());

        ads.displayFullScreenAd();
        ShadowLooper.idleMainLooper();
        // Null shows that the immediate second request was held back by the delay since
        // lastTimeInterstitial.
        assertNull(app.getNextStartedActivity());
    }
}
