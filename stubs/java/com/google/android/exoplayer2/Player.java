// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.Player, 2.9-2.11 API), written for this project; only the members the app uses.
package com.google.android.exoplayer2;

public interface Player
{
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void release();

    interface EventListener
    {
        default void onLoadingChanged(boolean isLoading)
        {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
        }

        default void onPlayerError(ExoPlaybackException error)
        {
        }
    }
}
