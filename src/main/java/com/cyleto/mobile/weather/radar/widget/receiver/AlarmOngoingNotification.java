/*
 * Starts OngoingNotificationService with an empty Intent when the broadcast arrives and the stored
 * ongoing-notification flag is true. Any exception from reading the flag or starting the service
 * is logged and does not leave onReceive.
 */
package com.cyleto.mobile.weather.radar.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                OngoingNotificationService.start(context, new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
