// Stand-in for Google Play services (com.google.android.gms.common.api.Api), written for this project; only the members the app uses.
package com.google.android.gms.common.api;

/**
 * Names one service a GoogleApiClient is built for.
 */
public final class Api
{
    private final String name;

    public Api(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
