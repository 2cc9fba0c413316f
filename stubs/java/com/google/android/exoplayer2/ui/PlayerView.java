// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ui.PlayerView), written for this project; only the members the app uses.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * The video's place in the layout (its children, such as a progress view, stay as laid out).
 * It holds the player it is given; there are no frames to show.
 */
public class PlayerView extends FrameLayout
{
    private Player player;

    public PlayerView(Context context)
    {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    public Player getPlayer()
    {
        return player;
    }
}
