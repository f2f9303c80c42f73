/*
 * Posts a daily weather notification when started with an HOUR_OF_DAY extra. onHandleIntent goes
 * ahead only during minutes 0 to 5 of that hour, and a date-plus-hour flag in shared preferences
 * blocks a second post for the same slot. loadAddressAndWeather picks the current-location address
 * or the first saved one and posts cached weather right away. If the cache is missing or at least
 * 15 minutes old and a network is present, it starts a fetch; onWeatherSuccess then reparses the
 * response, reposts under the same id and saves the result.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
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

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherListener {
    private WeatherEntity weatherEntity;
    private static String notificationChannelId = "weather_daily_notification";
    private static int notificationChannelImportance = NotificationManager.IMPORTANCE_HIGH;
    private String notificationFlag;
    /**
     * Created when the service is constructed, on the main thread, so posted work runs there
     * rather than on the IntentService worker thread.
     */
    private Handler handler = new Handler();
    private String addressName;
    /**
     * Set to null at the start of each load and then to the chosen address; onWeatherSuccess reads
     * it to key the saved weather.
     */
    private Address address = new Address();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleContextHelper before the service uses it, so getString
        // and the summary text go through the wrapped context.
        super.attachBaseContext(LocaleContextHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinute);

            // The flag is today's date as day/month/year, a space and the requested hour, so each
            // hour slot gets one flag per day.
            notificationFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // Only the first six minutes of the requested hour pass. For hour 7, 7:00 to 7:05
            // proceed, while 7:06 or 8:00 do nothing.
            if (hour == currentHour && currentMinute <= 5) {
                String key = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.DAILY_NOTIFICATION_FLAG";
                String oldNotificationFlag = SharedPreference.getString(this, key, "");
                // The flag is written before loading, so a second alarm in the same window is
                // skipped even if the load then finds no address.
                if (!oldNotificationFlag.equals(notificationFlag)) {
                    SharedPreference.setString(this, key, notificationFlag);
                    loadAddressAndWeather();
                }
            }
        }
    }

    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // The temperature is treated as Fahrenheit. Celsius is the default, so the value is
            // converted and then rounded with Math.round, which turns 20.5 into 21.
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

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(notificationChannelId,
                        getString(R.string.txt_notification), notificationChannelImportance);
                notificationBuilder.setChannelId(notificationChannelId);
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = notificationBuilder.build();
            // Assignment replaces any flags that build() set and leaves only auto-cancel, so
            // tapping the notification dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Id 1100 is also used by the cancel in loadAddressAndWeather and by
            // DailyNotificationService, so each post replaces the last.
            notificationManager.notify(1100, notification);
        }
    }

    private void loadAddressAndWeather() {
        // When the current-location setting is on, the stored address object is used; otherwise
        // the first saved address is used if the list is non-empty.
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();

        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }
        // With no address the posted notification is cancelled; an address without geometry or
        // location returns below without cancelling.
        if (address == null) NotificationManagerCompat.from(this).cancel(1100);
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) return;

        addressName = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();

        String addressId = ApplicationModules.getAddressId(address);
        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, addressId);

        // Cached weather is shown before the freshness check, so a stale value appears first and
        // is replaced when a fetch succeeds.
        showWeatherNotification();

        // 900000 ms is 15 minutes. Data updated 10 minutes ago is used as it is, while data 20
        // minutes old, or no data, triggers a fetch if the network is up.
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
            // If parsing returns null, showWeatherNotification posts nothing and nothing is saved.
            weatherEntity = WeatherUtils.parseWeather(response);
            showWeatherNotification();
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // Saved under the same address id that the cache lookup used, with the formatted
                // address stored on the entity.
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    String addressId = ApplicationModules.getAddressId(address);
                    ApplicationModules.getInstance().saveWeatherData(this, addressId, weatherEntity);
                }
            }
        }
    }

    /**
     * Failures are ignored; the notification posted from the cache, if any, stays.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String errorMessage) {

    }
}
