/*
 * Shows one day's hourly forecast for a place passed in through the fragment arguments. onCreate
 * unpacks the arguments, and onCreateView inflates the list layout, wires the views and calls
 * loadHourlyData. That call either shows a cached WeatherEntity at once or asks WeatherFetcher for
 * it; the reply arrives in onWeatherSuccess, which shows it and caches it. showWeather refills the
 * shared hourlyItems list that the adapter reads. The isLoading flag is cleared once cached data
 * or a success reply arrives, and it decides whether updateBannerVisibility also fills the
 * empty-state banner.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.adapters.WeatherDetailsAdapter;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherFetcher;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends BaseFragment {

    private View rootView;

    private WeatherFetcher weatherRequester;
    private Toolbar toolbar;

    private WeatherDetailsAdapter hourlyAdapter;
    private LinearLayout bottomBanner;
    private LinearLayout bannerEmptyLayout;
    private ImageView darkBackgroundView;

    private ListView hourlyList;
    private ArrayList<Object> hourlyItems = new ArrayList<>();

    /**
     * Day to show, in Unix seconds; every use multiplies it by 1000 to pass it on as milliseconds.
     */
    private long time;
    /**
     * Offset from UTC in milliseconds, used to format the title date and handed to the adapter.
     */
    private int timeOffset = 0;
    private String addressName;
    private boolean isCurrentLocation = false;
    /**
     * Stays true until cached data is shown or a success reply comes in; an error reply or no
     * network leaves it true, so the empty-state banner is not loaded then.
     */
    private boolean isLoading = true;
    private String timeZone;
    private DataDay dayData;
    private double latitude;
    private double longitude;

    private TextView addressText;
    private TextView timeText;
    private View progressBar;

    public void setCurrentLocation(boolean currentLocation) {
        this.isCurrentLocation = currentLocation;
    }

    public void setDayData(DataDay data) {
        this.dayData = data;
    }

    /**
     * Packs the place and day into the arguments bundle so they come back with the fragment; the
     * keys must match those read in onCreate.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // The fields are filled, and the fetcher created, only when the address key exists;
        // otherwise addressName stays null and onCreateView falls back to the base view, so
        // loadHourlyData never runs without a fetcher.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            weatherRequester = new WeatherFetcher(this);
            DebugLog.loge("address_name: " + addressName);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);

            initViews();

            loadHourlyData();

            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initViews() {

        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = rootView.findViewById(R.id.lvHour);
        bottomBanner = rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmptyLayout = rootView.findViewById(R.id.ll_banner_empty);
        darkBackgroundView = rootView.findViewById(R.id.iv_dark_background);

        // Runs while isLoading is still true, so only the bottom banner is filled here.
        updateBannerVisibility();

        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // Until showWeather reads the reply's offset, the title is dated in the place's own zone.
        timeOffset = DateTimeZone.forID(timeZone).getOffset(time * 1000);
        timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatDateWithPreference(activityContext, time * 1000, timeOffset));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateDarkBackground();

    }


    /**
     * Reads the stored dark-background flag, default false, and shows the overlay image only when
     * it is on; initViews must have run first so the view exists.
     */
    public void updateDarkBackground() {
        boolean darkBackground = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!darkBackground) {
            darkBackgroundView.setVisibility(View.GONE);
        } else {
            darkBackgroundView.setVisibility(View.VISIBLE);
        }
    }


    public void loadHourlyData() {
        String address = addressName;
        // Current-location data is cached under the fixed "CURRENT_ADDRESS" key rather than the
        // address name. Saving in onWeatherSuccess uses the same rule so reads and writes match.
        if (isCurrentLocation) {
            address = "CURRENT_ADDRESS";
        }
        // Use cached data when available, otherwise request it from the network
        WeatherEntity weather = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time, address);
        // A cache hit clears isLoading and hides the spinner here, because no network reply will
        // come to do it.
        if (weather != null) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weather);
        } else {
            // Offline with no cached data, the spinner is hidden but isLoading stays true, so the
            // empty list gets no empty-state banner.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }

            // The reply comes back through onWeatherSuccess or onWeatherError.
            weatherRequester.requestHourlyWeather(latitude, longitude, time);
        }
    }


    public void updateBannerVisibility() {
        // The bottom banner is loaded on every call; the empty-state one only after loading has
        // ended with zero hourly items.
        AdLoader.loadAd(bottomBanner, AdConstants.adBannerSlot);
        if (!isLoading) {
            if (hourlyItems.isEmpty()) {
                AdLoader.loadAd(bannerEmptyLayout, AdConstants.adBannerSlot);
            }
        }
    }

    /**
     * A null list keeps the old items; otherwise the same ArrayList, which the adapter also holds,
     * is refilled in place.
     */
    private void updateHourlyItems(List<DataHour> data) {
        if (data != null) {
            hourlyItems.clear();
            hourlyItems.addAll(data);
        }
    }


    public void showWeather(WeatherEntity weather) {
        isLoading = false;
        if (weather != null) {
            try {
                // The reply gives the offset in hours, possibly fractional; for example "5.5"
                // becomes 5.5 * 60 * 60 * 1000 = 19,800,000 ms. If it does not parse, the
                // zone-derived offset from initViews is kept.
                float offset = Float.parseFloat(weather.getOffset());
                timeOffset = (int) (offset * 60 * 60 * 1000);
            } catch (NumberFormatException e) {

            }
            // Redraws the title now that the reply's offset may have replaced the zone-derived
            // one.
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatDateWithPreference(getActivity(), time * 1000, timeOffset));
            updateHourlyItems(weather.getHourly().getData());

            timeZone = weather.getTimezone();

            // A new adapter is built on each call over hourlyItems, with the reply's zone, the
            // current offset, and the unit and clock settings from the base class.
            hourlyAdapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, weather.getTimezone(), timeOffset, AdConstants.adSlot, isFahrenheit(), is12HourFormat());
            // The moon phase is set only when setDayData was called before the weather is shown.
            if (dayData != null) {
                hourlyAdapter.setMoonPhase(dayData.getMoonPhase());
            }
            hourlyList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // With no hours, the list is hidden and the activity shows a placeholder background;
            // because isLoading is now false, the empty-state banner is loaded too.
            if (hourlyItems.size() == 0) {
                hourlyList.setVisibility(View.GONE);
                mainActivity.setBackgroundResourceAndHide(R.drawable.bg_search_location);
                updateBannerVisibility();
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onWeatherSuccess(RequestType type, String responseString, String request) {
        super.onWeatherSuccess(type, responseString, request);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
        // Replies of any other type only hide the spinner and clear isLoading.
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setWeatherPending(false);
            WeatherEntity weather = WeatherUtils.parseWeather(responseString);
            // Data is shown and cached only if it parsed and has a current-conditions block; the
            // cache entry is keyed by the request string and the same address key that
            // loadHourlyData reads.
            if (weather != null) {
                try {
                    if (weather.getCurrently() != null) {
                        showWeather(weather);
                        String address = addressName;
                        if (isCurrentLocation) {
                            address = "CURRENT_ADDRESS";
                        }
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), request, address, weather);
                    }
                } catch (Exception e) {
                    // Any exception from showing or saving is only logged.
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onWeatherError(RequestType type, int errorCode, String errorMessage) {
        super.onWeatherError(type, errorCode, errorMessage);
        // Only the spinner is hidden; isLoading stays true and nothing is shown.
        progressBar.setVisibility(View.GONE);
    }
}
