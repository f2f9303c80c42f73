/*
 * Sends the user to other apps: store pages, a website, a mail chooser and a share chooser. The
 * store and website openers try a first URI and retry with a web URI on ActivityNotFoundException,
 * swallowing any failure of the retry. storeLinkSuffix is the shared in-memory state: openMoreApps
 * fills it through MoreAppsLoader, and openStoreListing reads it, using a built-in suffix while it
 * is empty. rateApp, openStoreListing, openWebsite and shareApp add FLAG_ACTIVITY_NEW_TASK, so a
 * non-activity context works for them.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.network.MoreAppsLoader;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppLinks {
    /**
     * Writes the suffix to preferences under "MORE_APPS_INFO". It does not change the in-memory
     * storeLinkSuffix.
     */
    public static void saveMoreAppsInfo(Context context, String storeLinkSuffix) {
        SharedPreference.setString(context, "MORE_APPS_INFO", storeLinkSuffix);
    }

    /**
     * Empty until the openMoreApps callback sets it, and kept only for the life of the process.
     */
    public static String storeLinkSuffix = "";

    public static void rateApp(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a context that is not an activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps"));
                context.startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    public static void openStoreListing(Context context) {
        String linkSuffix = storeLinkSuffix;

        // Empty means no suffix has been fetched yet. The suffix is appended to both base URIs, so
        // it must be the path part, in the form "details?id=…".
        if (linkSuffix.isEmpty())
            linkSuffix = "details?id=com.cyleto.mobile.weatherradar.live.alerts";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://" + linkSuffix));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + linkSuffix));
                context.startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    public static void openWebsite(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("https://developer.example/"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://developer.example/"));
                context.startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Opens a chooser for sending a problem report. EXTRA_EMAIL takes a String array of
     * recipients, and the subject is the report label followed by the app name.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent itSend = new Intent(Intent.ACTION_SEND);
        itSend.setType("text/email");
        String[] strTo = {"support@developer.example"};
        itSend.putExtra(Intent.EXTRA_EMAIL, strTo);
        itSend.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " + context.getString(com.utility.R.string.app_name));

        context.startActivity(Intent.createChooser(itSend, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context context) {
        if (context == null)
            return;

        // Raw list of Intents, so items are cast when taken out.
        List intentList = new ArrayList<>();

        // Each keyword is matched as a substring of package and activity names. The array order
        // decides which app leads the chooser.
        String[] socialApps = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};

        for (String share : socialApps) {
            Intent intent = buildShareIntent(context, share);
            if (intent != null)
                intentList.add(intent);
        }

        if (!intentList.isEmpty()) {
            try {
                // The first match becomes the chooser's target. It is removed before toArray so it
                // does not also appear among the initial intents: with three matches, one is the
                // target and two are extras.
                Intent chooserIntent = Intent.createChooser((Intent) intentList.remove(0), "Share app");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The remaining pinned intents are offered at the top of the chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intentList.toArray(new Parcelable[intentList.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception e) {

            }
        }

    }

    private static Intent buildShareIntent(Context context, String query) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (query.equals("gmail"))
            share.setType("*/*");
        else
            share.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

        if (!resInfo.isEmpty()) {
            boolean isIntentFound = false;
            for (ResolveInfo info : resInfo) {
                // The first resolved activity whose lowercased package or class name contains the
                // keyword wins. For example, "plus" matches any name containing "plus".
                if (info.activityInfo.packageName.toLowerCase().contains(query) ||
                        info.activityInfo.name.toLowerCase().contains(query)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?" +
                            "id=com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps");
                    // Pinning the package sends the intent straight to that app instead of asking
                    // again.
                    share.setPackage(info.activityInfo.packageName);
                    isIntentFound = true;
                    break;
                }
            }
            // null tells shareApp there is no installed match for this keyword, and it is skipped.
            if (!isIntentFound)
                return null;

            return share;
        } else
            return null;
    }

    /**
     * If a suffix is cached, the listing opens directly. Otherwise progress is shown, the suffix
     * is fetched, cached and opened, and progress is hidden only inside onGetMoreAppSuccess.
     */
    public static void openMoreApps(final Context context) {

        // A cached suffix skips the network fetch and the dialog.
        if (!TextUtils.isEmpty(storeLinkSuffix)) {
            AppLinks.openStoreListing(context);
            return;
        }

        WeatherUtils.showLoadingDialog(context, context.getString(R.string.lbl_please_wait));
        MoreAppsLoader moreAppsLoader = new MoreAppsLoader(context, new MoreAppsLoader.MoreAppsCallback() {
            @Override
            public void onGetMoreAppSuccess(String linkSuffix) {
                // The field is set before openStoreListing because that method reads the static
                // field, not this argument.
                storeLinkSuffix = linkSuffix;
                AppLinks.openStoreListing(context);
                WeatherUtils.hideLoadingDialog();
            }
        });

        moreAppsLoader.loadMoreApps();
    }
}
