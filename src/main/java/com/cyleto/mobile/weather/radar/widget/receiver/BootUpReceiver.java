/*
 * Restores the app's background features from stored settings when the broadcast arrives: the news
 * overlay, the ongoing-notification alarm, the daily notification schedule and the screen-event
 * receiver for the lock screen. LockScreenService and LocationService are started directly only
 * below Android O; on O and later only the receiver is registered. Any exception in onReceive is
 * printed, and the steps after the failing one are skipped.
 */
package com.cyleto.mobile.weather.radar.widget.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.news.NewsOverlayHelper;
import com.cyleto.mobile.weather.radar.widget.service.LocationService;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        try {
            // The overlay starts only when the news option is on and the overlay permission is
            // held; if either is missing, this step is skipped.
            if (NewsOverlayHelper.isNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
                NewsOverlayHelper.start(context);
            }
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                AlarmScheduler.startOngoingNotification(context);
            }
            // The setting is stored as a string, so only "true" in any letter case turns the
            // schedule on; null or any other text counts as off.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context))) {
                AlarmScheduler.scheduleDailyNotifications(context);
            }

            if (PreferenceHelper.isLockScreenEnable(context)) {
                registerLockScreenReceiver(context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, LockScreenService.class));
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the most recently registered receiver for the whole process, so the next registration
     * can unregister it.
     */
    private static LockScreenReceiver lockScreenReceiver;

    /**
     * Sign up receiver
     * (LockScreenService also calls this when it starts: the new receiver replaces the earlier one).
     */
    public static void registerLockScreenReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The new receiver is registered before the old one is unregistered, so screen events
            // keep arriving during the swap and only the new receiver stays registered.
            LockScreenReceiver previous = lockScreenReceiver;
            context.getApplicationContext().registerReceiver(lockScreenReceiver = new LockScreenReceiver(), filter);
            if (previous != null) context.getApplicationContext().unregisterReceiver(previous);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
