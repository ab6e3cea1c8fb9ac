/*
 * Checks that scheduleStartup, called with the flashlight turned on, registers one keep-alive job
 * and starts PermanentService within one second of main-looper time.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartupHelperTest {

    @Test
    public void schedulesTheKeepAliveJobAtTheConfiguredIntervalAndStartsThePermanentService() {
        FlashlightController.getInstance().turnOn();
        StartupHelper.scheduleStartup();
        // The scheduling runs on the main looper, so a second of looper time has to pass before
        // the job and the service start can be seen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Context app = HSApplication.getContext();
        // get(0) takes the first pending job and throws if scheduling registered none.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // 3600 × 1000 ms is one hour, the minimum latency expected for the job.
        assertEquals(3600 * 1000L, job.getMinLatencyMillis());
        // The job's service is compared by class-name text.
        assertEquals("com.dorsaria.LockJobService", job.getService().getClassName());
        assertEquals(PermanentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
