/*
 * Reverse-geocodes the Location passed in the intent and reports a place name through the
 * ResultReceiver from the same intent. On a geocoder hit it joins the address lines into a full
 * name and a short name made of at most the last two lines. It sends one of them with code 0,
 * chosen by the full-address setting, and caches both in PlaceStorage under coordinates rounded to
 * four decimals. When the geocoder returns nothing or throws, fallbackAddressLookup reads that
 * cache for the same rounded coordinates and sends the cached name with code 0, or "No address
 * found" with code 1.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.cyleto.mobile.weather.radar.widget.format.PlaceStorage;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Read from each intent before any result is sent; sendResult depends on it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Location location = intent.getParcelableExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                resultReceiver = intent.getParcelableExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.RECEIVER");
                List<Address> addresses = null;
                try {
                    // Asks for at most one result. An IOException or IllegalArgumentException
                    // leaves addresses null, which leads to the cache fallback.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException ignored) {
                } catch (IllegalArgumentException illegalArgumentException) {
                }
                // At most four decimals with a dot separator and no trailing zeros, so 105.80001
                // becomes "105.8". fallbackAddressLookup uses the same format, so keys match.
                DecimalFormat mDecimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                if (addresses != null && addresses.size() != 0) {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> shortAddressFragments = new ArrayList<>();
                    try {
                        // getMaxAddressLineIndex is -1 when there are no lines, so the loop then
                        // adds nothing. An exception keeps the lines already collected.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {

                    }

                    // Short name uses the last two fragments when more than two exist; otherwise
                    // all of them.
                    if (addressFragments.size() > 2) {
                        // Lines A, B, C, D give the short name "C, D"; lines A, B give "A, B".
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                    } else {
                        shortAddressFragments.addAll(addressFragments);
                    }
                    // With no lines both names are empty strings, yet they are still sent with
                    // code 0 and saved.
                    String current_address_name = TextUtils.join(", ", addressFragments);
                    String short_address_name = TextUtils.join(", ", shortAddressFragments);
                    if (!WeatherUtils.isShowFullAddress(this)) {
                        sendResult(0, short_address_name);
                    } else {
                        sendResult(0, current_address_name);
                    }

                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = mDecimalFormat.format(location.getLatitude());
                    geoPlace.longitude = mDecimalFormat.format(location.getLongitude());
                    geoPlace.full_address_name = current_address_name;
                    geoPlace.short_address_name = short_address_name;
                    PlaceStorage.savePlace(this, geoPlace);
                } else {
                    fallbackAddressLookup(location);
                }
            } catch (Exception e) {
                fallbackAddressLookup(location);
            }
        } catch (Exception ex) {
        }
    }

    private void fallbackAddressLookup(Location location) {
        DecimalFormat mDecimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        // Locations that round to the same four decimals, roughly 11 m of latitude apart, share
        // one cached entry.
        GeoPlace geoPlace = PlaceStorage.getPlace(this, mDecimalFormat.format(location.getLatitude()), mDecimalFormat.format(location.getLongitude()));
        if (geoPlace != null) {
            if (!WeatherUtils.isShowFullAddress(this)) {
                sendResult(0, geoPlace.short_address_name);
            } else {
                sendResult(0, geoPlace.full_address_name);
            }
        } else {
            // Code 1 tells the receiver that no name was found, as opposed to 0 for a name.
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
