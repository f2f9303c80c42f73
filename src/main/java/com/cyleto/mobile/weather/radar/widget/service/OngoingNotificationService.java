/*
 * Keeps an ongoing notification showing the current time, the first saved address and its weather,
 * with a refresh button. start queues work; onHandleWork calls refreshWeather and then spins on
 * the volatile refreshing flag while the main-thread handler finishes the job. refreshWeather
 * draws cached weather first, and then either finishes with it when it is under fifteen minutes
 * old or posts a network request. The WeatherListener and Volley callbacks then clear refreshing
 * and redraw. Every redraw goes through updateNotification, which posts or cancels notification id
 * 1122 and swaps the refresh button for its animation while refreshing is true.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.Currently;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherFetcher;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;
import com.cyleto.mobile.weather.radar.widget.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {

    /**
     * Replaced on every refreshWeather call by the first stored address, or null when there is
     * none; onWeatherSuccess reads it to save the result under that address's id.
     */
    private Address address = new Address();
    /**
     * Shared between the worker thread spinning in onHandleWork and the main-thread callbacks,
     * hence volatile; while true, updateNotification shows the refresh animation instead of the
     * button.
     */
    private volatile boolean refreshing = false;

    /**
     * Copied from the address in refreshWeather and shown as the notification's address line.
     */
    private String formattedAddress;
    
    /**
     * Weather drawn by updateNotification; loaded from the database first, then replaced by the
     * parsed network result, which may be null.
     */
    private WeatherEntity currentWeather;

    /**
     * Created while the service object is constructed, which Android does on the main thread, so
     * posted callbacks run there and not on the onHandleWork worker thread.
     */
    private Handler handler = new Handler();

    /**
     * Queues the intent under job id 121; onHandleWork does not read the intent's contents.
     */
    public static void start(Context context, Intent intent) {
        enqueueWork(context, OngoingNotificationService.class, 121, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    /**
     * Returns, and so ends this unit of work, only once refreshing is false; paths in
     * refreshWeather that never set it, such as no address or no geometry, return at once.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        refreshWeather();
        // Keep the work alive until the refresh has finished.
        while (refreshing) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the locale chosen by LocaleContextHelper.
        super.attachBaseContext(LocaleContextHelper.applyLocale(newBase));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    /**
     * Takes the first entry of the stored address list, and cancels the notification when there is
     * none. With a located address, the cached weather is drawn with refreshing already true, so
     * the animation shows. Data younger than fifteen minutes (900000 ms; for example, data saved
     * 10 minutes ago) ends the refresh after 1.5 s. Otherwise a request is posted to the handler.
     * Any exception clears refreshing, redraws and stops the service.
     */
    public void refreshWeather() {
        try {
            address = null;
            List<Address> addresses = ApplicationModules.getAddressList(this);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
            if (address == null) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.cancel(1122);
                return;
            }
            
            if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                formattedAddress = address.getFormatted_address();
                
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();

                // Cached weather is looked up by the id that ApplicationModules derives from the
                // address.
                currentWeather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
                refreshing = true;
                
                if (currentWeather != null) {
                    updateNotification();
                    if (System.currentTimeMillis() - currentWeather.getUpdatedTime() < AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(currentWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        // The delay keeps the refresh animation visible briefly before
                        // finishWithCachedData clears it.
                        handler.postDelayed(() -> finishWithCachedData(), 1500);
                        return;
                    }
                } else {
                    updateNotification();
                }
                // Reached when the cache is stale or missing; the reply arrives through
                // onWeatherSuccess or one of the error callbacks.
                handler.post(() -> requestWeather(lat, lng));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            refreshing = false;
            updateNotification();
            stopSelf();
        }
    }

    /**
     * Clearing refreshing releases the loop in onHandleWork; the redraw then shows the button
     * again before the service stops.
     */
    private void finishWithCachedData() {
        refreshing = false;
        updateNotification();
        stopSelf();
    }

    private void requestWeather(double lat, double lng) {
    	// The request type tags the reply, so onWeatherSuccess handles only NOTIFI_TEMP_WEATHER
    	// results.
    	WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this);
    	weatherFetcher.getWeatherData(lat, lng, -1);
    }

    /**
     * Builds the custom notification from formattedAddress, currentWeather and refreshing, or
     * cancels id 1122 when the ongoing-notification setting is off. The system time is formatted
     * as HH:mm, or as hh:mm a when is12HourFormat is true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
    	if (!WeatherUtils.isOngoingNotificationEnabled(this)) {
    		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
            return;
    	}
        Context context = LocaleContextHelper.applyLocale(this);

        Notification.Builder builder = new Notification.Builder(this);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);

        String strTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        if (is12HourFormat()) {
            strTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
        }
        remoteViews.setTextViewText(R.id.tv_time_system, strTime);
        remoteViews.setTextViewText(R.id.tv_address_name, formattedAddress);

        if (currentWeather != null) {
            Currently currently = currentWeather.getCurrently();
            int temperature;
            String temperatureString;
            // parseBoolean is false for a missing or non-true preference, so Celsius is the
            // default; the stored temperature is treated as Fahrenheit and converted for the
            // Celsius display.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            // Negative temperatures are mapped to their own icon levels.
            if (isFahrenheit) {
                temperature = (int) Math.round(currently.getTemperature());
                temperatureString = temperature +"\u00B0F (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                // Example: -5 °F gives level 140 - (-5) = 145; the text was built before this
                // change, so it still reads -5°F.
                if (-130 <= temperature && temperature <= -1) {
                    temperature = 140 - temperature;
                }
            } else {
                temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                temperatureString = temperature +"\u00B0C (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                // Example: -10 °C gives level 60 - (-10) = 70; readings below -60 keep their
                // negative value.
                if (-60 <= temperature && temperature <= -1) {
                    temperature = 60 - temperature;
                }
            }
            
            if (isFahrenheit) {
                // Passes the temperature as the drawable level of the small icon, so the icon
                // resource picks its image by that number.
                builder.setSmallIcon(R.drawable.temp_image_f, temperature);
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, temperature);
            }

            int weatherIcon = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);

            remoteViews.setTextViewText(R.id.tv_temperature, temperatureString);
            remoteViews.setImageViewResource(R.id.iv_large_weather, weatherIcon);
        } else  {
            // Without weather, the text shows -- and both icons fall back to the cloudy image.
            remoteViews.setTextViewText(R.id.tv_temperature, "--");
            remoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
            builder.setSmallIcon(R.drawable.ic_cloudy_min);
        }

        Intent settingIntent = new Intent(this, SettingActivity.class);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens SettingActivity, clearing any activities above it in its
        // task.
        builder.setContentIntent(PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The refresh button broadcasts this action to ClockReceiver.
        Intent refreshIntent = new Intent(this, ClockReceiver.class);
        refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification,
                PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);
        builder.setContent(remoteViews); 
        builder.setOngoing(true);

        // Only one of the static button and its animation is visible at a time.
        if (refreshing) {
            remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
        } else  {
            remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createNotificationChannel keeps an existing channel with the same id, so calling it
            // on each update does not add channels.
            String channelId = "weather_ongoing_notification";
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Uses the same id 1122 as the cancel calls, so each update replaces the previous
        // notification.
        notificationManager.notify(1122, notification);
    }

    /**
     * True only when the stored string parses as true; otherwise the 24-hour format is used.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String content, String requestTag) {
        refreshing = false;
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            currentWeather = WeatherUtils.parseWeather(content);
            updateNotification();
            if (currentWeather != null) {
                currentWeather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    currentWeather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), currentWeather);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Waits one second before ending the refresh, so the animation stays visible briefly;
        // onWeatherError does the same.
        handler.postDelayed(() -> refreshDoneAfterError(), 1000);
    }

    /**
     * Redraws with whatever currentWeather holds, which may be the cached data or null.
     */
    private void refreshDoneAfterError() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String errorMessage) {
        handler.postDelayed(() -> refreshDoneAfterFailure(), 1000);
    }

    /**
     * Unlike finishWithCachedData, this does not call stopSelf; the work ends when the loop in
     * onHandleWork sees refreshing false.
     */
    private void refreshDoneAfterFailure() {
        refreshing = false;
        updateNotification();
    }
}
