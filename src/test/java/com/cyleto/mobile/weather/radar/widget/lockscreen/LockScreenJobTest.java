package com.cyleto.mobile.weather.radar.widget.lockscreen;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J13, the lock-screen overlay, tried as a new user would (first-run settings, home screen). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
    /**
     * The application Robolectric builds for the running test; every helper below reaches the app
     * through it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test starts the gateway with its own city; the tests here read "London" from it.
     */
    @Before
    public void startGateway() throws Exception {
        TestGateway.start("London");
    }

    /**
     * Stopped after every test, so no test finds the previous one's gateway still running.
     */
    @After
    public void stopGateway() {
        TestGateway.stop();
    }

    @Test
    public void lockScreenShowsFirstPlaceAndUnlocks() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        firstRun(true);
        // Windows on screen before the overlay exists; after an unlock the count must come back to
        // exactly this, so every window the service added has to be removed.
        int homeWindows = windows().size();
        LockScreenService service = startLockService();
        // The service must be running in the foreground, under this notification id.
        assertEquals(1338, shadowOf(service).getLastForegroundNotificationId());
        // Kept so the unlock below can be checked to abandon this very listener, not just some
        // listener.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio()).getLastAudioFocusRequest().listener;
        View lock = shownLockScreen();
        // The first saved place; the gateway was started with "London", so its formatted address
        // begins with it.
        String place = ApplicationModules.getAddressList(app()).get(0).getFormatted_address();
        assertTrue(place, place.startsWith("London"));
        assertEquals(place, text(lock, R.id.tv_address_lock));
        assertEquals(place, text(lock, R.id.tv_name_lock));
        // The current place's weather is stored under the "CURRENT_ADDRESS" key, not under the
        // place's id.
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS");
        // The overlay shows bare whole degrees: the field must parse as an int, so any unit sign
        // there fails the test. Math.round gives a long and the int is widened to compare.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature())),
                Integer.parseInt(text(lock, R.id.tv_temperature_lock)));
        // Two-digit hours and minutes, e.g. "09:05"; "9:05" would fail.
        assertTrue(text(lock, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertFalse(text(lock, R.id.tv_time_day_lock).isEmpty());
        // Both lists need at least one row; an empty forecast fails here.
        assertTrue(((RecyclerView) lock.findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) lock.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount() > 0);

        // A full swipe to the right closes it, with its windows and its hold on audio focus;
        // the screen going off brings it back.
        drag(lock, lock.getWidth() / 10, lock.getWidth() - 1);
        // Once the swipe ends there must be no lock-screen window at all.
        assertNull(lockScreen());
        assertEquals(homeWindows, windows().size());
        // Same listener object as the focus request captured above.
        assertSame(focus, shadowOf(audio()).getLastAbandonedAudioFocusListener());
        screenEvent(Intent.ACTION_SCREEN_OFF);
        // The screen event only asks for the service; the test runs that start itself.
        startLockService();
        lock = shownLockScreen();

        // The unlock bar, slid to its end, closes it too.
        View bar = lock.findViewById(R.id.iv_unlock);
        // From x = 1 to the last pixel, so the whole bar is crossed.
        drag(bar, 1, bar.getWidth() - 1);
        assertNull(lockScreen());

        // The camera button leaves for the app.
        screenEvent(Intent.ACTION_USER_PRESENT);
        // Unlocking the device asks for the lock-screen service as well.
        startLockService();
        shownLockScreen().findViewById(R.id.iv_camera_lock).performClick();
        assertNull(lockScreen());

        // Its settings: switching the lock screen off there closes it for good.
        screenEvent(Intent.ACTION_SCREEN_ON);
        startLockService();
        lock = shownLockScreen();
        lock.findViewById(R.id.iv_setting_lock).performClick();
        // The settings button opens a dialog; it is the newest one shown.
        Dialog settings = ShadowDialog.getLatestDialog();
        // Switched off first, then confirmed with Done.
        settings.findViewById(R.id.tg_lock_screen_menu).performClick();
        settings.findViewById(R.id.tvDoneLock).performClick();
        assertNull(lockScreen());
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));
        screenEvent(Intent.ACTION_SCREEN_OFF);
        // startLockService drained every queued start, so null here means the screen-off event
        // started nothing.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void withoutOverlayPermissionTheCodeAsksAndAddsNothing() throws Exception {
        // No overlay permission is granted in this test before first run.
        MainActivity home = firstRun(false);
        home.findViewById(R.id.ll_lock_home).performClick();
        Intent ask = overlayAsk(home);
        assertNotNull(ask);
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));
        // Granted in the system screen: back on the home screen the lock screen turns on.
        ShadowSettings.setCanDrawOverlays(true);
        // Result code 0 still turns the lock screen on: the permission now held decides, not the
        // result code.
        shadowOf(home).receiveResult(ask, 0, null);
        assertTrue(PreferenceHelper.isLockScreenEnable(app()));
        startLockService();
        shownLockScreen();

        // Withdrawn later: the next start asks once and adds nothing, the one after turns the lock screen off.
        ShadowSettings.setCanDrawOverlays(false);
        int windowCount = windows().size();
        // Created only, never started: the permission is checked on creation.
        Robolectric.buildService(LockScreenService.class).create();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStartedActivity().getAction());
        // After the first refusal the setting stays on.
        assertTrue(PreferenceHelper.isLockScreenEnable(app()));
        // A second creation without the permission turns the setting off.
        Robolectric.buildService(LockScreenService.class).create();
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));
        // Neither creation added a window.
        assertEquals(windowCount, windows().size());
    }

    @Test
    public void beforeHomeHasResolvedThePlaceTheIpLookupGivesIt() throws Exception {
        // Lock screen chosen at first run, then a reboot before the home screen ever ran.
        lockScreenChosenThenReboot();
        // Screen off after the reboot, with no home screen ever run.
        screenEvent(Intent.ACTION_SCREEN_OFF);
        startLockService();
        assertTrue(text(shownLockScreen(), R.id.tv_address_lock).startsWith("London"));
        // The place shown must also have been saved as the current address.
        assertEquals(text(lockScreen(), R.id.tv_address_lock), ApplicationModules.getCurrentAddress(app()).getFormatted_address());
    }

    @Test
    public void aCallAfterFocusCameBackStopsTheLockScreen() throws Exception {
        lockScreenChosenThenReboot();
        // Broadcast directly rather than through screenEvent, which would report focus lost right
        // away.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio()).getLastAudioFocusRequest().listener;
        // Focus comes back to the screen event's request, then a call rings.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        while (shadowOf(app()).getNextStoppedService() != null) ;
        // Ringing mode, so the transient loss below reads as an incoming call.
        audio().setMode(AudioManager.MODE_RINGTONE);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Other services may stop too; all stops are gathered until the lock service is among
        // them.
        List<String> stopped = new ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
            return stopped.contains(LockScreenService.class.getName());
        });
    }

    /** Lock screen chosen at first run (overlay allowed), Done, then a reboot before the home screen ran. */
    static void lockScreenChosenThenReboot() {
        // Permission granted first; without it the switch does not stay on.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tgLock_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receivers queued by the boot broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    /** First-run settings (lock screen switch as given), Done, and the home screen until the first place has weather. */
    static MainActivity firstRun(boolean lockScreen) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        if (lockScreen) settings.findViewById(R.id.tgLock_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        // Built from the intent Done started, so the home screen gets the same extras as on a
        // device.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Waits until the first place exists and weather is stored under its id.
        waitFor(() -> !ApplicationModules.getAddressList(app()).isEmpty() && ApplicationModules.getInstance()
                .getWeatherData(app(), ApplicationModules.getAddressId(ApplicationModules.getAddressList(app()).get(0))) != null);
        return home;
    }

    /** Runs the last lock-screen service start the app asked for, as the system would. */
    static LockScreenService startLockService() {
        // One-slot array so the lambda can write the result.
        Intent[] start = new Intent[1];
        waitFor(() -> {
            // Drains every queued start and keeps the last one for the lock service; the others
            // are dropped.
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(LockScreenService.class.getName())) start[0] = i;
            }
            return start[0] != null;
        });
        // Flags 0, start id 1.
        return Robolectric.buildService(LockScreenService.class, start[0]).create().startCommand(0, 1).get();
    }

    /** The overlay-permission screen the activity started for request 1102, or null; other starts skipped. */
    static Intent overlayAsk(Activity activity) {
        // Drains the queue; starts that do not match are lost to later calls.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode == 1102 && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(r.intent.getAction())) return r.intent;
        }
        return null;
    }

    /** The newest started activity (Robolectric hands them out newest first); the older ones are dropped. */
    static Intent lastStartedActivity() {
        Intent last = shadowOf(app()).getNextStartedActivity();
        // Cleared so the next call sees only starts made after this one.
        shadowOf(app()).clearNextStartedActivities();
        return last;
    }

    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The lock-screen overlay window, or null. */
    static View lockScreen() {
        for (View window : windows()) {
            // The overlay's root view carries this id; other windows are skipped.
            if (window.getId() == R.id.view_main_lock_screen) return window;
        }
        return null;
    }

    /** The lock-screen overlay once its pages show the weather. */
    static View shownLockScreen() {
        // The view can be attached before weather arrives, so the temperature text must also be
        // filled.
        waitFor(() -> lockScreen() != null && lockScreen().findViewById(R.id.tv_temperature_lock) != null
                && !text(lockScreen(), R.id.tv_temperature_lock).isEmpty());
        return lockScreen();
    }

    public static String text(View root, int id) {
        // Fails with a cast error if the view is not a TextView, and with a null pointer if the id
        // is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A screen event; Robolectric's audio manager passes focus on to no one, so the test tells the receiver's
     *  request that it lost focus, as the system does when the next request takes it. */
    static void screenEvent(String action) {
        app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // Must follow idle(): the request being told it lost focus is the one the event just made.
        shadowOf(audio()).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    }

    /** A horizontal finger drag across the view, at its middle height. */
    static void drag(View view, int fromX, int toX) {
        // Ten moves 10 ms apart, then the lift at 120 ms. From x = 10 to x = 100 the moves land at
        // 19, 28, ..., 100.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
