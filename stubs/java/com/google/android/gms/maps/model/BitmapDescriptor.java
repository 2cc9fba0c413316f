// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: a drawable resource or a bitmap.
 */
public final class BitmapDescriptor
{
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap)
    {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Test use: the drawable resource, 0 for a bitmap. */
    public int getResourceId()
    {
        return resourceId;
    }

    /** Test use: the bitmap, null for a resource. */
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
