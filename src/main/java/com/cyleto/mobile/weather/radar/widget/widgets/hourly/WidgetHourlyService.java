package com.cyleto.mobile.weather.radar.widget.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetProviderBase;
import com.cyleto.mobile.weather.radar.widget.widgets.transparent.TransparentDailyViewsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the hourly-forecast list of the widgets. Rows are built like the daily list's, one per
 * hour (temperature and feels-like in place of max and min), and an hourly-list click moves it to
 * the next five hours.
 */
public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TransparentDailyViewsFactory(this, intent) {
            @Override
            protected List<String> pageRequests() {
                return WidgetProviderBase.hourlyPageRequests;
            }

            @Override
            protected String labelPattern() {
                // "h a" shows 17:00 as "5 PM"; "HH:mm" shows it as "17:00".
                return WeatherUtils.is12HourFormat(WidgetHourlyService.this) ? "h a" : "HH:mm";
            }

            @Override
            protected List<HourlyForecastItem> createItems(WeatherEntity weatherData) {
                List<HourlyForecastItem> items = new ArrayList<>();
                // One row per hourly entry, in the forecast's order. An empty hourly list gives no
                // rows.
                for (DataHour dataHour : weatherData.getHourly().getData()) {
                    HourlyForecastItem item = new HourlyForecastItem();
                    item.icon = dataHour.getIcon();
                    // Seconds to milliseconds: 1700000000 s becomes 1700000000000 ms. The 1000L
                    // keeps the product a long even if getTime is an int.
                    item.time = dataHour.getTime() * 1000L;
                    item.temperatureMax = dataHour.getTemperature();
                    // The feels-like value goes into the min field, so it can be above the max.
                    item.temperatureMin = dataHour.getApparentTemperature();
                    items.add(item);
                }
                return items;
            }
        };
    }
}
