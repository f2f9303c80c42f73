/*
 * Drives the home screen's navigation drawer end to end under Robolectric against the local test
 * gateway. openHome walks the first-run path and returns the home activity, and tap clicks a
 * drawer view, runs the looper for a second and returns the next started intent. The tests check
 * which screen each row opens, what the toggles store, and the share, report, rate and more-apps
 * intents. They also check the language dialog and the restart it causes. The drawer is reached
 * through MainActivity's static fragment field, and the gateway is stopped after each test.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.MyLocationActivity;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.activities.radar.RadarActivity;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.ActionLauncher;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.utility.SharedPreference;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's drawer (J8, J23, J24), its links (J22) and the language choice (J10), as a new user tries them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {
    /**
     * The app's package name; the rate and share links end with it.
     */
    private static final String APP_ID = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps";
    /**
     * Each test sets this through openHome before calling tap, which reads the started activities
     * from it.
     */
    private MainActivity main;

    /** First run: the launcher's settings screen, Done, then the home screen it starts, with the stand-in answering. */
    static MainActivity openHome(String place, int seconds) throws Exception {
        TestGateway.start(place);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        // Three seconds of app time give the settings screen's network replies time to arrive
        // before Done is pressed.
        settle(3);
        setting.findViewById(R.id.tvDone).performClick();
        // Robolectric only records the activity that Done starts, so the home activity is built by
        // hand from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        settle(seconds);
        return main;
    }

    /** Taps a view of the drawer and returns the activity it started, if any. */
    private Intent tap(int id) {
        // Cleared first, so that a tap which starts nothing returns null instead of an intent left
        // over from an earlier tap.
        shadowOf(main).clearNextStartedActivities();
        MainActivity.navigationDrawerFragment.getView().findViewById(id).performClick();
        // One second of looper steps lets click handlers that were posted, and their replies, run.
        settle(1);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Presses a dialog button; AlertDialog hands the click to the main looper. */
    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownText(Dialog dialog) {
        // Any other dialog yields an empty string, so a wrong dialog fails the comparison instead
        // of throwing a ClassCastException.
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
    }

    @After
    public void stopGateway() {
        TestGateway.stop();
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        main = openHome("London", 5);
        View drawer = MainActivity.navigationDrawerFragment.getView();
        ViewPager pager = main.findViewById(R.id.pager);
        // Starting from page 0 makes the Home row's move to page 1 observable.
        pager.setCurrentItem(0);
        // Home starts no activity; it only switches the pager to page 1.
        assertNull(tap(R.id.llHome));
        assertEquals(1, pager.getCurrentItem());

        tap(R.id.llLocation);
        // Location is started for a result, so it is read from the result queue rather than from
        // tap's return value.
        assertEquals(MyLocationActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Intent radar = tap(R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // Radar opens for the current location, which is passed as the ADDRESS_ID extra.
        assertEquals("CURRENT_ADDRESS", radar.getStringExtra("ADDRESS_ID"));
        assertEquals(AppWidgetsGuideActivity.class.getName(), tap(R.id.ll_weather_widgets).getComponent().getClassName());
        tap(R.id.ll_unit_settings);
        // Unit settings open as a fragment dialog tagged "dialog", not as an activity.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof UnitSettingsDialogFragment);
        tap(R.id.ll_languages_settings);
        // The language dialog is identified by its title; its list only fills in later, which
        // openLanguages waits for.
        assertEquals(main.getString(R.string.lbl_select_language), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_get_full_version).getVisibility());

        // Auto-start guidance: a background feature is on and the device has no maker's manager, so the row shows.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_auto_start_manager).getVisibility());
        tap(R.id.iv_auto_start_description);
        assertEquals(main.getString(R.string.lbl_enable_auto_start_content), shownText(ShadowDialog.getLatestDialog()));
        tap(R.id.ll_auto_start_manager);
        Dialog autoStart = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.lbl_auto_start_manager), shadowOf((AlertDialog) autoStart).getTitle().toString());
        // Confirming opens the system details page for this package, and afterwards the guidance
        // is no longer offered.
        press(autoStart, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertFalse(ActionLauncher.shouldShowEnableAutoStart(main));

        // Toggles: the drawer's own part (what they store); the row of the dark background is hidden.
        tap(R.id.tg_alarm);
        // The daily notification flag is stored as the text "true", while the ongoing flag is a
        // boolean, so each is read with its own getter.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", main));
        // Read before the tap because its starting value comes from the first-run screen; the tap
        // must invert it.
        boolean ongoing = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", main);
        tap(R.id.tg_notifi_ongoing);
        assertEquals(!ongoing, PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", main));
        // The row is hidden, yet clicking its toggle still stores the setting and shows the dark
        // background view on the home screen.
        assertEquals(View.GONE, drawer.findViewById(R.id.rl_dark_background).getVisibility());
        tap(R.id.tg_dark_background);
        assertTrue(SharedPreference.getBoolean(main, "KEY_DARK_BACKGROUND_ENABLE", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dark_background).getVisibility());
    }

    @Test
    public void drawerLinksStartTheIntentsTheCodeBuilds() throws Exception {
        main = openHome("London", 5);
        // Two packages are registered for text/plain ACTION_SEND; the chooser targets the second
        // one and offers the first as an extra initial intent.
        for (String app : new String[]{"com.twitter.android", "com.facebook.katana"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        Intent share = tap(R.id.llShare);
        Intent target = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", target.getPackage());
        // The shared text ends with this app's store id.
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + APP_ID));
        assertEquals("com.twitter.android", ((Intent) share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());

        // Report is also wrapped in a chooser; the inner intent carries one recipient in
        // EXTRA_EMAIL.
        Intent report = tap(R.id.ll_report_problem).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@developer.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // In this setup rate opens the market scheme, with no web fallback needed.
        assertEquals("market://details?id=" + APP_ID, tap(R.id.llRate).getDataString());

        // More apps: the store page is fetched first; without its answer the default listing opens.
        assertEquals("market://details?id=com.cyleto.mobile.weatherradar.live.alerts", tap(R.id.llMoreApp).getDataString());
        // Full version opens the same fixed listing that More apps falls back to, because the
        // gateway serves no more-apps page.
        assertEquals("market://details?id=com.cyleto.mobile.weatherradar.live.alerts", tap(R.id.ll_get_full_version).getDataString());
    }

    /** The rules the links rest on: the web fallback of rate, a cached more-apps suffix, no share target. */
    @Test
    public void linksFallBackAndReuse() {
        Context context = RuntimeEnvironment.getApplication();
        // With activity checking on, nothing handles the market intent, so rate falls back to the
        // web URL that the browser entry resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + APP_ID));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppLinks.rateApp(context);
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Checking is turned off again so that intents with no handler are still recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // A cached suffix is used without any fetch; it is reset afterwards because the field is
        // static and outlives this test.
        AppLinks.storeLinkSuffix = "dev?id=cached";
        AppLinks.openMoreApps(context);
        assertEquals("market://dev?id=cached", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AppLinks.storeLinkSuffix = "";

        AppLinks.shareApp(context);
        // No share targets are registered in this test, so sharing starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private AlertDialog openLanguages() {
        tap(R.id.ll_languages_settings);
        // The country is looked up off the main thread first.
        waitFor(() -> findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        // The list has appeared, so the newest dialog is the language dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static ListView findList(View view) {
        // A depth-first search that returns the first ListView found, or null, so that waitFor can
        // poll until the dialog's list exists.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void chosenLanguageRestartsTheHomeScreenInIt() throws Exception {
        // In Brazil the country's language, third in the list, is a regional one.
        main = openHome("São Paulo", 5);
        AlertDialog dialog = openLanguages();
        ListView languages = findList(dialog.getWindow().getDecorView());
        // Position 0 is Auto, position 1 is English, and position 2 is the country's language.
        assertEquals("Português (Brasil)", languages.getItemAtPosition(2));
        // A null view is accepted for a ListView item click; the position and the id are both 2.
        languages.performItemClick(null, 2, 2);
        // Confirming stores the code at once, and the restart message is shown next.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("pt-BR", LocaleContextHelper.getLanguage(main));
        assertEquals(main.getString(R.string.msg_restart_to_change_config), shownText(ShadowDialog.getLatestDialog()));
        // Lets the delayed restart run before its intent is read.
        settle(3.5);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The clear-task flags rebuild the home screen from scratch so that it starts in the new
        // language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, restart.getFlags());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The rebuilt activity's configuration carries pt_BR, which shows the stored choice is
        // applied when the activity is created.
        assertEquals(new Locale("pt", "BR"), again.getResources().getConfiguration().getLocales().get(0));
    }

    /** The list: Auto, English, the country's language, then the rest; the current language is preselected, so Done
     *  without a change restarts nothing, and picking Auto stores "auto". */
    @Test
    public void languageListPutsTheCountrysLanguageThird() throws Exception {
        main = openHome("Paris", 5);
        AlertDialog dialog = openLanguages();
        ListView languages = findList(dialog.getWindow().getDecorView());
        assertEquals("Auto", String.valueOf(languages.getItemAtPosition(0)));
        assertEquals("English", languages.getItemAtPosition(1));
        assertEquals("Français", languages.getItemAtPosition(2));
        assertEquals("Deutsch", languages.getItemAtPosition(3));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle(3.5);
        assertEquals("auto", LocaleContextHelper.getLanguage(main));
        // No restart intent appears after the delay, because the choice did not change.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Set directly, not through the dialog, so that picking Auto next is a real change.
        LocaleContextHelper.setLanguage(main, "de");
        dialog = openLanguages();
        findList(dialog.getWindow().getDecorView()).performItemClick(null, 0, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("auto", LocaleContextHelper.getLanguage(main));
        // Changing to Auto shows the restart message as well.
        assertEquals(main.getString(R.string.msg_restart_to_change_config), shownText(ShadowDialog.getLatestDialog()));
    }
}
