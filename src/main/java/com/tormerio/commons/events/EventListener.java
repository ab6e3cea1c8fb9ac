package com.tormerio.commons.events;

import com.tormerio.commons.notificationcenter.INotificationObserver;

/** An observer of the event bus under the name EventManager's callers use. */
public interface EventListener extends INotificationObserver {
}
