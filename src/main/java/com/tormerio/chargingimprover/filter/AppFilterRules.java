package com.tormerio.chargingimprover.filter;

import com.tormerio.device.common.HSAppFilter;

/**
 * Which installed apps the improver may name as draining the battery.
 */
public final class AppFilterRules {

    /** Leaves out system, special, default, whitelisted and clock apps. */
    public static HSAppFilter createAppFilter() {
        return new HSAppFilter().exclude(HSAppFilter.EXCLUDE_SYSTEM_APPS | HSAppFilter.EXCLUDE_SPECIAL_APPS
                | HSAppFilter.EXCLUDE_DEFAULT_APPS | HSAppFilter.EXCLUDE_WHITELIST_APPS | HSAppFilter.EXCLUDE_CLOCK_APPS);
    }
}
