/*
 * Exercises WeatherUtils and the time formatters under Robolectric. It covers unit conversion and
 * formatting driven by the stored unit settings, time and date formatting by zone and clock
 * setting, and the texts for UV, wind direction, moon phase and precipitation type. It also covers
 * icon lookup, parsing of a forecast fetched from the local test gateway, and reading back the
 * settings saved by the first-run screen. Settings are written into preferences right before the
 * call that reads them, and the gateway is stopped after every test.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.HttpFetcher;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.cyleto.mobile.weather.radar.widget.widgets.provider.BaseWidgetProvider;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The shared rules of WeatherUtils: units by setting, icons, forecast parsing, settings read back. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {
    /**
     * Every test writes its unit and clock settings into this application's preferences and then
     * calls the code that reads them.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopGateway() {
        TestGateway.stop();
    }

    @Test
    public void temperatureConvertsFromFahrenheit() {
        // The conversion is (F − 32) × 5/9: 32 gives 0, 212 gives 100, and −40 gives −40, the
        // point where the two scales meet.
        assertEquals(0, WeatherUtils.fahrenheitToCelsius(32), 1e-9);
        assertEquals(100, WeatherUtils.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
    }

    @Test
    public void windSpeedFollowsItsSetting() {
        // 10 mph in each unit the unit settings store, as the app's formatter shows it.
        String[][] expected = {{"Mph", "10 mph"}, {"Kmh", "16 km/h"}, {"Ms", "4 m/s"}, {"Knot", "9 knots"}, {"Fts", "15 ft/s"}};
        // Each stored name must match a WindSpeed constant, or valueOf throws; 10 mph is shown
        // rounded: 10 × 1.609 = 16.09 gives 16 km/h, 4.47 gives 4 m/s, 8.69 gives 9 knots and
        // 14.67 gives 15 ft/s.
        for (String[] row : expected) {
            SharedPreference.setString(context, "WIND_SPEED_UNIT", row[0]);
            assertEquals(row[1], BaseWidgetProvider.formatWindSpeed(context, 10));
            // The unit label in the formatted text must be the same as formatUnit's, so the two
            // cannot drift apart.
            assertTrue(row[1].endsWith(" " + WeatherUtils.formatUnit(context, WindSpeed.valueOf(row[0]))));
        }
    }

    @Test
    public void pressureFollowsItsSetting() {
        // No pressure unit is stored yet, so millibars are the default and the value is rounded to
        // a whole number.
        assertEquals("1013 mbar", WeatherUtils.formatPressure(context, 1013.25));
        // 1013.25 mbar is one standard atmosphere, which is 760 mmHg or 29.92 inHg; only inches of
        // mercury keep two decimals.
        String[][] expected = {{"mbar", "1013 mbar"}, {"hPa", "1013 hPa"}, {"mmHg", "760 mmHg"}, {"inHg", "29.92 inHg"}};
        for (String[] row : expected) {
            SharedPreference.setString(context, "PRESSURE_UNIT", row[0]);
            assertEquals(row[1], WeatherUtils.formatPressure(context, 1013.25));
            assertTrue(row[1].endsWith(" " + WeatherUtils.formatUnit(context, Pressure.valueOf(row[0]))));
        }
    }

    @Test
    public void precipitationConvertsFromInches() {
        // One inch is exactly 25.4 mm.
        assertEquals(25.4, WeatherUtils.convertToMm(1), 1e-9);
        assertEquals("mm", WeatherUtils.formatUnit(context, Precipitation.mm));
        assertEquals("in", WeatherUtils.formatUnit(context, Precipitation.in));
    }

    @Test
    public void timeFollowsTheClockSettingAndTheZone() {
        long millis = 1700000000000L; // 22:13 UTC, 17:13 in New York
        // The clock setting is stored as the text "true" or "false"; the 12-hour form pads the
        // hour to two digits, which gives 05:13 PM.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertEquals("05:13 PM", WeatherUtils.formatDate(millis, "America/New_York", WeatherUtils.getTimePattern(context)));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", context);
        assertEquals("17:13", WeatherUtils.formatDate(millis, "America/New_York", WeatherUtils.getTimePattern(context)));
    }

    @Test
    public void systemDateFormatsShowTheForecastZonesDay() {
        long millis = 1700000000000L; // 22:13 UTC on 14 Nov, 07:13 on 15 Nov in Tokyo
        // The device zone is saved here and restored in finally, so that no later test runs in
        // UTC.
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            // With the device in UTC the date is still 14 Nov, so a result of 15 Nov shows that
            // the forecast's zone chooses the day, not the device's zone.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // With no system date format set, the default form is used, here Nov 15, 2023; a
            // pattern that is set is applied as given.
            for (String[] row : new String[][]{{null, "Nov 15, 2023"}, {"yyyy-MM-dd", "2023-11-15"}}) {
                Settings.System.putString(context.getContentResolver(), Settings.System.DATE_FORMAT, row[0]);
                // The offset is in milliseconds: 9 × 3,600,000 is nine hours, the same as Tokyo's
                // zone, so both calls must return the same text.
                assertEquals(row[1], TimeFormatter.formatDateWithPreference(context, millis, 9 * 3600000));
                assertEquals(row[1], TimeFormatter.formatDateInTimeZone(context, millis, "Asia/Tokyo"));
            }
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void conditionTextsFollowTheirScales() {
        // Each probe sits at or just below a band edge: 2.9 is still Low, 3 is already Moderate,
        // 7.9 is High, 10 is Very high and 11 is Extreme.
        assertEquals(Arrays.asList("Low", "Moderate", "High", "Very high", "Extreme"), Arrays.asList(
                WeatherUtils.getUvIndexText(context, 2.9), WeatherUtils.getUvIndexText(context, 3),
                WeatherUtils.getUvIndexText(context, 7.9), WeatherUtils.getUvIndexText(context, 10),
                WeatherUtils.getUvIndexText(context, 11)));
        // Degrees map to compass sectors; 350 wraps back to N just as 10 does, and 225 lands
        // exactly on SW.
        assertEquals(Arrays.asList("N", "E", "SW", "N"), Arrays.asList(WeatherUtils.getWindDirection(10, context),
                WeatherUtils.getWindDirection(95, context), WeatherUtils.getWindDirection(225, context),
                WeatherUtils.getWindDirection(350, context)));
        // The phase is a fraction of the cycle below 1; 0.99 is near the end of the cycle and
        // reads as New moon again.
        assertEquals(Arrays.asList("New moon", "First quarter", "Full moon", "Last quarter", "New moon"), Arrays.asList(
                WeatherUtils.getMoonPhaseText(0, context), WeatherUtils.getMoonPhaseText(0.25, context),
                WeatherUtils.getMoonPhaseText(0.5, context), WeatherUtils.getMoonPhaseText(0.75, context),
                WeatherUtils.getMoonPhaseText(0.99, context)));
        // A null type falls back to Rain.
        assertEquals(Arrays.asList("Rain", "Snow", "Sleet", "Rain"), Arrays.asList(WeatherUtils.getPrecipTypeText(context, "rain"),
                WeatherUtils.getPrecipTypeText(context, "snow"), WeatherUtils.getPrecipTypeText(context, "sleet"),
                WeatherUtils.getPrecipTypeText(context, null)));
        // A known lowercase key gets its display text, while an unknown sentence is returned
        // unchanged.
        assertEquals("Light rain", WeatherUtils.getSummaryText("light rain", context));
        assertEquals("Rain until evening", WeatherUtils.getSummaryText("Rain until evening", context));
    }

    @Test
    public void iconKeysMapToTheirOwnIcons() {
        for (String key : Arrays.asList("clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night")) {
            // Resource names come from the key, so "partly-cloudy-day" must give
            // ic_partly_cloudy_day_max from one form and ic_partly_cloudy_day_min from the other.
            String name = "ic_" + key.replace('-', '_');
            assertEquals(name + "_max", context.getResources().getResourceEntryName(WeatherUtils.getWeatherIcon(key)));
            // The three-argument form, given an empty summary and false, returns the _min variant.
            assertEquals(name + "_min", context.getResources().getResourceEntryName(WeatherUtils.getWeatherIcon("", key, false)));
        }
        // An unknown key such as tornado falls back to the cloudy icon.
        assertEquals(R.drawable.ic_cloudy_max, WeatherUtils.getWeatherIcon("tornado"));
        // With the flag true, this humid summary yields the humidity drawable instead of the
        // cloudy icon for the key.
        assertEquals(R.drawable.humidity, WeatherUtils.getWeatherIcon("Humid and overcast", "cloudy", true));
    }

    @Test
    public void forecastOfTheGatewaysFormParses() throws Exception {
        // The gateway is started so that the forecast URL, taken from the system properties it
        // sets, reaches the local server.
        TestGateway.start("London");
        // These are Tokyo's coordinates, which is why an Asia/Tokyo zone and an offset of 9 hours
        // are expected.
        String json = new HttpFetcher().downloadUrl(UrlBuilder.getForecastUrl(35.6762, 139.6503));
        WeatherEntity entity = WeatherUtils.parseWeather(json);
        assertEquals("Asia/Tokyo", entity.getTimezone());
        assertEquals(9, Float.parseFloat(entity.getOffset()), 0);
        assertEquals(139.6503, Double.parseDouble(entity.getLongitude()), 1e-6);
        List<String> icons = Arrays.asList("clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night");
        assertTrue(icons.contains(entity.getCurrently().getIcon()));
        double rainChance = Double.parseDouble(entity.getCurrently().getPrecipProbability());
        assertTrue(rainChance >= 0 && rainChance <= 1);
        // There are 48 hourly entries spaced 3600 apart, so times are in seconds; 8 daily entries
        // follow.
        assertEquals(48, entity.getHourly().getData().size());
        assertEquals(3600, entity.getHourly().getData().get(1).getTime() - entity.getHourly().getData().get(0).getTime());
        assertEquals(8, entity.getDaily().getData().size());
        DataDay today = entity.getDaily().getData().get(0);
        assertTrue(today.getSunriseTime() < today.getSunsetTime());
        assertTrue(today.getTemperatureMin() <= today.getTemperatureMax());
        // The moon phase must be a fraction below 1, which is what getMoonPhaseText takes.
        assertTrue(Double.parseDouble(today.getMoonPhase()) < 1);

        // Input that is not JSON returns null instead of throwing.
        assertNull(WeatherUtils.parseWeather("<html>Bad gateway</html>"));
    }

    /** Written by the first-run screen's Done, read back through the app's readers. */
    @Test
    public void settingsReadBackWhatSettingDoneSaved() throws Exception {
        TestGateway.start("London");
        // Each toggle is set to !on and then to on, because setChecked only notifies its listener
        // on a real change; one pass for each value checks both states.
        for (boolean on : new boolean[]{true, false}) {
            // Cleared before each pass so the settings activity is built as on first run.
            PreferenceHelper.saveStringSPR("KEY_REMEMBER", "false", context);
            SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
            for (int id : new int[]{R.id.tgTemperature_setting, R.id.tg_format_time_setting, R.id.tgLock_settings,
                    R.id.tgNotifi_settings, R.id.tg_notifi_second_settings}) {
                CompoundButton toggle = activity.findViewById(id);
                toggle.setChecked(!on);
                toggle.setChecked(on);
            }
            activity.findViewById(R.id.tvDone).performClick();

            assertEquals(on, WeatherUtils.isFahrenheit(context));
            assertEquals(on, WeatherUtils.is12HourFormat(context));
            assertEquals(on, PreferenceHelper.isLockScreenEnable(context));
            assertEquals(on, WeatherUtils.isDailyNotificationEnabled(context));
            assertEquals(on, WeatherUtils.isOngoingNotificationEnabled(context));
            // Current location reads as enabled on both passes, whatever the toggles were set to.
            assertTrue(WeatherUtils.isCurrentLocationEnabled(context));
        }
    }
}
