// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SimpleExoPlayer, 2.9-2.11 API), written for this project; only the members the app uses.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that decodes nothing. It keeps its media source and playWhenReady and tells its
 * listeners the states a real player goes through: prepare() reports STATE_BUFFERING at once
 * and STATE_READY in a message posted to the looper the player was made on.
 */
public class SimpleExoPlayer implements Player
{
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private MediaSource mediaSource;
    private VideoListener videoListener;

    private final Runnable ready = new Runnable()
    {
        @Override
        public void run()
        {
            setState(STATE_READY);
        }
    };

    SimpleExoPlayer()
    {
    }

    @Override
    public void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady)
    {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady()
    {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState()
    {
        return state;
    }

    public void prepare(MediaSource mediaSource)
    {
        this.mediaSource = mediaSource;
        handler.removeCallbacks(ready);
        setState(STATE_BUFFERING);
        handler.post(ready);
    }

    /** Test use: the source given to prepare. */
    public MediaSource getMediaSource()
    {
        return mediaSource;
    }

    public void setVideoListener(VideoListener listener)
    {
        videoListener = listener;
    }

    @Override
    public void release()
    {
        handler.removeCallbacks(ready);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int newState)
    {
        state = newState;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Video size and first-frame events; a player that renders nothing has none to send. */
    public interface VideoListener
    {
    }
}
