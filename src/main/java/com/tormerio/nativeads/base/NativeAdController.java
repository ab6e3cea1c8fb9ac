/*
 * Limits ad requests per vendor with a one-minute sliding window. recordLoadingAd stores the time
 * of each request and keeps at most frequencyCap timestamps. canLoadAdNow allows a request while
 * fewer than frequencyCap are stored, or once the oldest entry that counts toward the cap is over
 * 60000 ms old. The limit only holds if each load is recorded.
 */
package com.tormerio.nativeads.base;

import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.api.HSNativeAd;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class NativeAdController {

    private int frequencyCap;
    private HSNativeAd.AdVendor vendor;
    /**
     * Request times in milliseconds, oldest at the head, since the queue is FIFO.
     */
    private Queue<Long> requestDateQueue;

    public NativeAdController(int frequencyCap, HSNativeAd.AdVendor adVendor) {
        this.frequencyCap = frequencyCap;
        this.vendor = adVendor;
        this.requestDateQueue = new LinkedBlockingQueue<>();
    }

    /**
     * @return <code>true</code> if you can load ad now, <code>false</code> if you can not.
     */
    public boolean canLoadAdNow() {
        boolean result;

        if (requestDateQueue.size() < frequencyCap) {
            result = true;
        } else {
            long currentTime = System.currentTimeMillis();
            // Allowed again once the frequencyCap-th newest recorded request is more than a minute old.
            Long capRequestTime = null;
            // With cap 3 and requests at 0 s, 10 s and 20 s, skip is 0, so the 0 s entry is
            // checked: at 50 s loading is refused, and at 61 s it is allowed. A cap of zero or
            // less always refuses, since skip never reaches 0 in the loop and capRequestTime stays
            // null.
            int skip = requestDateQueue.size() - frequencyCap;
            for (Long requestTime : requestDateQueue) {
                if (skip-- == 0) {
                    capRequestTime = requestTime;
                    break;
                }
            }
            if (capRequestTime != null && (currentTime - capRequestTime) > 60000L) {
                result = true;
            } else {
                result = false;
                HSLog.i("HSLog.NativeAdController", "fetchAds(), too frequency, break, vendor = " + vendor + ", request date queue = " + requestDateQueue + ", current time millis = " + currentTime);
            }
        }

        return result;
    }

    public void recordLoadingAd() {
        // Trims to frequencyCap - 1 entries before adding, so the queue holds at most frequencyCap
        // entries afterward, or one when the cap is zero or less. The isEmpty test stops the loop
        // when the cap is not positive.
        while (!requestDateQueue.isEmpty() && requestDateQueue.size() >= frequencyCap) {
            requestDateQueue.poll();
        }
        requestDateQueue.add(System.currentTimeMillis());
    }

    /**
     * A lower cap takes effect at once in canLoadAdNow through skip; surplus entries are dropped
     * on the next recordLoadingAd.
     */
    public void setFrequencyCap(int frequencyCap) {
        this.frequencyCap = frequencyCap;
    }
}
