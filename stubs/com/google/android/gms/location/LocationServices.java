// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices): the
// location API of a GoogleApiClient and its fused location provider.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
