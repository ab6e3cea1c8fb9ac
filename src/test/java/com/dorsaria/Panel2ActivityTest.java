/*
 * Checks that Panel2Activity, once created and after its main looper is idled, stores a positive
 * prefs_time in prefs_default_main and finishes itself at once.
 */
package com.dorsaria;

import static org.junit.Assert.assertTrue;

import com.selvivo.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Panel2ActivityTest {

    @Test
    public void recordsItsShowAndCloses() {
        Panel2Activity activity = Robolectric.buildActivity(Panel2Activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Any positive value passes; the default 0 would mean the time was never written.
        assertTrue(PrefsHelper.getPrefs("prefs_default_main").getLong("prefs_time", 0L) > 0L);
        assertTrue(activity.isFinishing());
    }
}
