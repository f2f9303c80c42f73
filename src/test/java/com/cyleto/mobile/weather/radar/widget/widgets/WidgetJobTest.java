/*
 * Drives the home-screen widget providers through broadcasts, the way a launcher and the system
 * would, and reads back the views each widget was last given through the shadow AppWidgetManager.
 * Robolectric only records service starts, so tests take the WidgetService start the app asked for
 * and run it themselves to fetch weather. Every helper that broadcasts or clicks then idles the
 * main looper, so posted work finishes before views are read. TestGateway is started for London
 * before each test and stopped after, and one test stops it early to force a failed fetch.
 */
package com.cyleto.mobile.weather.radar.widget.widgets;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.lockscreen.LockScreenJobTest;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.service.WidgetService;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.widget_guide.AppWidgetSettingActivity;
import com.cyleto.mobile.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.cyleto.mobile.weather.radar.widget.widgets.hourly.WidgetHourlyService;
import com.cyleto.mobile.weather.radar.widget.widgets.transparent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

/**
 * Home-screen widgets (J17: update, fetch through WidgetService, paging, refresh, clicks, lists),
 * the clock tick (J16), the widget gallery (J18) and the widget settings (J19).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestGateway.start("London");
        app = RuntimeEnvironment.getApplication();
        // The shadow binds widget ids to providers and returns the inflated views each widget last
        // received, which text, visibility and click read from.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Robolectric hands an explicit broadcast also to every receiver whose filter matches its
        // action; on Android an APPWIDGET_UPDATE sent to one provider reaches that provider alone.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppWidgetProvider) w.intentFilter = new IntentFilter();
    }

    @After
    public void tearDown() {
        TestGateway.stop();
    }

    /**
     * Places are stored through Preference.saveAddress in call order, and the paging test relies
     * on that order: London, Paris, Berlin.
     */
    void savePlace(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(app, address);
    }

    /** Binds a widget as the launcher does, then sends the provider its first update. */
    int addWidget(int id, Class<?> provider) {
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        // The broadcast names its provider explicitly, and since setUp cleared provider filters,
        // only that provider handles it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Idling runs the work the update posted, so the widget's views are in place when the
        // caller reads them.
        idle();
        return id;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int widgetId, int viewId) {
        // String.valueOf turns the CharSequence into a String, and a null text into "null", so
        // comparisons never throw.
        return String.valueOf(((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText());
    }

    int visibility(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    void click(int widgetId, int viewId) {
        // performClick fires the click on the inflated widget view; the idle afterwards lets the
        // broadcast or activity start it triggers be handled before views are read again.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
    }

    /** The next WidgetService start the app asked for (other started services are skipped), or null. */
    Intent nextWidgetServiceStart() {
        // Each getNextStartedService call consumes an entry, so other services skipped here are
        // gone for later calls; the loop ends at the first WidgetService start or when the queue
        // returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (WidgetService.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** Runs a WidgetService start the app asked for, as the system would. */
    static void runWidgetService(Intent work) {
        // Failing here with a message is clearer than the error buildService would raise on a null
        // intent.
        assertNotNull("WidgetService was not started", work);
        // The service is created and then sent one start command with flags 0 and start id 1, as
        // the system would deliver it.
        Robolectric.buildService(WidgetService.class, work).create().startCommand(0, 1);
    }

    @Test
    public void widgetsWithoutCacheShowLoadingThenThePlaceAndTemperature() throws Exception {
        // Storing Fahrenheit makes the widget's unit text read "F" once data arrives.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        savePlace("London", 51.5074, -0.1278);
        int standard = addWidget(1, WidgetProvider_5x3.class);
        int large = addWidget(2, WidgetProvider_5x4.class);
        Class<?>[] transparent = {WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
                WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
                WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};
        // The eight transparent providers get ids 10 to 17, so widget 10 + i belongs to
        // transparent[i] in the checks below.
        for (int i = 0; i < transparent.length; i++) addWidget(10 + i, transparent[i]);
        assertEquals("London", text(standard, R.id.tv_widget_address_name));
        // With no cached weather, the temperature shows "--" and the refresh animation stays
        // visible until the fetch ends.
        assertEquals("--", text(standard, R.id.tv_widget_temperature));
        assertEquals(View.VISIBLE, visibility(standard, R.id.iv_refresh_widget_animation));
        for (int i = 0; i < transparent.length; i++) assertEquals("--", text(10 + i, R.id.tv_temp));

        runWidgetService(nextWidgetServiceStart());
        waitFor(() -> !"--".equals(text(standard, R.id.tv_widget_temperature)));
        // The expected value is read from the weather data the fetch stored and rounded as the
        // widget shows it; Math.round of a double gives a long, which String.valueOf prints
        // without a decimal point.
        String degrees = String.valueOf(Math.round(ApplicationModules.getInstance().getWeatherData(app, "London").getCurrently().getTemperature()));
        assertEquals(degrees, text(standard, R.id.tv_widget_temperature));
        assertEquals("F", text(standard, R.id.tv_widget_temp_unit));
        assertEquals(View.GONE, visibility(standard, R.id.iv_refresh_widget_animation));
        assertEquals(degrees, text(large, R.id.tv_widget_temperature));
        for (int i = 0; i < transparent.length; i++) {
            // The provider's simple name is the assertion message, so a failing transparent size
            // names itself.
            assertEquals(transparent[i].getSimpleName(), "London " + degrees, text(10 + i, R.id.tv_address_name) + " " + text(10 + i, R.id.tv_temp));
        }
    }

    @Test
    public void nextAndPreviousPageThroughThePlacesAndWrapAround() {
        savePlace("London", 51.5074, -0.1278);
        savePlace("Paris", 48.8566, 2.3522);
        savePlace("Berlin", 52.52, 13.405);
        int id = addWidget(1, WidgetProvider_5x3.class);
        assertEquals("London", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_next_widget);
        assertEquals("Paris", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_previous_widget);
        // Two previous clicks from Paris pass London and wrap to Berlin, the last place; the next
        // click then wraps from Berlin back to London.
        click(id, R.id.iv_previous_widget);
        assertEquals("Berlin", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_next_widget);
        assertEquals("London", text(id, R.id.tv_widget_address_name));
    }

    @Test
    public void failedFetchHoldsRefreshesButTheRefreshButtonFetchesAgain() throws Exception {
        savePlace("Madrid", 40.4168, -3.7038);
        int id = addWidget(1, WidgetTransparentProvider_4x2.class);
        // Stopping the gateway before running the service makes this fetch fail, which is the
        // state the rest of the test starts from.
        TestGateway.stop();
        runWidgetService(nextWidgetServiceStart());
        waitFor(() -> visibility(id, R.id.iv_refresh_widget_animation) == View.GONE);
        WeatherUtils.refreshWidgets(app);
        idle();
        // Right after the failure, a plain redraw of all widgets must start no WidgetService.
        assertNull("redraws right after a failure fetch nothing", nextWidgetServiceStart());

        // The refresh button still starts a fetch, and shows the animation again at once.
        click(id, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, visibility(id, R.id.iv_refresh_widget_animation));
        Intent refresh = nextWidgetServiceStart();
        // The start carries the place's name under ADDRESS_ID; the gateway is still stopped, so
        // the test only waits for the animation to end.
        assertEquals("Madrid", refresh.getStringExtra("ADDRESS_ID"));
        runWidgetService(refresh);
        waitFor(() -> visibility(id, R.id.iv_refresh_widget_animation) == View.GONE);
    }

    @Test
    public void dateTimeAndBodyOpenTheAppOnThatPlaceOrCalendarAndAlarmPerSettings() {
        // In current-location mode, the extra handed to the opened activity is the localized
        // current-location label, not a saved address.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        int id = addWidget(1, WidgetProvider_5x3.class);
        String place = app.getString(R.string.txt_current_location);
        for (int view : new int[]{R.id.rl_widget, R.id.tv_widget_date, R.id.tv_widget_hour}) {
            click(id, view);
            assertEquals(place, shadowOf(app).getNextStartedActivity().getStringExtra("KEY_LOCATION_WIDGET"));
        }

        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        settings.findViewById(R.id.switch_open_calendar).performClick();
        settings.findViewById(R.id.switch_open_alarm).performClick();
        // Starts left over from the earlier clicks are dropped, so the next reads see only the
        // activities opened by the widget clicks below.
        shadowOf(app).clearNextStartedActivities();
        click(id, R.id.tv_widget_date);
        // The calendar is opened through an intent whose selector has the calendar app category,
        // which is why the check looks at getSelector.
        assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        click(id, R.id.tv_widget_hour);
        assertEquals(android.provider.AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void listsShowTheDailyAndHourlyRowsOfThePlace() throws Exception {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        savePlace("London", 51.5074, -0.1278);
        int id = addWidget(1, WidgetProvider_5x4.class);
        runWidgetService(nextWidgetServiceStart());
        waitFor(() -> !"--".equals(text(id, R.id.tv_widget_temperature)));
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, "London");
        // Both formatters use Europe/London because the place is London; forecast times are epoch
        // seconds and are multiplied by 1000 for Date.
        SimpleDateFormat day = new SimpleDateFormat("EEE"), hour = new SimpleDateFormat("HH:mm");
        day.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        hour.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        DataDay today = weather.getDaily().getData().get(0);
        DataHour firstHour = weather.getHourly().getData().get(0);

        Intent bind = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The bind intent carries only the widget id, which the daily factory must resolve to the
        // widget's place.
        View dayRow = firstRow(Robolectric.buildService(WidgetTransparentDailyService.class, bind).create().get().onGetViewFactory(bind));
        assertEquals(day.format(new Date(today.getTime() * 1000L)), LockScreenJobTest.text(dayRow, R.id.tv_day_item_widget_hourly));
        assertEquals(String.valueOf(Math.round(today.getTemperatureMax())), LockScreenJobTest.text(dayRow, R.id.tv_temp_max_item_widget_hourly));
        View hourRow = firstRow(Robolectric.buildService(WidgetHourlyService.class, bind).create().get().onGetViewFactory(bind));
        assertEquals(hour.format(new Date(firstHour.getTime() * 1000L)), LockScreenJobTest.text(hourRow, R.id.tv_day_item_widget_hourly));
        assertEquals(String.valueOf(Math.round(firstHour.getTemperature())), LockScreenJobTest.text(hourRow, R.id.tv_temp_max_item_widget_hourly));

        // A forecast of five days or fewer still lists from its first day.
        weather.getDaily().getData().subList(5, weather.getDaily().getData().size()).clear();
        // The trimmed forecast is written back so the next factory reads five days, and its first
        // row must still be today.
        ApplicationModules.getInstance().saveWeatherData(app, "London", weather);
        dayRow = firstRow(Robolectric.buildService(WidgetTransparentDailyService.class, bind).create().get().onGetViewFactory(bind));
        assertEquals(day.format(new Date(today.getTime() * 1000L)), LockScreenJobTest.text(dayRow, R.id.tv_day_item_widget_hourly));
    }

    View firstRow(RemoteViewsService.RemoteViewsFactory factory) {
        // onCreate and then onDataSetChanged run in the order the system calls them, so the rows
        // are loaded before getViewAt(0); apply with a null parent inflates the row into a plain
        // View.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory.getViewAt(0).apply(app, null);
    }

    @Test
    public void clockTickRedrawsTheWidgetTime() throws Exception {
        savePlace("London", 51.5074, -0.1278);
        int id = addWidget(1, WidgetProvider_5x3.class);
        // The JVM's default zone is saved and restored in finally, so changing it cannot leak into
        // other tests.
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            String before = text(id, R.id.tv_widget_hour);
            // Moving the default zone to UTC+5:30 changes the clock text at the next tick for any
            // zone on a whole-hour offset; the wait below ends only once the text has changed.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            waitFor(() -> !before.equals(text(id, R.id.tv_widget_hour)));
            assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(id, R.id.tv_widget_hour));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void layoutVariantFollowsTheStoredHeightPerRowCount() {
        // Each row pairs a maximum height reported for the 5x3 widget with the layout it should
        // pick: 300 the base layout, 310 hl, 350 s8, 420 note8.
        int[][] heights = {{300, R.layout.view_widget_5x3}, {310, R.layout.view_widget_5x3_hl},
                {350, R.layout.view_widget_5x3_s8}, {420, R.layout.view_widget_5x3_note8}};
        for (int[] height : heights) {
            resize(1, WidgetProvider_5x3.class, height[0]);
            assertEquals(height[1], new WidgetProvider_5x3().getLayoutId(app));
        }
        resize(2, WidgetTransparentProvider_4x1.class, 95);
        assertEquals(R.layout.view_widget_transparent_4x1_hl, new WidgetTransparentProvider_4x1().getLayoutId(app));
        // Resizing the 4x1 widget must leave the 5x3 choice at note8, set by the last 420 resize,
        // so each provider's stored height is kept apart.
        assertEquals(R.layout.view_widget_5x3_note8, new WidgetProvider_5x3().getLayoutId(app));
    }

    /** The launcher reports a new size to the provider. */
    void resize(int id, Class<?> provider, int maxHeight) {
        Bundle options = new Bundle();
        // Only the maximum height is sent; it is the single option these layout choices are
        // checked against.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsHideTheGearAndApplyStoresOpacityAndRedrawsTransparentWidgets() {
        savePlace("London", 51.5074, -0.1278);
        int id = addWidget(1, WidgetTransparentProvider_4x2.class);
        // With native graphics the background bitmap holds real pixels, so the alpha sampled at
        // (0,0) can be compared before and after.
        int alphaBefore = backgroundAlpha(id);
        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        settings.findViewById(R.id.switch_show_setting_on_widget).performClick();
        idle();
        assertEquals(View.GONE, visibility(id, R.id.iv_widget_setting));

        settings.findViewById(R.id.rl_change_opacity).performClick();
        idle();
        ((SeekBar) settings.findViewById(R.id.seek_bar_opacity)).setProgress(60);
        settings.findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals(0.6f, WidgetSettings.getTransparentWidgetOpacity(app), 0.001f);
        assertTrue(backgroundAlpha(id) > alphaBefore);
    }

    int backgroundAlpha(int id) {
        ImageView background = widgets.getViewFor(id).findViewById(R.id.iv_background_widget);
        return Color.alpha(((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void galleryListsThePreviewsAndItsGuidePagesTurn() {
        AppWidgetsGuideActivity gallery = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView previews = gallery.findViewById(R.id.rv_app_widgets);
        // Sixteen previews are expected, and the first is labelled as the 4x1 widget.
        assertEquals(16, previews.getAdapter().getItemCount());
        View first = previews.getChildAt(0);
        assertEquals(gallery.getString(R.string.lbl_widget) + " [4x1]", LockScreenJobTest.text(first, R.id.tv_widget_name));

        first.findViewById(R.id.card_view).performClick();
        idle();
        ViewPager pages = gallery.findViewById(R.id.pager_widget_guide);
        for (int page = 1; page <= 3; page++) {
            gallery.findViewById(R.id.ll_next_page).performClick();
            // idleFor advances the main looper clock by one second, so delayed work posted by each
            // tap runs before the page is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, pages.getCurrentItem());
        }
        // On the last page, the next button reads the localized "ok, got it" label, and one more
        // tap must remove the guide pager from the activity.
        assertEquals(gallery.getString(R.string.lbl_ok_got_it), LockScreenJobTest.text(gallery.getWindow().getDecorView(), R.id.tv_next_guide));
        gallery.findViewById(R.id.ll_next_page).performClick();
        idle();
        assertNull(gallery.findViewById(R.id.pager_widget_guide));
    }
}
