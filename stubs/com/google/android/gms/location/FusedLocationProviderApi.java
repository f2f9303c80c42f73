// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi):
// a device stand-in that hands each request on to android.location.LocationManager, listening to
// every provider but the passive one at the request's interval, and passes the fixes to the
// LocationListener until the request's number of updates is reached or the client disconnects.
// Under Robolectric the shadow LocationManager is the device.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Relay> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Replaces any earlier request made for the same listener. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Relay previous = relays.get(listener);
        if (previous != null) previous.stop();
        // An unconnected client is not checked here, unlike Play services, which throws
        // IllegalStateException.
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Relay relay = new Relay(manager, client, listener, request.numUpdates);
        relays.put(listener, relay);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Priority and fastest interval play no part here.
                manager.requestLocationUpdates(provider, request.interval, 0f, relay, Looper.getMainLooper());
            }
        }
    }

    private final class Relay implements android.location.LocationListener {
        private final LocationManager manager;
        private final GoogleApiClient client;
        private final LocationListener listener;
        private int remaining;

        Relay(LocationManager manager, GoogleApiClient client, LocationListener listener, int numUpdates) {
            this.manager = manager;
            this.client = client;
            this.listener = listener;
            remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                stop();
                return;
            }
            if (--remaining <= 0) stop();
            listener.onLocationChanged(location);
        }

        void stop() {
            manager.removeUpdates(this);
            relays.remove(listener, this);
        }
    }
}
