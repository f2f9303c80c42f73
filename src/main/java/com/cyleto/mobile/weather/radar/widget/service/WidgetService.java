/*
 * Refreshes the weather behind a home-screen widget for one stored address, queued through start
 * with job id 114. onHandleWork reads the address id from the extras, calls refreshWeather, and
 * then spins on refreshing for at most 120 s. refreshWeather either ends early, resolves the
 * device location over the network when a current-location address has no coordinates, or requests
 * hourly weather when the cached data is missing or at least 30 minutes old. Replies come back
 * through onWeatherSuccess, are parsed and stored on an RxJava io thread, and are handled on the
 * main thread. Paths that end a refresh call finishWidgetRefresh, which clears refreshing and
 * redraws the widgets.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.LocationSettings;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.LocationNetwork;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.network.LocationFetcher;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherFetcher;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetProviderBase;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherListener {
    /**
     * Set to the service itself in onCreate; used for the preference, database and widget calls.
     */
    private Context context;

    /**
     * Set in onHandleWork from the extras; saveWeatherResult and finishWidgetRefresh use this
     * field, not the address passed to refreshWeather.
     */
    private Address address;

    private LocationFetcher currentLocationFetcher;
    private WeatherFetcher weatherFetcher;
    /**
     * Built with the service on the main thread, so posted work runs there while onHandleWork
     * waits on its worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the ADDRESS_ID extra; the WidgetProviderBase refresh markers are keyed by it.
     */
    private String addressId = "";

    /**
     * Written by main-thread callbacks and read by the spinning worker thread, hence volatile.
     */
    private volatile boolean refreshing = false;
    /**
     * Start time of the current refresh, used as the base for the 120 s time-out.
     */
    private long lastRefreshTime = 0;

    public static void start(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Both fetchers report back to this service through its WeatherListener methods.
        currentLocationFetcher = new LocationFetcher(this);
        weatherFetcher = new WeatherFetcher(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without extras do no work. Only intents carrying the widget-refresh key start a
        // refresh, and the address is looked up by the ADDRESS_ID extra.
        if (intent.getExtras() != null) {
            try {
                lastRefreshTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(context, addressId);
                    if (addressId != null) {
                        refreshWeather(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Wait for the refresh, giving up after two minutes.
            while (refreshing) {
                // Example: a refresh started at time t and still running at t + 120000 ms is ended
                // by finishWidgetRefresh, which clears refreshing so the loop exits.
                if (System.currentTimeMillis() - lastRefreshTime >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    finishWidgetRefresh();
                }
            }
        }
    }

    /**
     * Clears refreshing, drops the widget entry for this address id and redraws all widgets;
     * exceptions are logged and not rethrown.
     */
    private void finishWidgetRefresh() {
        try {
            DebugLog.loge("Address: "+ ApplicationModules.getAddressId(address));
            refreshing = false;
            WidgetProviderBase.removeWidgetByAddressId(ApplicationModules.getAddressId(address));
            WeatherUtils.refreshWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets refreshing first so the wait in onHandleWork holds. With no network or no address, the
     * refresh ends after 1.5 s; with the screen off, it ends at once. When the location provider
     * is on and permission is granted, LocationService is also started.
     */
    public void refreshWeather(Address address) {
        refreshing = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            handler.postDelayed(() -> finishWidgetRefresh(), 1500);
            return;
        }
        
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        if (!WeatherUtils.isScreenOn(context)) {
            finishWidgetRefresh();
            return;
        }

        if (WeatherUtils.isLocationProviderEnabled(context) && LocationSettings.getInstance().hasLocationPermission(context)) {
            try {
                Intent service = new Intent(context, LocationService.class);
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A current-location address without geometry is resolved first; onLocationResolved then
        // calls refreshWeather again with coordinates.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            handler.post(() -> fetchCurrentLocation());
        } else  {
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
            // When lat or lon is exactly 0, nothing is scheduled, so only the time-out in
            // onHandleWork ends the refresh.
            if (lat != 0 && lon != 0) {
                // Example: weather saved 40 minutes ago (2400000 ms) is at least 1800000 ms old
                // and is fetched again; weather saved 10 minutes ago ends the refresh after 3 s.
                if (weather == null || (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L)) {

                    // The formatted address is sent as the request tag.
                    weatherFetcher.setRequestTag(address.getFormatted_address());
                    handler.post(() -> requestWeather(lat, lon));
                } else {
                    handler.postDelayed(() -> finishWidgetRefresh(), 3000);
                }
            }
        }
    }

    private void fetchCurrentLocation() {
        currentLocationFetcher.getAddressFromNetwork(context);
    }

    private void requestWeather(double lat, double lng) {
        // The reply reaches onWeatherSuccess or onWeatherError.
        weatherFetcher.getHourlyWeatherData(lat, lng, 0);
    }

    @SuppressLint("CheckResult")
    private void loadWeatherInBackground(final String content) {
        Observable.create((ObservableEmitter<Object> emitter) -> saveWeatherResult(content, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe( saved -> onWeatherSaved(saved), err -> onWeatherSaveError(err));
    }
    
    /**
     * Emits true after parsing and saving, false when parsing yields null, and the exception on
     * failure. It then calls onComplete on the emitter in every case.
     */
    private void saveWeatherResult(String content, ObservableEmitter<Object> emitter) {
        try {
            WeatherEntity weather = WeatherUtils.parseWeather(content);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weather);
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * true, meaning a parsed and stored result, clears the refresh time for this id; false marks
     * the id as refreshed. Either way, the refresh ends one second later.
     */
    private void onWeatherSaved(Object saved) {
        if ((Boolean) saved) {
            WidgetProviderBase.clearRefreshTime(addressId);
        } else {
            WidgetProviderBase.markRefreshed(addressId);
        }
        handler.postDelayed(() -> finishWidgetRefresh(), 1000);
    }

    /**
     * A parse or save exception is handled like an empty parse result.
     */
    private void onWeatherSaveError(Throwable err) {
        WidgetProviderBase.markRefreshed(addressId);
        handler.postDelayed(() -> finishWidgetRefresh(), 1000);
    }

    @SuppressLint("CheckResult")
    private void loadLocationInBackground(final String content) {
        Observable.create((ObservableEmitter<Object> emitter) -> resolveCurrentLocation(content, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe( result -> onLocationResolved(result), err -> onLocationError(err));
    }
    
    /**
     * Builds a current-location address named "city,country" with the reported coordinates and
     * saves it under KEY_OBJECT_ADDRESS. Example: city Lyon and country France give Lyon,France; a
     * null city gives ,France. If parsing returned null, the inner catch gives the address the
     * current-location label and no geometry, which onLocationResolved reports as an error.
     */
    private void resolveCurrentLocation(String content, ObservableEmitter<Object> emitter) {
        try {

            LocationNetwork locationNetwork = parseLocationNetwork(content);
            Address address = new Address();
            address.isCurrentAddress = true;

            try {
                String formatted = String.format("%s,%s",
                        locationNetwork.getCity() == null ? "" : locationNetwork.getCity(),
                        locationNetwork.getCountry());
                address.setFormatted_address(formatted);
                address.setGeometry(new Geometry(new com.cyleto.mobile.weather.radar.widget.models.location.Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }

            emitter.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }
    
    /**
     * With coordinates, the widgets are redrawn and refreshWeather runs again, this time taking
     * the weather branch.
     */
    private void onLocationResolved(Object result) {
        Address addr = (Address) result;
        if (addr.getGeometry() == null) {
            showRefreshError();
        } else  {
            WeatherUtils.refreshWidgets(context);
            refreshWeather(addr);
        }
    }
    
    private void onLocationError(Throwable err) {
        showRefreshError();
    }

    /**
     * Marks the id as refreshed and ends the refresh after one second.
     */
    private void showRefreshError() {
        WidgetProviderBase.markRefreshed(addressId);
        handler.postDelayed(() -> finishWidgetRefresh(), 1000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onWeatherSuccess(RequestType requestType, String content, String requestTag) {
        // Skip when the refresh has already finished, e.g. after the time-out.
        if (!refreshing) {
            return;
        }
        // Only these two request types are handled; any other type leaves refreshing set until a
        // callback or the time-out clears it.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            loadWeatherInBackground(content);
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            loadLocationInBackground(content);
        }
    }

    /**
     * Parses to a JsonObject first, then maps it to LocationNetwork; any failure returns null.
     */
    private LocationNetwork parseLocationNetwork(String json) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
            return gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<LocationNetwork>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String errorMessage) {
        DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + addressId);
        showRefreshError();
    }

    @Override
    public void onDestroy() {
		DebugLog.loge("");
		super.onDestroy();
	}
}
