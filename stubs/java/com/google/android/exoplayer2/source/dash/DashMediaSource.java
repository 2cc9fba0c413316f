// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.dash.DashMediaSource), written for this project; only the members the app uses.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A DASH stream given by its manifest's Uri; the stand-in player never loads it.
 */
public final class DashMediaSource implements MediaSource
{
    private final Uri manifestUri;

    private DashMediaSource(Uri manifestUri)
    {
        this.manifestUri = manifestUri;
    }

    /** Test use: the manifest Uri. */
    public Uri getManifestUri()
    {
        return manifestUri;
    }

    public static final class Factory
    {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory)
        {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri)
        {
            return new DashMediaSource(manifestUri);
        }
    }
}
