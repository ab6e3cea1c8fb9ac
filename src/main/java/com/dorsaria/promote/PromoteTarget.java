/*
 * Holds one promotion's config and its stored state. Status and show count are read from
 * PromotePrefs on first access and cached, with -1 meaning not yet read; keys have the form
 * AppTarget_<name><postfix>, for example AppTarget_ColorPhone_status. setStatus updates the cache
 * and prefs together, so later getStatus calls see the new value.
 */
package com.dorsaria.promote;

import java.util.List;

public final class PromoteTarget {
    public static int STATUS_DEFAULT = 1;
    public static int STATUS_PENDING = 2;
    public static int STATUS_INSTALLED = 10;
    String name;
    String packageName;
    String title;
    String detail;
    String buttonText;

    boolean enabled;
    List<String> conflictList;

    int maxShowTime;
    private boolean hidden = false;

    int cachedStatus = -1;
    /**
     * Once read, later changes to the stored count are not seen through this object.
     */
    public int cachedShowCount = -1;

    public final int getShowCount() {
        if (cachedShowCount == -1) {
            cachedShowCount = PromotePrefs.getPrefs().getInt(buildPrefKey("_count"), 0);
        }
        return cachedShowCount;
    }

    public final String buildPrefKey(String postfix) {
        return "AppTarget_" + name + postfix;
    }

    public final void setStatus(int status) {
        cachedStatus = status;
        PromotePrefs.getPrefs().putInt(buildPrefKey("_status"), status);
    }

    public final int getStatus() {
        if (cachedStatus == -1) {
            cachedStatus = PromotePrefs.getPrefs().getInt(buildPrefKey("_status"), PromoteTarget.STATUS_DEFAULT);
        }
        return cachedStatus;
    }
}
