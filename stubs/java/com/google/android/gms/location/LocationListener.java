// Stand-in for Google Play services Location (com.google.android.gms.location.LocationListener), written for this project; only the members the app uses.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
    void onLocationChanged(Location location);
}
