// Stand-in for the maker's com.cyleto.mobile.lib.BaseLib (written from its callers): the rate dialog
// shown when the user leaves the app. "Rate" opens the app's store page (format.AppLinks.rateApp),
// "Feedback" writes to the feedback address; once either was chosen the dialog is not offered again.
// Whatever the answer, closing the dialog allows the exit the app waits for.
package com.cyleto.mobile.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.utility.SharedPreference;

public class BaseLib {
    static final String KEY_LAUNCH_COUNT = "com.cyleto.mobile.lib.LAUNCH_COUNT";
    private static final String KEY_RATE_ANSWERED = "com.cyleto.mobile.lib.RATE_ANSWERED";

    /** The language the app shows, set by the app. */
    public static String languageCode;

    private static volatile boolean exitAllowed;

    /**
     * Shows the rate dialog once the app was launched at least minLaunches times and the user has
     * neither rated nor sent feedback yet; returns whether it was shown.
     */
    public static boolean showRateDialog(Activity activity, int minLaunches, String feedbackEmail, String appName) {
        if (SharedPreference.getBoolean(activity, KEY_RATE_ANSWERED, false)
                || SharedPreference.getInt(activity, KEY_LAUNCH_COUNT, 0) < minLaunches) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Enjoying " + appName + "? Please rate it or tell us what to improve.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    SharedPreference.setBoolean(activity, KEY_RATE_ANSWERED, true);
                    AppLinks.rateApp(activity);
                })
                .setNeutralButton("Feedback", (dialog, which) -> {
                    SharedPreference.setBoolean(activity, KEY_RATE_ANSWERED, true);
                    activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail)));
                })
                .setNegativeButton("Later", null)
                .setOnDismissListener(dialog -> exitAllowed = true)
                .show();
        return true;
    }

    public static boolean isExitAllowed() {
        return exitAllowed;
    }

    public static void setExitAllowed(boolean allowed) {
        exitAllowed = allowed;
    }
}
