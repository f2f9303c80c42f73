/*
 * Fetches a JSON document from a configurable URL, takes its moreapp link, stores it through
 * AppLinks and passes it to a MoreAppsCallback. A 10-second timer posted on a Handler delivers an
 * empty string instead if no response has cleared the loading flag by then, and afterwards drops
 * the callback so a late response cannot reach it. Failed requests and unparsable bodies also
 * report the empty string.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import android.content.Context;
import android.os.Handler;

import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsLoader implements ResponseCallback {
    private final Context context;
    private volatile boolean loading = false;
    private Handler handler;

    public MoreAppsLoader(Context context, MoreAppsCallback callback) {
        this.handler = new Handler();
        this.context = context;
        this.callback = callback;
    }

    public interface MoreAppsCallback {
        void onGetMoreAppSuccess(String appsUrl);
    }
    private MoreAppsCallback callback;

    /**
     * The URL is read from the weather.moreapps.url system property when set, otherwise the
     * built-in default is used.
     */
    public void loadMoreApps() {
        if (context == null)
            return;
        loading = true;
        // The timer is never removed; once onResult clears loading it finds nothing to do.
        handler.postDelayed(() -> finishWithEmpty(), 10 * 1000);
        new GeocodeTask().sendRequestWithContext(context, System.getProperty("weather.moreapps.url", "https://play.google.com/store/apps/details?id=com.example.skycast.alerts"),
                "com.example.skycastMORE_APPS_API", false, this);
    }

    private void finishWithEmpty() {
        if (loading) {
            loading = false;
            if (callback != null) {
                callback.onGetMoreAppSuccess("");
                // Dropping the callback means a response that arrives after the timeout is not
                // delivered.
                callback  = null;
            }
        }
    }

    @Override
    public void onResult(boolean success, Object data) {
        // Clearing loading first turns the still-queued timeout into a no-op.
        loading = false;
        if (context == null)
            return;
        if (success && data != null) {
            try {
                JSONObject source = new JSONObject(String.valueOf(data));
                // getString throws if moreapp is absent, which falls into the catch and reports an
                // empty link.
                String link = source.getString("moreapp");
                DebugLog.loge(link);
                AppLinks.saveMoreAppsInfo(context, link);
                if (callback != null) {
                    callback.onGetMoreAppSuccess(link);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
                if (callback != null) {
                    callback.onGetMoreAppSuccess("");
                }
            }
        } else {
            DebugLog.loge(data);
            if (callback != null) {
                callback.onGetMoreAppSuccess("");
            }
        }
    }
}
