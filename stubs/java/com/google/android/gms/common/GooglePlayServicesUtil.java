// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil), written for this project; only the members the app uses.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
    private GooglePlayServicesUtil()
    {
    }

    /** These stand-ins are always there, so the answer is SUCCESS. */
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
