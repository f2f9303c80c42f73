/*
 * Robolectric tests that open the home screen for a place, follow its links into the daily and
 * hourly lists, the per-hour and current-weather dialogs and the unit settings dialog, and check
 * what is drawn against the forecast JSON read from the same URLs the app builds. The fields main
 * and home are shared state: openWeatherPage or waitForWeatherPage must run before row, back,
 * openDay or any click on home, because those helpers read both fields. Temperatures in the
 * fetched JSON are compared through celsius when the page shows Celsius and compared raw when it
 * shows Fahrenheit. TestGateway is stopped after every test.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static com.cyleto.mobile.weather.radar.widget.fragments.DrawerJobTest.openHome;
import static com.cyleto.mobile.weather.radar.widget.lockscreen.LockScreenJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The detail screens reached from a home page (J6) and the unit settings (J9), as a new user tries them. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailsJobTest {
    /**
     * The activity under test. openWeatherPage replaces it, and so does the relaunch in the
     * moon-phase test, so helpers always use the latest screen.
     */
    private MainActivity main;
    /**
     * Root view of the WeatherHomeFragment found with a filled temperature. It is null until
     * waitForWeatherPage finds one.
     */
    private View home;

    @After
    public void stopGateway() {
        // @After runs even when a test fails, so a test that throws part way through still stops
        // the gateway.
        TestGateway.stop();
    }

    /** Opens the home screen and waits until the current place's page shows its weather. */
    private void openWeatherPage(String place) throws Exception {
        // openHome comes from DrawerJobTest and returns the activity it launched. It is stored
        // here before the wait because waitForWeatherPage reads main.
        main = openHome(place, 3);
        waitForWeatherPage();
    }

    private void waitForWeatherPage() {
        // Cleared first so that after a relaunch the view of the old activity's fragment cannot
        // satisfy the wait.
        home = null;
        // waitFor re-runs this check until it returns true. The loop does not stop at the first
        // hit, so when several pages' fragments have a temperature, the last one in getFragments
        // order becomes home.
        waitFor("no weather on the home page", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof WeatherHomeFragment && f.getView() != null && text(f.getView(), R.id.tvTemperature).length() > 0)
                    home = f.getView();
            return home != null;
        });
    }

    /** What the stand-in answers for this request (read over HTTP, as the app reads it). */
    private static JsonObject standIn(String url) throws Exception {
        // try-with-resources closes the stream. The whole body is decoded as UTF-8 and must be a
        // JSON object at top level, otherwise getAsJsonObject throws.
        try (InputStream in = new URL(url).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String celsius(JsonObject point, String field) {
        // The field's Fahrenheit value is converted and then rounded half up by Math.round, which
        // returns a long, so there is no decimal part. For example, a converted 9.5 becomes "10"
        // and -0.5 becomes "0".
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(point.get(field).getAsDouble())));
    }

    private Fragment shown() {
        // The detail screen that a click pushes into fragment_container over the pager, or null
        // while none is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ListView shownList(int id) {
        // Settling first lets the fragment transaction started by the preceding click run,
        // otherwise shown() could still be null or the previous screen.
        settle(1);
        return shown().getView().findViewById(id);
    }

    private View row(ListView list, int position) {
        // Builds the row straight from the adapter with no recycled view, so rows below the
        // visible area, such as index 6 or 7, can be read without scrolling.
        return list.getAdapter().getView(position, null, list);
    }

    private void back() {
        // The key goes straight to the activity's onKeyDown. The assertions require that one back
        // press empties the back stack and shows the pager again, so each detail screen must be
        // exactly one entry deep.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(1);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
    }

    private Location place() {
        // The coordinates of the place the app is showing, so the URLs built from them fetch the
        // same forecast the app drew.
        return ApplicationModules.getCurrentAddress(main).getGeometry().getLocation();
    }

    @Test
    public void detailScreensShowTheStandInsValuesAndBackReturnsHome() throws Exception {
        openWeatherPage("London");
        // The daily.data array. Index i is compared with row i of the day list.
        JsonArray days = standIn(UrlBuilder.getForecastUrl(place().getLat(), place().getLng()))
                .getAsJsonObject("daily").getAsJsonArray("data");

        home.findViewById(R.id.llMoreDay).performClick();
        ListView dayList = shownList(R.id.lvDay);
        // Eight day rows, each checked in Celsius for both the maximum and the minimum.
        assertEquals(8, dayList.getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(celsius(days.get(i).getAsJsonObject(), "temperatureMax"), text(row(dayList, i), R.id.tvMaxTemperature));
            assertEquals(celsius(days.get(i).getAsJsonObject(), "temperatureMin"), text(row(dayList, i), R.id.tvMinTemperature));
        }
        back();

        home.findViewById(R.id.llMoreHour).performClick();
        // The hourly screen reached from home lists 48 rows.
        assertEquals(48, shownList(R.id.lvHour).getCount());
        back();

        // One day's hours: tomorrow's weekday in the home page's day strip, answered by the time machine.
        openDay(1);
        // The day's "time" value is passed unchanged to getTimeMachineUrl, so the hours come from
        // the same request the app makes for that day.
        long tomorrow = days.get(1).getAsJsonObject().get("time").getAsLong();
        JsonArray hours = standIn(UrlBuilder.getTimeMachineUrl(place().getLat(), place().getLng(), tomorrow))
                .getAsJsonObject("hourly").getAsJsonArray("data");
        ListView hourList = shownList(R.id.lvHour);
        assertTrue(shown() instanceof HourlyForecastFragment);
        // The list must match the time-machine answer row for row, whatever its length.
        assertEquals(hours.size(), hourList.getCount());
        // Index 6, the seventh hour, is checked both in the list and in its dialog.
        JsonObject seventh = hours.get(6).getAsJsonObject();
        View hourRow = row(hourList, 6);
        assertEquals(celsius(seventh, "temperature"), text(hourRow, R.id.tvTemperature));

        // Its detail dialog shows that hour.
        hourRow.findViewById(R.id.tv_detail_weather_item).performClick();
        // The latest dialog is the one the click just opened, because nothing else is shown in
        // between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(celsius(seventh, "temperature"), text(dialog.getWindow().getDecorView(), R.id.tvTemperature));
        assertEquals(text(hourRow, R.id.tvTimeHour), text(dialog.getWindow().getDecorView(), R.id.tvTimeHour));
        dialog.dismiss();
        back();

        // The current-weather dialog and the weather-detail dialog must repeat the values already
        // on the home page.
        home.findViewById(R.id.tv_detail_currently).performClick();
        assertEquals(text(home, R.id.tvTemperature), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTemperature));
        home.findViewById(R.id.tv_detail_weather_detail).performClick();
        assertEquals(text(home, R.id.tvHumidity), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvHumidity));
        assertEquals(text(home, R.id.tvPressure), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvPressure));
    }

    /** On a narrow screen the summary does not fit one line: it is cut off, and its Details entry shows and opens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w120dp")
    public void aCutOffSummaryShowsItsDetailsEntry() throws Exception {
        openWeatherPage("London");
        // The extra settle lets layout at 120dp finish, so the summary has been measured and the
        // entry's visibility decided before it is read.
        settle(1);
        View entry = home.findViewById(R.id.ll_detail_currently);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.findViewById(R.id.tv_detail_currently).performClick();
        assertEquals(text(home, R.id.tvTemperature), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTemperature));
    }

    private void openDay(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // position must be a day already bound in the strip.
        android.support.v7.widget.RecyclerView strip = home.findViewById(R.id.rvDay);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_day_of_week).performClick();
        // Three settles give the day's hourly request time to answer and the list time to fill.
        settle(3);
    }

    /** A day's hours are kept under "<time>_CURRENT_ADDRESS" and reopen without the gateway; an uncached day then stays empty, titled with its date in the place's zone. */
    @Test
    public void oneDaysHoursAreCached() throws Exception {
        openWeatherPage("Berlin");
        openDay(2);
        // Day 2's row count while the gateway is running. It is used below as the count the cached
        // copy must reproduce.
        int hours = ((ListView) shown().getView().findViewById(R.id.lvHour)).getCount();
        assertTrue(hours >= 23);
        back();
        // From here nothing answers, so the reopened day 2 can only come from what was stored on
        // the first open.
        TestGateway.stop();
        openDay(2);
        assertEquals(hours, ((ListView) shown().getView().findViewById(R.id.lvHour)).getCount());
        back();
        openDay(3);
        // Day 3 was never opened while the gateway ran, so it has no stored hours. It must show no
        // spinner and no adapter, rather than loading forever.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.progressBar).getVisibility());
        assertNull(((ListView) shown().getView().findViewById(R.id.lvHour)).getAdapter());
        // The daily time is multiplied by 1000, so it is in seconds. The title must use Berlin's
        // offset at that instant, not the device's zone.
        long day = ApplicationModules.getInstance().getWeatherData(main, "CURRENT_ADDRESS").getDaily().getData().get(3).getTime() * 1000;
        assertEquals(main.getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatDateWithPreference(main, day,
                DateTimeZone.forID("Europe/Berlin").getOffset(day)), text(shown().getView(), R.id.tv_hourly_time));
    }

    /** Opens the drawer's unit settings, picks the units and presses Done. */
    private void chooseUnits(boolean fahrenheit, int windIndex, int pressureIndex) {
        // The drawer fragment is read through a static field on MainActivity.
        MainActivity.navigationDrawerFragment.getView().findViewById(R.id.ll_unit_settings).performClick();
        settle(1);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        android.widget.ToggleButton temperature = dialog.findViewById(R.id.tg_temperature);
        // A click flips the toggle, so it is clicked only when the current state differs from the
        // one wanted.
        if (temperature.isChecked() != fahrenheit) temperature.performClick();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        // The list dialog takes index as both position and id. The index selects the unit in the
        // order the list shows.
        DrawerJobTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, windIndex, windIndex);
        dialog.findViewById(R.id.rl_pressure_format).performClick();
        DrawerJobTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, pressureIndex, pressureIndex);
        dialog.findViewById(R.id.btn_done).performClick();
        settle(1);
        // Done must remove the dialog fragment tagged "dialog".
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void unitSettingsDoneChangesTheHomePage() throws Exception {
        openWeatherPage("New York");
        com.cyleto.mobile.weather.radar.widget.models.weather.Currently now =
                ApplicationModules.getInstance().getWeatherData(main, "CURRENT_ADDRESS").getCurrently();
        // New York starts in Fahrenheit, so the raw forecast temperature is shown, only rounded.
        assertEquals("F", text(home, R.id.tvTypeTemperature));
        assertEquals(Math.round(now.getTemperature()), Long.parseLong(text(home, R.id.tvTemperature)));
        // Fahrenheit, wind entry 0 and pressure entry 1. The assertions that follow show these
        // give mph and inHg.
        chooseUnits(true, 0, 1);
        // This view's text ends in the chosen wind unit.
        assertTrue(text(home, R.id.tv_rain_probability).endsWith(" mph"));
        assertTrue(text(home, R.id.tvPressure).endsWith(" inHg"));

        // Celsius, wind entry 1 and pressure entry 2, which the assertions below show as km/h and
        // hPa.
        chooseUnits(false, 1, 2);
        // The temperature choice is stored as the string "false", not as a boolean.
        assertEquals("false", com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", main));
        assertEquals("C", text(home, R.id.tvTypeTemperature));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(now.getTemperature())), Long.parseLong(text(home, R.id.tvTemperature)));
        assertEquals(Math.round(WeatherUtils.convertToKmh(now.getWindSpeed())) + " km/h", text(home, R.id.tv_rain_probability));
        // In hPa the pressure is the forecast value rounded, with no conversion.
        assertEquals(Math.round(now.getPressure()) + " hPa", text(home, R.id.tvPressure));
    }

    /** The dialog keeps its choices until Done: cancelled, nothing is stored; the date list maps entry i to formats[i - 1]. */
    @Test
    public void unitDialogStoresOnlyOnDone() throws Exception {
        main = openHome("London", 3);
        // The stored wind unit before the dialog opens. Cancelling must leave it exactly as it
        // was.
        String wind = com.utility.SharedPreference.getString(main, "WIND_SPEED_UNIT", "");
        View navigation = MainActivity.navigationDrawerFragment.getView();
        navigation.findViewById(R.id.ll_unit_settings).performClick();
        settle(1);
        android.support.v4.app.DialogFragment units = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        units.getView().findViewById(R.id.rl_distance_format).performClick();
        DrawerJobTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 3, 3);
        // Entry 3 of the wind list shows the knot label inside the dialog before anything is
        // stored.
        assertEquals(main.getString(R.string.distance_knot), text(units.getView(), R.id.tv_distance_format));
        units.getDialog().cancel();
        settle(1);
        assertEquals(wind, com.utility.SharedPreference.getString(main, "WIND_SPEED_UNIT", ""));

        // Entry 0 stores "SYSTEM_DATE_FORMAT". Entry 3 stores formats[2], one index lower because
        // the system choice comes first in the list.
        for (int entry : new int[]{3, 0}) {
            navigation.findViewById(R.id.ll_unit_settings).performClick();
            settle(1);
            View dialog = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
            dialog.findViewById(R.id.rl_date_format).performClick();
            DrawerJobTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, entry, entry);
            dialog.findViewById(R.id.btn_done).performClick();
            settle(1);
            assertEquals(entry == 0 ? "SYSTEM_DATE_FORMAT" : com.cyleto.mobile.weather.radar.widget.format.DateFormats.formats[entry - 1],
                    com.utility.SharedPreference.getString(main, "DATE_FORMAT", ""));
        }
    }

    private static void assertInHg(double hPa, String shown) {
        assertTrue(shown, shown.endsWith(" inHg"));
        // A delta of 0.005 allows only the rounding of a value shown to two decimals. A
        // one-decimal display such as 29.9 for 29.92 is off by 0.02 and fails.
        assertEquals(WeatherUtils.convertToInHg(hPa), Double.parseDouble(shown.replace(" inHg", "")), 0.005);
    }

    /** Inches of mercury show to the hundredth wherever pressure shows: the home page, its details, the hour and day lists. */
    @Test
    public void inchesOfMercuryShowHundredths() throws Exception {
        openWeatherPage("New York");
        chooseUnits(true, 0, 1);
        double now = ApplicationModules.getInstance().getWeatherData(main, "CURRENT_ADDRESS").getCurrently().getPressure();
        assertInHg(now, text(home, R.id.tvPressure));
        home.findViewById(R.id.tv_detail_weather_detail).performClick();
        assertInHg(now, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvPressure));
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.llMoreHour).performClick();
        ListView hours = shownList(R.id.lvHour);
        // The hourly fragment receives its hours as a serializable list under KEY_HOURLY. Its
        // first element is the source of row 0.
        DataHour hour = (DataHour) ((List<?>) shown().getArguments().getSerializable("KEY_HOURLY")).get(0);
        assertInHg(hour.getPressure(), text(row(hours, 0), R.id.tvPressure));
        back();
        home.findViewById(R.id.llMoreDay).performClick();
        ListView days = shownList(R.id.lvDay);
        // The daily screen likewise receives its days under KEY_DAY.
        DataDay day = (DataDay) ((List<?>) shown().getArguments().getSerializable("KEY_DAY")).get(0);
        assertInHg(day.getPressure(), text(row(days, 0), R.id.tvPressure));
        back();
    }

    /** The list of hours shows the first day's moon phase, and keeps it when a unit change rebuilds the list. */
    @Test
    public void hourlyListKeepsTheMoonPhaseWhenUnitsChange() throws Exception {
        openWeatherPage("London");
        // A later launch draws a forecast saved just now whose first day is at full moon.
        JsonObject forecast = standIn(UrlBuilder.getForecastUrl(place().getLat(), place().getLng()));
        // Sets the first day's moonPhase to 0.5 so the expected label is known.
        forecast.getAsJsonObject("daily").getAsJsonArray("data").get(0).getAsJsonObject().addProperty("moonPhase", 0.5);
        // Saving under CURRENT_ADDRESS makes this edited forecast the one the next activity draws.
        ApplicationModules.getInstance().saveWeatherData(main, "CURRENT_ADDRESS", WeatherUtils.parseWeather(forecast.toString()));
        // A fresh activity replaces main, and waitForWeatherPage then finds its home page.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForWeatherPage();

        home.findViewById(R.id.llMoreHour).performClick();
        String fullMoon = main.getString(R.string.lbl_moon_phases) + " " + WeatherUtils.getMoonPhaseText(0.5, main);
        assertEquals(fullMoon, text(row(shownList(R.id.lvHour), 0), R.id.tv_moon_phases));
        // Changing the units rebuilds the list. The first row must still carry the first day's
        // phase label.
        chooseUnits(true, 0, 1);
        assertEquals(fullMoon, text(row(shownList(R.id.lvHour), 0), R.id.tv_moon_phases));
    }
}
