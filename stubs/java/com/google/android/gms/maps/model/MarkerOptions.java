// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * Collects marker settings in chained calls. Unlike the real class, the anchor is stored here but
 * the Marker built from these options never reads it.
 */
public final class MarkerOptions
{
    LatLng position;
    String title;
    String snippet;
    float anchorU = 0.5f;
    float anchorV = 1f;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        this.draggable = draggable;
        return this;
    }
}
