package com.cyleto.mobile.weather.radar.widget.format;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.models.LiveBackgroundRes;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers. Forecast values arrive as the gateway sends them: temperatures in °F, speeds in
 * mph, precipitation in inches and pressure in hPa; the conversions below start from those units.
 */
public class WeatherUtils {

    /**
     * Parallel arrays: a key's position indexes LARGE_ICONS and SMALL_ICONS, so all three must
     * keep the same order and length. DEFAULT_ICON depends on "cloudy" staying at index 7.
     */
    private static final String[] ICON_KEYS = {"clear-day", "clear-night", "rain", "snow", "sleet",
            "wind", "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night"};
    private static final int[] LARGE_ICONS = {R.drawable.ic_clear_day_max, R.drawable.ic_clear_night_max,
            R.drawable.ic_rain_max, R.drawable.ic_snow_max, R.drawable.ic_sleet_max, R.drawable.ic_wind_max,
            R.drawable.ic_fog_max, R.drawable.ic_cloudy_max, R.drawable.ic_partly_cloudy_day_max,
            R.drawable.ic_partly_cloudy_night_max};
    private static final int[] SMALL_ICONS = {R.drawable.ic_clear_day_min, R.drawable.ic_clear_night_min,
            R.drawable.ic_rain_min, R.drawable.ic_snow_min, R.drawable.ic_sleet_min, R.drawable.ic_wind_min,
            R.drawable.ic_fog_min, R.drawable.ic_cloudy_min, R.drawable.ic_partly_cloudy_day_min,
            R.drawable.ic_partly_cloudy_night_min};
    /** Unknown icon keys fall back to "cloudy". */
    private static final int DEFAULT_ICON = 7;

    /** Forecast summaries that have a translation, lower case, and their strings. */
    private static final String[] SUMMARIES = {"clear", "partly cloudy", "mostly cloudy", "overcast",
            "foggy", "windy", "breezy", "humid", "drizzle", "light rain", "rain", "heavy rain", "light snow",
            "snow", "heavy snow", "flurries", "light sleet", "sleet", "heavy sleet"};
    /**
     * Same order and length as SUMMARIES, so entry i here is the string for phrase i there.
     */
    private static final int[] SUMMARY_TEXTS = {R.string.summary_clear, R.string.summary_partly_cloudy,
            R.string.summary_mostly_cloudy, R.string.summary_overcast, R.string.summary_foggy,
            R.string.summary_windy, R.string.summary_breezy, R.string.summary_humid, R.string.summary_drizzle,
            R.string.summary_light_rain, R.string.summary_rain, R.string.summary_heavy_rain,
            R.string.summary_light_snow, R.string.summary_snow, R.string.summary_heavy_snow,
            R.string.summary_flurries, R.string.summary_light_sleet, R.string.summary_sleet,
            R.string.summary_heavy_sleet};

    /** Precipitation types: index 0 "rain" (also used when there is none), 1 "snow", 2 "sleet". */
    private static final int[] PRECIP_TEXTS = {R.string.precip_rain, R.string.precip_snow, R.string.precip_sleet};
    /**
     * Same order as PRECIP_TEXTS and the indexes that precipIndex returns.
     */
    private static final int[] PRECIP_ICONS = {R.drawable.ic_precip_rain, R.drawable.ic_precip_snow,
            R.drawable.ic_precip_sleet};

    /** The eight moon phases from new moon (0) round to waning crescent (7). */
    private static final int[] MOON_TEXTS = {R.string.moon_new, R.string.moon_waxing_crescent,
            R.string.moon_first_quarter, R.string.moon_waxing_gibbous, R.string.moon_full,
            R.string.moon_waning_gibbous, R.string.moon_last_quarter, R.string.moon_waning_crescent};
    /**
     * Same order as MOON_TEXTS. moonPhaseIndex picks the entry, 0 to 7.
     */
    private static final int[] MOON_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter,
            R.drawable.ic_moon_waning_crescent};

    /** Compass points clockwise from north, 45° apart. */
    private static final int[] DIRECTIONS = {R.string.direction_n, R.string.direction_ne, R.string.direction_e,
            R.string.direction_se, R.string.direction_s, R.string.direction_sw, R.string.direction_w,
            R.string.direction_nw};

    /**
     * Holds at most one dialog, because showLoadingDialog dismisses any earlier one before storing
     * the new one.
     */
    private static ProgressDialog loadingDialog;

    // ---------------------------------------------------------------- units

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 68 °F gives (68 - 32) * 5 / 9 = 20 °C.
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    public static double convertToKmh(double mph) {
        // One mph is exactly 1.609344 km/h, so 10 mph gives 16.09344 km/h.
        return mph * 1.609344;
    }

    public static double convertToMs(double mph) {
        // One mph is exactly 0.44704 m/s, so 10 mph gives 4.4704 m/s.
        return mph * 0.44704;
    }

    public static double convertToKnot(double mph) {
        // Example: 10 mph gives about 8.69 knots.
        return mph * 0.868976;
    }

    public static double convertToFts(double mph) {
        // 5280 feet to a mile over 3600 seconds to an hour, so 30 mph gives 44 ft/s.
        return mph * 5280.0 / 3600.0;
    }

    public static double convertToMm(double inches) {
        // Example: 0.5 in gives 12.7 mm.
        return inches * 25.4;
    }

    public static double convertToMmHg(double hPa) {
        // Example: 1013 hPa gives about 759.81 mmHg.
        return hPa * 0.750062;
    }

    public static double convertToInHg(double hPa) {
        // Example: 1013 hPa gives about 29.91 inHg.
        return hPa * 0.0295300;
    }

    public static String formatUnit(Context context, WindSpeed windSpeed) {
        // Any unit not listed gets the miles label. A null unit throws NullPointerException at the
        // switch.
        switch (windSpeed) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_mi);
        }
    }

    public static String formatUnit(Context context, Pressure pressure) {
        // mbar and any unit not listed get the mbar label. A null unit throws
        // NullPointerException.
        switch (pressure) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String formatUnit(Context context, Precipitation precipitation) {
        // Any value other than in, null included, is labelled mm.
        return context.getString(precipitation == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    /**
     * Pressure in the stored PRESSURE_UNIT (mbar when none is stored), rounded (inHg to hundredths), with its unit.
     */
    public static String formatPressure(Context context, double hPa) {
        // valueOf throws IllegalArgumentException when the stored text is not the exact name of a
        // Pressure constant.
        Pressure unit = Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        // hPa and mbar pass through unchanged, because 1 hPa is 1 mbar.
        double value = unit == Pressure.mmHg ? convertToMmHg(hPa) : unit == Pressure.inHg ? convertToInHg(hPa) : hPa;
        // Math.round returns a long, so other units show no decimals: 759.81 mmHg shows as 760.
        // inHg keeps two places, so 29.914 shows 29.91, and a whole value prints as 30.0.
        return (unit == Pressure.inHg ? String.valueOf(Math.round(value * 100) / 100.0) : String.valueOf(Math.round(value))) + " " + formatUnit(context, unit);
    }

    /**
     * The UV scale's level for the index: low below 3, moderate below 6, high below 8, very high
     * below 11, extreme from 11.
     */
    public static String getUvIndexText(Context context, double uvIndex) {
        // Each boundary belongs to the higher level: exactly 3 is moderate and exactly 11 is
        // extreme. NaN fails every test and reads extreme.
        if (uvIndex < 3) return context.getString(R.string.uv_low);
        if (uvIndex < 6) return context.getString(R.string.uv_moderate);
        if (uvIndex < 8) return context.getString(R.string.uv_high);
        if (uvIndex < 11) return context.getString(R.string.uv_very_high);
        return context.getString(R.string.uv_extreme);
    }

    /**
     * The nearest of eight compass points for a bearing in degrees (0 = north, clockwise).
     */
    public static String getWindDirection(double bearing, Context context) {
        // Brings negative and over-360 bearings into 0 to 360: -45 gives 315, and 405 gives 45.
        double degrees = (bearing % 360 + 360) % 360;
        // Each point covers 45°, centred on it. 22.5 rounds up to NE, and 337.5 or more rounds to
        // 8, which % 8 folds back to N.
        return context.getString(DIRECTIONS[(int) Math.round(degrees / 45.0) % 8]);
    }

    /** Moon phase as the forecast gives it: 0 new moon, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    private static int moonPhaseIndex(double moonPhase) {
        // Each phase is an eighth centred on its point: 0.06 gives 0 (new) and 0.07 gives 1.
        // Values near 1 wrap to new moon. Below -0.0625 the index turns negative and the array
        // lookup throws.
        return (int) Math.round(moonPhase * 8) % 8;
    }

    public static String getMoonPhaseText(double moonPhase, Context context) {
        return context.getString(MOON_TEXTS[moonPhaseIndex(moonPhase)]);
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_ICONS[moonPhaseIndex(moonPhase)];
    }

    private static int precipIndex(String precipType) {
        // Null and any type not listed count as rain (index 0). Calling equals on the literal
        // keeps a null type from throwing.
        return "snow".equals(precipType) ? 1 : "sleet".equals(precipType) ? 2 : 0;
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        return context.getString(PRECIP_TEXTS[precipIndex(precipType)]);
    }

    public static int getPrecipIcon(String precipType) {
        return PRECIP_ICONS[precipIndex(precipType)];
    }

    /**
     * The translated summary when it is one of the known forecast phrases, otherwise the
     * summary as it came.
     */
    public static String getSummaryText(String summary, Context context) {
        for (int i = 0; i < SUMMARIES.length; i++) {
            // Case is ignored, so "Partly Cloudy" matches. A null summary matches nothing and is
            // returned as null.
            if (SUMMARIES[i].equalsIgnoreCase(summary)) return context.getString(SUMMARY_TEXTS[i]);
        }
        return summary;
    }

    public static String getTimePattern(Context context) {
        // hh is 01 to 12 with an AM/PM marker, and HH is 00 to 23.
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * Formats epoch milliseconds in the named time zone; an unknown id means GMT.
     */
    public static String formatDate(long millis, String timeZoneId, String pattern) {
        // A new formatter is made for each call, because SimpleDateFormat instances are not safe
        // to share across threads.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // format(Object) takes the long as a Number of epoch milliseconds.
        return format.format(millis);
    }

    // ---------------------------------------------------------------- icons and backgrounds

    private static int iconIndex(String icon) {
        // Exact, case-sensitive match. Null or an unknown key gives -1, which maps to the cloudy
        // default.
        int index = Arrays.asList(ICON_KEYS).indexOf(icon);
        return index < 0 ? DEFAULT_ICON : index;
    }

    public static int getWeatherIcon(String icon) {
        return LARGE_ICONS[iconIndex(icon)];
    }

    /**
     * As getWeatherIcon(icon), large or small; a summary that mentions "Humid" shows the humidity
     * icon instead.
     */
    public static int getWeatherIcon(String summary, String icon, boolean large) {
        // String.valueOf turns a null summary into "null", so null never matches. The check is
        // case-sensitive, so "humid" does not match.
        if (String.valueOf(summary).contains("Humid")) return R.drawable.humidity;
        return large ? LARGE_ICONS[iconIndex(icon)] : SMALL_ICONS[iconIndex(icon)];
    }

    /**
     * The video background of an icon key. No background videos ship with the app
     * (isLiveBackgroundEnabled is off), so there is none.
     */
    public static LiveBackgroundRes getLiveBackground(String icon, Context context) {
        // Callers must handle null.
        return null;
    }

    public static boolean isLiveBackgroundEnabled() {
        return false;
    }

    /** Background shown behind each widget preview in the widget gallery. */
    public static int getDefaultWidgetSetting() {
        return R.drawable.default_bg_widget;
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    // ---------------------------------------------------------------- forecast data and gateway

    /**
     * The forecast JSON as a WeatherEntity, or null when it is not a forecast.
     */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Only syntax errors are caught. Gson also returns null for null or empty input.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (JsonSyntaxException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * The gateway's "param": URL-safe Base64 of the UTF-8 query, unpadded and on one line.
     */
    public static String encodeParam(String query) {
        // URL_SAFE uses "-" and "_" in place of "+" and "/". Example: "ab" encodes as "YWI" with
        // no trailing "=".
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encodeAddress(String address) {
        try {
            // Form encoding: spaces become "+", so "New York" gives "New+York".
            return URLEncoder.encode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return address;
        }
    }

    /**
     * The response body without surrounding white space or byte-order mark; null stays null.
     */
    public static String processResponse(String response) {
        if (response == null) return null;
        // Removes a byte-order mark anywhere in the text, not only at the start. trim then drops
        // spaces and control characters at both ends.
        return response.replace("\uFEFF", "").trim();
    }

    /**
     * The whole asset file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readAssetJson(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoded once at the end, so a multi-byte character split across two buffer reads
            // stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.loge(e);
            // To callers, an unreadable asset looks the same as an empty one.
            return "";
        }
    }

    // ---------------------------------------------------------------- settings

    public static boolean isFahrenheit(Context context) {
        // Stored as the text "true" or "false". Case is ignored, and anything else, or no value,
        // reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        // Stored as a boolean, unlike the string-backed flags around it. Keep the matching getter
        // when moving this key.
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }

    public static boolean isCurrentLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /** Full address of the current place, or only "region, country"; nothing writes it yet, so full. */
    public static boolean isShowFullAddress(Context context) {
        // Reads true while no value is stored.
        return SharedPreference.getBoolean(context, "KEY_SHOW_FULL_ADDRESS", true);
    }

    /**
     * First-run defaults of the unit settings, so every screen starts from the same units: km/h,
     * mbar and mm.
     */
    public static void prepareFirstRun(Context context) {
        // Values are stored as enum names, so formatPressure's valueOf can read them back.
        String[][] defaults = {{"WIND_SPEED_UNIT", WindSpeed.Kmh.toString()},
                {"PRESSURE_UNIT", Pressure.mbar.toString()}, {"PRECIPITATION_UNIT", Precipitation.mm.toString()}};
        for (String[] setting : defaults) {
            // Only missing or empty values are filled, so a unit the user already chose is kept.
            if (SharedPreference.getString(context, setting[0], "").isEmpty())
                SharedPreference.setString(context, setting[0], setting[1]);
        }
    }

    public static boolean isAdsRetryEnabled() {
        return true;
    }

    public static boolean isRadarDisabled() {
        return false;
    }

    // ---------------------------------------------------------------- device state

    /** Widgets are redrawn and refreshed only while the screen is on. */
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: GPS alone or network alone counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isPackageRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not running.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Exact match on the process name, so a package's extra processes named
            // "package:suffix" are not matched.
            if (packageName.equals(process.processName)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- widgets, lock screen, other apps

    private static void sendWidgetUpdate(Context context, ComponentName provider, int[] appWidgetIds) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The explicit component means only this provider receives the broadcast.
        intent.setComponent(provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    /**
     * Sends every widget provider of the app that has widgets placed an update for all of them.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // setPackage limits the query to this app's own receivers of the update action.
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            ActivityInfo info = receiver.activityInfo;
            ComponentName provider = new ComponentName(info.packageName, info.name);
            int[] ids = manager.getAppWidgetIds(provider);
            // A provider with no widgets placed would ignore the update: none is sent.
            if (ids.length > 0) sendWidgetUpdate(context, provider, ids);
        }
    }

    /**
     * The current place changed: the forecast cached under its fixed id is the old place's, so it is
     * dropped (the next show fetches the new place's), and the widgets redraw.
     */
    public static void onAddressChanged(Context context) {
        // Removed before the refresh, so the widgets do not redraw from the old place's forecast.
        ApplicationModules.getInstance().removeWeatherData(context, "CURRENT_ADDRESS");
        refreshWidgets(context);
    }

    /**
     * A clock tick: the widgets redraw, and so does the ongoing notification when it is on (from its
     * cached forecast while that is fresh).
     */
    public static void refreshClock(Context context) {
        refreshWidgets(context);
        if (isOngoingNotificationEnabled(context)) OngoingNotificationService.start(context, new Intent());
    }

    /**
     * Opens the system screen where the user lets this app draw over other apps, for the lock screen:
     * the answer arrives in onActivityResult under request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        // The "package:" URI opens this app's own entry rather than the list of all apps.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    /**
     * Sends an update for one widget to its own provider.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        // info is null for an id with no widget bound, and then nothing is sent.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info != null) sendWidgetUpdate(context, info.provider, new int[]{appWidgetId});
    }

    /**
     * Makes the daily and hourly lists of a widget reload their rows.
     */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each call makes that list's RemoteViewsFactory run onDataSetChanged and rebuild its
        // rows.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    private static void startApp(Context context, Intent intent) {
        // Needed when the context is not an activity, such as a widget or a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    public static void openCalendar(Context context) {
        // A selector intent opens whichever app claims the calendar category.
        startApp(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openAlarm(Context context) {
        startApp(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    // ---------------------------------------------------------------- dialogs and views

    public static MaterialDialog createDialog(Context context) {
        // Not cancelable: back presses and outside taps leave it open, so the caller must dismiss
        // it. The dialog is built here but not shown.
        return new MaterialDialog.Builder(context).content(R.string.lbl_please_wait).cancelable(false).build();
    }

    public static void showLoadingDialog(Context context, String message) {
        // Dismisses any earlier dialog first, so only one is showing and held at a time.
        hideLoadingDialog();
        loadingDialog = ProgressDialog.show(context, null, message);
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        // Cleared even when the dialog is not showing, so a stale or already-dismissed dialog is
        // not kept.
        loadingDialog = null;
    }

    /**
     * Sizes a dialog's view: the width as a percentage of the screen width; the height as a
     * percentage of the screen height, or a negative LayoutParams size passed on as it is.
     */
    public static void resizeDialogView(Context context, View view, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that is not yet attached has no params. New ones are made, and both sizes are set
        // below.
        if (params == null) params = new ViewGroup.LayoutParams(0, 0);
        // Example: 90 percent of a 1080-pixel-wide screen gives 972.
        params.width = ScreenUtils.getScreenWidth(context) * widthPercent / 100;
        // Negative values are MATCH_PARENT (-1) and WRAP_CONTENT (-2). Otherwise, 50 percent of
        // 1920 pixels gives 960.
        params.height = heightPercent < 0 ? heightPercent
                : context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        view.setLayoutParams(params);
    }

    /** Keeps the activity's screen on, or lets it turn off again. */
    public static void updateDisplayState(Context context, boolean keepScreenOn) {
        // Only an activity has a window to flag; any other context is ignored.
        if (!(context instanceof Activity)) return;
        if (keepScreenOn)
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static boolean hasText(TextView textView) {
        // Null text and empty text both count as none.
        return !TextUtils.isEmpty(textView.getText());
    }

    /** True when the laid-out text is cut off with an ellipsis; false before layout. */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) return false;
        for (int line = 0; line < layout.getLineCount(); line++) {
            // Any ellipsized line counts, not only the last one.
            if (layout.getEllipsisCount(line) > 0) return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    // ---------------------------------------------------------------- text

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // toUpperCase uses the default locale, so under Turkish "i" becomes "İ".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Search form of a name: accents removed, lower case, trimmed, so "São Paulo" matches "sao paulo".
     */
    public static String normalize(String text) {
        // NFD splits "ã" into "a" plus a combining tilde, which \p{M} then removes. Locale.ROOT
        // makes lower-casing the same in every language.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }

    /**
     * The supported app language for a country: a supported "language-COUNTRY" entry first, then
     * a supported language spoken there, else English.
     */
    public static String resolveLanguageCode(Context context, String countryCode) {
        List<String> supported = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        for (String language : supported) {
            // Suffix match with case ignored on both sides: for "br", the entry "pt-BR" matches.
            if (language.toUpperCase(Locale.ROOT).endsWith("-" + countryCode.toUpperCase(Locale.ROOT)))
                return language;
        }
        // The first match in the available-locale list wins.
        for (Locale locale : Locale.getAvailableLocales()) {
            // Matches bare language codes only, so a "pt-BR" entry in the list does not match
            // "pt".
            if (locale.getCountry().equalsIgnoreCase(countryCode) && supported.contains(locale.getLanguage()))
                return locale.getLanguage();
        }
        // English when neither pass finds a match.
        return "en";
    }
}
