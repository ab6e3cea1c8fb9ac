/*
 * Caps how often each vendor may load ads. Only the call method canLoadAdAndRecordLoadingAd does
 * anything, and it answers with a CanLoadAd boolean. Each vendor name maps to a queue of
 * timestamps for allowed loads. A request is refused when the queue already holds count entries
 * and the oldest is within the window of minutes. The map lives only in memory from onCreate
 * onward, and call is synchronized so that concurrent checks and records do not interleave; the
 * other ContentProvider methods do nothing.
 */
package com.bravoria.adadapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.base.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrequencyCapProvider extends ContentProvider {

    /**
     * The authority joins the caller's package name with a fixed suffix, so each app resolves to
     * its own provider.
     */
    public static Uri getFrequencyCapUri(Context context) {
        String authority = context.getPackageName() + ".acb.adadpater.frequency_cap_provider";
        return Uri.parse("content://" + authority + "/frequency_cap");
    }

    private Map<String, Queue<Long>> vendorCallTimes;

    private Bundle createResultBundle(boolean canLoadAd) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CanLoadAd", canLoadAd);
        return bundle;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        // Any other method name, null extras or a missing adapterconfig entry all yield a null
        // bundle rather than false.
        if (TextUtils.equals(method, "canLoadAdAndRecordLoadingAd") && extras != null) {
            AdapterConfig adapterConfig = (AdapterConfig) extras.getSerializable("adapterconfig");
            if (adapterConfig == null) {
                result = null;
            } else {
                int count = adapterConfig.getFrequencyCount();
                int minute = adapterConfig.getFrequencyMinutes();
                // A count of zero or less means no limit, and such loads are not recorded in any
                // queue.
                if (count <= 0) {
                    // count <= 0 为不限制
                    result = createResultBundle(true);
                } else {
                    Queue<Long> queue = vendorCallTimes.get(adapterConfig.getVendorName());
                    if (queue == null) {
                        queue = new LinkedBlockingQueue<>();
                        vendorCallTimes.put(adapterConfig.getVendorName(), queue);
                    }
                    // Example with count 3 and a 10-minute window: if the oldest of three records
                    // is 9 minutes old, the load is refused. If it is 12 minutes old, it is
                    // dropped, any other stale ones follow, and the new time is added.
                    if (queue.size() >= count) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - queue.peek() <= 60 * 1000L * minute) {
                            Logger.warn("ContentValues", "fetchAds(), too frequency, break, vendor = "
                                    + adapterConfig.getVendorName() + ", current time millis = " + currentTimeMillis);
                            return createResultBundle(false);
                        } else {
                            // drop the records that fell out of the time window
                            queue.poll();
                            // The first poll is unconditional because the oldest entry was just
                            // found outside the window.
                            while (queue.peek() != null &&
                                    currentTimeMillis - queue.peek() > 60 * 1000L * minute) {
                                queue.poll();
                            }
                        }
                    }
                    // Only allowed loads are recorded, so refused requests never push the window
                    // forward.
                    queue.add(System.currentTimeMillis());
                    result =  createResultBundle(true);
                }
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The map is created here, and the platform runs onCreate before any call reaches this
        // provider.
        vendorCallTimes = new HashMap<>();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
