/*
 * Runs as a JobIntentService job that posts the daily weather notification for the hour given in
 * HOUR_OF_DAY. onHandleWork runs on the job's background thread. It goes ahead only during minutes
 * 0 to 5 of that hour and only once per day and hour, tracked by a flag stored under the same
 * shared-preference key AlarmService uses. It then picks an address and posts cached weather at
 * once. If the cache is missing or at least 15 minutes old and a network is present, it starts a
 * fetch on the main thread; a successful fetch reposts and saves the weather.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.Currently;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherFetcher;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {
    private String notificationFlag;
    /**
     * Built when the service object is constructed on the main thread, so requestWeather is posted
     * there instead of running on the job thread.
     */
    private Handler handler = new Handler();
    private WeatherEntity weatherEntity;
    private String addressName;
    /**
     * Set to null at the start of each load and then to the chosen address; onWeatherSuccess uses
     * it to build the cache key.
     */
    private Address address = new Address();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context from LocaleContextHelper backs getString and the summary text used
        // in the notification.
        super.attachBaseContext(LocaleContextHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("");
        // Work without an HOUR_OF_DAY extra does nothing.
        if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // "HH" gives 00 to 23 and "mm" gives 00 to 59, which parseInt turns into 0 to 23 and 0
            // to 59.
            int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            // Day/month/year plus a space and the hour, so the flag changes for each new day or
            // hour slot.
            notificationFlag = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // For hour 18, the work proceeds from 18:00 through 18:05 and is dropped at 18:06 or
            // at any other hour.
            if (hour == currentHour && currentMinutes <= 5) {
                String key = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.DAILY_NOTIFICATION_FLAG";
                String oldNotificationFlag = SharedPreference.getString(this, key, "");
                // Stored before the address and weather load, so a repeated run in the same window
                // stops here whatever the load does.
                if (!oldNotificationFlag.equals(notificationFlag)) {
                    SharedPreference.setString(this, key, notificationFlag);
                    loadAddressAndWeather();
                }
            }
        }
    }

    /**
     * Joda-Time formats the timestamp in its default time zone with the given pattern.
     */
    private String formatDate(long timestamp, String pattern) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
        // withLocale returns a new formatter, so it is kept to print in English.
        formatter = formatter.withLocale(Locale.ENGLISH);
        return formatter.print(timestamp);
    }

    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null entity posts nothing, so any earlier notification stays as it was.
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // The entity's temperature is in Fahrenheit. The Celsius text converts it and rounds
            // half up, so 20.5 shows as 21°C.
            String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                temperature = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
            }
            int summaryIcon = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(addressName)
                    .setContentText(temperature)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(summaryIcon);

            // Creating the channel again with the same id keeps a single channel, so running this
            // on every post is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("weather_daily_notification",
                        getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                notificationBuilder.setChannelId("weather_daily_notification");
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = notificationBuilder.build();
            // Setting flags outright drops whatever build() put there, leaving only auto-cancel,
            // so a tap clears the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            assert notificationManager != null;
            // The fixed id 1100 makes every post replace the previous daily notification,
            // including one from AlarmService.
            notificationManager.notify(1100, notification);
        }
    }

    private void loadAddressAndWeather() {
        // When the current-location setting is true, the stored address object is read; otherwise
        // the first entry of a non-empty saved list is used.
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();

        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }
        // Only a missing address cancels the posted notification; a missing geometry or location
        // returns below with the notification left in place.
        if (address == null) NotificationManagerCompat.from(this).cancel(1100);
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;

        addressName = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();

        String addressId = ApplicationModules.getAddressId(address);
        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, addressId);

        // Posts from the cache before the age check, so old data is visible until a successful
        // fetch replaces it.
        showWeatherNotification();

        // 900000 ms is 15 minutes. An entity updated 5 minutes ago skips the fetch, while one 15
        // or more minutes old, or none at all, is fetched when the network is connected.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
            DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(
                    weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
        } else if (UtilsLib.isNetworkConnect(this)) {
            handler.post(() -> requestWeather(lat, lng));
        }
    }

    private void requestWeather(double lat, double lng) {
        new WeatherFetcher(RequestType.NOTIFI_WEATHER, this).getWeatherData(lat, lng, 0L);
    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String response, String requestTag) {
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            // Whatever the parse returns is shown; a null result posts and saves nothing.
            weatherEntity = WeatherUtils.parseWeather(response);
            showWeatherNotification();
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // The address chosen in loadAddressAndWeather gives the same id that the cache
                // lookup used, so the saved entity replaces the cached one.
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    String addressId = ApplicationModules.getAddressId(address);
                    ApplicationModules.getInstance().saveWeatherData(this, addressId, weatherEntity);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }

    /**
     * Errors leave the cache-based notification, if one was posted, unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String errorMessage) {

    }
}
