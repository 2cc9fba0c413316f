// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap), written for this project; only the members the app uses.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps what it is given (markers, polylines, tile overlays, the
 * traffic flag, the camera, the listeners) and calls the listeners as a map does. The methods
 * marked "Test use" let a test read that state and act like a user.
 */
public class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;

    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMapClickListener mapClickListener;

    /** Made by the map fragments; view is the map's (empty) view, whose size the projection uses. */
    public GoogleMap(View view)
    {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker m = new Marker(this, markers, options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline p = new Polyline(polylines, options);
        polylines.add(p);
        return p;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options)
    {
        TileOverlay t = new TileOverlay(tileOverlays, options);
        tileOverlays.add(t);
        return t;
    }

    /** Removes all markers, polylines and overlays; settings and the camera stay. */
    public void clear()
    {
        for (Marker m : new ArrayList<Marker>(markers)) {
            m.remove();
        }
        polylines.clear();
        tileOverlays.clear();
    }

    public void setTrafficEnabled(boolean enabled)
    {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled()
    {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled()
    {
        return myLocationEnabled;
    }

    public void setMapType(int type)
    {
        mapType = type;
    }

    public int getMapType()
    {
        return mapType;
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter)
    {
        infoWindowAdapter = adapter;
    }

    /** Used by Marker.showInfoWindow. */
    public InfoWindowAdapter getInfoWindowAdapter()
    {
        return infoWindowAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener)
    {
        markerDragListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        mapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update)
    {
        camera = update.apply(camera);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** The move happens at once; there is no animation to wait for. */
    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
    {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition()
    {
        return camera;
    }

    public Projection getProjection()
    {
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return new Projection(camera, w, h);
    }

    /** Test use: the markers on the map, in the order added. */
    public List<Marker> getMarkers()
    {
        return new ArrayList<Marker>(markers);
    }

    /** Test use. */
    public List<Polyline> getPolylines()
    {
        return new ArrayList<Polyline>(polylines);
    }

    /** Test use. */
    public List<TileOverlay> getTileOverlays()
    {
        return new ArrayList<TileOverlay>(tileOverlays);
    }

    /**
     * Test use: a tap on a marker. The OnMarkerClickListener goes first; unless it returns
     * true, the map centres on the marker and shows its info window.
     */
    public void clickMarker(Marker marker)
    {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** Test use: a tap on a marker's open info window. */
    public void clickInfoWindow(Marker marker)
    {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Test use: a tap on the map away from markers; it closes any open info window. */
    public void clickMap(LatLng point)
    {
        for (Marker m : markers) {
            m.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Test use: a long-press drag of a draggable marker to a new place. */
    public void dragMarker(Marker marker, LatLng to)
    {
        if (!marker.isDraggable()) {
            return;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /**
     * Test use: asks every tile overlay for the tile under the camera target at the camera's
     * zoom, as the renderer would, and returns the URLs given (a null answer adds nothing).
     */
    public List<URL> getVisibleTileUrls()
    {
        int zoom = (int) camera.zoom;
        int n = 1 << zoom;
        double lat = Math.toRadians(camera.target.latitude);
        int x = Math.min(n - 1, Math.max(0, (int) Math.floor((camera.target.longitude + 180) / 360 * n)));
        int y = Math.min(n - 1, Math.max(0, (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n)));
        List<URL> urls = new ArrayList<URL>();
        for (TileOverlay t : tileOverlays) {
            URL u = t.getTileProvider().getTileUrl(x, y, zoom);
            if (u != null) {
                urls.add(u);
            }
        }
        return urls;
    }

    public interface InfoWindowAdapter
    {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener
    {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }
}
