/*
 * Shows one location's weather on the home page. It binds the views, reads the address from its
 * arguments, and then shows either an ad page or a weather page filled from cached or freshly
 * fetched data. Fetch results arrive in onWeatherSuccess and onWeatherError; updateUI writes the
 * texts, rebuilds the hourly and daily lists with their charts, and then starts the radar WebView.
 * The radar's state lives in the pageLoading and pageLoaded flags, which the WebView callbacks set
 * and which error or release clears; paused makes a delayed radar load do nothing after the view
 * is destroyed. The unit, time-format and offset callbacks redraw only the affected fields from
 * the stored currently, today and weatherEntity, so they show whatever the last updateUI stored.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.adapters.DailyAdapter;
import com.cyleto.mobile.weather.radar.widget.adapters.DailyChartAdapter;
import com.cyleto.mobile.weather.radar.widget.adapters.HourlyAdapter;
import com.cyleto.mobile.weather.radar.widget.custom.ChartValueFormatter;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.ScreenUtils;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.layers.RadarOverlays;
import com.cyleto.mobile.weather.radar.widget.models.BarChartItem;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.Currently;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherFetcher;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.DayClickListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;
import com.cyleto.mobile.weather.radar.widget.widgets.provider.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class WeatherHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ForecastClickListener, ForecastChangeListener, DayClickListener {

    /**
     * Static, so every instance's onCreate overwrites the one width that all instances share. It
     * is read as dp when the hourly list is sized in 12-hour mode; 24-hour mode uses a fixed 50 dp
     * instead.
     */
    public static int hourItemWidthDp = 70;
    /**
     * Replaced from the arguments in onCreateView and again by showAddress; most methods read it
     * directly.
     */
    private Address address = new Address();

    private View rootView;

    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private TextView temperatureText;
    private TextView temperatureTypeText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView windText;
    private TextView rainProbabilityText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView feelsLikeText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;

    private TextView currentlyDetailText;
    private TextView weatherDetailText;
    private TextView chanceOfRainText;

    private ImageView weatherIcon;
    private ImageView precipTypeIcon;

    private ImageView rateButton;
    private ImageView shareButton;
    private RecyclerView hourlyList;
    private RecyclerView dailyList;
    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout;
    private SwipeRefreshLayout swipeRefresh;

    private HourlyAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;
    /**
     * These four start as empty objects so the unit callbacks and onClick have something to read
     * before the first updateUI; with an empty hourlyData the "more" entries do nothing. updateUI
     * replaces all four.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Null until updateUI runs; onTimeFormatChanged treats null as "no weather shown yet" and
     * skips its redraw.
     */
    private String timeZoneId;

    /**
     * The weather last drawn. fetchWeather paints the cache only while this is still null, and
     * radar loading waits until it is set.
     */
    private WeatherEntity weatherEntity;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    private ImageView fakeRadarMap;
    private LinearLayout currentlyDetailLayout;
    private LinearLayout weatherDetailLayout;
    private TextView radarOverlayText;
    private ImageView radarAddressButton;
    private LineChart hourlyChart;
    private RecyclerView dailyChartList;
    private LinearLayout clickLocationLayout;

    /**
     * paused is true from onDestroyView until onResume, and a pending delayed radar load returns
     * when it sees it. pageLoading is set when a radar page starts and pageLoaded when it
     * finishes. Only when both are false does loadRadarIfNeeded schedule a new load.
     */
    private volatile boolean paused = false;
    private volatile boolean pageLoaded;
    private volatile boolean pageLoading;
    private WeatherFetcher weatherApiClient;
    /**
     * Set by showAddress; when true, updateUI also stores the entity in shared preferences under a
     * fixed key.
     */
    private boolean shouldSaveWeather;
    private View radarContainer;
    /**
     * Created on first use by cancelRadarLoad.
     */
    private Handler refreshHandler;
    private LinearLayout nativeAdView;
    private LinearLayout adViewBottom;
    private LinearLayout nativeAdViewBottom;
    private LinearLayout nativeHomeAd;
    private LinearLayout adsTwo;
    /**
     * Created on the first detail click and reused for later dialogs.
     */
    private WeatherDialogs detailDialog;
    private boolean adFree;
    /**
     * Milliseconds from UTC applied to every displayed time; it stays 0 until updateUI derives it.
     */
    private int utcOffsetMillis = 0;
    private ScrollView weatherScroll;
    /**
     * Held in a field so updateUI can remove exactly this instance before adding it again. A new
     * method reference on each call would be a different object and would not be removed.
     */
    private final ViewTreeObserver.OnScrollChangedListener weatherScrollListener = this::onWeatherScrollChanged;
    private ScrollView adsScroll;

    /**
     * When run, shows the static radar picture and hides the spinner. If a page had started but
     * never finished, it also clears and destroys the WebView. cancelRadarLoad removes it from
     * refreshHandler.
     */
    private Runnable radarLoadedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
                // Only a load still in flight is torn down; a finished page is left in place.
                if (!pageLoaded && pageLoading) {
                    if (radarWebView != null) {
                        pageLoading = false;
                        clearWebView(radarWebView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the save flag under "Load" and the address under "Address". onCreateView reads back
     * only the address; the fragment's save flag is set through showAddress.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean shouldSaveData) {
        Bundle args = new Bundle();
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        args.putBoolean("Load", shouldSaveData);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Narrower hourly items on wide screens
        if (getActivity() != null && ScreenUtils.getScreenWidth(getActivity()) > 1080) {
            hourItemWidthDp = 50;
        } else {
            hourItemWidthDp = 65;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // adFree is read from the hosting MainActivity. Any exception, such as a null context
            // or another host type, is swallowed and leaves it false.
            adFree = ((MainActivity) Objects.requireNonNull(getContext())).hideRate;
        } catch (Exception ignored) {
        }
        bindViews();
        // More than three saved addresses hides the add-location entry; a null list, or three or
        // fewer entries, shows it. showAddress repeats the same check.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).
                size() > 3) {
            clickLocationLayout.setVisibility(View.GONE);
        } else {
            clickLocationLayout.setVisibility(View.VISIBLE);
        }
        // Arguments must be present, as newInstance sets them; with assertions off, a missing
        // bundle fails on the next line instead.
        assert getArguments() != null;
        address = (Address) getArguments().getSerializable("Address");
        weatherApiClient = new WeatherFetcher(this);
        // A freshly created view starts with no radar load in flight.
        pageLoading = false;
        return rootView;
    }

    /**
     * Switches the page to a new address: sets the toolbar title, then shows either the ad layout
     * or the weather layout. For a weather address with geometry, cached data is drawn at once,
     * and a fetch starts when no cache exists or the cache is older than 30 minutes. An address
     * without geometry loads nothing.
     */
    public void showAddress(Address address, boolean shouldSaveData) {
        this.address = address;
        shouldSaveWeather = shouldSaveData;
        boolean isAddView = this.address.isAdView();
        assert mainActivity != null;

        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).
                size() > 3) {
            clickLocationLayout.setVisibility(View.GONE);
        } else {
            clickLocationLayout.setVisibility(View.VISIBLE);
        }

        // A current-location entry with no name gets the localized current-location label, which
        // also becomes the toolbar title.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setTitleText(this.address.getFormatted_address());
        if (isAddView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(View.FOCUS_UP);
            mainActivity.updateBackgroundByKey("ADD_LOCATION_BACKGROUND");
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            if (this.address != null && this.address.getGeometry() != null) {
                WeatherEntity weatherEntity = ApplicationModules.getInstance().
                        getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
                if (weatherEntity != null) {
                    mainActivity.updateBackgroundByKey(weatherEntity.getCurrently().getIcon());
                    // 30 minutes is 1,800,000 ms. Data updated 40 minutes ago is 2,400,000 ms old,
                    // so a fetch starts, and the old cache is still drawn on the next line while
                    // the request runs.
                    if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) > 1000 * 60 * 30) {
                        fetchWeather();
                    }
                    updateUI(weatherEntity);
                } else {
                    fetchWeather();
                }
            }
        }
    }

    /**
     * Loads ads into the slots of whichever page is shown: the native and bottom slots of the ad
     * page, or only the bottom slot below the weather page.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdLoader
                    .loadAd(nativeHomeAd, AdConstants.HOME_NATIVE_AD);

            AdLoader
                    .loadAd(adsTwo, AdConstants.BOTTOM_AD);
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            AdLoader
                    .loadAd(adViewBottom, AdConstants.BOTTOM_AD);
        }
    }

    /**
     * Does nothing until bindViews has found rateButton, and the flag itself is stored only in
     * that case. bindViews calls this with the value read in onCreateView.
     */
    public void setAdFree(boolean adFree) {
        if (rateButton != null) {
            this.adFree = adFree;
            if (adFree) {
                rateButton.setVisibility(View.GONE);
            } else {
                rateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses stored weather younger than 15 minutes (900,000 ms); otherwise it requests fresh data
     * when a network is present. On the cache path and the no-network path the spinner stops here;
     * on the request path the result callbacks stop it.
     */
    private void fetchWeather() {
        if (getContext() == null) {
            return;
        }
        // Without coordinates there is nothing to request.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        double lng = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();
        DebugLog.logd("\nlatitude, longitude: " + lat + "," + lng);
        try {
            WeatherEntity cachedWeather = ApplicationModules.getInstance().
                    getWeatherData(getContext(), ApplicationModules.getAddressId(address));
            if (cachedWeather != null && System.currentTimeMillis() - cachedWeather.getUpdatedTime() < 1000 * 60 * 15) {
                DebugLog.logd("\nUse data in DB - Data updated: "
                        + UtilsLib.getDateTime(cachedWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Cached data is drawn only when nothing is on screen yet, so a swipe refresh
                // within 15 minutes just stops the spinner.
                if (weatherEntity == null) {
                    updateUI(cachedWeather);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setToolbarClickable(true);
                return;
            }
            if (UtilsLib.isNetworkConnect(getContext())) {
                WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                // The loading dialog shown here is hidden in onWeatherSuccess and in
                // onWeatherError.
                weatherApiClient.getWeatherData(lat, lng, 0L);
            } else {
                mainActivity.updateBackgroundByKey("DEFAULT_BACKGROUND");
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Entry point for the swipe gesture. The spinner is forced on, and fetchWeather decides
     * whether the cache or the network answers.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.setToolbarClickable(true);
    }

    /**
     * Must run after rootView is inflated and before anything else touches the views. It finds
     * every view, wires the clicks, hides the ad slots and the radar spinner, and hides the whole
     * radar block where radar cannot run. It ends by scrolling to the top and applying adFree.
     */
    public void bindViews() {
        radarContainer = rootView.findViewById(R.id.fl_container_radar);
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(this::onAddressClick);
        nativeHomeAd = rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdViewBottom = rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);
        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarMap = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartList = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);
        currentlyDetailLayout = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = rootView.findViewById(R.id.ll_detail_weather_detail);
        weatherLayout.setVisibility(View.VISIBLE);
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);
        currentlyDetailText = rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windText = rootView.findViewById(R.id.tvWind);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);
        dailyList = rootView.findViewById(R.id.rvDay);
        hourlyList = rootView.findViewById(R.id.rvHour);
        TextView moreHour = rootView.findViewById(R.id.llMoreHour);
        TextView moreDay = rootView.findViewById(R.id.llMoreDay);
        nativeAdView.setVisibility(View.GONE);
        nativeAdViewBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);
        // The spinner is shown only once a radar page starts loading.
        radarProgress.setVisibility(View.GONE);
        // The WebView is transparent, so the layout behind it shows until the page draws.
        radarWebView.setBackgroundColor(Color.TRANSPARENT);

        // Radar needs API 21 or later and must not be disabled; otherwise its container stays
        // hidden for the life of this view.
        if ("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps"
                .startsWith("com.weather.forecast.hourlyweather")
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || WeatherUtils.isRadarDisabled()) {
            radarContainer.setVisibility(View.GONE);
        }

        moreHour.setOnClickListener(this);
        moreDay.setOnClickListener(this);
        hourlyList.setOnClickListener(this);
        dailyList.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);
        // Also calls loadRadarIfNeeded; while weatherEntity is still null, that call only hides
        // the spinner.
        scrollToTopAndRefresh();
        // Swipe refresh is allowed only at scrollY 0, so pulling down in the middle of the page
        // scrolls instead of refreshing. updateUI adds a second listener that applies the same
        // rule.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(
                this::updateRefreshEnabled);

        shareButton.setOnClickListener(this::onShareClick);
        rateButton.setOnClickListener(this::onRateClick);
        setAdFree(adFree);
    }

    private void onAddressClick(View view){
        mainActivity.openMyLocation();
    }

    /**
     * Same rule as onWeatherScrollChanged: refresh is enabled only at the very top.
     */
    private void updateRefreshEnabled() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClick(View view) {
        AppLinks.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        AppLinks.rateApp(getContext());
    }

    /**
     * 12-hour labels take more room, so the chart gets 16 dp side margins in 12-hour mode and 7 dp
     * in 24-hour mode. The cast requires the chart to sit inside a LinearLayout.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (is12HourFormat()) {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(layoutParams);
    }

    /**
     * Handles a finished request by hiding the loader and stopping the spinner. For weather
     * requests it parses the payload, stamps it with the address name and the current time, and
     * draws it. It then saves it under the address id, possibly restarts the ongoing notification,
     * refreshes widgets, and starts the radar if no page is loading or loaded. Other request types
     * go only to the base handler.
     */
    @Override
    public void onWeatherSuccess(RequestType requestType, String data, String extras) {
        Log.e(this.getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // Cleared before parsing, so the pending flag is reset even when the payload does not
            // parse.
            weatherApiClient.setWeatherPending(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(data);
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                // The stored time is the local receive time, which the 15- and 30-minute age
                // checks compare against.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                updateUI(weatherEntity);
                // The notification is restarted for the current location, or for a saved location
                // only when current location is off and this address matches the first entry of the
                // saved list by formatted name.
                if (address != null) {
                    // Saved under the same address id that showAddress and fetchWeather later read
                    // back as the cache.
                    ApplicationModules.getInstance().saveWeatherData(activityContext, ApplicationModules.getAddressId(address), weatherEntity);
                    if (WeatherUtils.isOngoingNotificationEnabled(activityContext)) {
                        if (address.isCurrentAddress) {
                            AlarmScheduler.startOngoingNotification(activityContext);
                        } else {
                            List<Address> addressList = ApplicationModules.getAddressList(activityContext);
                            if (!WeatherUtils.isCurrentLocationEnabled(activityContext) && !WeatherUtils.isNullOrEmpty(addressList) &&
                                    address.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                                AlarmScheduler.startOngoingNotification(activityContext);
                            }
                        }
                    }
                }
                WeatherUtils.refreshWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setToolbarClickable(true);
            // updateUI has already asked for the radar; loadRadarIfNeeded also returns early while
            // a page is loading or loaded.
            if (!pageLoaded && !pageLoading) {
                loadRadarIfNeeded();
            }
        }
        // The base handler runs last, after this fragment's own handling.
        super.onWeatherSuccess(requestType, data, extras);
    }


    /**
     * The scrolls are posted so they run after layout, when fullScroll can measure the content.
     * Before bindViews has found the scroll view, nothing happens.
     */
    public void scrollToTopAndRefresh() {
        if (weatherScroll != null) {
            weatherScroll.post(this::scrollWeatherToTop);
            adsScroll.post(this::scrollAdsToTop);
            loadRadarIfNeeded();
        }
    }

    private void scrollWeatherToTop() {
        weatherScroll.fullScroll(View.FOCUS_UP);
    }

    private void scrollAdsToTop() {
        adsScroll.fullScroll(View.FOCUS_UP);
    }

    /**
     * The central redraw. It stores the entity, derives the UTC offset, and fills every text in
     * the current block. It then rebuilds the hourly and daily lists with their charts, re-adds
     * the scroll listener, restarts the radar, and schedules the truncation checks. A null entity
     * is ignored; the daily and hourly data must each hold at least one entry, since daily index 0
     * is read directly.
     */
    @SuppressLint("DefaultLocale")
    private void updateUI(WeatherEntity weatherEntity) {
        if (weatherEntity == null) return;
        DebugLog.logd("updateUI");
        this.weatherEntity = weatherEntity;
        try {
            // The entity's offset is in hours and may be fractional: "5.5" gives 5.5 × 3,600,000 =
            // 19,800,000 ms. An unparsable value keeps the previous offset.
            utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f);
        } catch (NumberFormatException ignored) {
        }
        int weatherIconId;
        if (shouldSaveWeather) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        // While daylight saving is in effect, the zone's raw offset plus its DST savings replaces
        // the parsed offset; a raw −18,000,000 ms plus 3,600,000 gives −14,400,000 ms. The current
        // location uses the device zone, and other locations use the entity's zone id. Outside DST
        // the parsed offset stays.
        if (address.isCurrentAddress) {
            int offsetMillis = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                offsetMillis = offsetMillis + TimeZone.getDefault().getDSTSavings();
                if (utcOffsetMillis != offsetMillis) {
                    utcOffsetMillis = offsetMillis;
                }
            }
        } else {
            TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int offsetMillis = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                offsetMillis = offsetMillis + timeZone.getDSTSavings();
                if (utcOffsetMillis != offsetMillis) {
                    utcOffsetMillis = offsetMillis;
                }
            }
        }
        currently = weatherEntity.getCurrently();
        timeZoneId = weatherEntity.getTimezone();
        weatherIconId = WeatherUtils.getWeatherIcon(currently.getIcon());
        // A summary containing "Humid" replaces the mapped icon with the humidity drawable; the
        // same id is later used for both icon views.
        if (currently.getSummary().contains("Humid")) {
            weatherIconId = R.drawable.humidity;
        }
        dateText.setText(TimeFormatter.formatDayAndDate(getContext(), utcOffsetMillis));
        hourText.setText(TimeFormatter.formatDateLocalized(getContext(), currently.getTime() * 1000L, utcOffsetMillis, "HH:mm"));
        summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), getContext()));

        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        today = dailyData.get(0);

        // The 12-hour sunrise and sunset texts have every dot removed, so a marker rendered as
        // "a.m." shows as "am".
        if (!is12HourFormat()) {
            sunriseText.setText(TimeFormatter.formatDateLocalized(getContext(),
                    weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm"));
            sunsetText.setText(
                    TimeFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                            utcOffsetMillis, "HH:mm"));
        } else {
            sunriseText.setText(
                    TimeFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                            utcOffsetMillis, "hh:mm a").replaceAll("\\.", ""));
            sunsetText.setText(
                    TimeFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                            utcOffsetMillis, "hh:mm a").replaceAll("\\.", ""));
        }

        // Overwrites the hour text just set from currently.getTime with the present clock in the
        // same offset.
        updateTimeText();
        // Values arrive in Fahrenheit: they are shown as-is for Fahrenheit and converted for
        // Celsius. Celsius readings from 1 to 9 get a leading zero, so 5 shows as "05"; 0 and
        // negatives are not padded.
        if (isFahrenheit()) {
            temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
            minTempText.setText(String.format("%d", Math.round(today.getTemperatureMin())));
            maxTempText.setText(String.format("%d", Math.round(today.getTemperatureMax())));
            temperatureTypeText.setText("F");
        } else {
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
            } else {
                temperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
            }
            minTempText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
            maxTempText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
            temperatureTypeText.setText("C");
        }
        weatherIcon.setImageResource(weatherIconId);
        // Cloud cover and humidity are fractions: 0.63 × 100 rounds to 63 and shows as "63%".
        cloudCoverText.setText(String.format("%d%%", Math.round(currently.getCloudCover() * 100.0)));
        humidityText.setText(String.format("%d%%", Math.round(currently.getHumidity() * 100.0)));

        // The moon phase arrives as a string and must parse as a double for both the label and the
        // icon.
        moonPhaseText.setText(WeatherUtils.getMoonPhaseText(
                Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(
                Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // The number is truncated toward zero, but the label is chosen from the unrounded value:
        // 6.8 shows as "6" followed by the label for 6.8.
        int value = (int) currently.getUvIndex();
        String uvIndex = WeatherUtils.getUvIndexText(getContext(), currently.getUvIndex());
        uvIndexText.setText(value + " (" + uvIndex + ")");
        // Builds "(type) NN%"; a null probability counts as 0 and an unparsable one appends "0",
        // e.g. 0.4 gives "(Rain) 40%"; the percent is rounded.
        StringBuilder pop = new StringBuilder();
        pop.append(
                "(" + WeatherUtils.getPrecipTypeText(getContext(), currently.getPrecipType()) + ")");
        try {
            pop.append(" ");
            pop.append(Math.round(Float.parseFloat(
                    currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException ignored) {
            pop.append("0");
        }
        pop.append("%");
        // The same trimmed text goes to two views. rainProbabilityText is then rewritten by
        // updateWindSpeed further down, so chanceOfRainText is the one that keeps this text.
        chanceOfRainText.setText(pop.toString().trim());
        rainProbabilityText.setText(pop.toString().trim());

        // Prints up to six decimals without trailing zeros: 0.25 prints "0.25" and 1 prints "1".
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (isFahrenheit()) {
            dewPointText.setText(String.format("%d", Math.round(currently.getDewPoint())));
            feelsLikeText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
        } else {
            dewPointText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            feelsLikeText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
        }

        updateWindSpeed();
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));

        // The raw intensity is shown with the inch unit, and convertToMm is applied for
        // millimetres. Millimetres is also the default when no unit is stored.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm
                .toString())) {
            precipitationText.setText(String.valueOf(
                    decimalFormat.format(WeatherUtils.convertToMm(currently.getPrecipIntensity())) + " " + getContext().getString(
                            R.string.unit_mm)));
        } else {
            precipitationText.setText(String.format("%s %s",
                    String.valueOf(decimalFormat.format(currently.getPrecipIntensity())),
                    getContext().getString(R.string.unit_in)));
        }
        pressureText.setText(WeatherUtils.formatPressure(getContext(), currently.getPressure()));

        // Both list builders read hourlyData, dailyData, utcOffsetMillis and timeZoneId, so they
        // must run after those are set above.
        setupHourlyList();
        setupDailyList();

        precipTypeIcon.setImageResource(weatherIconId);
        mainActivity.updateBackgroundByKey(currently.getIcon());

        // updateUI runs on every refresh, so the one scroll listener is removed before it is added
        // again; it only sets the refresh enabled state.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(weatherScrollListener);
        // This listener applies the same top-only refresh rule as the one bindViews adds.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(
                weatherScrollListener);
        // weatherEntity is now set, so this call can actually schedule the first radar page.
        loadRadarIfNeeded();
        // Posted so the check runs after the new text has been laid out, since truncation cannot
        // be measured before that.
        summaryText.post(() -> updateCurrentlyVisibility());
        // Hides the detail entry first, then checks again after layout, so the entry reappears
        // only if some text is still cut off.
        scheduleWeatherDetailCheck();
    }

    private void onWeatherScrollChanged() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    // Show the "detail" entry only when one of the texts is cut off
    private void updateCurrentlyVisibility() {
        if (!WeatherUtils.isTextTruncated(summaryText) &&
                !WeatherUtils.isTextTruncated(windText) &&
                !WeatherUtils.isTextTruncated(rainProbabilityText)) {
            currentlyDetailLayout.setVisibility(View.GONE);
        } else {
            currentlyDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleWeatherDetailCheck() {
        weatherDetailLayout.setVisibility(View.GONE);
        new Handler().post(() -> checkWeatherDetailVisibility());
    }

    /**
     * This check can only show the entry; scheduleWeatherDetailCheck does the hiding before each
     * check.
     */
    private void checkWeatherDetailVisibility() {
        if (WeatherUtils.isTextTruncated(humidityText) ||
                WeatherUtils.isTextTruncated(chanceOfRainText) ||
                WeatherUtils.isTextTruncated(moonPhaseText) ||
                WeatherUtils.isTextTruncated(precipitationText) ||
                WeatherUtils.isTextTruncated(feelsLikeText) ||
                WeatherUtils.isTextTruncated(sunriseText) ||
                WeatherUtils.isTextTruncated(dewPointText) ||
                WeatherUtils.isTextTruncated(cloudCoverText) ||
                WeatherUtils.isTextTruncated(uvIndexText) ||
                WeatherUtils.isTextTruncated(pressureText) ||
                WeatherUtils.isTextTruncated(sunsetText)) {
            weatherDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats currently's wind speed with BaseWidgetProvider.formatWindSpeed and writes it into
     * rainProbabilityText. onWindUnitChanged calls it too, so a wind unit switch redraws only this
     * view.
     */
    private void updateWindSpeed() {
        if (currently == null) {
            return;
        }
        rainProbabilityText.setText(BaseWidgetProvider.formatWindSpeed(getContext(), currently.getWindSpeed()));
    }


    /**
     * Decides the radar's next step. Disabled radar, ad pages and API levels below 21 do nothing.
     * A loaded page is shown and resumed, while a loading page stays hidden until onPageFinished
     * shows it. With neither flag set, a load is posted 2 seconds later if the network is up and
     * weather is known; otherwise the spinner is hidden.
     */
    public void loadRadarIfNeeded() {
        if (WeatherUtils.isRadarDisabled()) return;
        if (!"com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps"
                .startsWith("com.weather.forecast.hourlyweather") && !address.isAdView() && !WeatherUtils.isRadarDisabled() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pageLoaded || pageLoading) {
                if (pageLoaded) {
                    radarWebView.setVisibility(View.VISIBLE);
                    radarWebView.onResume();
                } else {
                    radarWebView.setVisibility(View.GONE);
                }
                return;
            }
            if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
                // When the posted load runs, loadRadarWebView checks paused, so a load posted
                // before the view was destroyed does nothing.
                new Handler().postDelayed(this::loadRadarWebView, 2000);
            } else {
                radarProgress.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    /**
     * Points the WebView at an embedded map page centred on the entity's coordinates, with
     * JavaScript enabled, and installs clients that drive pageLoading and pageLoaded. The
     * coordinates are strings that must parse as doubles. Any exception before onResume is printed
     * and abandons the load without touching the flags.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadRadarWebView() {
        try {
            if (paused) {
                return;
            }
            double lat = Double.parseDouble(weatherEntity.getLatitude());
            double lng = Double.parseDouble(weatherEntity.getLongitude());
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.getSettings().setAppCacheEnabled(true);
            // Both coordinates go into the query as Java double strings, for example 40.7 and
            // -74.0.
            radarWebView.loadUrl("https://embed.windy.com/embed2.html?lat=" + lat + "&lng=" + lng);
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    // A script timeout is handled the same way as a load error.
                    onRadarError();
                    return super.onJsTimeout();
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.VISIBLE);
                    }
                    // Marks the page as in flight so loadRadarIfNeeded stops scheduling new loads.
                    pageLoading = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Finishing marks the page as loaded; the WebView is shown here and hidden
                    // again if the network is gone by then.
                    pageLoaded = true;
                    pageLoading = false;
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.GONE);
                    }
                    if (radarWebView != null) {
                        radarWebView.setVisibility(View.VISIBLE);
                    }
                    if (!UtilsLib.isNetworkConnect(getContext()) && radarWebView != null) {
                        radarWebView.setVisibility(View.GONE);
                    }
                    // The default overlay layer is applied 2.5 s after the page finishes, and
                    // applied again 1 s later through applyRadarOverlay.
                    new Handler().postDelayed(this::injectRadarOverlay, 2500);
                }

                private void injectRadarOverlay() {
                    RadarOverlays.changeLayer(activityContext,
                            radarWebView, RadarOverlays.defaultLayer);
                    new Handler().postDelayed(this::applyRadarOverlay, 1000);
                }

                private void applyRadarOverlay() {
                    RadarOverlays.changeLayer(activityContext,
                            radarWebView, RadarOverlays.defaultLayer);
                }


                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // onReceivedError also fires for failed sub-resources, not only the main page;
                    // any such failure hides the radar and clears both flags.
                    onRadarError();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request,
                        WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    onRadarError();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Resumed in a separate try so an exception here does not abandon a load that has
            // already started.
            radarWebView.onResume();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the radar and the spinner and clears both flags, so the next loadRadarIfNeeded call
     * with network and weather present schedules a fresh load.
     */
    private void onRadarError() {
        try {
            DebugLog.loge("");
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            pageLoading = false;
            pageLoaded = false;

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Stops and destroys the WebView and clears both flags; ad pages return at once because they
     * never load radar.
     */
    private void releaseRadar() {
        try {
            if (address.isAdView()) return;
            DebugLog.loge("\naddress: " + address.getFormatted_address());
            pageLoaded = false;
            pageLoading = false;
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.destroy();
            }
            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates refreshHandler on first use and removes any pending radarLoadedRunnable from it;
     * only callbacks posted through that same handler are affected.
     */
    private void cancelRadarLoad() {
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        refreshHandler.removeCallbacks(radarLoadedRunnable);
    }

    /**
     * Clears the WebView again when the fragment leaves its activity, unless radar is disabled;
     * clearWebView ignores a null view.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (!WeatherUtils.isRadarDisabled()) {
            clearWebView(radarWebView);
        }
    }

    /**
     * Loads an empty URL, stops loading, and drops the tag, history, child views and cache.
     * destroy comes last because the view cannot be used after it.
     */
    private void clearWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Builds one bar item per day from highs and lows rounded in the displayed unit, then gives
     * every item a shared scale before passing the list to the adapter. Missing or empty daily
     * data returns without touching the list.
     */
    public void showDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null ||
                weatherEntity.getDaily().getData().isEmpty()) return;
        ArrayList<BarChartItem> itemDataList = new ArrayList<>();
        int maxProgress = 0;
        int maxTempValue = 0;
        int minTempValue = 0;
        int i = 0;

        for (DataDay forecast : weatherEntity.getDaily().getData()) {
            double maxTemp = forecast.getTemperatureMax();
            double minTemp = forecast.getTemperatureMin();

            // Nếu đơn vị là độ C, chuyển đổi từ độ F sang độ C
            if (!isFahrenheit()) {
                maxTemp = WeatherUtils.fahrenheitToCelsius(maxTemp);
                minTemp = WeatherUtils.fahrenheitToCelsius(minTemp);
            }

            // Làm tròn nhiệt độ
            maxTemp = Math.round(maxTemp);
            minTemp = Math.round(minTemp);

            // Xử lý cho lần lặp đầu tiên
            if (i == 0) {
                maxTempValue = (int) maxTemp;
                minTempValue = (int) maxTemp;
            }

            // Tính toán progress
            int progress = (int) Math.abs(maxTemp - minTemp);
            if (maxProgress < progress) {
                maxProgress = progress;
            }
            if (maxTempValue < maxTemp) {
                maxTempValue = (int) maxTemp;
            }
            if (minTempValue > maxTemp) {
                minTempValue = (int) maxTemp;
            }
            itemDataList.add(new BarChartItem(progress, (int) minTemp, (int) maxTemp));
            i++;
        }
        // The largest spread found above is replaced by the spread of the highs plus 2. Highs of
        // 20, 25 and 18 give 25 − 18 + 2 = 9, and min 18 and max 25 are copied into every item.
        maxProgress = Math.abs(maxTempValue - minTempValue) + 2;
        for (i = 0; i < itemDataList.size(); i++) {
            itemDataList.get(i).progressMax = maxProgress;
            itemDataList.get(i).min = minTempValue;
            itemDataList.get(i).max = maxTempValue;
        }
        showDailyChart(itemDataList);
    }


    /**
     * Builds a new adapter on every call. On API 24 and up, the list gets a minimum width of 56 dp
     * per entry in dailyData; 8 days need 448 dp.
     */
    public void showDailyChart(ArrayList<BarChartItem> itemDataList) {
        DailyChartAdapter dailyChartAdapter = new DailyChartAdapter(getContext(), itemDataList);
        LinearLayoutManager horizontalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartList.setLayoutManager(horizontalManager);
        dailyChartList.setItemAnimator(new DefaultItemAnimator());
        dailyChartList.setAdapter(dailyChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartList.setMinimumWidth((dailyData.size()) * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * The temperatures are built in the callback passed to Observable.create and delivered to
     * createHourlyObserver, which draws the chart.
     */
    public void loadHourlyChartData() {
        // The list is built on the io scheduler and delivered on the main thread, where the chart
        // view is updated.
        createHourlyObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createHourlyObserver());
    }

    /**
     * Sorts a copy so the caller's list, whose order is the x order, is left unchanged. The axis
     * gets 2 degrees of room above and 5 below: temperatures 12, 18 and 15 give an axis from 7 to
     * 20. An empty list leaves the axis unchanged.
     */
    private void setAxisRange(ArrayList<Integer> temperatures, com.github.mikephil.charting.components.YAxis axis) {
        ArrayList<Integer> sortedTemps = new ArrayList<>(temperatures);
        Collections.sort(sortedTemps);
        if (!sortedTemps.isEmpty()) {
            float max = sortedTemps.get(sortedTemps.size() - 1);
            max += 2;
            float min = sortedTemps.get(0);
            min -= 5;
            axis.setAxisMaximum(max);
            axis.setAxisMinimum(min);
        }
    }

    /**
     * Turns off touch, zoom, drag, description, legend and both axes, so only the line and its
     * value labels are drawn. A missing chart or an empty list leaves the chart as it was.
     */
    public void showHourlyChart(ArrayList<Integer> temperatures) {
        if (hourlyChart == null || temperatures.isEmpty()) return;
        updateChartMargins();

        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        updateChartData(temperatures);
        hourlyChart.getLegend().setEnabled(false);

        com.github.mikephil.charting.components.XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis = hourlyChart.getXAxis();
        xAxis.setEnabled(false);
    }

    /**
     * The list index becomes x, so entry 0 is the first hour. If a first data set already exists,
     * only its values are swapped, which keeps its styling; the set is created and styled only
     * when the chart has no data yet.
     */
    public void updateChartData(ArrayList<Integer> temperatures) {
        com.github.mikephil.charting.components.YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(temperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        com.github.mikephil.charting.components.YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<>();
        for (int i = 0; i < temperatures.size(); i++) {
            double value = temperatures.get(i);
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(i,
                    (float) value, null);
            entries.add(entry);
        }

        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) hourlyChart.getData()
                    .getDataSetByIndex(0);
            dataSet.setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet = new LineDataSet(entries, ""); // add entries to dataset
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#e6424d"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new ChartValueFormatter(getContext()));
            // The drawable fill is used from API 18; older devices get a flat white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }

            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        }
        hourlyChart.invalidate();
    }

    public Observable<ArrayList<Integer>> createHourlyObservable() {
        return Observable.create((ObservableOnSubscribe<ArrayList<Integer>>) this::emitHourlyTemperatures);
    }

    /**
     * Runs on the io thread and reads weatherEntity there. Temperatures are rounded in the
     * displayed unit: 71.6 °F becomes 72, or 22 in Celsius. A missing or empty forecast still
     * emits an empty list, which showHourlyChart ignores.
     */
    private void emitHourlyTemperatures(ObservableEmitter<ArrayList<Integer>> emitter) {
        ArrayList<Integer> temperatures = new ArrayList<>();
        if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
            for (DataHour hourly : weatherEntity.getHourly().getData()) {
                int temp = (int) Math.round(hourly.getTemperature());
                if (!isFahrenheit()) {
                    temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getTemperature()));
                }
                temperatures.add(temp);
            }
        }
        // Nothing is emitted once the subscriber has disposed.
        if (!emitter.isDisposed()) {
            emitter.onNext(temperatures);
            emitter.onComplete();
        }
    }

    /**
     * Only onNext does anything; subscription, errors and completion are ignored.
     */
    public io.reactivex.Observer<ArrayList<Integer>> createHourlyObserver() {
        return new io.reactivex.Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(ArrayList<Integer> temperatures) {
                handleHourlyTemperatures(temperatures);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            public void handleHourlyTemperatures(ArrayList<Integer> temperatures) {
                showHourlyChart(temperatures);
            }
        };
    }

    /**
     * Rebuilds the adapter with the current data, offset, unit and clock format, then reloads the
     * chart. On API 24 and up the minimum width is item count × item width: 24 hours × 65 dp =
     * 1,560 dp in 12-hour mode, or 24 × 50 dp = 1,200 dp in 24-hour mode. Exceptions are logged,
     * not thrown.
     */
    public void setupHourlyList() {
        try {
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData,
                    utcOffsetMillis, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager horizontalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyList.setLayoutManager(horizontalManager);
            hourlyList.setItemAnimator(new DefaultItemAnimator());
            hourlyList.setAdapter(hourlyAdapter);
            loadHourlyChartData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourlyList.setMinimumWidth((hourlyAdapter.getItemCount()) * UtilsLib.convertDPtoPixel(getContext(), hourItemWidthDp));
                } else {
                    hourlyList.setMinimumWidth((hourlyAdapter.getItemCount()) * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same pattern for days. showDailyChart reads weatherEntity rather than dailyData, so both
     * must come from the same updateUI.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timeZoneId, this);
            LinearLayoutManager horizontalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyList.setLayoutManager(horizontalManager);
            dailyList.setItemAnimator(new DefaultItemAnimator());
            dailyList.setAdapter(dailyAdapter);
            showDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyList.setMinimumWidth((dailyData.size()) * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Redraws the temperature fields from the stored currently and today, with the same
     * leading-zero rule as updateUI. It rebuilds both lists so their charts use the new unit, and
     * switches a loaded radar to its temperature metric.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
        }
        setupHourlyList();
        setupDailyList();
        // The metric is switched only on a loaded page.
        if (radarWebView != null && pageLoaded) {
            RadarOverlays.changeMetric(activityContext, radarWebView,
                    RadarOverlays.RadarOverlayType.TEMPERATURE.toString());
        }
    }

    /**
     * Redraws the wind text and, on a loaded radar page, switches the map to the wind metric.
     */
    @Override
    public void onWindUnitChanged() {
        super.onWindUnitChanged();
        updateWindSpeed();
        if (radarWebView != null && pageLoaded) {
            RadarOverlays.changeMetric(activityContext, radarWebView,
                    RadarOverlays.RadarOverlayType.WIND.toString());
        }
    }

    /**
     * Runs only after updateUI has set timeZoneId. It rewrites sunrise, sunset and the clock, then
     * rebuilds the hourly list, whose labels and width depend on the format.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timeZoneId != null) {
            if (!is12HourFormat()) {
                sunriseText.setText(
                        TimeFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                                utcOffsetMillis,
                                "HH:mm"));
                sunsetText.setText(
                        TimeFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                                utcOffsetMillis
                                , "HH:mm"));
            } else {
                sunriseText.setText(
                        TimeFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                                utcOffsetMillis, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatDateLocalized(getContext(),
                        weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis,
                        "hh:mm a"));
            }
            updateTimeText();
            setupHourlyList();
        }
    }

    /**
     * Only the date line is recomputed; utcOffsetMillis is not changed here.
     */
    @Override
    public void onOffsetChanged() {
        super.onOffsetChanged();
        dateText.setText(TimeFormatter.formatDayAndDate(getContext(), utcOffsetMillis));
    }

    /**
     * Applies the same unit choice as updateUI: millimetres through convertToMm, or the raw value
     * with the inch unit.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm
                .toString())) {
            precipitationText.setText(String.valueOf(
                    decimalFormat.format(WeatherUtils.convertToMm(currently.getPrecipIntensity())) + " " + getContext().getString(
                            R.string.unit_mm)));
        } else {
            precipitationText.setText(String.format("%s %s",
                    String.valueOf(decimalFormat.format(currently.getPrecipIntensity())),
                    getContext().getString(R.string.unit_in)));
        }
    }

    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherUtils.formatPressure(getContext(), currently.getPressure()));
    }

    /**
     * A status of -101 keeps the current background, and any other status resets it to the
     * default. A non-empty message is shown as a toast; message must not be null, since isEmpty is
     * called on it.
     */
    @Override
    public void onWeatherError(RequestType requestType, int statusCode, String message) {
        WeatherUtils.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(this.getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherApiClient.setWeatherPending(false);
            mainActivity.setToolbarClickable(true);
            if (statusCode != -101) {
                mainActivity.updateBackgroundByKey("DEFAULT_BACKGROUND");
            }
            swipeRefresh.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onWeatherError(requestType, statusCode, message);
    }

    /**
     * After the base class has handled the error, failures reported here always reset the
     * background and stop the spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.updateBackgroundByKey("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Both "more" entries open the full daily or hourly screen with the forecast lists, zone id,
     * offset and address name, but only once hourly data exists; the drawer is locked closed while
     * that screen is shown. The detail links open dialogs through one reused WeatherDialogs, and
     * both radar controls open the radar for the current location.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyForecastFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timeZoneId);
                    bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timeZoneId);
                    bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }
                detailDialog.showCurrentlyDialog(getContext(),
                        currently, utcOffsetMillis, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity,
                        currently, utcOffsetMillis);
                break;

            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarForCurrent();
                }
                break;

            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarForCurrent();
                }
                break;
        }
    }

    /**
     * Clears paused and asks for the radar again, which resumes a loaded page or schedules a new
     * load.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (radarWebView != null) {
            loadRadarIfNeeded();
        }
    }

    /**
     * paused is set before the WebView is stopped and destroyed, so any radar load still posted
     * returns when it fires.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        paused = true;
        if (!WeatherUtils.isRadarDisabled()) {
            cancelRadarLoad();
            releaseRadar();
        }
    }

    /**
     * Adapter callback: the day and hour tiles open the same screens as the "more" entries,
     * without checking for hourly data first.
     */
    @Override
    public void onViewClick(View view, boolean detail) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dailyFragment = new DailyForecastFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timeZoneId);
                bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyFragment, true);
                break;

            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyListFragment();
                bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timeZoneId);
                bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
        }
    }

    /**
     * Opens the hourly screen for the tapped day, passing that day's time and data from
     * weatherEntity at the same position. It needs weatherEntity and the address geometry; any
     * exception, such as an out-of-range position, is logged.
     */
    @Override
    public void onViewItemSelected(View view, int position, boolean detail) {
        if (view.getId() == R.id.tv_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String title = address.getFormatted_address();
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    long timeCurrentClick =
                            weatherEntity.getDaily().getData().get(position).getTime();

                    mainActivity.dayHourlyFragment = HourlyForecastFragment
                            .newInstance(title, timeZoneId, lat, lng, timeCurrentClick);
                    mainActivity.dayHourlyFragment.setDayData(weatherEntity.getDaily()
                            .getData().get(position));
                    mainActivity.dayHourlyFragment.setCurrentLocation(address.isCurrentAddress);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dayHourlyFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the present time in the location's offset. 24-hour mode prints "HH:mm" and clears the
     * marker view; 12-hour mode prints "hh:mm" and puts the day-half marker in its own view, for
     * example "03:15" and "PM".
     */
    @Override
    public void updateTimeText() {
        try {
            if (!is12HourFormat()) {
                hourText.setText(
                        TimeFormatter.formatCurrentDateInZone(getContext(), utcOffsetMillis, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(
                        TimeFormatter.formatCurrentDateInZone(getContext(), utcOffsetMillis, "hh:mm"));
                hourTypeText.setText(
                        TimeFormatter.formatCurrentDateInZone(getContext(), utcOffsetMillis, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
