// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultDataSourceFactory), written for this project; only the members the app uses.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory
{
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent)
    {
        this.userAgent = userAgent;
    }
}
