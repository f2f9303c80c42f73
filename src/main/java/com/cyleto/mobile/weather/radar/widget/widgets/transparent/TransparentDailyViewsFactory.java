/*
 * Supplies the rows of a widget's five-slot daily forecast list: each row shows a weekday label, a
 * weather icon and a high and low temperature for one day, or dashes when no weather data is
 * stored. The constructor reads the widget id from the launching intent and loads its address id
 * and temperature unit. Both onCreate and onDataSetChanged rebuild forecastItems through
 * refreshItems. refreshItems looks up the widget's address and cached weather, turns each daily
 * entry into a row and copies out the slice for the current pageIndex. When the shared
 * page-request list holds this widget's id, the next onDataSetChanged removes it and moves one
 * page on, and refreshItems wraps back to the first page once the days run out.
 */
package com.cyleto.mobile.weather.radar.widget.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetAddressManager;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetProviderBase;
import com.cyleto.mobile.weather.radar.widget.widgets.hourly.HourlyForecastItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TransparentDailyViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private WidgetAddressManager addressLoader;
    /**
     * Rows for the current page, cleared and refilled in place by refreshItems; a null entry
     * stands for a day with no data and renders as dashes in getViewAt.
     */
    private volatile List<HourlyForecastItem> forecastItems = new ArrayList<>();
    private volatile int appWidgetId;
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Zone used to format the day labels; it is the device zone until refreshItems replaces it
     * with the zone carried by the weather data.
     */
    private volatile String timezone = TimeZone.getDefault().getID();
    /**
     * Only "C" makes getViewAt convert; any other value shows the stored temperatures as they are.
     */
    private volatile String tempUnit = "C";
    /**
     * Zero-based page of five days, advanced by onDataSetChanged and reset to 0 by refreshItems on
     * wrap-around or when data is missing.
     */
    private int pageIndex = 0;

    public TransparentDailyViewsFactory(Context context, Intent intent) {
        this.context = context;

        // Without the extra the id is INVALID_APPWIDGET_ID, and every address lookup for this
        // factory then runs with that id.
        appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetProviderBase.loadAddressId(this.context, appWidgetId);

        tempUnit = (WeatherUtils.isFahrenheit(context) ? "F" : "C");
        addressLoader = new WidgetAddressManager();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        refreshItems();
    }

    @Override
    public void onDataSetChanged() {
        // Read again on each refresh so that a change of unit shows without recreating the
        // factory.
        tempUnit = (WeatherUtils.isFahrenheit(context) ? "F" : "C");
        // A pending page request for this widget moves the list to the next page of days
        if (pageRequests().contains(String.valueOf(appWidgetId))) {
            // remove(Object) drops only one matching entry, so each data-set change advances at
            // most one page even if the id was queued twice.
            pageRequests().remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        refreshItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Fixed at five slots. With fewer rows the extra slots get the bare item layout, and with
        // more rows (a page slice can hold six) only the first five are displayed.
        return 5;
    }

    /**
     * Last row built by getViewAt, which getLoadingView reuses; it stays null until the first row
     * is built.
     */
    private RemoteViews remoteViews;

    @Override
    public RemoteViews getViewAt(int position) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // Positions past the end of forecastItems skip the data binding but still receive the
        // click intent below.
        if (position <= forecastItems.size() - 1) {
            HourlyForecastItem item = forecastItems.get(position);

            if (item != null) {

                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly,
                        WeatherUtils.formatDate(item.time, timezone, labelPattern()));

                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getWeatherIcon(item.icon));


                // Stored temperatures are Fahrenheit, so Celsius mode converts before rounding: a
                // high of 68 shows "20".
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));

                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMin))));

                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMax)));

                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMin)));
                }
            } else {

                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,"--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        // These extras fill in the list's click template, so every slot opens the same address;
        // addressName stays empty until refreshItems has found weather data.
        Intent fillIntent = new Intent();
        fillIntent.putExtra("ADDRESS_NAME", addressName);
        fillIntent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The widget ids whose list should move to its next page: the daily list's clicks.
     */
    protected List<String> pageRequests() {
        return WidgetProviderBase.dailyPageRequests;
    }

    protected String labelPattern() {
        return "EEE";
    }

    /**
     * Every row the list pages through: one per day.
     */
    protected List<HourlyForecastItem> createItems(WeatherEntity weatherData) {
        List<HourlyForecastItem> items = new ArrayList<>();
        for (DataDay dataDay : weatherData.getDaily().getData()) {
            items.add(createHourlyItem(dataDay));
        }
        return items;
    }

    private HourlyForecastItem createHourlyItem(DataDay dataDay) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = dataDay.getIcon();
        // Daily times are in seconds and are scaled to the milliseconds formatDate gets, so 86400
        // becomes 86400000.
        item.time = dataDay.getTime() * 1000L;
        item.temperatureMin = dataDay.getTemperatureMin();
        item.temperatureMax = dataDay.getTemperatureMax();
        return item;
    }

    private void refreshItems() {

        int addressPosition = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        Address addressAtPosition = addressLoader.getAddressAtPosition(context, addressPosition, appWidgetId);
        // Rows are built only when both the address and its weather are non-null; otherwise the
        // list falls back to null placeholders.
        WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(addressAtPosition));

        forecastItems.clear();
        List<HourlyForecastItem> tempList = new ArrayList<>();

        if (weatherData != null && addressAtPosition != null) {
            timezone = weatherData.getTimezone();
            addressName = addressAtPosition.getFormatted_address();
            List<HourlyForecastItem> rows = createItems(weatherData);

            int maxShow = 5;
            // This first start value only feeds the wrap check and is recomputed right after it.
            int indexStart = (pageIndex - 1) * maxShow;

            // Wrap back to the first page once the days run out
            if (indexStart >= rows.size() || (pageIndex * maxShow) >= rows.size()) {
                pageIndex = 0;
            }
            indexStart = pageIndex * maxShow;
            int indexEnd = maxShow * (pageIndex + 1);
            // Shift the last page back so it still ends at the final day
            if (indexEnd >= rows.size()) {
                // For eight rows on page 1: indexStart is 5 and indexEnd is 10, so the start moves
                // back by 10 - 7 = 3 to index 2.
                indexStart = Math.max(0, indexStart - (indexEnd - (rows.size() - 1)));
            }

            // The loop is inclusive at both ends. On page 0 with eight rows it takes rows 0 to 5,
            // and on page 1 it takes rows 2 to 6.
            for (int i = indexStart; i <= indexEnd; i++) {
                // This bound excludes the final element of rows as well as any index past the end.
                if (i < rows.size() - 1) {
                    tempList.add(rows.get(i));
                }
            }

        } else {
            pageIndex = 0;
            // Six nulls, so each of the five slots in getViewAt shows dashes.
            for (int i = 0; i <= 5; i++) {
                tempList.add(null);
            }

        }
        forecastItems.addAll(tempList);
    }
}
