/*
 * Checks the two privacy rows of the about screen. The policy row opens a view intent on the
 * configured policy address. With a German default locale, the analytics-and-advertising row opens
 * its consent screen. The locale is saved when the test instance is built and restored afterwards,
 * because it is shared across the JVM.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorsaria.ledflashlight.panel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void privacyPolicyOpensTheConfiguredUrlAndAGdprUserReachesTheConsentScreen() {
        // Germany stands in for a user covered by GDPR, for whom the analytics row leads to the
        // consent screen.
        Locale.setDefault(Locale.GERMANY);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.settings_holder_privacy_policy).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        // The policy is opened with a plain view intent, leaving the choice of app to the
        // platform.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.flashlight-app.example/privacy.html", web.getDataString());

        about.findViewById(R.id.settings_holder_analytics_advertising).performClick();
        // The web intent was already taken off the queue, so the next started activity comes from
        // the second click.
        assertEquals(AnalyticsAdvertisingActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
