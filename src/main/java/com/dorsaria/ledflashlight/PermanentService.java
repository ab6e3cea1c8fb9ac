/*
 * Each start command may promote the service to the foreground, then arms one delayed call that
 * starts this same service again. That restart lands back in onStartCommand, which clears and
 * re-posts the check, so one pending check at a time loops at
 * PermanentController.permanentAliveCheckIntervalMs until onDestroy cancels it.
 */
package com.dorsaria.ledflashlight;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tormerio.device.permanent.PermanentController;
import com.tormerio.device.permanent.utils.PermanentUtils;
import com.dorsaria.ledflashlight.panel.R;

/**
 * The keep-alive service: sticky, in the foreground with an ongoing notification when
 * PermanentController.importantNotificationEnable is set, and re-started at every alive check.
 */
public class PermanentService extends Service {
    private static final String CHANNEL = "permanent_service";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable aliveCheck = new Runnable() {
        @Override
        public void run() {
            PermanentUtils.startPermanentService(PermanentService.class);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PermanentController.importantNotificationEnable) {
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.permanent_service_running))
                    .setOngoing(true);
            // Notification channels exist only from Android 8.0 (API 26); creating a channel with
            // an id that already exists does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
                builder.setChannelId(CHANNEL);
            }
            // The same id on every start replaces the ongoing notification instead of stacking new
            // ones.
            startForeground(2, builder.build());
        }
        // Removing first keeps a single pending check even when several start commands arrive
        // within one interval.
        handler.removeCallbacks(aliveCheck);
        handler.postDelayed(aliveCheck, PermanentController.permanentAliveCheckIntervalMs);
        // START_STICKY asks the system to re-create the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(aliveCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
