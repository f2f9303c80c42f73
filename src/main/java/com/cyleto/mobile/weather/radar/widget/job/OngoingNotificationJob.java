/*
 * Periodically starts OngoingNotificationService under one fixed tag, which the static helpers
 * schedule and cancel.
 */
package com.cyleto.mobile.weather.radar.widget.job;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.utility.UtilsLib;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {

    @Override
    protected Result onRunJob(Job.Params params) {
        // Without a network connection the run reports FAILURE and the service is not started.
        if (UtilsLib.isNetworkConnect(getContext())) {
            OngoingNotificationService.start(getContext(), new Intent());
            return Result.SUCCESS;
        }
        return Result.FAILURE;
    }

    /**
     * Runs every 15 minutes with a 5-minute flex window, and only while a network is connected.
     */
    public static void scheduleOngoing() {
        new JobRequest.Builder("job_ongoing_notification_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15)
                        , TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    public static void cancelOngoing() {
        // Cancels every request carrying the tag.
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
