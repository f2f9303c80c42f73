package com.cyleto.mobile.weather.radar.widget.format;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.utility.SharedPreference;

/**
 * Auto-start guidance. Some device makers add a screen where apps must be allowed to start on
 * their own, or their alarms, jobs and lock screen never run. Until the user has been taken to
 * that screen (or, without one, to the app's system settings), the app shows a hint.
 */
public class ActionLauncher {
    /**
     * Auto-start screens of some device makers, as package and activity.
     */
    private static final String[][] AUTO_START_MANAGERS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    /**
     * Returns the first screen in the table that this device can open, or null when none resolves.
     * The table's order decides which screen wins when several resolve.
     */
    private static Intent findAutoStartManager(Context context) {
        for (String[] component : AUTO_START_MANAGERS) {
            Intent intent = new Intent().setComponent(new ComponentName(component[0], component[1]));
            // Resolving first means startActivity is never handed a component this device lacks,
            // so it cannot throw ActivityNotFoundException for it.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }

    public static boolean hasAutoStartManager(Context context) {
        return findAutoStartManager(context) != null;
    }

    /**
     * True until the user has gone to the settings through showAutoStartDialog.
     */
    public static boolean shouldShowEnableAutoStart(Context context) {
        return !SharedPreference.getBoolean(context, "KEY_AUTO_START_ENABLED", false);
    }

    /**
     * Explains why auto-start matters. Settings opens the device's auto-start screen, or the
     * app's system settings when there is none, records that, and then calls the callback (which
     * may be null).
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_auto_start_manager)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.lbl_later)
                .onPositive((dialog, which) -> {
                    Intent intent = findAutoStartManager(context);
                    if (intent == null) {
                        // When there is no auto-start screen, this opens the app's own page in the
                        // system settings instead.
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                    }
                    // Required because the context passed in need not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Recorded as soon as the screen opens, whether or not the user changes
                    // anything there. After this, shouldShowEnableAutoStart stays false for good.
                    SharedPreference.setBoolean(context, "KEY_AUTO_START_ENABLED", true);
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                })
                .show();
    }
}
