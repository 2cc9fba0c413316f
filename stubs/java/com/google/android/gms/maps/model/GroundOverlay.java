// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.GroundOverlay), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * The app keeps a list of these but never adds one to a map (there is no addGroundOverlay
 * call), so removing one has nothing to take off.
 */
public final class GroundOverlay
{
    private GroundOverlay()
    {
    }

    public void remove()
    {
    }
}
