/*
 * Receives the notice name passed to Broadcaster.sendNotification.
 */
package net.vallara.ads.common.event;

public interface EventObserver {
    void onEvent(String name);
}
