// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.TileOverlayOptions), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions
{
    UrlTileProvider tileProvider;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider)
    {
        this.tileProvider = tileProvider;
        return this;
    }
}
