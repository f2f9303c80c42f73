/*
 * Checks the daily weather-news overlay window that the app adds once the first-run screen is
 * done. Each test drives the app through user steps (first run, boot broadcast, application
 * restart, drawer toggle, permission dialog) and then looks among the open windows for the news
 * text through news(). boot() and news() are package-level helpers that share LockScreenJobTest's
 * app, windows and first-run steps. The overlay permission has to be set before firstRun where a
 * test expects the news to appear. Without it, the app asks for the permission instead of showing
 * the news.
 */
package com.cyleto.mobile.weather.radar.widget.lockscreen;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static com.cyleto.mobile.weather.radar.widget.lockscreen.LockScreenJobTest.app;
import static com.cyleto.mobile.weather.radar.widget.lockscreen.LockScreenJobTest.firstRun;
import static com.cyleto.mobile.weather.radar.widget.lockscreen.LockScreenJobTest.lastStartedActivity;
import static com.cyleto.mobile.weather.radar.widget.lockscreen.LockScreenJobTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.TimeZone;

/** J14, the daily weather-news overlay: on from the first install, shown at boot and from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewsOverlayJobTest {

    @Before
    public void startGateway() throws Exception {
        // Each test gets a fresh gateway answering for London, so the expected place and weather
        // come from that gateway's replies.
        TestGateway.start("London");
    }

    @After
    public void stopGateway() {
        TestGateway.stop();
    }

    @Test
    public void newsShowsTodaysWeatherAndOpensTheSettings() throws Exception {
        // The permission is granted before the first run, so no permission dialog comes between
        // Done and the news; the third test leaves it out on purpose.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = firstRun(false);
        boot();
        TextView news = news();
        // The expected line is rebuilt from the app's own stored data: the first saved address and
        // the cached weather under "CURRENT_ADDRESS". The temperature goes through
        // fahrenheitToCelsius and then Math.round, so a converted 14.6 is expected as "15°C".
        String place = ApplicationModules.getAddressList(app()).get(0).getFormatted_address();
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(ApplicationModules.getInstance()
                .getWeatherData(app(), "CURRENT_ADDRESS").getCurrently().getTemperature()));
        // The actual text is the failure message, so a mismatch prints what the overlay really
        // said.
        assertTrue(news.getText().toString(), news.getText().toString().contains(place + ": " + celsius + "°C"));
        news.performClick();
        Intent settings = lastStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.hasExtra("OPEN_APP_SETTINGS"));
        // Tapping the news opens the settings screen and also closes the overlay window.
        assertNull(news());

        // Turned off in the drawer (confirmed): the next boot shows nothing; turned on again: shown at once.
        View toggle = home.findViewById(R.id.tg_daily_weather_news);
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        boot();
        assertNull(news());
        toggle.performClick();
        assertNull(news()); // turned on again, but today's news has shown already
    }

    @Test
    public void eachProcessStartShowsTheNewsOnceADay() throws Exception {
        // The default zone is captured so the finally block can restore it for later tests, even
        // when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            ShadowSettings.setCanDrawOverlays(true);
            firstRun(false);
            // Etc/ zone names carry the inverted sign, so GMT+12 is UTC−12 and GMT-14 is UTC+14.
            // Moving between them shifts local time forward 26 hours while the real clock stays
            // put.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            // Calling onCreate again acts as a new process start on the same application object.
            // The first call shows the news because today has not had it yet.
            app().onCreate();
            news().performClick();
            // The second start falls on the same local day, so the once-a-day rule leaves the
            // overlay hidden.
            app().onCreate();
            assertNull(news());
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14")); // 26 hours on: a later day
            app().onCreate();
            assertNotNull(news());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutTheOverlayPermissionNewsAsksForItAndShowsNothing() throws Exception {
        MainActivity home = firstRun(false);
        String why = app().getString(R.string.lbl_description_today_weather_news_permission);
        // A one-element array lets the lambda below record the dialog it finds, since lambdas can
        // only capture effectively final locals.
        AlertDialog[] ask = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A dialog matches only while it is still showing and its message equals the
                // permission explanation; other dialogs from the first run are passed over.
                if (d.isShowing() && why.equals(shadowOf((AlertDialog) d).getMessage().toString())) ask[0] = (AlertDialog) d;
            }
            return ask[0] != null;
        });
        // The boot comes before the dialog is answered, so at that moment the overlay cannot be
        // drawn and nothing is shown.
        boot();
        assertNull(news());
        ask[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click handler run, so the permission screen
        // request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Granted in the system screen: that answers the news alone, the lock screen stays off.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is delivered to the activity that asked, as if the user had come back from
        // the system screen with the permission granted.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));
    }

    /**
     * Fires the boot broadcast and drains the main looper, so the receivers have run before the
     * caller checks any window.
     */
    static void boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The news overlay window, or null. */
    static TextView news() {
        // The first window that is a TextView starting with the news title counts as the overlay;
        // the title prefix is the only thing that identifies it.
        for (View window : windows()) {
            if (window instanceof TextView && ((TextView) window).getText().toString()
                    .startsWith(app().getString(R.string.lbl_today_weather_news))) return (TextView) window;
        }
        return null;
    }
}
