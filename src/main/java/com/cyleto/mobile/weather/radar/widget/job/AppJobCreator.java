/*
 * Maps job tags to job instances for the job scheduler: the three daily notification tags share
 * DailyNotificationJob, the ongoing tag gets OngoingNotificationJob, and any other tag yields
 * null.
 */
package com.cyleto.mobile.weather.radar.widget.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            default:
                return null;
        }
    }
}
