/*
 * Callback that receives an event name and an HSBundle payload.
 */
package com.tormerio.commons.notificationcenter;

import com.tormerio.commons.utils.HSBundle;

public interface INotificationObserver {

    void onReceive(String eventName, HSBundle bundle);
}
