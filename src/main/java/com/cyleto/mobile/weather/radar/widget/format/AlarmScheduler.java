package com.cyleto.mobile.weather.radar.widget.format;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.cyleto.mobile.weather.radar.widget.job.DailyNotificationJob;
import com.cyleto.mobile.weather.radar.widget.job.OngoingNotificationJob;
import com.cyleto.mobile.weather.radar.widget.receiver.AlarmOngoingNotification;
import com.cyleto.mobile.weather.radar.widget.service.AlarmService;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;

public class AlarmScheduler {

    /**
     * Start the ongoing notification service
     * @param context Application context
     */
    public static void startOngoingNotification(Context context) {
        // The empty Intent carries no extras, so the service starts with its default behaviour.
        OngoingNotificationService.start(context, new Intent());
    }


    /**
     * Remove the ongoing notification and cancel the related job and alarm
     * @param context Application context
     */
    public static void resetNotifications(Context context) {
        //remove the ongoing notification
        NotificationManagerCompat.from(context).cancel(1122);
        //cancel ongoing notification job
        OngoingNotificationJob.cancelOngoing();
        //cancel ongoing notification alarm
        AlarmScheduler.cancelOngoingAlarm(context);
    }


    /**
     * Cancel ongoing notification related alarm
     */
    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The request code 102 and the AlarmOngoingNotification target must match the
            // PendingIntent used when the alarm was set, or cancel() will not find that alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 102,
                    new Intent(context, AlarmOngoingNotification.class), PendingIntent.FLAG_CANCEL_CURRENT);
            // Asserts are usually disabled on Android, so a null manager reaches cancel() and
            // lands in the catch below.
            assert alarmManager != null;
            alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Schedule daily notification jobs
     * At hours 6, 12 and 18
     * @param context Application context
     */
    public static void scheduleDailyNotifications(Context context) {
        //cancel all already scheduled for daily notifications
        cancelDailyNotifications(context);

        //schedule all
        DailyNotificationJob.schedule("DailyNotificationJob_1", 6);
        // Each tag is passed with its hour; cancelDailyNotifications cancels by these same tags
        // before they are scheduled again.
        DailyNotificationJob.schedule("DailyNotificationJob_2", 12);
        DailyNotificationJob.schedule("DailyNotificationJob_3", 18);
    }


    /**
     * Cancel daily scheduled alarms
     */
    public static void cancelDailyNotifications(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Codes 111, 112 and 113 must match the codes used when the three AlarmService alarms were
        // set; each cancel() removes only the alarm with the same code and intent.
        PendingIntent firstAlarmPending = PendingIntent.getService(context, 111, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Asserts are usually off at runtime, so a null manager throws here and the job tags below
        // are never cancelled.
        assert alarmManager != null;
        alarmManager.cancel(firstAlarmPending);

        PendingIntent secondAlarmPending = PendingIntent.getService(context, 112, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(secondAlarmPending);

        PendingIntent thirdAlarmPending = PendingIntent.getService(context, 113, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(thirdAlarmPending);

        //cancel all job notification
        JobManager jobManager = JobManager.instance();
        // These tags must stay identical to the ones passed to DailyNotificationJob.schedule, or
        // old jobs survive and run twice.
        jobManager.cancelAllForTag("DailyNotificationJob_1");
        jobManager.cancelAllForTag("DailyNotificationJob_2");
        jobManager.cancelAllForTag("DailyNotificationJob_3");
    }

}
