/*
 * Schedules a daily job under a tag for a given hour, and when it runs, enqueues
 * DailyNotificationService work carrying the hour that belongs to the tag.
 */
package com.cyleto.mobile.weather.radar.widget.job;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.cyleto.mobile.weather.radar.widget.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    /**
     * The window opens at the given hour after midnight and closes five minutes later, so hour 18
     * gives 64,800,000 to 65,100,000 ms. A connected network is required, and requirements are
     * enforced.
     */
    public static void schedule(String tag, int hour) {
        DailyJob.schedule(new JobRequest.Builder(tag)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true),
                TimeUnit.HOURS.toMillis(hour),
                TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        Intent intent = new Intent(getContext(), DailyNotificationService.class);
        // Tag _1 maps to 6, _2 to 12 and _3 to 18, and any other tag keeps the default 6. The hour
        // given to schedule is not read here, so the tag alone decides the extra.
        int hourOfDay = 6;
        switch (params.getTag()) {
            case "DailyNotificationJob_1": {
                hourOfDay = 6;
                break;
            }
            case "DailyNotificationJob_2": {
                hourOfDay = 12;
                break;
            }
            case "DailyNotificationJob_3": {
                hourOfDay = 18;
                break;
            }
        }
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        DailyNotificationService.enqueueWork(getContext(), DailyNotificationService.class, 122, intent);
        return DailyJobResult.SUCCESS;
    }
}
