package com.cyleto.mobile.weather.radar.widget.format;

/**
 * The date patterns offered for the DATE_FORMAT setting (valid for both SimpleDateFormat and
 * Joda-Time), and the actions of the radar screen's drawer menu.
 */
public class DateFormats {
    /**
     * MMM prints an abbreviated month name in the formatter's locale. Every other pattern is
     * numeric only.
     */
    public static final String[] formats = {"MMM d, yyyy", "d MMM yyyy", "dd/MM/yyyy", "MM/dd/yyyy",
            "yyyy/MM/dd", "dd-MM-yyyy", "yyyy-MM-dd", "dd.MM.yyyy"};

    public enum MenuActionType {
        HOME, WEATHER_FORECAST, MANAGER_LOCATION
    }
}
