// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings), written for this project; only the members the app uses.
package com.google.android.gms.maps;

/**
 * The map's on-screen controls and gestures; kept as flags.
 */
public final class UiSettings
{
    private boolean zoomControlsEnabled = true;
    private boolean rotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled)
    {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled()
    {
        return zoomControlsEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled)
    {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled()
    {
        return rotateGesturesEnabled;
    }
}
