// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.VisibleRegion), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * The part of the map on screen.
 */
public final class VisibleRegion
{
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds)
    {
        this.latLngBounds = latLngBounds;
    }
}
