// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.UrlTileProvider), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import java.net.URL;

/**
 * Tells the map where each tile image of an overlay lives; null means no tile there.
 */
public abstract class UrlTileProvider
{
    final int width;
    final int height;

    public UrlTileProvider(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
