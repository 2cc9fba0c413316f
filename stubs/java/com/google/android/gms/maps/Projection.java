// Stand-in for Google Play services Maps (com.google.android.gms.maps.Projection), written for this project; only the members the app uses.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to degrees and back for one camera position and view size. The mapping is
 * linear (no Mercator stretch): the camera target sits at the view's centre, and a degree is
 * 256 * 2^zoom / 360 pixels on both axes.
 */
public final class Projection
{
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height)
    {
        this.camera = camera;
        this.width = width;
        this.height = height;
        pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location)
    {
        return new Point((int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point)
    {
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                camera.target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }

    public VisibleRegion getVisibleRegion()
    {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
