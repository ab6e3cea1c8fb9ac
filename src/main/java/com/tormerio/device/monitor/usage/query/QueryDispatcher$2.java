/*
 * Runnable posted to a callback's Handler, so UsageQueryCallback.onResult receives the sorted list
 * on that Handler's thread.
 */
package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.monitor.usage.AppUsageManager.UsageQueryCallback;

import java.util.List;

final class QueryDispatcher$2 implements Runnable {

    final QueryDispatcher dispatcher; 
    final UsageQueryCallback callback; 
    final List results;
  
    QueryDispatcher$2(QueryDispatcher dispatcher, UsageQueryCallback callback, List results) {        
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.results = results;
    }

    @Override
    public final void run() {
        // A null callback is skipped instead of throwing.
        if (callback != null) {
            callback.onResult(results);
        }
    }
}
