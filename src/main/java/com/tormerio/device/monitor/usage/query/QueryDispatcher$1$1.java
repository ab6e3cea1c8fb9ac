/*
 * Comparator used by Collections.sort in QueryDispatcher$1.onResult to order HSAppUsageInfo
 * results.
 */
package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.Comparator;

// 按运行中应用得分由高到低排序
final class QueryDispatcher$1$1 implements Comparator {

    final QueryDispatcher$1 this$1;

    QueryDispatcher$1$1(QueryDispatcher$1 outer) {
        this.this$1 = outer;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        // The arguments are swapped so larger scores come first; 0.8 sorts before 0.3.
        return Float.compare(((HSAppUsageInfo) rhs).scoreInRunning, ((HSAppUsageInfo) lhs).scoreInRunning);
    }
}
