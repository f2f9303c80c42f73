/*
 * Chooses which saved address each widget instance shows, and moves that choice forward or
 * backward through the address list from ApplicationModules, wrapping at both ends. The choice is
 * kept per widget id as an address id plus a list position, written through
 * WidgetProviderBase.saveWidgetAddress and read back with loadAddressPosition. This lets the
 * providers' update pass and the arrow handlers work on the same stored state. After a step,
 * sendWidgetUpdate asks every instance of the given provider class to redraw.
 */
package com.cyleto.mobile.weather.radar.widget.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressManager {
    /**
     * Looks the weather up by the address's id; the providers treat a null result as no cached
     * data and draw placeholders.
     */
    public WeatherEntity getWeatherEntity(Context context, Address address) {
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    /**
     * Clamps the stored position into the list before use and saves the clamped value back, so the
     * stored position always names the address that is drawn. With three addresses, -1 (what
     * loadAddressPosition gives when nothing is stored) becomes 0 and 5 becomes 2.
     */
    public Address getAddressAtPosition(Context context, int positionOfList, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            if (positionOfList < 0) positionOfList = 0;
            if (positionOfList >= addresses.size()) positionOfList = addresses.size() - 1;
            Address address = addresses.get(positionOfList);
            WidgetProviderBase.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), positionOfList);
            return address;
        } else {
            // With no addresses the widget's entry is reset to an empty id and position 0, and
            // null tells the providers to draw their empty layout.
            WidgetProviderBase.saveWidgetAddress(context, appWidgetId, "", 0);
            return null;
        }
    }

    public void showNextAddress(Context context, int appWidgetId, Class widgetClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int currentPosition = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + currentPosition);
        if (!addresses.isEmpty()) {
            // Wraps forward: with three addresses, position 2 or any stale larger value goes to 0,
            // 0 goes to 1, and a missing entry (-1) falls to the else branch and goes to 0.
            if (currentPosition >= addresses.size() - 1) {
                WidgetProviderBase.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(0)), 0);
            } else {
                WidgetProviderBase.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(currentPosition + 1)), currentPosition + 1);
            }
        }
        // The update broadcast is sent even when the list is empty and nothing was saved.
        sendWidgetUpdate(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetProviderBase.loadAddressPosition(context, appWidgetId));
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class widgetClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int currentPosition = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + currentPosition);
        if (!addresses.isEmpty()) {
            // Wraps backward: with three addresses, 0, -1 and any stale value above 2 all go to
            // the last index 2, while 2 goes to 1.
            if (currentPosition <= 0 || currentPosition > addresses.size() - 1) {
                WidgetProviderBase.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(addresses.size() - 1)), addresses.size() - 1);
            } else {
                WidgetProviderBase.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(currentPosition - 1)), currentPosition - 1);
            }
        }
        sendWidgetUpdate(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetProviderBase.loadAddressPosition(context, appWidgetId));
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to widgetClass carrying every widget id
     * of that provider, not only the one that was stepped; with no placed instances nothing is
     * sent.
     */
    public void sendWidgetUpdate(Context context, Class widgetClass) {
        Intent updateIntent = new Intent(context, widgetClass);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, widgetClass);
        int[] ids = wm.getAppWidgetIds(thisWidget);
        if (ids != null && ids.length > 0) {
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateIntent);
        }
    }
}
