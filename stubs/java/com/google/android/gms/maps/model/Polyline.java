// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polyline), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline
{
    private final List<Polyline> polylines;
    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline; polylines is the map's list, which holds this line. */
    public Polyline(List<Polyline> polylines, PolylineOptions options)
    {
        this.polylines = polylines;
        this.options = options;
    }

    public void remove()
    {
        polylines.remove(this);
    }

    public List<LatLng> getPoints()
    {
        return options.points;
    }

    public float getWidth()
    {
        return options.width;
    }

    public int getColor()
    {
        return options.color;
    }
}
