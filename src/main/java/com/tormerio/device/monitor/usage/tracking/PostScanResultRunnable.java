/*
 * Carries one scan result to one listener. A scan posts an instance to the Handler registered with
 * that listener, so onSucceeded runs on that Handler's thread with the result list and the total
 * traffic.
 */
package com.tormerio.device.monitor.usage.tracking;

import com.tormerio.device.monitor.usage.tracking.UsageScanner.ResultListener;

import java.util.List;

final class PostScanResultRunnable implements Runnable {
    final UsageScanner scanner;
    final ResultListener listener;
    final List results;
    final long totalTraffic;

    PostScanResultRunnable(UsageScanner scanner, ResultListener listener, List results, long totalTraffic) {
        this.scanner = scanner;
        this.listener = listener;
        this.results = results;
        this.totalTraffic = totalTraffic;
    }

    public final void run() {
        if (this.listener != null) {
            this.listener.onSucceeded(this.results, this.totalTraffic);
        }
    }
}
