/*
 * Maps lifecycle event names to SessionManager calls through the shared instance. Any event other
 * than create, start, stop or destroy is ignored. The class name is not forwarded, and start and
 * stop pass null for the activity.
 */
package com.tormerio.session;

import com.tormerio.app.framework.SessionManager;

/** Lifecycle events of the session.HSActivity screens, handed on to the app's SessionManager. */
public final class LifecycleTracker {
    public static final LifecycleTracker instance = new LifecycleTracker();

    public void track(String activityClassName, String event) {
        if ("create".equals(event)) {
            SessionManager.onActivityCreated();
        } else if ("start".equals(event)) {
            SessionManager.onActivityStarted(null);
        } else if ("stop".equals(event)) {
            SessionManager.onActivityStopped(null, false);
        } else if ("destroy".equals(event)) {
            SessionManager.onActivityDestroyed();
        }
    }
}
