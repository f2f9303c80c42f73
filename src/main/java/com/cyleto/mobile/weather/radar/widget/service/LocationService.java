/*
 * Keeps the device's current address up to date as a started, sticky background service. Starting
 * it connects a Play services location client; once connected with both location permissions, it
 * asks for a single high-accuracy fix and arms a 3-minute timer that reconnects, and so fetches
 * again, whenever the screen is on. Each fix goes to a separate address-lookup service, which
 * replies through a result receiver. An empty or failed reply falls back to a network geocoding
 * request, whose JSON is parsed off the main thread. A resolved address is saved to preferences,
 * announced by broadcast, the event bus and address-change hooks, and on the geocoder path also
 * stored as a place; failures send the same broadcast action with DETECT_LOCATION set to false.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.GeocodeTask;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.cyleto.mobile.weather.radar.widget.format.PlaceStorage;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.models.GeoPlace;
import com.cyleto.mobile.weather.radar.widget.models.address.AddressLocation;
import com.cyleto.mobile.weather.radar.widget.models.address.Components;
import com.cyleto.mobile.weather.radar.widget.models.address.CurrentLocation;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for Volley errors, client connection events, fused location fixes and
 * geocode results, so all these callbacks land on this one instance and share its fields.
 */
public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, WeatherListener {

    /**
     * Set to the service itself in onCreate; onConnected returns early while it is still null.
     */
    private Context appContext;
    private GoogleApiClient googleApiClient;
    /**
     * Passed inside each lookup intent so the lookup service can report back to this instance.
     */
    private AddressResultReceiver addressReceiver;
    /**
     * Drives the interval timer; it is made at construction, so it posts to the looper of the
     * thread that constructs the service.
     */
    private Handler handler = new Handler();

    /**
     * Set when an address lookup is launched and cleared when its result arrives; onConnected
     * restarts the lookup if it is still set.
     */
    protected boolean fetchingAddress = false;
    /**
     * Latest fix from the fused provider; both the lookup service and the geocode fallback take
     * their coordinates from it, and the receiver ignores results while it is null.
     */
    protected Location lastLocation;

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending tick before a
     * new one is posted.
     */
    private Runnable intervalRunnable = this::onIntervalTick;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The Handler made here delivers lookup results on the thread running onCreate.
        addressReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();
        IntentFilter locationFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Listens for location provider changes, such as GPS being switched on or off; the
        // receiver is unregistered in onDestroy.
        registerReceiver(providerReceiver, locationFilter);
    }


    protected synchronized void buildGoogleApiClient() {
        try {
            // If Play services is unavailable, googleApiClient stays null and reconnectGoogleApi
            // skips the connect call, so no fixes are requested.
            int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
            if (playServicesStatus != ConnectionResult.SUCCESS) {
                return;
            }
            googleApiClient = new GoogleApiClient.Builder(appContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

        } catch (Exception e) {
            // A build failure is reported with the location-service broadcast action but without
            // the DETECT_LOCATION extra.
            sendBroadcast(new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    private void reconnectGoogleApi() {
        // Disconnects first so that each call starts a fresh connection and a fresh onConnected,
        // which is what requests the next one-shot fix.
        disconnectGoogleApi();
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    private void disconnectGoogleApi() {
        // The isConnected check leaves a client that is null, still connecting or already down as
        // it is.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reconnectGoogleApi();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null restart intent does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver, the client and any pending timer tick are all released before the
        // superclass call, so no tick can run reconnectGoogleApi after destruction.
        unregisterReceiver(providerReceiver);
        disconnectGoogleApi();
        if (handler != null) {
            handler.removeCallbacks(intervalRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (appContext == null) {
            return;
        }
        // Any exception from the permission check or the request is swallowed, so a failed attempt
        // leaves only the timer, if it was already armed, to retry.
        try {
            if (hasLocationPermissions(appContext)) {
                // The timer is armed only when permissions are granted; without them, neither a
                // fix nor a periodic retry is started from here.
                scheduleIntervalUpdate();

                LocationRequest locationRequest = LocationRequest.create();
                // The interval values are in milliseconds: 180000 ms is 3 minutes and 30000 ms is
                // 30 seconds.
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                // One update per connection; the next fix comes from the interval timer, which
                // reconnects the client.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // If already requested, start getting address
            if (fetchingAddress) {
                startAddressFetch();
            }
        } catch (Exception e) {
            //ignored as of now
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermissions(Context context) {
        // Both fine and coarse must be granted; with only coarse granted this returns false and
        // onConnected requests nothing.
        int permissionStateFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStateCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionStateFine == PackageManager.PERMISSION_GRANTED && permissionStateCoarse == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client at once; only a built client delivers this callback, so
        // googleApiClient is set here.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectGoogleApi();
        // Sent without DETECT_LOCATION, unlike the broadcast from broadcastLocationFailure.
        sendBroadcast(new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored and leaves lastLocation unchanged.
        if (location != null) {
            DebugLog.logd("\n----\n" + "latitude: " + location.getLatitude() + "\n" + "longitude: " + location.getLongitude() + "\n" + "----");
            lastLocation = location;
            // Each new fix starts a lookup, even if an earlier one is still pending.
            startAddressFetch();
        }
    }

    private void scheduleIntervalUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one tick pending, however often this is called.
        handler.removeCallbacks(intervalRunnable);
        handler.postDelayed(intervalRunnable, 180000L);
    }

    /**
     * While the screen is off, no location work happens and the timer simply re-arms. With the
     * screen on, it re-arms too, so a reconnect that never reaches onConnected does not end it.
     */
    private void onIntervalTick() {
        if (WeatherUtils.isScreenOn(this)) {
            DebugLog.logd("Screen is ON -> update location");
            reconnectGoogleApi();
            scheduleIntervalUpdate();
        } else {
            DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
            scheduleIntervalUpdate();
        }
    }

    /**
     * Used when GPS turns off: it resolves the last known fix again instead of waiting for a new
     * one, and does nothing before the first fix.
     */
    private void fetchAddressIfLocated() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    //Check GPS Enable State
    public boolean isGpsEnabled() {
        try {
            // Any failure, such as a null manager, counts as GPS disabled.
            LocationManager mgr = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void fetchAddress(double latitude, double longitude) {
        try {
            // While offline nothing is sent and no failure is broadcast, so listeners get no reply
            // for this attempt.
            if (UtilsLib.isNetworkConnect(this)) {
                String geocodeUrl = UrlBuilder.getGeocodeUrl(latitude, longitude);
                // The reply comes back through this service's WeatherListener methods, tagged
                // RequestType.ADDRESS_DETAILS.
                new GeocodeTask().sendRequestWithCallback(geocodeUrl, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        broadcastLocationFailure();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onWeatherSuccess(RequestType requestType, String response, String requestTag) {
        // Null or empty responses and other request types are dropped without any broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            // Parsing and saving run on the io scheduler and results are observed on the main
            // thread; the emitted value is discarded, and any error becomes a failure broadcast.
            Observable.create((ObservableEmitter<Object> emitter) -> {
                saveAddressFromJson(response, emitter);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Object o) -> discard(o), (Throwable throwable) -> onFetchFailure(throwable));
        }
    }

    private void saveAddressFromJson(String jsonString, ObservableEmitter<Object> emitter) {
        CurrentLocation addressObject = parseCurrentLocation(jsonString);
        // A response that cannot be parsed yields null, and one with no results is handled the
        // same way: both emit an error, which ends in broadcastLocationFailure.
        if (addressObject != null && !addressObject.getResults().isEmpty()) {
            try {
                // Only the first geocode result is used.
                String fullAddress = addressObject.getResults().get(0).getFormatted_address();
                String shortAddress = buildAddressString(addressObject.getResults().get(0));
                // When the full-address setting is off, the stored and displayed name is the short
                // region-and-country form.
                if (!WeatherUtils.isShowFullAddress(appContext)) {
                    fullAddress = shortAddress;
                }
                Address address = new Address();
                // The coordinates come from lastLocation at parse time, not from the response.
                Geometry geometry = new Geometry(new com.cyleto.mobile.weather.radar.widget.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                address.setFormatted_address(fullAddress);
                address.setGeometry(geometry);
                address.isCurrentAddress = true;

                // Saved before the change is announced, so listeners that read the preference see
                // the new address.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                notifyAddressChanged();
                sendBroadcast(new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));

                // Gives up to four decimals with a dot separator whatever the device locale; for
                // example, 37.422065 becomes "37.4221" and 10.5 becomes "10.5".
                DecimalFormat locationFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                GeoPlace newPlace = new GeoPlace();
                newPlace.latitude = locationFormat.format(lastLocation.getLatitude());
                newPlace.longitude = locationFormat.format(lastLocation.getLongitude());
                newPlace.full_address_name = fullAddress;
                newPlace.short_address_name = shortAddress;

                PlaceStorage.savePlace(this, newPlace);

                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
        } else {
            emitter.onError(new NullPointerException(""));
        }
        emitter.onComplete();
    }

    private void onFetchFailure(Throwable throwable) {
        broadcastLocationFailure();
    }

    /**
     * Appends names in component order; for example, administrative_area_level_1 "Ontario"
     * followed by country "Canada" gives "Ontario, Canada", while a country alone gives ",
     * Canada", since trim removes only whitespace. Any exception while walking the list, such as a
     * null component list, falls back to the full formatted address.
     */
    private String buildAddressString(AddressLocation address) {
        if (address == null) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> addressComponents = address.address_components;
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    builder.append(", ").append(addressComponents.get(i).long_name);
                }
            }
            return builder.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return address.getFormatted_address();
        }
    }

    @Override
    public void onWeatherError(RequestType requestType, int statusCode, String message) {
        // Errors for other request types are ignored here.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationFailure();
        }
    }

    private void broadcastLocationFailure() {
        Intent intent = new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION");
        // DETECT_LOCATION set to false marks this broadcast as a failed detection.
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    // Parses the geocoding response; returns null when it cannot be read
    private CurrentLocation parseCurrentLocation(String jsonString) {
        try {
            Gson gson = new Gson();
            // Parses in two steps, first to a JsonElement and then into CurrentLocation; malformed
            // text throws, and the exception is turned into null.
            return gson.fromJson(gson.fromJson(jsonString, JsonElement.class), new TypeToken<CurrentLocation>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Receives the lookup service's reply on the handler given in onCreate.
     */
    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first, so the lookup counts as finished whatever the outcome.
            fetchingAddress = false;
            String addressOutput = resultData.getString("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.RESULT_DATA_KEY");
            if (lastLocation != null) {
                // Only code 0 with non-empty text is taken as an address; any other code, or empty
                // text, retries through the network geocoder.
                if (resultCode == 0) {
                    if (addressOutput != null && !addressOutput.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        address.isCurrentAddress = true;
                        address.setGeometry(new Geometry(new com.cyleto.mobile.weather.radar.widget.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        // This path saves only the preference address and stores no GeoPlace,
                        // unlike saveAddressFromJson.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);

                        Intent intent = new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(intent);
                        notifyAddressChanged();
                    } else {
                        fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Runs on each provider change: with GPS on it reconnects for a fresh fix, otherwise it reuses
     * the last fix for another lookup.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                reconnectGoogleApi();
            } else {
                fetchAddressIfLocated();
            }
        }
    };

    //Start fetch address
    public void startAddressFetch() {
        // The flag is set before the service starts, so onConnected knows a lookup is pending.
        fetchingAddress = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            // The intent carries the result receiver and lastLocation, which may still be null
            // when this is called from onConnected before any fix.
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.RECEIVER", addressReceiver);
            intent.putExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.LOCATION_DATA_EXTRA", lastLocation);
            appContext.startService(intent);
        } catch (Exception ex) {
            //ignored
        }
    }

    //Notify that the current address changed
    public void notifyAddressChanged() {
        WeatherUtils.onAddressChanged(appContext);
        if (WeatherUtils.isOngoingNotificationEnabled(this)) {
            // On newer releases this restart is skipped and only the hooks and the event run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                OngoingNotificationService.start(appContext, new Intent());
            }
        }
        // Posted on the default EventBus for in-app subscribers.
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }

    /*
     * Discard the return data
     */
    private static void discard(Object data) {
    }
}
