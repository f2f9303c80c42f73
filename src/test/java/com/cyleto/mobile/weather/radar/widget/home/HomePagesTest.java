/*
 * Robolectric tests of a first launch through SettingActivity into MainActivity's pager of places.
 * They cover what each page shows against the fetched forecast, the order of pages when the
 * current place is on or off, reuse of a cached forecast by age, behaviour with no gateway or no
 * network, the page background, lifecycle edge cases and the single advertisement page. State is
 * prepared through PreferenceHelper, Preference and SharedPreference before an activity is built.
 * The views are read through shown, which searches only what is visible, because the pager holds a
 * copy of each view per page.
 */
package com.cyleto.mobile.weather.radar.widget.home;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.custom.CustomViewPager;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utility.SharedPreference;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 first run and J2 home pages: the launcher's settings screen, then one page of weather per place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomePagesTest {
    /**
     * London's coordinates serve both as the saved current place and to fetch the forecast the
     * London page is checked against.
     */
    private static final double LONDON_LAT = 51.5074, LONDON_LON = -0.1278;
    /**
     * The application context, used to write preferences before any activity exists.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopGateway() {
        // @After runs even after a failure, so the gateway is stopped for every test.
        TestGateway.stop();
    }

    @Test
    public void firstRunThenHomePagesShowEachPlacesForecast() throws Exception {
        TestGateway.start("London");
        Activity setting = Robolectric.buildActivity(SettingActivity.class, launcher()).setup().get();
        settle(1);
        ToggleButton unit = setting.findViewById(R.id.tgTemperature_setting);
        assertFalse(unit.isChecked());
        unit.performClick();
        setting.findViewById(R.id.tvDone).performClick();
        assertTrue(setting.isFinishing());

        // MainActivity is built from the intent SettingActivity started, so it receives whatever
        // extras that intent carries.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        MainActivity home = main.get();
        waitFor(() -> !text(home, R.id.tvTemperature).isEmpty());
        assertEquals("London,United Kingdom", text(home, R.id.tvTitle));
        assertPageShows(home, standIn(LONDON_LAT, LONDON_LON));
        assertEquals("F", text(home, R.id.tvTypeTemperature));
        assertTrue(((RecyclerView) shown(home, R.id.rvHour)).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) shown(home, R.id.rvDay)).getAdapter().getItemCount() > 0);

        // The user adds Paris in My locations and comes back to its page.
        shown(home, R.id.llTitleToolbar).performClick();
        // The title click starts My locations for a result. Its intent is kept so the result can
        // be delivered to it.
        Intent myLocations = shadowOf(home).getNextStartedActivityForResult().intent;
        // Stopping the activity before the save and the result mimics leaving for another screen
        // and coming back.
        main.pause().stop();
        Preference.saveAddress(home, place("Paris, France", 48.8566, 2.3522));
        // The extras tell the home screen that the address list changed and which address to show.
        shadowOf(home).receiveResult(myLocations, Activity.RESULT_OK, new Intent()
                .putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED").putExtra("KEY_FORMATTED_ADDRESS", "Paris, France"));
        main.restart().resume();
        // The wait needs both the new title and a temperature, because the title can change before
        // Paris's forecast arrives.
        waitFor(() -> text(home, R.id.tvTitle).startsWith("Paris") && !text(home, R.id.tvTemperature).isEmpty());
        assertEquals("Paris, France", text(home, R.id.tvTitle));
        assertPageShows(home, standIn(48.8566, 2.3522));

        // Back, a few seconds after the start (the launch is counted): the rate dialog; once it is closed the app ends.
        settle(3);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(com.utility.R.string.app_name), shadowOf(rate).getTitle().toString());
        // Declining the rate dialog must end the activity.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void launcherForwardsToHomeOnceSettingsAreSaved() throws Exception {
        TestGateway.start("New York");
        Activity first = Robolectric.buildActivity(SettingActivity.class, launcher()).setup().get();
        // The IP lookup answers US: Fahrenheit is preselected.
        waitFor(() -> ((ToggleButton) first.findViewById(R.id.tgTemperature_setting)).isChecked());
        assertFalse(first.isFinishing());
        first.findViewById(R.id.tvDone).performClick();
        // Done stores Fahrenheit as the string "true".
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        // With settings now saved, a later start of SettingActivity carrying a widget's place
        // finishes at once and passes that place on to MainActivity, with KEY_HAS_WIDGET set.
        Intent widgetTap = new Intent(context, SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", "Paris, France");
        Activity later = Robolectric.buildActivity(SettingActivity.class, widgetTap).setup().get();
        assertTrue(later.isFinishing());
        Intent forwarded = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("Paris, France", forwarded.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(forwarded.getBooleanExtra("KEY_HAS_WIDGET", false));
    }

    @Test
    public void pagesStartWithTheCurrentPlaceOnlyWhenItIsOn() throws Exception {
        TestGateway.start("London");
        // The current place is stored as an object under KEY_OBJECT_ADDRESS, and Paris is added to
        // the saved list.
        PreferenceHelper.saveObjectSPR(place("London,United Kingdom", LONDON_LAT, LONDON_LON), "KEY_OBJECT_ADDRESS", context);
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // With the flag on, the current place comes first, then Paris, then the advertisement
        // page. With it off, only the current place drops out.
        assertEquals(Arrays.asList("London,United Kingdom", "Paris, France", "Advertisement"), pageTitles());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        assertEquals(Arrays.asList("Paris, France", "Advertisement"), pageTitles());
    }

    @Test
    public void aPageUsesItsCachedForecastUntilItIsHalfAnHourOld() throws Exception {
        TestGateway.start("London");
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        JsonObject boiling = standIn(LONDON_LAT, LONDON_LON);
        // 212 °F is 100 °C ((212 − 32) × 5/9), so "100" on the page shows that this cached
        // forecast, not a fresh one, is drawn.
        boiling.getAsJsonObject("currently").addProperty("temperature", 212);
        WeatherEntity cached = WeatherUtils.parseWeather(boiling.toString());

        // A forecast saved 20 minutes ago is still young enough for launch to use it without
        // fetching.
        cache(cached, 20);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(home, R.id.tvTemperature).equals("100"));
        // After more settling, "100" must still be there, so no background fetch has replaced it.
        settle(3);
        assertEquals("100", text(home, R.id.tvTemperature));
        // Pull to refresh: the cache is older than the 15 minutes a refresh reuses it for.
        pull(shown(home, R.id.swipe_refresh_layout));
        waitFor(() -> !text(home, R.id.tvTemperature).equals("100"));

        // A later launch (the place is known now) with a forecast saved 40 minutes ago.
        cache(cached, 40);
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pattern "|100" matches the empty string or "100". The wait ends once a different
        // temperature, from the fresh forecast, is shown.
        waitFor(() -> !text(later, R.id.tvTemperature).matches("|100"));
    }

    @Test
    public void withoutTheGatewayOrTheNetworkTheHomeScreenSaysSo() throws Exception {
        TestGateway.start("London");
        // Starting and then stopping the gateway at once leaves nothing to answer the requests.
        TestGateway.stop();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toast alone is not enough: the wait also requires the splash to be gone before the
        // message is read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !splash(home));
        assertEquals("Detect current location failed.", ShadowToast.getTextOfLatestToast());
        // After a network error the rate dialog is skipped: back asks whether to exit.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must show the exit dialog, not the rate dialog.
        assertTrue(dialogTitles().contains(home.getString(R.string.msg_exit_app)));

        // With no active network, a new launch must show the network-not-found dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The activity is not kept, because ShadowDialog tracks dialogs across all activities.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(1);
        assertTrue(dialogTitles().contains(context.getString(R.string.network_not_found)));
    }

    @Test
    public void aSwipeFirstPutsThePlainBackgroundUnderTheNextPage() throws Exception {
        TestGateway.start("London");
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1);
        View background = home.findViewById(R.id.ivHome);
        // No background is set before any swipe.
        assertNull(background.getBackground());
        ((CustomViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Moving to item 2 sets a plain color, the partly-cloudy-day color, on ivHome.
        assertTrue(background.getBackground() instanceof ColorDrawable);
        assertEquals(home.getColor(R.color.color_bg_partly_cloudy_day), ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void leavingDuringTheSplashStartsNothingLater() throws Exception {
        TestGateway.start("London");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is destroyed before the splash ends. settle(8) then lets the splash's
        // delayed work run, if any remains.
        main.pause().stop().destroy();
        settle(8);
        // The splash's end asks for the location permission; the closed screen must not.
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
    }

    /** With no place at all the one page is the advertisement page; it is the real page, so a return to the app refreshes it. */
    @Test
    public void theOnlyPageIsRefreshedOnResume() throws Exception {
        TestGateway.start("London");
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1);
        CustomViewPager pager = main.get().findViewById(R.id.pager);
        // With no place at all, the adapter reports a single page.
        assertEquals(1, pager.getAdapter().getCount());
        // Pausing and resuming is a return to the app. It must refresh that single page, which
        // afterwards holds an AdView in its ad slot.
        main.pause().resume();
        settle(1);
        ViewGroup adSlot = pager.findViewById(R.id.ll_native_home_page);
        assertTrue(adSlot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    private List<String> pageTitles() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1);
        // If the network dialog had appeared, no page would load and the titles would be
        // meaningless, so this is checked first.
        assertFalse(dialogTitles().contains(context.getString(R.string.network_not_found)));
        CustomViewPager pager = home.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        // Real pages are 1..n (0 and n+1 are the loop's copies); swiped from the last one back.
        for (int page = pager.getAdapter().getCount() - 2; page >= 1; page--) {
            // If the pager already sits on page, it first moves one page on. That way the next
            // call is a real change and the page's title is rebound.
            pager.setCurrentItem(page == pager.getCurrentItem() ? page + 1 : page);
            pager.setCurrentItem(page);
            settle(0.5);
            titles.add(((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        }
        // The titles were collected from the last page back, so reversing them gives page order
        // 1..n.
        Collections.reverse(titles);
        return titles;
    }

    /** The current place's forecast as a save made that many minutes ago left it (jobs.md 4: WEATHER_DATA). */
    private void cache(WeatherEntity entity, int minutesAgo) {
        // The long literal keeps the arithmetic in long. For example, 40 minutes gives 2,400,000
        // ms before now.
        entity.setUpdatedTime(System.currentTimeMillis() - minutesAgo * 60_000L);
        JsonObject store = new JsonObject();
        // The entity is stored as a JSON string value inside an object keyed by CURRENT_ADDRESS,
        // and that object is stored under the package name plus "WEATHER_DATA".
        store.addProperty("CURRENT_ADDRESS", new Gson().toJson(entity));
        SharedPreference.setString(context, context.getPackageName() + "WEATHER_DATA", store.toString());
    }

    private static void assertPageShows(Activity home, JsonObject forecast) {
        JsonObject now = forecast.getAsJsonObject("currently");
        long shown = Long.parseLong(text(home, R.id.tvTemperature));
        // A delta of 1 lets the shown whole number differ by one degree from the rounded forecast
        // value.
        assertEquals(Math.round(now.get("temperature").getAsDouble()), shown, 1);
        // The summary is compared after getSummaryText maps the forecast's summary string, not
        // against the raw string.
        assertEquals(WeatherUtils.getSummaryText(now.get("summary").getAsString(), home), text(home, R.id.tvSummary));
    }

    private static JsonObject standIn(double lat, double lon) throws Exception {
        // parseReader reads the UTF-8 stream directly. try-with-resources closes it.
        try (InputStreamReader in = new InputStreamReader(new URL(UrlBuilder.getForecastUrl(lat, lon)).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static Address place(String name, double lat, double lon) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lon)));
        return address;
    }

    private static Intent launcher() {
        // The intent a tap on the launcher icon sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The text of the view with this id on screen, "" when none is. */
    private static String text(Activity activity, int id) {
        TextView view = shown(activity, id);
        return view == null ? "" : view.getText().toString();
    }

    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                // String.valueOf turns a missing title into "null" instead of throwing.
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }

    private static boolean splash(Activity home) {
        // The splash counts as showing while progress_loading is visible.
        return home.findViewById(R.id.progress_loading).getVisibility() == View.VISIBLE;
    }

    /** The view with this id that is on screen (the pager holds one per page). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(Activity activity, int id) {
        // The cast is unchecked, so the caller's declared type must match the view, or a
        // ClassCastException follows at the call site.
        return (T) onScreen(activity.getWindow().getDecorView(), id);
    }

    private static View onScreen(View view, int id) {
        // Hidden views and views with no visible area, such as pages scrolled off screen, are
        // skipped together with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // The search is depth first, so the first visible match in child order wins.
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pull(View view) {
        // A downward drag from y 10 through 150 to 300 within 100 ms, dispatched to the view, as a
        // finger pulling down from the top would be.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }
}
