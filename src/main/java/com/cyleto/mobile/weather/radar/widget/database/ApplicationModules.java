/*
 * Persists and queries location and weather data in key-value preferences, mostly as JSON strings
 * stored under fixed keys. The saved-address list puts an optional current-location entry first,
 * then the list held by Preference, and the lookups by name or id walk that combined list. Local
 * search reads the stored city lists plus an index of earlier search results written by
 * saveAddressSearched, and hands the matches to a listener on the main thread. Weather snapshots
 * are cached per network tag, and hourly snapshots per fetch-time-and-key pair, with
 * clearOldDataOfHourlyWeather dropping hourly entries whose fetch time has passed.
 */
package com.cyleto.mobile.weather.radar.widget.database;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.FamousCity;
import com.cyleto.mobile.weather.radar.widget.models.LocalCity;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.models.search.SearchAddress;
import com.cyleto.mobile.weather.radar.widget.models.search.SearchAddressEntity;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {

    /**
     * Created lazily by getInstance on first call, with no synchronization.
     */
    private static ApplicationModules applicationModules;
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    /**
     * ADDRESS_SEARCHED maps a lat-lng key to a stored search result; the other two keys map a
     * normalized address name or a normalized search query to that lat-lng key, forming the index
     * that searchAddressHaveBeenSearchedInLocal reads.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Each of these holds one JSON object that is read, changed and rewritten as a whole on every
     * save.
     */
    private static final String WEATHER_DATA = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsHOURLY_WEATHER_DATA_BY_TIME";

    public interface SearchLocalListener {
        void onSuccess(String address, List<Address> addresses);
    }

    public static ApplicationModules getInstance() {
        if (applicationModules == null) applicationModules = new ApplicationModules();
        return applicationModules;
    }

    /**
     * The id is the literal CURRENT_ADDRESS for the current location and otherwise the trimmed
     * formatted address, so two saved addresses with the same text share an id; getAddressById and
     * getAddressByName resolve it back. A null address throws inside the try and yields an empty
     * string.
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder sbAddressId = new StringBuilder();
            if (address.isCurrentAddress) {
                sbAddressId.append("CURRENT_ADDRESS");
            } else {
                sbAddressId.append(address.getFormatted_address());
            }
            return sbAddressId.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * The current-location entry comes first, and only when the KEY_CURRENT_LOCATION flag is set;
     * if no stored current address with geometry exists, a new Address carrying the localized
     * label and isCurrentAddress takes its slot so it is still listed. Saved addresses from
     * Preference follow in stored order, and any failure returns an empty list rather than a
     * partial one.
     */
    public static List<Address> getAddressList(Context mContext) {
        try {
            List<Address> mListAddress = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", mContext)) {
                Address address = getCurrentAddress(mContext);
                if (address == null || address.getGeometry() == null) {
                    address = new Address();
                    address.setFormatted_address(mContext.getString(R.string.txt_current_location));
                    address.isCurrentAddress = true;
                }
                mListAddress.add(address);
            }
            mListAddress.addAll(Preference.getAddressList(mContext));
            DebugLog.logd("mListAddress: " + mListAddress.size());
            return mListAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first entry whose formatted address equals the name, and the current-location
     * entry also matches the literal CURRENT_ADDRESS, so ids from getAddressId work here too. An
     * entry whose formatted address is null throws inside the loop, is logged and skipped.
     */
    public static Address getAddressByName(Context mContext, String address) {
        if (mContext == null || address == null) return null;
        List<Address> mListAddress = getAddressList(mContext);
        if (mListAddress != null && !mListAddress.isEmpty()) {
            for (Address add : mListAddress) {
                try {
                    if (add != null && add.getFormatted_address().equals(address)) {
                        return add;
                    }
                    if (add != null && add.isCurrentAddress) {
                        if (address.equals("CURRENT_ADDRESS")) {
                            return add;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Resolves an id from getAddressId; other ids match the formatted address exactly and the
     * first match wins.
     */
    public static Address getAddressById(Context mContext, String addressId) {
        if (mContext == null || addressId == null) return null;
        List<Address> mListAddress = getAddressList(mContext);
        // CURRENT_ADDRESS, in any letter case, goes straight to the stored current address, which
        // can be null or lack geometry, unlike the entry getAddressList builds in that case.
        if (addressId.equalsIgnoreCase("CURRENT_ADDRESS")) return getCurrentAddress(mContext);
        if (mListAddress != null && !mListAddress.isEmpty()) {
            for (Address address : mListAddress) {
                if (address.getFormatted_address().equals(addressId)) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * The flag is set after reading so that getAddressId and the lookups treat the result as
     * current whatever was serialized. Returns null when nothing is stored or reading fails.
     */
    public static Address getCurrentAddress(Context mContext) {
        try {
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), mContext);
            if (currentAddress != null) {
                currentAddress.isCurrentAddress = true;
            }
            return currentAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the whole stored list with its JSON; a null context or list leaves stored data
     * untouched.
     */
    public void insertLocalCities(Context mContext, List<LocalCity> localCities) {
        if (mContext == null || localCities == null) return;
        String cities = new Gson().toJson(localCities);
        SharedPreference.setString(mContext, LOCAL_CITIES, cities);
    }

    /**
     * Same storage scheme as insertLocalCities, under FAMOUS_CITIES.
     */
    public void insertFamousCity(Context mContext, List<FamousCity> famousCities) {
        if (mContext == null || famousCities == null) return;
        String cities = new Gson().toJson(famousCities);
        DebugLog.logd("cities: " + famousCities.size());
        SharedPreference.setString(mContext, FAMOUS_CITIES, cities);
    }

    /**
     * Returns an empty list when nothing is stored or the JSON is malformed; only
     * JsonSyntaxException is caught here, whereas getFamousCities catches every exception.
     */
    public List<LocalCity> getLocalCities(Context mContext) {
        List<LocalCity> cities = new ArrayList<>();
        try {
            if (mContext != null) {
                String strJsonFile = SharedPreference.getString(mContext, LOCAL_CITIES, "");
                if (!strJsonFile.isEmpty()) {
                    Type type = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    cities = new Gson().fromJson(strJsonFile, type);
                }
            }
        } catch (JsonSyntaxException e) {
        }
        return cities;
    }

    public List<FamousCity> getFamousCities(Context mContext) {
        List<FamousCity> cities = new ArrayList<>();
        try {
            if (mContext != null) {
                String strJsonFile = SharedPreference.getString(mContext, FAMOUS_CITIES, "");
                if (!strJsonFile.isEmpty()) {
                    Type type = new TypeToken<List<FamousCity>>() {
                    }.getType();
                    cities = new Gson().fromJson(strJsonFile, type);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return cities;
    }

    /**
     * The work runs on the IO scheduler and the listener is called on the main thread with the
     * original query. Results come in source order: earlier searched addresses, then famous
     * cities, then local cities, with no de-duplication across sources. On error the listener
     * still gets onSuccess with an empty list, so callers have no separate failure path.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context mContext, String query, ApplicationModules.SearchLocalListener callback) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<Address> addresses = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(mContext, query, addresses);

                List<FamousCity> famousCities = getFamousCities(mContext);
                List<LocalCity> localCities = getLocalCities(mContext);
                for (int i = 0; i < famousCities.size(); i++) {
                    // search_name is compared as stored, while the query first goes through
                    // WeatherUtils.normalize.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalize(query))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherUtils.normalize(query))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                // The list is emitted once at the end, so an exception before this point drops
                // every match found so far.
                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (callback != null) {
                                callback.onSuccess(query, (List<Address>) result);
                            }
                        }
                        , throwable -> {
                            if (callback != null) {
                                callback.onSuccess(query, new ArrayList<>());
                            }
                        }
                );
    }

    /**
     * Matches the query against both index maps, collecting lat-lng keys in a set so a place found
     * both by its name and by an earlier query is added once, then rebuilds each Address from its
     * stored entry. A lat-lng key with no stored entry throws JSONException and is skipped; any
     * other failure ends the lookup and keeps what was already appended.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context mContext, String query, List<Address> addresses) {
        try {
            JSONObject dataSearched = getAddressSearched(mContext);
            Set<String> hashSet = new HashSet<>();

            String mapAddressName = SharedPreference.getString(mContext, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearch = SharedPreference.getString(mContext, ADDRESS_KEY_SEARCH, "{}");
            JSONObject jsonAddressName = new JSONObject(mapAddressName);
            JSONObject jsonKeySearch = new JSONObject(mapKeySearch);

            Iterator<String> addressNameIterator = jsonAddressName.keys();
            while (addressNameIterator.hasNext()) {
                String key = addressNameIterator.next();
                if (isMatch(key, WeatherUtils.normalize(query))) hashSet.add(jsonAddressName.getString(key));
            }

            Iterator<String> keySearchIterator = jsonKeySearch.keys();
            while (keySearchIterator.hasNext()) {
                String key = keySearchIterator.next();
                if (isMatch(key, WeatherUtils.normalize(query))) hashSet.add(jsonKeySearch.getString(key));
            }

            DebugLog.loge("hashSet: " + hashSet);

            // HashSet iteration order is unspecified, so these results come in no fixed order.
            for (String latlng : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity searchAddressEntity = new Gson().fromJson(String.valueOf(dataSearched.getJSONObject(latlng)), type);
                    Address address = new Address();
                    Location location = new Location(searchAddressEntity.latitude, searchAddressEntity.longitude);
                    address.setFormatted_address(searchAddressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    addresses.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True when the query is the start of any word in the text
    private boolean isMatch(String text, String query) {
        // A space is put before both sides, so text "new york" with query "yo" matches through "
        // yo" while query "ork" does not. A blank query trims to empty, becomes " " and matches
        // every text, because the prefixed text always contains a space.
        return (" " + text.toLowerCase()).contains(" " + query.toLowerCase().trim());
    }

    /**
     * Returns a cold Observable, so nothing is written until a caller subscribes; a null context
     * or searchAddress returns null instead. Each result is stored under its lat-lng key, so
     * saving the same place again overwrites its entry, and both its normalized address name and
     * the normalized search key are indexed to that key.
     */
    public Observable saveAddressSearched(Context mContext, SearchAddress searchAddress) {
        if (mContext == null || searchAddress == null) return null;
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                if (searchAddress.results != null) {
                    String dataSearched = SharedPreference.getString(mContext, ADDRESS_SEARCHED, "{}");
                    String mapAddressName = SharedPreference.getString(mContext, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearch = SharedPreference.getString(mContext, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject jsonSearched = new JSONObject(dataSearched);
                    JSONObject jsonAddressName = new JSONObject(mapAddressName);
                    JSONObject jsonKeySearch = new JSONObject(mapKeySearch);
                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String json = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder latlng = new StringBuilder();
                        // Latitude and longitude are joined by "ll", e.g. 21.02 and 105.84 give
                        // "21.02ll105.84".
                        latlng.append(searchAddress.results.get(i).latitude).append("ll").append(searchAddress.results.get(i).longitude);
                        jsonSearched.put(latlng.toString().trim(), new JSONObject(json));
                        jsonAddressName.put(WeatherUtils.normalize(searchAddress.results.get(i).address_name), latlng.toString().trim());
                        jsonKeySearch.put(WeatherUtils.normalize(searchAddress.key), latlng.toString().trim());
                    }
                    DebugLog.logd("rootData: " + jsonSearched);
                    DebugLog.logd("mapAddressName: " + jsonAddressName);
                    DebugLog.logd("mapKeySearch: " + jsonKeySearch);
                    // The three maps are written back only after the loop, so an exception
                    // mid-loop leaves all stored data unchanged.
                    SharedPreference.setString(mContext, ADDRESS_SEARCHED, jsonSearched.toString());
                    SharedPreference.setString(mContext, ADDRESS_NAME_SEARCH, jsonAddressName.toString());
                    SharedPreference.setString(mContext, ADDRESS_KEY_SEARCH, jsonKeySearch.toString());
                }
                // Emits true even when results is null and nothing was saved.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Falls back to an empty object on a null context or unparsable data, so callers can look up
     * keys without null checks.
     */
    private JSONObject getAddressSearched(Context mContext) {
        try {
            if (mContext != null) {
                String dataSearched = SharedPreference.getString(mContext, ADDRESS_SEARCHED, "{}");
                return new JSONObject(dataSearched);
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    /**
     * Stamps the entity with the current time, which changes the caller's object, then stores it
     * as a JSON string rather than a nested object under networkTag, replacing any earlier entry.
     * OutOfMemoryError is caught and logged along with exceptions; a failure before setString
     * leaves the previous map stored.
     */
    public void saveWeatherData(Context context, String networkTag, WeatherEntity entity) {
        if (context == null || entity == null) return;
        try {
            String rootData = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(rootData);
            DebugLog.loge("saveWeatherData: " + networkTag);
            entity.setUpdatedTime(System.currentTimeMillis());
            String json = new Gson().toJson(entity);
            jsonObject.put(networkTag, json);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
    }

    /**
     * Parses the stored string with DataUtils.parserObject; returns null when the context is null,
     * the tag is missing or parsing fails.
     */
    public WeatherEntity getWeatherData(Context context, String networkTag) {
        if (context == null) return null;
        try {
            String rootData = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(rootData);
            if (jsonObject.has(networkTag)) {
                DebugLog.logd("Exist data for: " + networkTag);
                return DataUtils.parserObject(String.valueOf(jsonObject.get(networkTag)), WeatherEntity.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
        return null;
    }


    /**
     * A tag that is not present leaves the map as it was, but it is still written back.
     */
    public void removeWeatherData(Context context, String networkTag) {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            jsonObject.remove(networkTag);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Entries are keyed as timeFetch + "_" + key, e.g. 100 and "abc" give "100_abc".
     * clearOldDataOfHourlyWeather reads the part before the first underscore as epoch seconds, so
     * timeFetch has to be in seconds for cleanup to keep or drop the entry at the right time.
     * Unlike saveWeatherData, the entity is stored as a nested JSON object and no update time is
     * set.
     */
    public void saveHourlyWeatherData(Context context, Object timeFetch, String key, WeatherEntity entity) {
        if (context == null || entity == null) return;
        try {
            String rootData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(rootData);
            String keyRootData = timeFetch + "_" + key;
            DebugLog.logd("saveWeatherData: " + keyRootData);
            String json = new Gson().toJson(entity);
            jsonObject.put(keyRootData, new JSONObject(json));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds the key exactly as saveHourlyWeatherData does, so timeFetch must render to the same
     * string; returns null on a miss or any failure.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object timeFetch, String key) {
        if (context == null) return null;
        try {
            String rootData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(rootData);
            String keyRootData = timeFetch + "_" + key;
            if (jsonObject.has(keyRootData)) {
                DebugLog.logd("Exist data for: " + keyRootData);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                return new Gson().fromJson(String.valueOf(jsonObject.get(keyRootData)), type);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Rebuilds the hourly map with only entries whose fetch time is now or later, then overwrites
     * storage with it. A key whose prefix is not a number, or whose value is not a JSON object,
     * throws inside the per-key catch and is dropped along with the stale entries.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                String rootData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject readJson = new JSONObject(rootData);
                JSONObject writeJson = new JSONObject();
                Iterator keys = readJson.keys();
                long currentTime = System.currentTimeMillis();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next().toString();
                        // Keys start with the fetch time in seconds
                        if ((Long.parseLong(key.split("\\_")[0]) * 1000L) >= currentTime) {
                            writeJson.put(key, readJson.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, writeJson.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            DebugLog.loge("success: " + result);
                        }
                        , throwable -> {
                            DebugLog.loge(throwable.getMessage());
                        }
                );
    }
}
