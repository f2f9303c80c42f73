/*
 * Builds the two pages of a weather lock screen that is shown from a Service: page 0 is a clock
 * page with current conditions, an hourly list, an unlock bar and settings and camera buttons, and
 * page 1 is a details page with extended readings plus hourly and daily lists. The constructor
 * takes one WeatherEntity and an address. It turns the entity's hour offset into milliseconds for
 * time formatting, registers the adapter with the three AdConstants registries, and registers a
 * minute-tick receiver that refreshes the clock. instantiateItem inflates each page and passes it
 * to a bind method that fills a LockScreenViews holder, reading unit and format choices from
 * preferences on each bind. User actions go out through eventListener and actionListener, and the
 * settings dialog writes preferences, schedules or cancels daily notifications, and can stop the
 * lock screen service.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.NotificationPermissionChecker;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.weather.Currently;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.cyleto.mobile.weather.radar.widget.weather.customview.UnlockBar;
import com.cyleto.mobile.weather.radar.widget.weather.ui.detail.DetailView;
import com.cyleto.mobile.weather.radar.widget.weather.ui.forecast.ForecastView;
import com.cyleto.mobile.weather.radar.widget.weather.ui.main.MainView;
import com.cyleto.mobile.weather.radar.widget.widgets.provider.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Pager adapter for the lock screen pages.
 */

public class LockScreenPagerAdapter extends PagerAdapter implements
        com.cyleto.mobile.weather.radar.widget.weather.listeners.DayClickListener,
        MainView, DetailView, ForecastView {

    /**
     * Declares no methods; the constructor only stores the given instance in callback.
     */
    public interface LockScreenCallback {
    }

    /**
     * Receives every button press on both pages and in the settings dialog, as onViewClick with a
     * flag that is true for page buttons and false for the dialog's Done.
     */
    private com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener  eventListener;
    private LockScreenCallback callback;
    /**
     * Told about unlocking, unlock-bar touches and scrolls of the hourly lists; some paths check
     * it for null and others call it directly.
     */
    private com.cyleto.mobile.weather.radar.widget.weather.listeners.LockScreenActionListener actionListener;
    /**
     * Set only by the constructor, so a change of weather needs a new adapter or freshly
     * instantiated pages to show up.
     */
    private WeatherEntity weather;
    private Context context;
    private String address;
    /**
     * Stored from the constructor; nothing else in this class reads it.
     */
    ViewPager pager;
    View bannerView;
    /**
     * Holder for page 0's views; it stays null until instantiateItem has built position 0, which
     * setAddress relies on.
     */
    LockScreenViews bannerViews;
    View homeView;
    /**
     * Holder for page 1's views; null until position 1 is instantiated, which setAddress and
     * hideRateButton check.
     */
    LockScreenViews homeViews;
    NotificationPermissionChecker notificationChecker;

    /**
     * Copies of the clock page's hour and AM/PM views, kept on the adapter so the tick receiver
     * can reach them through updateTime without a holder; both are null until bindClockPage runs.
     */
    private TextView timeText, typeTimeText;

    public LockScreenPagerAdapter(Service context,
                                  WeatherEntity weather, String address,
                                  com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener eventListener,
                                  LockScreenCallback callback,
                                  com.cyleto.mobile.weather.radar.widget.weather.listeners.LockScreenActionListener actionListener,
                                  NotificationPermissionChecker notificationChecker, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.eventListener = eventListener;
        this.callback = callback;
        this.actionListener = actionListener;
        this.address = address;
        // Registers with the three registries as soon as the adapter exists; destroyItem removes
        // it from the same three.
        com.cyleto.mobile.weather.radar.widget.weather.AdConstants.WeatherCacheClearer.register(this);
        com.cyleto.mobile.weather.radar.widget.weather.AdConstants.WeatherRefresher.register(this);
        com.cyleto.mobile.weather.radar.widget.weather.AdConstants.WeatherNotifier.register(this);
        this.notificationChecker = notificationChecker;
        this.pager = pager;
        // The receiver field is initialized before this constructor body runs, so it is non-null
        // here. ACTION_TIME_TICK fires once a minute, and the registration must be undone with
        // unregisterTimeReceiver.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // The offset is read as hours in text and turned into milliseconds, so "5.5" gives
                // 5.5 * 3,600,000 = 19,800,000. Text that cannot be parsed leaves the offset at 0.
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Java runs field initializers before the constructor body, whatever their place in the
     * source, so this 0 is set first and the value from the constructor is not overwritten.
     */
    private int timeOffset = 0;

    /**
     * Undoes the registration made in the constructor. Android throws if the receiver is not
     * registered, so a second call only prints a stack trace.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the clock on each minute tick; updateTime does nothing until the clock page has been
     * bound.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater comes from the Service context, because an adapter has no Activity to take
        // one from.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Page 0 inflates the banner layout and fills it with bindClockPage. Page 1 inflates the
        // home layout and fills it with bindDetailsPage. Each call replaces the stored view and
        // holder for that page, so they always point to the newest instance.
        switch (position) {
            case 0:
                assert inflater != null;
                // A null root means the layout's own root layout parameters are dropped, and the
                // ViewPager container supplies layout parameters when the view is added.
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(bannerView, 0);
                bannerViews = new LockScreenViews();
                bindClockPage(bannerView, bannerViews);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeViews = new LockScreenViews();
                bindDetailsPage(homeView, homeViews);
                return homeView;
            // getCount is 2, so the pager should only ask for positions 0 and 1.
            default:
                return null;
        }
    }

    /**
     * Stores the new address for later binds and also writes it into any pages already built.
     * Holders created while weather was null have no text views yet, so they are looked up here on
     * first use, and any exception is logged instead of thrown.
     */
    public void setAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerViews != null) {
                if (bannerViews.addressText == null)
                    bannerViews.addressText = bannerView.findViewById(R.id.tv_address_lock);
                bannerViews.addressText.setText(address);
            }
            if (homeViews != null) {
                if (homeViews.nameText == null)
                    homeViews.nameText = homeView.findViewById(R.id.tv_name_lock);
                homeViews.nameText.setText(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * When the details page was bound without weather, rateButton was never looked up; the
     * exception from that case is caught and logged.
     */
    public void hideRateButton() {
        try {
            if (homeViews != null) {
                homeViews.rateButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * One instance is made per page. Each bind method fills only the fields for its own layout, so
     * the other fields of that holder stay null.
     */
    private class LockScreenViews {
        TextView humidityText;
        TextView precipitationText;
        TextView summaryDetailsText;
        TextView apparentTemperatureText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        TextView chanceOfRainText;
        TextView uvIndexText;
        TextView moonPhaseText;
        ImageView moonPhaseIcon;
        UnlockBar unlockBar;
        TextView summaryText;
        ImageView weatherIcon, precipTypeIcon, detailsWeatherIcon, shareButton, rateButton;
        RecyclerView hourList, detailsHourList;
        RecyclerView dayList;
        TextView temperatureTypeDetailsText, nameText, timeTypeText, timeHourText, dayText, temperatureTypeText, temperatureText, temperatureDetailsText, addressText, windSpeedDetailsText;
        TextView temperatureMinText, temperatureMaxText, windSpeedText;
        TextView windDirectionText, temperatureMinDetailsText, temperatureMaxDetailsText;
        ImageView settingsButton, cameraButton;
        /**
         * Created on the first settings tap and reused on later taps, so each clock page holder
         * owns at most one dialog.
         */
        private Dialog settingsDialog;
        LinearLayout nativeLockLeftLayout, nativeAdTopLayout, nativeAdBottomLayout,adsBannerLayout;
    }

    /**
     * Fills the details page only when weather is present; otherwise the page stays as inflated,
     * with no listeners. It assumes today's entry, index 0 of the daily data, exists, and it
     * treats all temperatures from the model as Fahrenheit, converting them when Celsius is
     * chosen.
     */
    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetailsPage(View parent, LockScreenViews views) {
        if (weather != null) {
            // A summary containing "Humid" replaces the condition icon with the humidity drawable
            // on both image views set below.
            int res = WeatherUtils.getWeatherIcon(weather.getCurrently().getIcon());
            if(weather.getCurrently().getSummary().contains("Humid")){
                res=R.drawable.humidity;
            }
            // Both flags are stored as text, so only a stored "true" (in any letter case) turns
            // them on; a missing or other value means Celsius and 24-hour time.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.adsBannerLayout = parent.findViewById(R.id.ll_ads_banner_lock_screen);
            views.nativeAdTopLayout = parent.findViewById(R.id.ll_native_adview_lock_top);
            views.nativeAdBottomLayout = parent.findViewById(R.id.ll_native_adview_lock_botton);

            views.temperatureDetailsText = parent.findViewById(R.id.tv_temperature_lock_details);
            views.temperatureTypeDetailsText = parent.findViewById(R.id.tv_type_temperature_details);
            views.temperatureMaxDetailsText = parent.findViewById(R.id.tv_temperature_max_lock_details);
            views.temperatureMinDetailsText = parent.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDirectionText = parent.findViewById(R.id.tv_wind_details);
            views.windSpeedDetailsText = parent.findViewById(R.id.tv_wind_speed_details);
            views.summaryDetailsText = parent.findViewById(R.id.tv_summary_details);
            views.precipTypeIcon = parent.findViewById(R.id.iv_precip_type_lock_details);
            views.dayList = parent.findViewById(R.id.rv_day_lock_details);
            views.detailsHourList = parent.findViewById(R.id.rv_hour_lock_details);
            views.nameText = parent.findViewById(R.id.tv_name_lock);
            views.humidityText = parent.findViewById(R.id.tvHumidity);
            views.precipitationText = parent.findViewById(R.id.tvPrecipitation);
            views.apparentTemperatureText = parent.findViewById(R.id.tvWillHome);
            views.sunriseText = parent.findViewById(R.id.tvSunrise);
            views.dewPointText = parent.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = parent.findViewById(R.id.tvCloudCover);
            views.pressureText = parent.findViewById(R.id.tvPressure);
            views.sunsetText = parent.findViewById(R.id.tvSunset);
            views.chanceOfRainText = parent.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexText = parent.findViewById(R.id.tv_uv_index);
            views.moonPhaseText = parent.findViewById(R.id.tv_moon_phases);
            views.moonPhaseIcon = parent.findViewById(R.id.iv_moon_phases);
            views.detailsWeatherIcon = parent.findViewById(R.id.ivWeatherHome);
            views.shareButton = parent.findViewById(R.id.iv_share_details_lock);
            views.rateButton = parent.findViewById(R.id.iv_rate_details_lock);

            // With no network connection the rate button is hidden on this page; hideRateButton
            // can hide it later as well.
            if (!UtilsLib.isNetworkConnect(context))
                views.rateButton.setVisibility(View.GONE);

            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dailies = weather.getDaily().getData();
            ArrayList<DataHour> hourlies = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String timeZone = weather.getTimezone();

            views.nameText.setText(address);
            views.nameText.setSelected(true);

            views.shareButton.setOnClickListener((View v) -> onShareClick(v));
            views.rateButton.setOnClickListener((View v) -> onRateClick(v));
            // Cloud cover and humidity come as fractions and are shown as rounded percents, so
            // 0.734 becomes "73 %".
            views.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100))));
            views.precipTypeIcon.setImageResource(res);
            views.detailsWeatherIcon.setImageResource(res);
            views.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100))));
            views.summaryDetailsText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
            views.windDirectionText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            views.uvIndexText.setText(WeatherUtils.getUvIndexText(context, currently.getUvIndex()));
            // The moon phase is stored as text and parsed here; text that is not a number throws
            // NumberFormatException out of this method.
            views.moonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            views.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            // Builds text such as "(Rain) 36%": the precipitation type in parentheses, then the
            // percent chance.
            StringBuilder precipSb = new StringBuilder();
            precipSb.append("(");
            precipSb.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
            precipSb.append(")");

            try {
                // The probability comes as text. Null counts as 0, and the value is rounded, so
                // "0.355" is shown as 36. Text that cannot be parsed shows 0.
                precipSb.append(" ").append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null
                        ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                precipSb.append("0");
            }

            precipSb.append("%");
            // trim removes outer spaces, for example when the type text is empty.
            views.chanceOfRainText.setText(precipSb.toString().trim());

            // Sunrise and sunset are in seconds, so they are multiplied by 1000L to get
            // milliseconds before the location offset is applied.
            if(!is12Hour){
                views.sunriseText.setText(TimeFormatter.formatDate(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                views.sunsetText.setText(TimeFormatter.formatDate(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            }else{
                views.sunriseText.setText(TimeFormatter.formatDate(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                views.sunsetText.setText(TimeFormatter.formatDate(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // Pressure is given in mbar by the model. mmHg is rounded to a whole number, inHg to
            // two decimals (29.9213 becomes 2992 / 100.0 = 29.92), and hPa shows the same number
            // as mbar. A missing or unknown unit falls back to mbar.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))) + " "
                        + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure()) * 100) / 100.0) + " "
                        + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " "
                        + context.getString(R.string.unit_hPa));
            } else {
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + context.getString(R.string.unit_mbar));
            }
            // This pattern prints up to six decimals and drops trailing zeros, so 0.0500 shows as
            // "0.05" and 0 shows as "0".
            DecimalFormat df = new DecimalFormat("#0.######");
            views.windSpeedDetailsText.setText(BaseWidgetProvider.formatWindSpeed(context, currently.getWindSpeed()));

            // The model's intensity is converted for mm; any other stored unit shows the raw value
            // with the inch unit.
            if (SharedPreference.getString(context,
                    "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                views.precipitationText.setText(String.valueOf(df
                        .format(WeatherUtils.convertToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                views.precipitationText.setText(String.format("%s %s",
                        String.valueOf(df.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));
            }

            // Fahrenheit values are rounded as given; the Celsius branch converts each one first.
            if (isFahrenheit) {
                views.apparentTemperatureText.setText(String.format("%d",
                        Math.round(currently.getApparentTemperature())));
                views.temperatureTypeDetailsText.setText("f");
                views.temperatureDetailsText.setText(String.format("%d", Math.round(currently.getTemperature())));
                views.temperatureMinDetailsText.setText(String.format("%d",
                        Math.round(today.getTemperatureMin())));
                views.temperatureMaxDetailsText.setText(String.format("%d",
                        Math.round(today.getTemperatureMax())));
                views.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            } else {
                views.apparentTemperatureText.setText(String.format("%d",
                        Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
                views.temperatureTypeDetailsText.setText("c");
                // Only Celsius values from 1 to 9 get a leading zero, so 7 shows as "07", while 0,
                // negatives and 10 or more are shown as they are.
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0))
                    views.temperatureDetailsText.setText(String.format("0%d",
                            Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                else
                    views.temperatureDetailsText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                views.temperatureMinDetailsText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
                views.temperatureMaxDetailsText.setText(String.format("%d", Math.round(
                        WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
                views.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            }

            // The hour adapter gets the location offset in milliseconds and the 12-hour flag, so
            // its times match the sunrise and sunset text.
            HourViewAdapter hourAdapter = new HourViewAdapter(context, hourlies, timeOffset, isFahrenheit, is12Hour, null, this);
            LinearLayoutManager hourLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.detailsHourList.setLayoutManager(hourLayout);
            views.detailsHourList.setItemAnimator(new DefaultItemAnimator());
            views.detailsHourList.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            // The daily list is given the zone name from the entity, not the millisecond offset
            // used by the hourly list.
            DailyForecastAdapter dailyAdapter = new DailyForecastAdapter(context, dailies, timeZone, isFahrenheit, null, null);
            LinearLayoutManager dailyLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dayList.setLayoutManager(dailyLayout);
            views.dayList.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so the daily list scrolls with its parent instead of
            // on its own.
            views.dayList.setNestedScrollingEnabled(false);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                views.dayList.setMinimumHeight(600);
            views.dayList.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();

            // Each touch on the hourly list counts as user interaction before the list handles it.
            views.detailsHourList.setOnTouchListener((View v, MotionEvent event) -> onDetailsTouch(views, v, event));
        }
    }

    private void onShareClick(View v) {
        // The share and rate taps are reported the same way; the receiver tells them apart by the
        // view it is given.
        eventListener.onViewClick(v, true);
    }

    private void onRateClick(View v) {
        eventListener.onViewClick(v, true);
    }

    private boolean onDetailsTouch(LockScreenViews views, View v, MotionEvent event) {
        if (actionListener != null) {
            actionListener.onInteraction();
        }
        // The list's own onTouchEvent is called and its result returned. When that result is true
        // the event is consumed, so the list sees each event once.
        return views.detailsHourList.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClockPage(View parent, LockScreenViews views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.nativeLockLeftLayout = parent.findViewById(R.id.ll_native_lock_left);

            views.summaryText = parent.findViewById(R.id.tv_summary_lock);
            views.temperatureTypeText = parent.findViewById(R.id.tv_type_temperate_lock);
            views.timeHourText = parent.findViewById(R.id.tv_time_hour_lock);
            views.timeTypeText = parent.findViewById(R.id.tv_type_time_lock_home);
            views.dayText = parent.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = parent.findViewById(R.id.tv_temperature_lock);
            views.temperatureMaxText = parent.findViewById(R.id.tv_temperature_max_lock);
            views.temperatureMinText = parent.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = parent.findViewById(R.id.tv_wind_speed);
            views.weatherIcon = parent.findViewById(R.id.iv_thumbnail_weather);
            views.hourList = parent.findViewById(R.id.rv_hour_weather);
            views.settingsButton = parent.findViewById(R.id.iv_setting_lock);
            views.cameraButton = parent.findViewById(R.id.iv_camera_lock);
            views.addressText = parent.findViewById(R.id.tv_address_lock);
            views.unlockBar = parent.findViewById(R.id.iv_unlock);
            // These references let updateTime refresh the clock on each tick without going through
            // the holder.
            timeText = views.timeHourText;
            typeTimeText = views.timeTypeText;
            // Resets the bar to its start state each time the page is built, before its listeners
            // are attached.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(() -> {
                onUnlocked();
            });
            views.unlockBar.setOnTouchListener((View v, MotionEvent event) -> onUnlockTouch(v, event));
            views.settingsButton.setOnClickListener((View v) -> onSettingsClick(views, v));
            views.cameraButton.setOnClickListener((View v) -> onCameraClick(v));
            views.hourList.setOnTouchListener((View v, MotionEvent event) ->
                    onHourlyTouch(views, v, event)
            );

            if (weather != null) {
                Currently currently = weather.getCurrently();
                // Today is taken as index 0 of the daily data, the same as on the details page.
                DataDay today = weather.getDaily().getData().get(0);

                int iconRes = WeatherUtils.getWeatherIcon(currently.getIcon());
                int shownIconRes=0;
                if(currently.getSummary().contains("Humid")){
                    shownIconRes=R.drawable.humidity;
                }else{
                    shownIconRes=iconRes;
                }

                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(address);
                // The day and date use the device's own zone offset for the current time, not the
                // location offset used for hours and sunrise.
                views.dayText.setText(TimeFormatter.formatDayAndDate(context, TimeZone.getDefault().getOffset(System.currentTimeMillis())));
                views.summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
                views.weatherIcon.setImageResource(shownIconRes);
                // Fills the clock right away instead of waiting up to a minute for the first tick.
                updateTime();
                views.windSpeedText.setText(BaseWidgetProvider.formatWindSpeed(context, currently.getWindSpeed()));
                if (isFahrenheit) {
                    views.temperatureText.setText(Math.round(currently.getTemperature()) + "");
                    views.temperatureMinText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    views.temperatureMaxText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    views.temperatureTypeText.setText("f");
                } else {
                    views.temperatureTypeText.setText("c");
                    // Same leading-zero rule as the details page: only 1 to 9 °C are padded, so 4
                    // shows as "04".
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0))
                        views.temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    else
                        views.temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                    views.temperatureMinText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
                    views.temperatureMaxText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
                }
                ArrayList<DataHour> hourlies = weather.getHourly().getData();
                // Built the same way as the details page's hour adapter, so both hourly lists show
                // the same data and format.
                HourViewAdapter hourAdapter = new HourViewAdapter(context, hourlies, timeOffset, isFahrenheit, is12Hour, null, this);
                LinearLayoutManager hourLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourList.setLayoutManager(hourLayout);
                views.hourList.setItemAnimator(new DefaultItemAnimator());
                views.hourList.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    private void onUnlocked() {
        if (actionListener != null) {
            actionListener.unlock();
        }
    }

    /**
     * Returning false lets the UnlockBar still handle the touch itself after the listener has been
     * told.
     */
    private boolean onUnlockTouch(View v, MotionEvent event) {
        actionListener.onUnlockBarTouch();
        return false;
    }

    /**
     * Reports the tap first, then opens the dialog owned by this page's holder.
     */
    private void onSettingsClick(LockScreenViews views, View v) {
        eventListener.onViewClick(v, true);
        showSettingsDialog(views, v);
    }

    private void onCameraClick(View v) {
        eventListener.onViewClick(v, true);
    }

    private boolean onHourlyTouch(LockScreenViews views, View v, MotionEvent event) {
        if (actionListener != null) {
            actionListener.onInteraction();
        }
        // Returns the list's own result so the list handles the gesture once, as in
        // onDetailsTouch.
        return views.hourList.onTouchEvent(event);
    }

    /**
     * Builds the dialog once per holder, then on every show reloads both toggles from preferences
     * and sets a fresh Done listener, so the dialog always starts from the saved settings.
     */
    private void showSettingsDialog(LockScreenViews views, View v) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            // A transparent background lets the dialog layout draw its own shape.
            Objects.requireNonNull(views.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View baseView = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // Android requires window features to be requested before content is set, so this call
            // must stay before setContentView.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The dialog is started from a Service context with no Activity window, so it needs an
            // overlay window type. From Android O apps must use TYPE_APPLICATION_OVERLAY, and
            // older versions use TYPE_SYSTEM_ALERT.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            else
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            views.settingsDialog.setContentView(baseView);
            views.settingsDialog.setCancelable(true);

            WeatherUtils.resizeDialogView(context, baseView, 90, -1);
        }

        ToggleButton lockScreenToggle = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton dailyNotificationToggle = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = views.settingsDialog.findViewById(R.id.tvDoneLock);
        // The daily notification setting is stored as text and parsed here, while the lock screen
        // setting is a real boolean.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // Without notification permission the daily toggle is left in place but cannot be clicked,
        // so it keeps showing the saved state.
        if (notificationChecker.isNotificationAllowed()) {
            dailyNotificationToggle.setClickable(true);
        } else {
            dailyNotificationToggle.setClickable(false);
        }

        // Setting a new listener on each show replaces the previous one, so Done runs once per tap
        // with this show's toggles.
        tvDone.setOnClickListener((View doneView) -> onSettingsDone(
                views, dailyNotificationToggle, lockScreenToggle, doneView));
        views.settingsDialog.show();
    }

    /**
     * Order matters: the tap is reported, the dialog is closed and the unlock broadcast is sent
     * before any settings are saved. Without notification permission the daily setting is left as
     * saved and a toast is shown. Turning the lock screen off saves false, stops the service and
     * unlocks; leaving it on changes nothing.
     */
    private void onSettingsDone(LockScreenViews views,
                                ToggleButton dailyNotificationToggle,
                                ToggleButton lockScreenToggle,
                                View v) {
        eventListener.onViewClick(v, false);
        views.settingsDialog.dismiss();
        sendUnlockBroadcast();
        if (notificationChecker.isNotificationAllowed()) {
            if (dailyNotificationToggle.isChecked()) {
                AlarmScheduler.scheduleDailyNotifications(context);
                // Saved as text, matching how showSettingsDialog and bindDetailsPage read it.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                AlarmScheduler.cancelDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        if (!lockScreenToggle.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockService();
            actionListener.unlock();
        }
    }

    private void stopLockService() {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    /**
     * Sends a fixed custom action string as an implicit broadcast for any receiver that is
     * listening for it.
     */
    private void sendUnlockBroadcast() {
        context.sendBroadcast(new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned for this position.
        container.removeView((View) object);
        // This runs on every page destroy, not only on the last one.
        com.cyleto.mobile.weather.radar.widget.weather.AdConstants.WeatherCacheClearer.unregister(this);
        com.cyleto.mobile.weather.radar.widget.weather.AdConstants.WeatherRefresher.unregister(this);
        com.cyleto.mobile.weather.radar.widget.weather.AdConstants.WeatherNotifier.unregister(this);
    }

    @Override
    public void updateTime() {
        if (timeText != null && typeTimeText != null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                    timeText.setText(time);
                    typeTimeText.setText("");
                } else {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String period = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(time);
                    typeTimeText.setText(period);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // Fixed at the two pages that instantiateItem can build.
        return 2;
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
