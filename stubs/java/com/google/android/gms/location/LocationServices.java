// Stand-in for Google Play services Location (com.google.android.gms.location.LocationServices), written for this project; only the members the app uses.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices
{
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices()
    {
    }
}
