/*
 * Builds the charging and unplug report notifications, and posts or cancels them. Both builders
 * pass through build(), which puts the report and a scene name into an intent for a report screen
 * and chooses the PendingIntent request code by the ongoing flag. showNotification takes its id
 * from the caller, while the cancel methods use fixed ids. buildReportNotification reads
 * chargingReport, so that field has to be set before it is called.
 */
package com.tormerio.chargingreport.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.ChargingReport;
import com.tormerio.chargingreport.ChargingReportActivity;
import com.tormerio.chargingreport.ChargingReportConfig;
import com.tormerio.chargingreport.ChargingReportManager;
import com.tormerio.chargingreport.ChargingReportUnplugActivity;
import com.tormerio.chargingreport.R;
import com.tormerio.chargingreport.utils.KeyguardUtils;

/**
 * The ongoing charging notification (2030) and the unplug report notification (2031), both with
 * the config's icon and label.
 */
public final class ChargingNotificationManager {
    private static final ChargingNotificationManager INSTANCE = new ChargingNotificationManager();
    private static final String CHANNEL_ID = "charging_report";

    /** The report the next report notification carries. */
    public ChargingReport chargingReport;

    public static ChargingNotificationManager getInstance() {
        return INSTANCE;
    }

    public Notification buildChargingNotification() {
        Context context = HSApplication.getAppContext();
        ChargingReport report = ChargingReportManager.InstanceHolder.getInstance().getCurrentReport();
        // The text takes the live level from ChargingManager, and a tap opens the full report on
        // the session in progress under the scene "Notification".
        return build(context.getString(R.string.acb_charging_report_charging, ChargingManager.getInstance().batteryLevel),
                ChargingReportActivity.class, report, "Notification", true);
    }

    public Notification buildReportNotification() {
        Context context = HSApplication.getAppContext();
        // Math.max keeps a negative percentage out of the text; for example, a 5400000 ms duration
        // is 90 minutes and shows as "1h 30m".
        String text = context.getString(R.string.acb_charging_report_unplugged,
                Math.max(0, chargingReport.getChargingPercentage()), KeyguardUtils.formatDuration(chargingReport.getChargingDuration()));
        return build(text, ChargingReportUnplugActivity.class, chargingReport, "Unplug_Locked", false);
    }

    private Notification build(String text, Class<?> screen, ChargingReport report, String scene, boolean ongoing) {
        Context context = HSApplication.getAppContext();
        ChargingReportConfig config = ChargingReportManager.InstanceHolder.getInstance().config;
        Intent intent = new Intent(context, screen);
        intent.putExtra("EXTRA_KEY_CHARGING_REPORT", report);
        intent.putExtra("EXTRA_SCENE_NAME", scene);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Separate request codes keep the two PendingIntents apart. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing one, so a tap carries the newest report. FLAG_IMMUTABLE is
        // added only from API 23, where it exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, ongoing ? 2030 : 2031, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        // The ongoing charging notification can't be swiped away and stays after a tap; the report
        // notification clears itself when tapped.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(config.startPercent)
                .setContentTitle(config.label)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }

    public static void showNotification(int id, Notification notification) {
        NotificationManager manager = getNotificationManager();
        // Channels exist only from Android O. The channel is created on every show, which is
        // allowed for an id that already exists; low importance means it makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    HSApplication.getAppContext().getString(R.string.acb_charging_report_title), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(id, notification);
    }

    public void cancelChargingNotification() {
        // This removes the charging notification only if the caller posted it with id 2030.
        getNotificationManager().cancel(2030);
    }

    public void cancelReportNotification() {
        getNotificationManager().cancel(2031);
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) HSApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
