// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlaybackException), written for this project; only the members the app uses.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception
{
    public ExoPlaybackException(Throwable cause)
    {
        super(cause);
    }
}
