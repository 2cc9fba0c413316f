// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector), written for this project; only the members the app uses.
package com.google.android.exoplayer2.trackselection;

/**
 * Track choice; the stand-in player decodes no tracks, so there is nothing to choose.
 */
public class DefaultTrackSelector
{
}
