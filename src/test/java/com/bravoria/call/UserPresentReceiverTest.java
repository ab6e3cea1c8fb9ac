/*
 * Drives the user-present flow end to end under Robolectric. A USER_PRESENT broadcast should start
 * InCallThemeGuideActivity, and pressing its enable button should switch the call reminder on and
 * finish the guide. A second USER_PRESENT should then start nothing. State carries over within the
 * single test, so the steps must run in this order.
 */
package com.bravoria.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class UserPresentReceiverTest {

    @Test
    public void userPresentOpensTheGuideWhoseOkTurnsScreenFlashOnAndStopsFurtherGuides() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Receivers run on the main looper, which must be idled before the started activity can be
        // seen.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallThemeGuideActivity.class.getName(), started.getComponent().getClassName());

        InCallThemeGuideActivity guide = Robolectric.buildActivity(InCallThemeGuideActivity.class, started).setup().get();
        guide.findViewById(R.id.activate_alert_enable_button).performClick();
        assertTrue(ToolbarPrefs.isCallReminderEnabled());
        assertTrue(guide.isFinishing());

        // The repeat broadcast must start nothing now that the guide has been accepted.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
