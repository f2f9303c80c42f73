/*
 * Drives the ongoing notification (id 1122), the daily notification (id 1100) and their restore at
 * boot through the same steps a user and Android would take. The steps are toggles on the
 * first-run and home screens, pending alarms, job requests and boot broadcasts. Services are not
 * started for real. runService takes the intent the app last asked for and runs that service under
 * Robolectric, and runJob runs a job request straight through the job library's proxy. setClock
 * shifts the default time zone, both Java's and Joda's, so the real clock reads a chosen local
 * time. tearDown puts both back.
 */
package com.cyleto.mobile.weather.radar.widget.notification;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.receiver.AlarmOngoingNotification;
import com.cyleto.mobile.weather.radar.widget.service.AlarmService;
import com.cyleto.mobile.weather.radar.widget.service.DailyNotificationService;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.utility.SharedPreference;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalTime;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Ongoing notification (1122), daily notification (1100) and their restore at boot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private static final String ONGOING = "job_ongoing_notification_tag";
    /**
     * The three daily job tags. The second one is run as the noon job in
     * dailyNotificationOnAndItsNoonJob.
     */
    private static final String[] DAILY = {"DailyNotificationJob_1", "DailyNotificationJob_2", "DailyNotificationJob_3"};
    /**
     * Captured when the test object is built, before any setClock, so tearDown can restore the
     * original zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        TestGateway.start("London");
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JobManager.instance().cancelAll(); // the job manager is a singleton that outlives each test's application
    }

    @After
    public void tearDown() {
        TestGateway.stop();
        TimeZone.setDefault(zone);
        // Joda keeps its own default zone apart from Java's, so both must be reset or later tests
        // would see the shifted clock.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    @Test
    public void ongoingNotificationOnRefreshOff() throws Exception {
        // Arguments are Fahrenheit, daily, ongoing. Here the Fahrenheit and ongoing toggles are
        // clicked, so temperatures below are expected in °F.
        MainActivity main = firstRun(true, false, true);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(ONGOING).size());
        // the half-hourly alarm set at Done goes to AlarmOngoingNotification, which runs the service
        while (shadowOf(app).getNextStartedService() != null) { }
        // −1 selects the alarm with no HOUR_OF_DAY extra, which is how the half-hourly ongoing
        // alarm is told apart from hourly ones.
        alarm(AlarmOngoingNotification.class, -1).send();
        runService(OngoingNotificationService.class);
        Notification n = awaitOngoing();
        String temp = text(n, R.id.tv_temperature);
        assertTrue(text(n, R.id.tv_address_name).startsWith("London"));
        assertTrue(temp, temp.startsWith(Math.round(cached().getCurrently().getTemperature()) + "\u00B0F ("));

        // the refresh button's broadcast goes to ClockReceiver, which runs the service again
        nm.cancel(1122);
        apply(n).findViewById(R.id.iv_refresh_notification).performClick();
        runService(OngoingNotificationService.class);
        // The refresh reads the same forecast, so the temperature text is unchanged.
        assertEquals(temp, text(awaitOngoing(), R.id.tv_temperature));

        // a clock tick redraws the notification's time, from the cached forecast
        String time = text(awaitOngoing(), R.id.tv_time_system);
        // Moving the clock three hours on guarantees a different time text. A value past 23 still
        // works, because setClock reduces the offset modulo one day.
        setClock(LocalTime.now().getHour() + 3, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        runService(OngoingNotificationService.class);
        // The condition waits until the posted notification's time text differs from the one read
        // before the tick.
        waitFor(() -> !text(shadowOf(nm).getNotification(1122), R.id.tv_time_system).equals(time));

        // Switching the ongoing toggle off on the home screen must remove the notification, its
        // job and its alarm together.
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(shadowOf(nm).getNotification(1122));
        assertTrue(JobManager.instance().getAllJobRequestsForTag(ONGOING).isEmpty());
        assertNull(alarm(AlarmOngoingNotification.class, -1));
    }

    @Test
    public void dailyNotificationOnAndItsNoonJob() throws Exception {
        MainActivity main = firstRun(false, false, false);
        main.findViewById(R.id.tg_alarm).performClick();
        // Turning the daily notification on schedules exactly one request under each of the three
        // tags.
        for (String tag : DAILY) assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());

        // 12:02 falls inside the noon window of 12:00–12:05.
        setClock(12, 2);
        runJob(DAILY[1]);
        runService(DailyNotificationService.class);
        waitFor(() -> shadowOf(nm).getNotification(1100) != null);
        Notification n = shadowOf(nm).getNotification(1100);
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("London"));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(Math.round(WeatherUtils.fahrenheitToCelsius(cached().getCurrently().getTemperature())) + "°C ("));

        nm.cancelAll();
        runJob(DAILY[1]);
        runService(DailyNotificationService.class);
        // A second run in the same hour is checked after the work has had time to settle; no
        // notification 1100 may appear, because of the once-per-day-and-hour rule.
        settle(1);
        assertNull(shadowOf(nm).getNotification(1100));
    }

    @Test
    public void bootRestoresOngoingAndDaily() throws Exception {
        // The place is saved directly, so the test can skip the home screen's location search.
        savePlace();
        done(false, true, true);
        nm.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle(0.3);
        runService(OngoingNotificationService.class);
        assertNotNull(awaitOngoing());
        // After boot each daily tag still has exactly one request, so the restore does not
        // duplicate jobs.
        for (String tag : DAILY) assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
    }

    /** The hour window (hour:00-hour:05) and once per day and hour, for the job's service and the first-run alarms' AlarmService. */
    @Test
    public void dailyHourWindowAndOncePerDay() throws Exception {
        savePlace();
        done(false, true, false);
        // The first-run screen sets an AlarmService alarm per hour; 12 picks the noon one by its
        // HOUR_OF_DAY extra.
        PendingIntent noon = alarm(AlarmService.class, 12);
        assertNotNull("the first-run noon alarm carries its hour", noon);

        // 11:58 is before the window and 12:07 is after its five minutes, so neither may post a
        // notification.
        int[][] times = {{11, 58}, {12, 7}};
        for (int[] t : times) {
            setClock(t[0], t[1]);
            startDaily(12);
            settle(1);
            assertNull(shadowOf(nm).getNotification(1100));
        }
        setClock(12, 2);
        // The alarm's own saved intent is replayed into AlarmService, so the hour it carries is
        // what Android would deliver.
        Robolectric.buildService(AlarmService.class, shadowOf(noon).getSavedIntent()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(nm).getNotification(1100) != null);
        nm.cancelAll();
        // The notification from the alarm path is cleared, then the job service path is tried in
        // the same hour. The once-per-hour record covers both paths.
        startDaily(12);
        settle(1);
        assertNull("once per day and hour", shadowOf(nm).getNotification(1100));
        setClock(18, 1);
        // A different hour is a new slot, so 18:01 posts again.
        startDaily(18);
        waitFor(() -> shadowOf(nm).getNotification(1100) != null);
    }

    /** Cached weather under 15 minutes old is shown as it is; older weather is fetched again. */
    @Test
    public void ongoingCacheAge() throws Exception {
        savePlace();
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // 212°F converts to exactly 100°C, which makes the displayed value easy to tell apart from
        // any fetched weather. updatedTime is appended below in epoch milliseconds.
        String marker = "{\"currently\":{\"temperature\":212,\"summary\":\"Clear\",\"icon\":\"clear-day\"},\"updatedTime\":";
        // A one-minute age is under the 15-minute limit, so the cached 212 is shown and the cache
        // is left as it is.
        storeCache(marker + (System.currentTimeMillis() - 60_000) + "}");
        OngoingNotificationService.start(app, new Intent());
        runService(OngoingNotificationService.class);
        assertTrue(text(awaitOngoing(), R.id.tv_temperature).startsWith("100°C"));
        assertEquals(212, cached().getCurrently().getTemperature(), 0);

        // At twenty minutes old the cache is stale. The service fetches again, and the waitFor
        // below ends once the stored temperature is no longer 212.
        storeCache(marker + (System.currentTimeMillis() - 20 * 60_000) + "}");
        OngoingNotificationService.start(app, new Intent());
        runService(OngoingNotificationService.class);
        waitFor(() -> cached().getCurrently().getTemperature() != 212);
        String temp = text(awaitOngoing(), R.id.tv_temperature);
        assertTrue(temp, temp.startsWith(Math.round(WeatherUtils.fahrenheitToCelsius(cached().getCurrently().getTemperature())) + "°C"));
    }

    // ---- the user's steps and what they look at

    /** First-run screen with the chosen toggles, Done, then the home screen until it has found the place. */
    private MainActivity firstRun(boolean fahrenheit, boolean daily, boolean ongoing) {
        done(fahrenheit, daily, ongoing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen is ready once the first saved address has coordinates from the location
        // lookup.
        waitFor("place found", () -> ApplicationModules.getAddressList(app).get(0).getGeometry() != null);
        return main;
    }

    private void done(boolean fahrenheit, boolean daily, boolean ongoing) {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each click flips its toggle from the screen's default, so passing false leaves that
        // setting as it starts.
        if (fahrenheit) setting.findViewById(R.id.tgTemperature_setting).performClick();
        if (daily) setting.findViewById(R.id.tgNotifi_settings).performClick();
        if (ongoing) setting.findViewById(R.id.tg_notifi_second_settings).performClick();
        setting.findViewById(R.id.tvDone).performClick();
    }

    private void savePlace() {
        Address london = new Address("London", false);
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        PreferenceHelper.saveObjectSPR(london, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
    }

    private void storeCache(String json) throws Exception {
        // The whole cache is replaced by a one-entry JSON object, keyed by the current place's id
        // and holding the weather JSON as a string.
        SharedPreference.setString(app, "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWEATHER_DATA",
                new JSONObject().put(placeId(), json).toString());
    }

    private String placeId() {
        return ApplicationModules.getAddressId(ApplicationModules.getAddressList(app).get(0));
    }

    private WeatherEntity cached() {
        return ApplicationModules.getInstance().getWeatherData(app, placeId());
    }

    /** Local time hh:mm now: the default time zone is moved so that the real clock reads it. */
    private void setClock(int hour, int minute) {
        // Milliseconds since midnight UTC.
        long now = System.currentTimeMillis() % 86_400_000L;
        // The offset is the target local time minus now, with two days added so that Java's
        // remainder stays non-negative. For example, at 23:00 UTC with a target of 12:02:
        // 43,320,000 − 82,800,000 + 172,800,000 = 133,320,000, which mod 86,400,000 gives
        // 46,920,000.
        long offset = ((hour * 60L + minute) * 60_000L - now + 86_400_000L * 2) % 86_400_000L;
        // Offsets over twelve hours are turned into the same local time the other way round.
        // 46,920,000 becomes −39,480,000, which is UTC−10:58, and 23:00 UTC then reads 12:02.
        if (offset > 43_200_000L) offset -= 86_400_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset));
    }

    /** The scheduled alarm whose intent goes to cls with that HOUR_OF_DAY extra (-1: none). */
    private PendingIntent alarm(Class<?> cls, int hour) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // A missing operation becomes an empty intent, which has no component and so never
            // matches.
            Intent i = a.operation == null ? new Intent() : shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) && i.getIntExtra("HOUR_OF_DAY", -1) == hour) return a.operation;
        }
        return null;
    }

    private void runJob(String tag) {
        // Takes the first request under the tag; it fails with NoSuchElementException if nothing
        // is scheduled.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        Service host = Robolectric.setupService(PlatformJobService.class);
        // The proxy runs the job request at once on this thread, with the platform job service as
        // its host, instead of waiting for the scheduler.
        new JobProxy.Common(host, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
    }

    /** Runs the service that the app last asked to start, as Android would. */
    private void runService(Class<? extends Service> cls) {
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i;
            // Every queued start is consumed. The last one for cls wins, and starts for other
            // services are dropped from the queue.
            while ((i = shadowOf(app).getNextStartedService()) != null)
                if (i.getComponent().getClassName().equals(cls.getName())) started[0] = i;
            return started[0] != null;
        });
        Robolectric.buildService(cls, started[0]).create().startCommand(0, 1);
    }

    private void startDaily(int hour) {
        // Starts the daily service directly with an hour, bypassing both the job and the alarm, to
        // test the service's own hour and once-per-day checks.
        Intent work = new Intent(app, DailyNotificationService.class).putExtra("HOUR_OF_DAY", hour);
        Robolectric.buildService(DailyNotificationService.class, work).create().startCommand(0, 1);
    }

    private Notification awaitOngoing() {
        // the notification is final once its refresh button shows again
        waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(1122);
            // While the service is still working the refresh button is hidden, so a visible button
            // marks the finished notification.
            return n != null && apply(n).findViewById(R.id.iv_refresh_notification).getVisibility() == View.VISIBLE;
        });
        return shadowOf(nm).getNotification(1122);
    }

    private View apply(Notification n) {
        // The notification's RemoteViews are inflated into a fresh parent on each call, so the
        // views found in them reflect the current state.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private String text(Notification n, int id) {
        return ((TextView) apply(n).findViewById(id)).getText().toString();
    }
}
