// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.TileOverlay), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay
{
    private final List<TileOverlay> overlays;
    private final UrlTileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay; overlays is the map's list, which holds this overlay. */
    public TileOverlay(List<TileOverlay> overlays, TileOverlayOptions options)
    {
        this.overlays = overlays;
        this.tileProvider = options.tileProvider;
    }

    public void remove()
    {
        overlays.remove(this);
    }

    /** Test use: the provider the map asks for tile URLs. */
    public UrlTileProvider getTileProvider()
    {
        return tileProvider;
    }
}
