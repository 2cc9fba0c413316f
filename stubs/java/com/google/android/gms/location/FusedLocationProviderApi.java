// Stand-in for Google Play services Location (com.google.android.gms.location.FusedLocationProviderApi), written for this project; only the members the app uses.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands location requests on to Android's LocationManager (GPS provider), delivering on the
 * main looper. Asking again with the same listener replaces its request. Like Play services, both
 * calls throw IllegalStateException while the client is not connected.
 */
public class FusedLocationProviderApi
{
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
    {
        connected(client);
        android.location.LocationListener forwarder = forwarders.get(listener);
        if (forwarder == null) {
            forwarder = new android.location.LocationListener()
            {
                @Override
                public void onLocationChanged(Location location)
                {
                    listener.onLocationChanged(location);
                }
            };
            forwarders.put(listener, forwarder);
        }
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forwarder, Looper.getMainLooper());
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        connected(client);
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static void connected(GoogleApiClient client)
    {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client)
    {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
