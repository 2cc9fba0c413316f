// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DataSource), written for this project; only the members the app uses.
package com.google.android.exoplayer2.upstream;

public interface DataSource
{
    /** Makes the sources media is read from; the stand-in player reads nothing. */
    interface Factory
    {
    }
}
