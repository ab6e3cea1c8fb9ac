/*
 * Checks what the manifest's application does at start and after it, using Robolectric's
 * application and main looper. The tests cover loading config, posting the toolbar notification,
 * content becoming ready, rescheduling the keep-alive job on a config change, and restarting into
 * FlashlightActivity when consent is withdrawn. Each test advances time by idling the main looper
 * for a fixed span, so the app's delayed work runs inside the test.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.framework.GdprConsent;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.dorsaria.content.ContentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;

/** The app's start through MyApplication: start, config change, leaving the GDPR consent. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startLoadsConfigContentToolbarAndOpensFlashlight() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The config is read before any activity exists, so the application's start alone must
        // have loaded it.
        assertTrue(HSConfig.getBoolean("Application", "NotificationToolbar", "Enable"));

        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
        // Six seconds of looper time, after which a notification with id 1 must have been posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        // Readiness is awaited with real sleeps rather than looper idling, for at most 100 × 50 ms
        // = 5 seconds before the assertion.
        for (int i = 0; i < 100 && !ContentManager.getInstance().ready; i++) {
            Thread.sleep(50);
        }
        assertTrue(ContentManager.getInstance().ready);
        assertTrue(activity.isForeground);
        activity.destroyed = true;
    }

    @Test
    public void configChangeReschedulesTheKeepAlive() {
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Lets the scheduling done at start-up finish first, so that cancelAll clears it and the
        // count below sees only the job the config change schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        jobs.cancelAll();

        HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.commons.config.CONFIG_CHANGED");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one job must be pending, so the notification must not schedule duplicates.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void leavingAcceptedConsentRestartsIntoFlashlight() {
        Application app = RuntimeEnvironment.getApplication();
        // Precondition: consent starts out accepted, so withdrawing it is a real change of state.
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        GdprConsent.setConsentGranted(false);

        SecurityManager before = System.getSecurityManager();
        // Allows every check except exit, which throws instead. The app's System.exit then
        // surfaces as a SecurityException in this thread and does not end the JVM running the
        // tests.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Reached only if no exit happens within three seconds of looper time.
            fail("the app should exit to restart");
        } catch (SecurityException expected) {
        } finally {
            // Restores the previous manager, so later code can exit normally again.
            System.setSecurityManager(before);
        }
        // The restart activity has to be queued before the exit, because nothing runs after the
        // exception.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashlightActivity.class.getName(), restart.getComponent().getClassName());
    }
}
