// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * A marker on a GoogleMap. Its info window view comes from the map's InfoWindowAdapter
 * (getInfoWindow, else getInfoContents); null means the default window with title and snippet.
 */
public final class Marker
{
    private final GoogleMap map;
    private final List<Marker> markers;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private Object tag;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker; markers is the map's list, which holds this marker. */
    public Marker(GoogleMap map, List<Marker> markers, MarkerOptions options)
    {
        this.map = map;
        this.markers = markers;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        draggable = options.draggable;
    }

    public void remove()
    {
        infoWindowShown = false;
        markers.remove(this);
    }

    /** Shows this marker's window and closes any other marker's window on the map. */
    public void showInfoWindow()
    {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View v = null;
        if (adapter != null) {
            v = adapter.getInfoWindow(this);
            if (v == null) {
                v = adapter.getInfoContents(this);
            }
        }
        for (Marker m : markers) {
            m.infoWindowShown = false;
        }
        infoWindowView = v;
        infoWindowShown = true;
    }

    public void hideInfoWindow()
    {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown()
    {
        return infoWindowShown;
    }

    /** Test use: the view the adapter gave for the last window shown, null for the default one. */
    public View getInfoWindowView()
    {
        return infoWindowView;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public void setPosition(LatLng position)
    {
        this.position = position;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSnippet()
    {
        return snippet;
    }

    public void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public boolean isDraggable()
    {
        return draggable;
    }

    /** Test use: the icon given in the MarkerOptions. */
    public BitmapDescriptor getIcon()
    {
        return icon;
    }
}
