/*
 * Refreshes the clock through WeatherUtils on a new background thread for every broadcast. A
 * minute tick starts a second refresh thread. The REFRESH_ONGOING_NOTIFICATION action also
 * restarts OngoingNotificationService with an empty Intent.
 */
package com.cyleto.mobile.weather.radar.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DebugLog.logd("ON_TICK");

        // The threads are not joined, so onReceive returns at once and the refresh may finish
        // after it.
        new Thread(() -> refreshNotification(context)).start();

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            new Thread(() -> refreshTimeTick(context)).start();
        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")) {
            OngoingNotificationService.start(context, new Intent());
        }
    }

    private static void refreshNotification(Context context) {
        WeatherUtils.refreshClock(context);
    }

    private static void refreshTimeTick(Context context) {
        WeatherUtils.refreshClock(context);
    }
}
