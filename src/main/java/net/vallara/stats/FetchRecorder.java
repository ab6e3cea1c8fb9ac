/*
 * A process-wide singleton that records each fetch only as a debug line of placement and ad count,
 * such as "Home fetched 2"; ads must be non-null.
 */
package net.vallara.stats;

import java.util.List;

import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AcbLog;

/**
 * Logs what each fetch handed out.
 */
public final class FetchRecorder {
    private static final FetchRecorder instance = new FetchRecorder();

    public static FetchRecorder getInstance() {
        return instance;
    }

    public void recordFetch(String placementName, List<AdItem> ads) {
        AcbLog.debug("FetchRecorder", placementName + " fetched " + ads.size());
    }
}
