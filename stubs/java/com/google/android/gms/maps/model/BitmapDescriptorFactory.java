// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory), written for this project; only the members the app uses.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
    private BitmapDescriptorFactory()
    {
    }

    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(resourceId, null);
    }

    /** Like the real one, a null bitmap throws. */
    public static BitmapDescriptor fromBitmap(Bitmap image)
    {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(0, image);
    }
}
