package com.cyleto.mobile.weather.radar.widget.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.Currently;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The daily weather-news overlay: its on/off setting and its entry points. The setting is on
 * from the first install until the user turns it off.
 */
public class NewsOverlayHelper {

    public static boolean isNewsEnabled(Context context) {
        // Defaults to false, so it reads as on only after setupOnFirstInstall or setNewsEnabled
        // has stored true.
        return SharedPreference.getBoolean(context, "KEY_WEATHER_NEWS_ENABLED", false);
    }

    /**
     * Stores the setting and tells the open screens (WEATHER_NEWS_STATUS_CHANGED) to show it.
     */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_WEATHER_NEWS_ENABLED", enabled);
        // Posted on every call, even when the stored value did not change.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void setupOnFirstInstall(Context context) {
        setNewsEnabled(context, true);
    }

    /**
     * Called when the app process starts, before init. Nothing carries over from an earlier process
     * but the day the news last showed, which start compares with today itself.
     */
    public static void reset(Context context) {
    }

    /**
     * Called when the app process starts: with the setting on and the overlay allowed, today's news
     * shows (once a day, as start keeps it).
     */
    public static void init(Context context) {
        // The permission is checked here because start does not check it; without it, addView in
        // start throws.
        if (isNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) start(context);
    }

    /**
     * Starts the overlay; callers check the setting and the overlay permission first. It shows today's
     * weather of the first place from the cache over other apps, once a day; a tap closes it and opens
     * the app's settings (the drawer). Nothing is shown while that place has no cached weather.
     */
    public static void start(Context context) {
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "yyyyMMdd");
        // The day is stored only after the overlay is added, so it shows at most once per day
        // string.
        if (today.equals(SharedPreference.getString(context, "KEY_WEATHER_NEWS_SHOWN_DAY", ""))) return;
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // Returning early records no day, so a later call on the same day can still show once a
        // place exists.
        if (addresses.isEmpty()) return;
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(addresses.get(0)));
        if (weather == null) return;
        Currently currently = weather.getCurrently();
        // Math.round rounds half up: 71.5 gives 72 and -0.5 gives 0.
        String temperature = WeatherUtils.isFahrenheit(context) ? Math.round(currently.getTemperature()) + "°F"
                : Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C";
        TextView view = new TextView(context);
        view.setText(context.getString(R.string.lbl_today_weather_news) + "\n" + addresses.get(0).getFormatted_address()
                + ": " + temperature + " (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")");
        // ARGB: alpha 0xE0 is 224 of 255, so this is black at about 88% opacity.
        view.setBackgroundColor(0xE0000000);
        view.setTextColor(Color.WHITE);
        // These are pixels, not dp.
        view.setPadding(32, 32, 32, 32);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view.setOnClickListener(v -> {
            windowManager.removeView(view);
            // NEW_TASK is needed because the context may not be an Activity.
            context.startActivity(new Intent(context, MainActivity.class).putExtra("OPEN_APP_SETTINGS", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        // TYPE_SYSTEM_ALERT is refused to apps from O on, hence TYPE_APPLICATION_OVERLAY there.
        // FLAG_NOT_FOCUSABLE keeps key input with the app below, while taps still reach the view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(view, params);
        // Runs after addView, so a failed add leaves today unrecorded.
        SharedPreference.setString(context, "KEY_WEATHER_NEWS_SHOWN_DAY", today);
    }
}
