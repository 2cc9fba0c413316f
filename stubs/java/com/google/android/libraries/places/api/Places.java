// Stand-in for the Places SDK (com.google.android.libraries.places.api.Places), written for this project; only the members the app uses.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places
{
    private Places()
    {
    }

    /** The stand-in client needs no API key. */
    public static void initialize(Context context, String apiKey)
    {
    }

    public static PlacesClient createClient(Context context)
    {
        return new PlacesClient();
    }
}
