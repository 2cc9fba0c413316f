// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLng), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A point in degrees.
 */
public final class LatLng
{
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode()
    {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString()
    {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
