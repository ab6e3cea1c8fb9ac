/*
 * Drives activities through their lifecycle and checks that SessionManager opens and closes a
 * session around them and announces it on two buses. An observer on HSGlobalNotificationCenter
 * listens for the app session start and end. A listener on EventManager listens for the diverse
 * session start and the app session end. One activity of each base class is run, so two sessions
 * open and close and the session id advances by one.
 */
package com.tormerio.app.framework;

import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void activityStartAndStopPostSessionStartAndEndToObserversOfEachBusName() {
        final List<String> viaCenter = new ArrayList<>();
        final List<String> viaEventManager = new ArrayList<>();
        INotificationObserver observer = new INotificationObserver() {
            @Override
            public void onReceive(String eventName, HSBundle bundle) {
                viaCenter.add(eventName);
            }
        };
        EventListener listener = new EventListener() {
            @Override
            public void onReceive(String eventName, HSBundle bundle) {
                viaEventManager.add(eventName);
            }
        };
        // The center observer takes both app session names, so it records the whole start and end
        // sequence in order.
        HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", observer);
        HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_END", observer);
        // On EventManager the start is heard under the diverse session name, while the end is
        // heard under the app session name.
        EventManager.addObserver("hs.diverse.session.SESSION_START", listener);
        EventManager.addObserver("hs.app.session.SESSION_END", listener);

        ActivityController<HSAppCompatActivity> controller = Robolectric.buildActivity(HSAppCompatActivity.class).setup();
        // setup runs create, start and resume, which opens the session.
        assertTrue(SessionManager.isSessionStarted());
        // The id is read while the first session is open; the second session should carry the next
        // one.
        int sessionId = SessionManager.getSessionId();
        // Stopping the only started activity closes the session.
        controller.pause().stop().destroy();
        assertFalse(SessionManager.isSessionStarted());
        // The older screens' base (session.HSActivity) reports through the same SessionManager.
        Robolectric.buildActivity(HSActivity.class).setup().pause().stop();
        // Both observers are removed before the checks, so nothing posted later is added to the
        // lists.
        HSGlobalNotificationCenter.removeObserver(observer);
        EventManager.removeObserver(listener);

        assertEquals(Arrays.asList("hs.app.session.SESSION_START", "hs.app.session.SESSION_END",
                "hs.app.session.SESSION_START", "hs.app.session.SESSION_END"), viaCenter);
        // The diverse session relays the app session under its own name (once per app start, and
        // each test starts the app again).
        assertTrue(viaEventManager.contains("hs.diverse.session.SESSION_START"));
        // One app session end per activity run, two in all.
        assertEquals(2, Collections.frequency(viaEventManager, "hs.app.session.SESSION_END"));
        // Two sessions were opened, so the id has moved one past the one read above.
        assertEquals(sessionId + 1, SessionManager.getSessionId());
    }
}
