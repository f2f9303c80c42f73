/*
 * Holds the behaviour shared by the app's home-screen weather widgets. Subclasses say how many
 * rows they span, which layout they use and how to draw one widget, and this class handles the
 * platform callbacks, click wiring and refresh requests. onAppWidgetOptionsChanged stores the
 * widget's maximum height in shared preferences, keyed by row count, and the hasDetailHeight,
 * hasCompactHeight and hasFullHeight checks read it back to decide how much to show. onUpdate
 * applies the locale and reads the display formats, then calls updateWidget for each id. Taps come
 * back to this same provider as broadcasts that carry an action extra and the widget id, and
 * onReceive dispatches them to address paging, refresh, list paging, or opening the calendar,
 * alarm or settings.
 */
package com.cyleto.mobile.weather.radar.widget.widgets.provider;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.custom.WallpaperDrawable;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.ActionLauncher;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.format.WidgetBackgrounds;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.service.WidgetService;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetAddressManager;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetProviderBase;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetSettings;
import com.cyleto.mobile.weather.radar.widget.widgets.transparent.WidgetTransparentDailyService;
import com.cyleto.mobile.weather.radar.widget.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base widget provider with shared helpers; subclasses supply the layout and update logic.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Created on demand in onReceive before the next or previous action uses it; nothing else in
     * this class assigns it.
     */
    protected WidgetAddressManager addressManager;
    /**
     * Set to "F" or "C" by updateFormats; the initial "C" holds until that method has run on this
     * instance.
     */
    protected String temperatureUnit = "C";
    /**
     * Either "12h" or "24h", set by updateFormats. The empty-widget builders read it to choose
     * between the "hh:mm a" and "HH:mm" clock patterns, so if updateFormats has not run on this
     * instance they use the 12-hour default.
     */
    protected String clockFormat = "12h";
    /**
     * Number of stored addresses, taken in onUpdate before any widget is drawn; it stays 0 until
     * then.
     */
    protected int addressCount = 0;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first widget of this provider is placed. The event goes to the default
        // EventBus only when ActionLauncher says the auto-start prompt should be shown.
        if (ActionLauncher.shouldShowEnableAutoStart(context)) EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
    }

    /**
     * Makes the same check as onEnabled, at the moment the last widget of this provider is
     * removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (ActionLauncher.shouldShowEnableAutoStart(context)) EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The locale-wrapped context is used for the preference writes and the refresh below.
        context = LocaleContextHelper.applyLocale(context);
        // The launcher's maximum height in dp is the only option read. The subclass's row count
        // picks which preference key receives it and which threshold decides large resolution.
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // The thresholds are 100, 224, 345 and 468 for one to four rows, the same values
        // hasCompactHeight checks. For example, a two-row widget reporting 230 stores 230 and
        // turns large resolution on, while one reporting 200 turns it off. A row count outside 1
        // to 4 stores nothing and leaves the flag as it was.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetProviderBase.setLargeResolution(context, true);
            } else {
                WidgetProviderBase.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetProviderBase.setLargeResolution(context, true);
            } else {
                WidgetProviderBase.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetProviderBase.setLargeResolution(context, true);
            } else {
                WidgetProviderBase.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetProviderBase.setLargeResolution(context, true);
            } else {
                WidgetProviderBase.setLargeResolution(context, false);
            }
        }

        // All widgets are redrawn, not just this one, because the stored heights are keyed by row
        // count rather than by widget id.
        WeatherUtils.refreshWidgets(context);

        DebugLog.loge("\n---------------\nRow: " + getRowCount() +
                "\nmaxHeight: " + maxHeight +
                "\n---------------");
    }

    /**
     * The lowest of the three height tiers, with thresholds 89, 198, 308 and 417 for one to four
     * rows, read from the heights stored by onAppWidgetOptionsChanged. A missing preference
     * defaults to 1, so before any options change every tier check returns false. The exception is
     * a device whose model starts with the listed prefix, which passes the one- and two-row checks
     * here whatever the height.
     */
    protected boolean hasDetailHeight(Context context) {
        String deviceName = Build.MODEL;

        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return (maxHeight >= 89) || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return (maxHeight >= 198) || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return (maxHeight >= 308);
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return (maxHeight >= 417);
        }
        return false;
    }

    /**
     * The middle tier, with thresholds 100, 224, 345 and 468. A two-row widget stored at 230
     * passes this check and hasDetailHeight (198) but fails hasFullHeight (270).
     */
    protected boolean hasCompactHeight(Context context) {
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return (maxHeight >= 100);
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return (maxHeight >= 224);
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return (maxHeight >= 345);
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return (maxHeight >= 468);
        }
        return false;
    }

    /**
     * The highest tier, with thresholds 125, 270, 415 and 560 for one to four rows. As in the
     * other two checks, a row count outside that range returns false.
     */
    protected boolean hasFullHeight(Context context) {
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            return (maxHeight >= 125);
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            return (maxHeight >= 270);
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            return (maxHeight >= 415);
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            return (maxHeight >= 560);
        }
        return false;
    }

    /**
     * Builds the widget's date text. The weekday abbreviation is formatted by UtilsLib without
     * timezoneId, while the date string is formatted in timezoneId.
     */
    protected String formatDateLine(Context context, String timezoneId) {
        StringBuilder dateLine = new StringBuilder();
        String currentDayInWeek = UtilsLib.getDateTime(System.currentTimeMillis(), "EEE");
        String date = TimeFormatter.formatDateInTimeZone(context, System.currentTimeMillis(), timezoneId);

        // The weekday is added only when the formatted date does not already begin with it. A date
        // that already starts with "Tue" is kept as is; one that does not becomes "Tue, " followed
        // by the date.
        if (!date.startsWith(currentDayInWeek)) dateLine.append(currentDayInWeek).append(", ");
        dateLine.append(date);
        return dateLine.toString().trim();
    }

    /**
     * Reads the WIND_SPEED_UNIT preference, defaulting to km/h, and converts speed with the
     * matching WeatherUtils helper. The result is rounded to a whole number and followed by a
     * space and the unit label, so a converted 12.6 becomes "13" plus the label. Any stored value
     * other than the four named units falls through to the last branch, which rounds the input
     * unchanged and labels it with the distance_mi string.
     */
    public static String formatWindSpeed(Context context, double speed) {
        StringBuilder windSpeed = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(speed))));
            windSpeed.append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.convertToMs(speed))));
            windSpeed.append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(speed))));
            windSpeed.append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.convertToFts(speed))));
            windSpeed.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            windSpeed.append(String.valueOf(Math.round(speed)));
            windSpeed.append(" ").append(context.getString(R.string.distance_mi));
        }

        return windSpeed.toString().trim();
    }

    /**
     * A summary containing "Humid" overrides the condition icon, whatever the
     * icon code is.
     */
    protected int getIconResource(String summary, String icon) {
        int resourceId = WeatherUtils.getWeatherIcon(icon);
        if (summary.contains("Humid")) {
            resourceId = R.drawable.humidity;
        }
        return resourceId;
    }

    /**
     * Asks for new data only when three gates all pass: WidgetProviderBase says the address is
     * due, the device has a network connection, and the stored weather is at least 30 minutes old
     * (1,800,000 ms). Any null argument returns at once.
     */
    protected void refreshIfStale(Context context, Address activeAddress, WeatherEntity weatherEntity) {
        if (context == null || activeAddress == null || weatherEntity == null) return;

        long now = System.currentTimeMillis();
        if (WidgetProviderBase.isRefreshDue(ApplicationModules.getAddressId(activeAddress))) {
            if (UtilsLib.isNetworkConnect(context)) {
                // The absolute difference means an update time ahead of the clock also counts as
                // age. Data updated 20 minutes ago gives 1,200,000 ms, below the limit, so nothing
                // is requested.
                long refreshedTimeDiff = Math.abs(now - weatherEntity.getUpdatedTime());
                if (refreshedTimeDiff >= 30 * 60 * 1000) {
                    requestRefresh(context, activeAddress);
                }
            }
        }
    }

    /**
     * The dark-background preference overrides whatever WidgetBackgrounds maps the key to.
     */
    protected int getBackgroundRes(Context context, String backgroundKey) {
        int bgRes = WidgetBackgrounds.getWidgetBackground(backgroundKey);
        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            bgRes = R.drawable.dark_widget_bg;
        }
        return bgRes;
    }

    /**
     * Returns the location's offset from UTC in milliseconds. The entity's offset is text holding
     * a decimal number of hours, so "5.5" becomes 5.5 × 3,600,000 = 19,800,000. For the
     * current-location address the daylight check uses the device's default zone; for any other
     * address it uses the entity's timezone id.
     */
    protected int getTimeZoneOffset(Address activeAddress, WeatherEntity weatherEntity) {
        try {
            int timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            if (activeAddress.isCurrentAddress) {
                // While the zone is in daylight time, both arms of the ternary yield raw offset
                // plus DST savings, because the first arm is taken only when the parsed offset
                // already equals that sum. A zone with raw offset −18,000,000 and 3,600,000
                // savings gives −14,400,000 whatever the entity held. Outside daylight time the
                // parsed offset is returned as is.
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {//In Daylight saving time
                    return (TimeZone.getDefault().getRawOffset() +
                            TimeZone.getDefault().getDSTSavings() == timezoneOffset)
                            ? timezoneOffset : TimeZone.getDefault().getRawOffset() +
                            TimeZone.getDefault().getDSTSavings();
                } else {
                    return timezoneOffset;
                }
            } else {
                // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown
                // id makes the check use GMT's daylight state.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    return (timeZone.getRawOffset() +
                            timeZone.getDSTSavings() == timezoneOffset)
                            ? timezoneOffset : timeZone.getRawOffset() +
                            timeZone.getDSTSavings();
                } else {
                    return timezoneOffset;
                }
            }
        } catch (Exception e) {
            // A null or unparsable offset, or a null argument, ends here and yields 0, which is
            // UTC.
            DebugLog.loge(e);
            return 0;
        }
    }

    /**
     * When the screen is off the whole update is skipped, including the superclass call, so
     * widgets keep their previous content until a later update.
     */
    @Override
    public void onUpdate(Context appContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!WeatherUtils.isScreenOn(appContext)) {
            return;
        }
        final Context context = LocaleContextHelper.applyLocale(appContext);
        // The address count and display formats are read once per broadcast, before any widget is
        // drawn, so every updateWidget call in this loop sees the same values.
        addressCount = ApplicationModules.getAddressList(context).size();

        updateFormats(context);

        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget is updated in its own try block, so an exception in one does not stop
            // the others from being drawn.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Wires every tap target of a full widget layout. The navigation, refresh and list-template
     * intents are broadcasts back to this provider built by createBroadcastIntent, so onReceive
     * handles them. Opening the app and opening the menu start activities directly.
     */
    protected void bindClickActions(Context context, RemoteViews rv, int appWidgetId, Address activeAddress) {
        //Bind Widget Action
        PendingIntent nextWidget = createBroadcastIntent(context, appWidgetId,
                "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_NEXT");
        PendingIntent previousWidget = createBroadcastIntent(context, appWidgetId,
                "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_PREVIOUS");
        PendingIntent refreshWidget = createBroadcastIntent(context, appWidgetId,
                "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH");
        // The loading animation gets a broadcast whose action "fake" matches none of the branches
        // in onReceive, so taps on it during a refresh do nothing. It uses 11 instead of the
        // widget id, so every widget shares the same PendingIntent for it.
        PendingIntent fakePendingIntent = createBroadcastIntent(context, 11, "fake");
        rv.setOnClickPendingIntent(R.id.iv_next_widget, nextWidget);
        rv.setOnClickPendingIntent(R.id.iv_previous_widget, previousWidget);
        rv.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidget);
        rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakePendingIntent);

        //Bind Hourly and Daily
        PendingIntent hourlyNext = createBroadcastIntent(context, appWidgetId,
                "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_HOURLY_NEXT");
        PendingIntent dailyNext = createBroadcastIntent(context, appWidgetId,
                "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_DAILY_NEXT");
        // A row click in either list is delivered through its template, so it reaches onReceive as
        // the paging action for this widget.
        rv.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNext);
        rv.setPendingIntentTemplate(R.id.widget_daily_list, dailyNext);

        bindDateHourClicks(context, rv, appWidgetId);
        //Bind Open App Event
        Intent intent = new Intent(context, SettingActivity.class);
        // The action is set to the widget id so that each widget's open-app PendingIntent is
        // distinct. Extras are ignored when the system matches PendingIntents, so without this
        // FLAG_UPDATE_CURRENT would make every widget carry the location of the last one bound.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", activeAddress.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openApp = PendingIntent.getActivity(context, 134217728, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.rl_widget, openApp);

        //Bind Menu Event
        intent = new Intent(context, MainActivity.class);
        // The menu intent has no per-widget action, so all widgets share one PendingIntent, which
        // carries only this fixed extra.
        intent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent menu = PendingIntent.getActivity(context, 134217728,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_widget_setting, menu);
        // The settings icon always gets its click target; the preference controls only whether it
        // is visible.
        if (WidgetSettings.getShowSettingOnWidget(context)) {
            rv.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * Shared by the full and empty layouts, so the date and clock stay tappable even when no
     * location is found. What the taps open is decided later in onReceive from the widget
     * settings.
     */
    private void bindDateHourClicks(Context context, RemoteViews rv, int appWidgetId) {
        //Bind Open Calendar App Event
        PendingIntent openCalendar = createBroadcastIntent(context, appWidgetId,
                "WIDGET_OPEN_CALENDAR");
        //Bind Open Alarm Event
        PendingIntent openAlarm = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");

        rv.setOnClickPendingIntent(R.id.tv_widget_date, openCalendar);
        rv.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarm);
    }

    /**
     * Calls super first so the standard widget broadcasts reach onUpdate and the other callbacks.
     * Custom taps are then recognised by the action extra that createBroadcastIntent adds, not by
     * the intent's own action, which has the widget id appended.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null) return;
        Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the broadcast has no widget id extra.
        int appWidgetId = -1;
        if (extras.containsKey("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_ACTION", ""));
        }

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        // The branches are separate ifs, but the action strings all differ, so at most one runs.
        // An action that matches none of them, such as the loading animation's, is only logged.
        if (!action.isEmpty()) {
            DebugLog.loge("[" + appWidgetId + "]: " + action);
            // The address manager is created lazily because a receiver instance may be fresh for each
            // broadcast, so the field cannot be assumed set from an earlier call.
            if (addressManager == null) addressManager = new WidgetAddressManager();

            if (action.equals("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_NEXT")) {
                addressManager.showNextAddress(context, appWidgetId, getWidgetClass());
            }

            if (action.equals("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_PREVIOUS")) {
                addressManager.showPreviousAddress(context, appWidgetId, getWidgetClass());
            }

            if (action.equals("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH")) {
                // The stored refresh time is cleared before requesting, so a manual tap forces a
                // fetch even inside the interval isRefreshDue would otherwise block.
                String addressId = WidgetProviderBase.loadAddressId(context, appWidgetId);
                WidgetProviderBase.clearRefreshTime(addressId);
                DebugLog.loge("address_id: " + addressId);
                // The id stored for the widget is looked up as an address. When none is found, no
                // refresh is requested and the widget view is left unchanged, though its refresh
                // time has already been cleared.
                Address activeAddress = ApplicationModules.getAddressByName(context, addressId);
                if (activeAddress != null) {
                    // The id derived from the found address is stored for this widget before the
                    // service is asked to refresh.
                    WidgetProviderBase.putAddressId(appWidgetId, ApplicationModules.getAddressId(activeAddress));
                    requestRefresh(context, activeAddress);
                    // Swaps the refresh icon for its animation right after the service start is
                    // requested.
                    updateWidgetLoading(context, appWidgetId);
                }
            }

            if (action.equals("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_HOURLY_NEXT")) {
                // The widget id is recorded as text in the shared WidgetProviderBase collection
                // before the redraw is requested, so the page request already exists when the
                // widget is rebuilt.
                WidgetProviderBase.hourlyPageRequests.add(String.valueOf(appWidgetId));
                WeatherUtils.refreshWidget(context, appWidgetId);
            }

            if (action.equals("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_DAILY_NEXT")) {
                WidgetProviderBase.dailyPageRequests.add(String.valueOf(appWidgetId));
                WeatherUtils.refreshWidget(context, appWidgetId);
            }

            // When the matching widget setting is off, calendar and alarm taps fall back to this
            // widget's settings screen.
            if (action.equals("WIDGET_OPEN_CALENDAR")) {
                if (WidgetSettings.getOpenCalendarWhenClickDate(context)) {
                    WeatherUtils.openCalendar(context);
                } else {
                    openSettings(context, appWidgetId);
                }
            }

            if (action.equals("WIDGET_OPEN_ALARM")) {
                if (WidgetSettings.getOpenAlarmWhenClickTime(context)) {
                    WeatherUtils.openAlarm(context);
                } else {
                    openSettings(context, appWidgetId);
                }
            }
        }
    }

    /**
     * Starts SettingActivity for the widget's stored address, using the widget id as the action
     * just as bindClickActions does. Any exception is caught and printed, so the broadcast
     * handling still finishes.
     */
    private void openSettings(Context context, int appWidgetId) {
        try {
            String addressId = WidgetProviderBase.loadAddressId(context, appWidgetId);
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            Address address = ApplicationModules.getAddressByName(context, addressId);
            // MainActivity selects the page by formatted address, which differs from the id for the
            // current location.
            intent.putExtra("KEY_LOCATION_WIDGET", address == null ? addressId : address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout shown when no location is available. It shows the date in the device's
     * default zone, the current clock time and the background from getBackgroundRes. Unlike
     * bindClickActions, the open-app intent carries the widget id as an extra instead of a
     * location.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_location_not_found,
                context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context,
                TimeZone.getDefault().getID()));

        int resBackground = getBackgroundRes(context, "");
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, resBackground);

        if (clockFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        // Only the date and hour taps and the whole-widget tap are wired here; this layout gets no
        // navigation or refresh targets.
        bindDateHourClicks(context, remoteViews, appWidgetId);

        //Bind Open App Event
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openApp = PendingIntent.getActivity(context, 134217728, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.rl_widget, openApp);
        return remoteViews;
    }

    /**
     * Shows the same content as buildEmptyViews, but the background is a bitmap from
     * applyBackgroundAlpha at the opacity stored in the widget settings, not a drawable resource.
     */
    public RemoteViews buildTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_empty);
        remoteViews.setTextViewText(R.id.tv_location_not_found,
                context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context,
                TimeZone.getDefault().getID()));

        if (clockFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateHourClicks(context, remoteViews, appWidgetId);

        applyBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getTransparentWidgetOpacity
                (context));

        //Bind Open App Event
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openApp = PendingIntent.getActivity(context, 134217728, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, openApp);
        return remoteViews;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindListAdapters(Context context, RemoteViews rv, int appWidgetId) {
        // Each list gets its own service intent that carries this widget's id as an extra.
        Intent intent = new Intent(context, WidgetTransparentDailyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Unique data per widget so each one gets its own adapter
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_daily_list, intent);
        rv.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        intent = new Intent(context, WidgetHourlyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Extras are ignored when the platform compares intents. The data URI is built from the
        // whole intent, extras included, and that is what keeps two widgets from sharing one
        // adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_hourly_list, intent);
        rv.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Produces a background bitmap. It starts from a left-to-right gradient between two identical
     * colors, so the fill is solid, with alpha set to opacity × 255 rounded: 0.5 gives 128 and 1.0
     * gives 255. A WallpaperDrawable built from that bitmap with radius 50 is then drawn back onto
     * it, and the result is set on iv_background_widget.
     */
    protected void applyBackgroundAlpha(Context context, RemoteViews remoteViews, int appWidgetId, float opacity) {
        try {
            Drawable wallpaper = createGradient(context, R.color.dark, R.color.dark);
            wallpaper.setAlpha(Math.round(opacity * 255));
            Bitmap bitmap = WallpaperDrawable.toBitmap(wallpaper);

            Canvas canvas = new Canvas(bitmap);
            WallpaperDrawable blurWallpaper = new WallpaperDrawable(bitmap);
            blurWallpaper.setRadius(50f);
            blurWallpaper.draw(canvas);

            remoteViews.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            // Only a missing color resource is caught here; any other exception propagates to the
            // caller.
            DebugLog.loge(e);
        }
    }

    /**
     * Both color ids are resolved through ContextCompat, which throws Resources.NotFoundException
     * for an unknown id, the case applyBackgroundAlpha catches.
     */
    private GradientDrawable createGradient(Context context, int colorIdFrom, int colorIdTo) {
        return new GradientDrawable(GradientDrawable.Orientation
                .LEFT_RIGHT, new int[]{ContextCompat.getColor(context, colorIdFrom), ContextCompat.getColor(context,
                colorIdTo)});
    }

    /**
     * Copies the clock and temperature settings into fields that later drawing code on this
     * instance uses. onUpdate calls it before updating any widget.
     */
    protected void updateFormats(Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            clockFormat = "12h";
        } else {
            clockFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Builds a broadcast to this provider's runtime class, so a subclass receives its own taps.
     * Every call shares request code 0 and FLAG_UPDATE_CURRENT, so the action with the widget id
     * appended (for example "WIDGET_OPEN_ALARM" with id 7 gives "WIDGET_OPEN_ALARM7") is what
     * keeps each widget and each button on its own PendingIntent. Without it, later calls would
     * overwrite the extras of earlier ones.
     */
    protected PendingIntent createBroadcastIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts WidgetService with a refresh marker extra and the address id. A failure to start is
     * logged and swallowed, so callers carry on.
     */
    protected void requestRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge("");
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH",
                    "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH");
            serviceIntent.putExtra("ADDRESS_ID", addressId);
            WidgetService.start(context, serviceIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Pushes a new RemoteViews of the subclass layout that only toggles the refresh icon and its
     * animation. The animation is shown when WidgetProviderBase has an address for the widget;
     * otherwise the plain refresh icon is shown.
     */
    protected void updateWidgetLoading(Context context, int appWidgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetProviderBase.hasWidgetAddress(appWidgetId)) {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Draws one widget. onUpdate calls it for each id inside a try block, after setting
     * addressCount and the format fields.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Passed to WidgetAddressManager on next and previous taps.
     */
    public abstract Class getWidgetClass();

    /**
     * Must return 1 to 4 for the stored heights and height checks to apply. Any other value makes
     * all three height checks return false and stores no height.
     */
    public abstract int getRowCount();

    /**
     * The layout used by updateWidgetLoading, which sets visibility on iv_refresh_widget and
     * iv_refresh_widget_animation, so this layout needs both views.
     */
    public abstract int getLayoutId(Context context);

}
