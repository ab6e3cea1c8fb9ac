/*
 * Checks how HSApplication records launches and how HSVersionControlUtils reads them. The first
 * test reads the launch recorded when Robolectric started the app. It then calls attachBaseContext
 * on a new HSApplication to record the next launch and checks how ids and first, last and update
 * info move. The second test sets lastLaunchInfo from JSON to check the upgrade check against
 * unusual stored versions.
 */
package com.tormerio.app.framework;

import com.tormerio.app.utils.HSVersionControlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HSApplicationTest {

    @Test
    public void eachLaunchIsRecordedAndTheFirstStaysTheInstall() {
        // On a fresh install the first launch has id 1, and there is no earlier launch to report
        // as the last one.
        assertEquals(1, HSApplication.getCurrentLaunchInfo().launchId);
        assertNull(HSApplication.getLastLaunchInfo());
        assertTrue(HSVersionControlUtils.isFirstLaunchSinceInstallation());
        assertFalse(HSVersionControlUtils.isFirstLaunchSinceUpgrade());

        // The next start of the app's process.
        new HSApplication().attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        // The new launch takes id 2 and the first becomes the last launch; first-launch and update
        // info both still point at launch 1.
        assertEquals(2, HSApplication.getCurrentLaunchInfo().launchId);
        assertEquals(1, HSApplication.getLastLaunchInfo().launchId);
        assertEquals(1, HSApplication.getFirstLaunchInfo().launchId);
        assertEquals(1, HSApplication.getUpdateInfo().launchId);
        assertFalse(HSVersionControlUtils.isFirstLaunchSinceInstallation());
    }

    @Test
    public void upgradeCheckTakesAStoredLaunchWithoutCodeAndASuffixedName() {
        // A launch stored without a version code, under a name with a suffix.
        HSApplication.lastLaunchInfo = HSApplication.AppInfo.fromJson("{\"launchId\":1,\"appVersion\":\"1.0.2-beta\",\"osVersion\":\"14\"}");
        // A stored 1.0.2-beta with no version code must still be read, and must not count as an
        // upgrade.
        assertFalse(HSVersionControlUtils.isFirstLaunchSinceUpgrade());

        // A stored launch of a later major version (3.0.0 against this 1.0) is no upgrade.
        HSApplication.lastLaunchInfo = HSApplication.AppInfo.fromJson("{\"launchId\":1,\"appVersion\":\"3.0.0\",\"osVersion\":\"14\"}");
        assertFalse(HSVersionControlUtils.isFirstLaunchSinceUpgrade());
    }
}
