// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.DefaultLoadControl), written for this project; only the members the app uses.
package com.google.android.exoplayer2;

/**
 * Buffering policy; the stand-in player loads nothing, so there is nothing to set.
 */
public class DefaultLoadControl
{
}
