// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLngBounds), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A rectangle given by its south-west and north-east corners.
 */
public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
