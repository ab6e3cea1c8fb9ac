/*
 * Keeps a job chain going: scheduleKeepAlive queues a one-shot job with a minimum delay, and each
 * time the system starts that job, the job schedules the next one. The service therefore runs
 * about once per configured interval while the SchedulerKeepAlive config flag stays true.
 */
package com.dorsaria;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.commons.config.ConfigManager;

@TargetApi(21)
public class LockJobService extends JobService {

    public static void scheduleKeepAlive(Context context) {
        boolean scheduleEnabled = ConfigManager.getBoolean(true, "Application", "SchedulerKeepAlive");
        if (!scheduleEnabled) {
            return;
        }

        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Interval in seconds, default 3600; the millisecond product is an int, so 3600
            // becomes 3,600,000 and values above 2,147,483 seconds overflow.
            int keepAliveTime = ConfigManager.getInt(60 * 60, "Application", "KeepAliveTimeS");
            // Fixed job id 1: scheduling again replaces any pending job with that id rather than
            // adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, LockJobService.class.getName()));
            builder.setMinimumLatency(keepAliveTime * 1000);
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        scheduleKeepAlive(this.getApplication());
        // Returning false reports the work as already done, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
