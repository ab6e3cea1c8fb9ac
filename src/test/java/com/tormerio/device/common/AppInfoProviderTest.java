/*
 * Queries installed apps through AppInfoProvider and checks, by package name, that the test app
 * itself appears with no filter, is dropped by the whitelist exclusion and is kept by the
 * system-app exclusion.
 */
package com.tormerio.device.common;

import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppInfoProviderTest {

    /**
     * Reduces app infos to package names so that lists can be searched and printed in assertion
     * messages.
     */
    private static List<String> names(List<? extends HSAppInfo> infos) {
        List<String> names = new ArrayList<>();
        for (HSAppInfo info : infos) {
            names.add(info.getPackageName());
        }
        return names;
    }

    @Test
    public void installedAppsComeAsTheAskedTypeLessTheExcludedKinds() {
        String self = HSApplication.getContext().getPackageName();
        // The catalogue builds each app as the asked type (through its public constructor).
        List<HSAppUsageInfo> all = AppInfoProvider.queryAppInfos(HSAppUsageInfo.class, null);
        assertTrue(names(all).toString(), names(all).contains(self));

        // The app itself is on the whitelist, and it is no system app.
        assertFalse(names(AppInfoProvider.queryAppInfos(HSAppInfo.class,
                new HSAppFilter().exclude(HSAppFilter.EXCLUDE_WHITELIST_APPS))).contains(self));
        assertTrue(names(AppInfoProvider.queryAppInfos(HSAppInfo.class,
                new HSAppFilter().exclude(HSAppFilter.EXCLUDE_SYSTEM_APPS))).contains(self));
    }
}
