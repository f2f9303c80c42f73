/*
 * Stores widget opacity and click-behaviour options through the SharedPreference helper, with one
 * setter/getter pair per option. Each pair must use the same key literal, because renaming only
 * one side would make the getter read a key the setter never writes.
 */
package com.cyleto.mobile.weather.radar.widget.widgets;

import android.content.Context;

import com.utility.SharedPreference;

public class WidgetSettings
{
    public static void setTransparentWidgetOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }

    public static float getTransparentWidgetOpacity(Context context) {
        // The opacity is read with 0.05f as the default argument, and neither this method nor the
        // setter checks the float's range.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean show) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", show);
    }

    public static boolean getShowSettingOnWidget(Context context) {
        // Unlike the two click options below, this flag is read with true as its default argument.
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarWhenClickDate(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", open);
    }

    public static boolean getOpenCalendarWhenClickDate(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmWhenClickTime(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", open);
    }

    public static boolean getOpenAlarmWhenClickTime(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }
}
