/*
 * Checks that a finished memory clean reaches the boost listeners only through the main looper. A
 * listener registered in the shared manager counts its update calls, and a clean of an empty list
 * is started with the manager's callback. The count stays at zero until the main looper is
 * drained.
 */
package com.dorsaria.boost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.clean.memory.MemoryCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class ListenerNotifierTest {

    @Test
    public void finishedCleanUpdatesTheRegisteredListenersOnTheMainThread() {
        // A one-element array lets the anonymous listener increment a counter that the test can
        // still read.
        final int[] updates = new int[1];
        BoostManager.BoostListener listener = new BoostManager.BoostListener() {
            @Override
            public void onBoostUpdate() {
                updates[0]++;
            }

            @Override
            public void onBoostReset() {
            }
        };
        BoostManager manager = BoostManager.getInstance();
        // The manager's listener list holds weak references, so the listener is wrapped before it
        // is added.
        manager.listeners.add(new WeakReference<>(listener));

        MemoryCleaner.getInstance().startClean(new ArrayList<>(), new BoostManager.CleanCallback(manager));
        // Zero here shows that the update is posted to the main looper rather than delivered
        // inside startClean.
        assertEquals(0, updates[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates[0]);
    }
}
