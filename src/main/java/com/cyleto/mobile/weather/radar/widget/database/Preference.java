/*
 * Keeps the user's saved address list as one Gson JSON array in a private SharedPreferences file.
 * Each change reads the whole list, edits it in memory and writes it back through saveDataBase,
 * which commits and then asks the widgets to refresh.
 */
package com.cyleto.mobile.weather.radar.widget.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * commit writes synchronously, so the new list is stored before the widgets refresh.
     */
    public static void saveDataBase(final Context context, final List<Address> listAddress) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        String weatherDBJson = new Gson().toJson(listAddress);
        prefsPrivateEditor.putString(WEATHER_LIST, weatherDBJson);
        prefsPrivateEditor.commit();

        WeatherUtils.refreshWidgets(context);
    }

    /**
     * Appends without checking for an equal address, so duplicates are possible; widgets refresh
     * twice, once inside saveDataBase and once here.
     */
    public static void saveAddress(Context context, Address address) {
        List<Address> listAddress = getAddressList(context);
        if (listAddress == null) {
            listAddress = new ArrayList<>();
        }
        listAddress.add(address);
        saveDataBase(context, listAddress);

        WeatherUtils.refreshWidgets(context);
    }

    /**
     * position indexes this stored list, whereas ApplicationModules.getAddressList puts a
     * current-location entry first when that flag is set, which shifts its positions by one.
     */
    public static void removeDataBase(final Context context, int position) {
        List<Address> listAddress = getAddressList(context);
        if (listAddress != null) {
            listAddress.remove(position);
            saveDataBase(context, listAddress);
        }

        WeatherUtils.refreshWidgets(context);
    }

    /**
     * Removes only the first entry whose formatted address equals the text, and saves the list
     * even when nothing matched.
     */
    public static void removeAddressInDB(final Context context, String address) {
        List<Address> listAddress = getAddressList(context);
        int deletingPos = -1;
        if (listAddress != null) {
            for (int i = 0; i < listAddress.size(); i++) {
                if (listAddress.get(i).getFormatted_address().equals(address)) {
                    deletingPos = i;
                    break;
                }
            }
            if (deletingPos > -1) {
                listAddress.remove(deletingPos);
            }
            saveDataBase(context, listAddress);
        }
    }

    /**
     * Returns a new mutable list each time, so callers can edit it without touching storage until
     * saveDataBase; the list from Arrays.asList alone is fixed-size.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        final SharedPreferences settings = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String addressJson = settings.getString(WEATHER_LIST, null);
            final List<Address> addressList = Arrays.asList(new Gson().fromJson(addressJson, Address[].class));
            return new ArrayList<>(addressList);
        } else {
            return new ArrayList<>();
        }
    }
}
