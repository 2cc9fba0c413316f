// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), written for this project; only the members the app uses.
package com.google.android.gms.common;

/**
 * The outcome of a connection to Google Play services.
 */
public final class ConnectionResult
{
    public static final int SUCCESS = 0;
}
