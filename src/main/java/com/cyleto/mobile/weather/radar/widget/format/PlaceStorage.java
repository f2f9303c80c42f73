/*
 * Keeps geo places as one JSON object in SharedPreference under GEO_PLACES, keyed by
 * "latitude,longitude", and bulk-loads famous and local city lists into the app database. Saves
 * and inserts run on RxJava's io scheduler, with results sent to empty main-thread handlers, so
 * callers get no completion signal; getPlace reads synchronously on the calling thread. City text
 * is split into records on a [dev] marker and into fields on semicolons, with quotes stripped.
 * loadLocalCities only starts an insert when the country code is listed in
 * Constant.localCityCountries and no local cities are stored yet.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.models.FamousCity;
import com.cyleto.mobile.weather.radar.widget.models.GeoPlace;
import com.cyleto.mobile.weather.radar.widget.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceStorage {

    /**
     * Save geo place in SharedPreference
     */
    public static void savePlace(Context context, GeoPlace place) {
        // Nothing runs until subscribe; subscribeOn moves the preference read and write onto an io
        // thread, and both success and error go to onPlaceSaved, which does nothing.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            storePlaceInBackground(context, place, emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onPlaceSaved(result), error -> onPlaceSaved(error));
    }

    /**
     * Save place data to SharedPreference in background thread
     *
     * @param context app context
     * @param place   place object
     * @param emitter emitter object
     */
    private static void storePlaceInBackground(Context context, GeoPlace place, ObservableEmitter emitter) {
        JSONObject storedPlaces;
        // All places share a single JSON string; when nothing is stored the "{}" default parses to
        // an empty object.
        String savedPlaces = SharedPreference.getString(context, "GEO_PLACES", "{}");
        try {
            //convert json string to json object
            storedPlaces = new JSONObject(savedPlaces);
            //check the place was not stored previously
            StringBuilder stringBuilder = new StringBuilder();
            // The key is latitude and longitude joined by a comma, so 12.5 and 3.25 give
            // "12.5,3.25"; getPlace must build exactly the same text for a lookup to hit.
            stringBuilder.append(place.latitude).append(",").append(place.longitude);
            // A place already stored under this key is left unchanged, so the first save for a
            // coordinate wins.
            if (!storedPlaces.has(stringBuilder.toString().trim())) {
                // Gson serializes the place's fields and the result is reparsed into a JSONObject
                // so it nests as an object rather than as an escaped string.
                JSONObject placeObject = new JSONObject(new Gson().toJson(place));
                DebugLog.loge("Save Place:\n" + placeObject.toString());
                //insert new place object data to the stores places
                storedPlaces.put(stringBuilder.toString().trim(), placeObject);
                //store the user places
                SharedPreference.setString(context, "GEO_PLACES", storedPlaces.toString());
            }

            // True is emitted whether or not a new place was written.
            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            // A parse or write failure is logged and passed to the error handler.
            emitter.onError(e);
        }
        emitter.onComplete();
    }


    /**
     * Get stored geo place from SharedPreference
     */
    public static GeoPlace getPlace(Context context, String latitude, String longitude) {
        JSONObject placeDetails;
        StringBuilder stringBuilder = new StringBuilder();
        // Latitude and longitude arrive as strings here, so they must match the saved key text
        // exactly; "12.50" will not find a place saved under "12.5".
        String storedPlaces = SharedPreference.getString(context, "GEO_PLACES", "{}");
        stringBuilder.append(latitude).append(",").append(longitude);
        try {
            placeDetails = new JSONObject(storedPlaces);
            if (placeDetails.has(stringBuilder.toString().trim())) {
                placeDetails = placeDetails.getJSONObject(stringBuilder.toString().trim());
                // The TypeToken supplies the GeoPlace type to Gson, and the stored object is
                // turned back into text before deserializing.
                Type type = new TypeToken<GeoPlace>() {
                }.getType();
                GeoPlace userPlace = new Gson().fromJson(String.valueOf(placeDetails), type);
                DebugLog.loge("Get Place:\n" + placeDetails);
                return userPlace;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        // Null means no place for this key or the stored JSON failed to parse.
        return null;
    }

    /**
     * Load local cities
     *
     * @param context     app context
     * @param countryCode Country code
     */
    public static void loadLocalCities(Context context, String countryCode) {
        try {
            // A null context or a null or empty country code does nothing.
            if (context != null && countryCode != null && !countryCode.isEmpty()) {
                for (int i = 0; i < Constant.localCityCountries.length; i++) {
                    // Case-insensitive match against the supported countries; an unlisted code
                    // loads nothing.
                    if (Constant.localCityCountries[i].equalsIgnoreCase(countryCode)) {
                        //check cities data stored locally
                        List<LocalCity> storedCities = ApplicationModules.getInstance().getLocalCities(context);
                        // Any stored local city skips the load, so the asset is only read while
                        // the table is empty.
                        if (storedCities != null && !storedCities.isEmpty()) return;

                        //load local cities data
                        String cityData = WeatherUtils.readAssetJson(context, "Local_Cities_" + countryCode);
                        //insert cities data in background thread
                        insertLocalCities(context, cityData);
                        // Stops after the first matching country entry.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in this method is logged and not rethrown.
            DebugLog.loge(e);
        }
    }


    /**
     * Insert famous cities in app database in background thread
     *
     * @param context  app context
     * @param cityData    city codes and names
     */
    public static void insertFamousCities(Context context, String cityData) {

        // Same pattern as savePlace: parsing and insert run on an io thread, and the outcome goes
        // to the empty onFamousCitiesInserted.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            insertFamousCitiesInBackground(cityData, context, emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onFamousCitiesInserted(result), error -> onFamousCitiesInserted(error));
    }



    /**
     * Insert famous cities to app database in background thread
     *
     * @param cityData store locally cities data
     * @param context app context
     * @param emitter emitter object
     */
    private static void insertFamousCitiesInBackground(String cityData, Context context, ObservableEmitter emitter) {
        try {
            DebugLog.logd("insertFamousCities: \n" + cityData);
            if (context != null && cityData != null && !cityData.isEmpty()) {
                // Records are separated by the literal text [dev]; within a record field 0 is
                // unused, 1 is the country, 2 the city, 3 latitude and 4 longitude, for example
                // "7;"France";"Paris";"48.85";"2.35"".
                String[] cities = cityData.split("\\[dev\\]");
                List<FamousCity> locals = new ArrayList<>();
                for (int i = 0; i < cities.length; i++) {
                    try {
                        // split takes a regex, so the semicolon is escaped; trailing empty fields
                        // are dropped, which can leave fewer than five entries.
                        String[] cityInfo = cities[i].split("\\;");
                        // Double quotes are removed from each field before use.
                        String countryName = cityInfo[1].replaceAll("\"", "");
                        String cityName = cityInfo[2].replaceAll("\"", "");
                        String searchName = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(cityInfo[3].replaceAll("\"", ""));
                        double longitude = Double.parseDouble(cityInfo[4].replaceAll("\"", ""));

                        // When city and country are equal, e.g. "Singapore" and "Singapore", the
                        // label becomes "Singapore" instead of "Singapore, Singapore".
                        if (cityName.equals(countryName)) {
                            searchName = countryName;
                        }

                        FamousCity city = new FamousCity();
                        city.address_name = searchName;
                        // search_name holds the normalized label for searching, while address_name
                        // keeps it as displayed.
                        city.search_name = WeatherUtils.normalize(searchName);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        locals.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DebugLog.loge(e);
                    }
                }

                // All parsed cities go to the database in one call, even when the list ended up
                // empty.
                ApplicationModules.getInstance().insertFamousCity(context, locals);

            }

            // Null or empty input still emits true without touching the database.
            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }


    /**
     * Insert local cities in app database in background thread
     *
     * @param context  app context
     * @param cityData local city codes and names
     */
    public static void insertLocalCities(Context context, String cityData) {

        // Same pattern as insertFamousCities, with the outcome sent to the empty
        // onLocalCitiesInserted.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            insertLocalCitiesInBackground(context, cityData, emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onLocalCitiesInserted(result), error -> onLocalCitiesInserted(error));
    }

    /**
     * Insert local cities to app database in background thread
     *
     * @param context  app context
     * @param cityData local cities data
     * @param emitter emitter object
     */
    private static void insertLocalCitiesInBackground(Context context, String cityData, ObservableEmitter emitter) {
        try {
            if (context != null && cityData != null && !cityData.isEmpty()) {
                // Uses the same record and field layout as the famous-city parser.
                String[] cities = cityData.split("\\[dev\\]");
                List<LocalCity> locals = new ArrayList<>();
                for (int i = 0; i < cities.length; i++) {
                    try {
                        String[] cityInfo = cities[i].split("\\;");
                        String countryName = cityInfo[1].replaceAll("\"", "");
                        String cityName = cityInfo[2].replaceAll("\"", "");
                        // Unlike famous cities, the label always includes the country, even when
                        // it equals the city name.
                        String searchName = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(cityInfo[3].replaceAll("\"", ""));
                        double longitude = Double.parseDouble(cityInfo[4].replaceAll("\"", ""));

                        LocalCity city = new LocalCity();
                        city.address_name = searchName;
                        city.search_name = WeatherUtils.normalize(searchName);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        locals.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DebugLog.loge(e);
                    }
                }

                // One bulk insert of every record that parsed.
                ApplicationModules.getInstance().insertLocalCities(context, locals);

            }

            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }


    /**
     * On local cities insert
     *
     * @param result result of operation
     */
    private static void onLocalCitiesInserted(Object result) {
    }

    /**
     * These handlers are empty, so results and errors from the background work are dropped.
     */
    private static void onFamousCitiesInserted(Object result) {
    }

    private static void onPlaceSaved(Object result) {
    }

}
