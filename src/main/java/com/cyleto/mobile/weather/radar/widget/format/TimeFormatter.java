/*
 * Turns epoch milliseconds into display strings, using Joda-Time patterns and, where no date
 * pattern is stored, the device's java.text date format. Most methods take a fixed UTC offset in
 * milliseconds; formatDateInTimeZone takes a zone ID instead. The stored pattern is read from the
 * "DATE_FORMAT" preference, and formatDayAndDate joins a localized weekday with that date. Any
 * exception is logged and gives "" instead of propagating.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import android.content.Context;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeFormatter {
    public TimeFormatter() {

    }

    /**
     * Example: dateMillis 0, offset 3600000 and format "HH:mm" give "01:00". An invalid pattern,
     * or an offset outside the range Joda accepts, throws and ends in "". No locale is set, so the
     * default locale is used.
     */
    public static String formatDate(long dateMillis, int timeZoneOffsetMillis, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone foreCastZone = DateTimeZone.forOffsetMillis(timeZoneOffsetMillis);
            DateTime dt = new DateTime(dateMillis, foreCastZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }


    public static String formatDateLocalized(Context context, long dateMillis, int timeZoneOffsetMillis, String format) {
        try {
            // The app's locale decides the month and weekday names, for example for "EEE".
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format).withLocale(LocaleContextHelper.getLocale(context.getResources()));
            DateTimeZone foreCastZone = DateTimeZone.forOffsetMillis(timeZoneOffsetMillis);
            DateTime dt = new DateTime(dateMillis, foreCastZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }


    public static String formatDateWithPreference(Context context, long dateMillis, int timeZoneOffsetMillis) {
        try {
            DateTimeZone foreCastZone = DateTimeZone.forOffsetMillis(timeZoneOffsetMillis);
            DateTime dt = new DateTime(dateMillis, foreCastZone);

            String datePref = SharedPreference.getString(context, "DATE_FORMAT", "");
            String dateString = "";
            // The stored pattern is used unless it is empty or equals the "SYSTEM_DATE_FORMAT"
            // marker (ignoring case). In those cases the device's date setting applies.
            if (!datePref.isEmpty() && !datePref.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                dateString = DateTimeFormat.forPattern(datePref).withLocale(LocaleContextHelper.getLocale(context.getResources())).print(dt);

            } else {
                String dateFormatSetting;
                dateFormatSetting = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

                java.text.DateFormat df;
                // With no device pattern set, the medium date format for the app's locale is used.
                if (TextUtils.isEmpty(dateFormatSetting))
                    df = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
                else
                    df = new SimpleDateFormat(dateFormatSetting, LocaleContextHelper.getLocale(context.getResources()));
                // java.text formats default to the device zone. Copying dt's fixed offset keeps
                // the calendar day of the forecast place, which can differ from the local day near
                // midnight.
                df.setTimeZone(dt.getZone().toTimeZone());

                dateString = df.format(dt.getMillis());

                dateString = dateString.trim();
            }
            return dateString;
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    public static String formatCurrentDateInZone(Context context, int timeZoneOffsetMillis, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format).withLocale(LocaleContextHelper.getLocale(context.getResources()));
            DateTimeZone foreCastZone = DateTimeZone.forOffsetMillis(timeZoneOffsetMillis);
            // Same as formatDateLocalized, with the current time as the instant.
            DateTime dt = new DateTime(System.currentTimeMillis(), foreCastZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    public static String formatNow(int timeZoneOffsetMillis, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone foreCastZone = DateTimeZone.forOffsetMillis(timeZoneOffsetMillis);
            DateTime dt = new DateTime(System.currentTimeMillis(), foreCastZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    public static String formatDateInTimeZone(Context context, long dateMillis, String timezone) {
        try {
            // An unrecognised ID gives GMT from TimeZone.getTimeZone instead of throwing.
            DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone));
            DateTime dt = new DateTime(dateMillis, zone);

            String datePref = SharedPreference.getString(context, "DATE_FORMAT", "");

            String dateString = "";

            // Same choice between the stored pattern and the device format as in
            // formatDateWithPreference.
            if (!datePref.isEmpty() && !datePref.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                dateString = DateTimeFormat.forPattern(datePref).withLocale(LocaleContextHelper.getLocale(context.getResources())).print(dt);

            } else {
                String dateFormatSetting;
                dateFormatSetting = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

                java.text.DateFormat df;
                if (TextUtils.isEmpty(dateFormatSetting))
                    df = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
                else
                    df = new SimpleDateFormat(dateFormatSetting, LocaleContextHelper.getLocale(context.getResources()));
                df.setTimeZone(dt.getZone().toTimeZone());

                dateString = df.format(dt.getMillis());

                dateString = dateString.trim();
            }
            return dateString;
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }


    /**
     * Returns today's weekday and date at the given offset, as "EEE" from formatDateLocalized
     * followed by the preferred date format.
     */
    public static String formatDayAndDate(Context context, int timeZoneOffsetMillis) {
        StringBuilder builder = new StringBuilder();
        String day = TimeFormatter.formatDateLocalized(context, System.currentTimeMillis(), timeZoneOffsetMillis, "EEE");
        String date = TimeFormatter.formatDateWithPreference(context, System.currentTimeMillis(), timeZoneOffsetMillis);

        // The weekday is skipped when the date already starts with it. Day "Mon" with date "Mon,
        // …" stays as the date, while a date that begins with digits becomes "Mon, " plus the
        // date.
        if (!date.startsWith(day)) {
            builder.append(day);
            builder.append(", ");
        }

        builder.append(date);
        return builder.toString().trim();
    }

}
