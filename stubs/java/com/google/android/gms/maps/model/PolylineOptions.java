// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.PolylineOptions), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
    final List<LatLng> points = new ArrayList<LatLng>();
    float width = 10;
    int color = 0xff000000;

    public PolylineOptions addAll(Iterable<LatLng> points)
    {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public PolylineOptions width(float width)
    {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color)
    {
        this.color = color;
        return this;
    }
}
