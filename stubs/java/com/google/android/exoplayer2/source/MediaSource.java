// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.MediaSource), written for this project; only the members the app uses.
package com.google.android.exoplayer2.source;

/**
 * Something a player can be prepared with.
 */
public interface MediaSource
{
}
