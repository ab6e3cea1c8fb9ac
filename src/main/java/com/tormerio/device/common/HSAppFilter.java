/*
 * Decides whether an app passes a filter. excludeFlags is a bit set of the EXCLUDE_ constants, and
 * exclude ORs more bits into it and returns the same filter so calls can chain. matches rejects an
 * app as soon as it belongs to any kind whose bit is set.
 */
package com.tormerio.device.common;

/** Which installed apps a query returns: all, less the kinds named in excludeFlags. */
public class HSAppFilter {
    public static final int EXCLUDE_SYSTEM_APPS = 1;
    public static final int EXCLUDE_SPECIAL_APPS = 2;
    public static final int EXCLUDE_DEFAULT_APPS = 4;
    public static final int EXCLUDE_WHITELIST_APPS = 8;
    public static final int EXCLUDE_CLOCK_APPS = 16;
    public static final int EXCLUDE_DISABLED_APPS = 32;
    public static final int EXCLUDE_HIDDEN_APPS = 64;

    /**
     * Bits of the EXCLUDE_ constants; the default 0 excludes nothing, so every app matches.
     */
    public int excludeFlags;

    /** An app's facts as a filter reads them. */
    public interface FilterableApp {
        boolean isDisabled();

        String getPackageName();

        boolean isSystemApp();

        boolean isSpecialApp();

        boolean isDefaultApp();

        boolean isInWhitelist();

        boolean isClockApp();

        boolean isHidden();
    }

    public HSAppFilter exclude(int flags) {
        excludeFlags |= flags;
        return this;
    }

    /**
     * Example: with flags 1|32, an enabled system app fails the first test, a disabled user app
     * fails the disabled test, and an enabled user app matches.
     */
    public boolean matches(FilterableApp app) {
        return !(excluded(EXCLUDE_SYSTEM_APPS, app.isSystemApp())
                || excluded(EXCLUDE_SPECIAL_APPS, app.isSpecialApp())
                || excluded(EXCLUDE_DEFAULT_APPS, app.isDefaultApp())
                || excluded(EXCLUDE_WHITELIST_APPS, app.isInWhitelist())
                || excluded(EXCLUDE_CLOCK_APPS, app.isClockApp())
                || excluded(EXCLUDE_DISABLED_APPS, app.isDisabled())
                || excluded(EXCLUDE_HIDDEN_APPS, app.isHidden()));
    }

    private boolean excluded(int flag, boolean isKind) {
        return isKind && (excludeFlags & flag) != 0;
    }
}
