// Stand-in for Google Play services Location (com.google.android.gms.location.LocationRequest), written for this project; only the members the app uses.
package com.google.android.gms.location;

/**
 * How often updates are wanted. The fused provider stand-in passes the interval on to
 * LocationManager; the fastest interval and priority have no LocationManager counterpart there.
 */
public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = 102;

    public LocationRequest setInterval(long millis)
    {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }
}
