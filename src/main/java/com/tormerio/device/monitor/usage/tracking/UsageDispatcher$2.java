/*
 * Posted to a listener's Handler to deliver a finished result for a UsageDispatcher. It calls
 * onSucceeded with the stored list and traffic total on that Handler's thread, and skips a null
 * listener.
 */
package com.tormerio.device.monitor.usage.tracking;

import com.tormerio.device.monitor.usage.tracking.UsageScanner.ResultListener;

import java.util.List;

final class UsageDispatcher$2 implements Runnable {
    final UsageDispatcher dispatcher;
    final ResultListener listener;
    final List results;
    final long totalTraffic;

    UsageDispatcher$2(UsageDispatcher dispatcher, ResultListener listener, List results, long totalTraffic) {
        this.dispatcher = dispatcher;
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
