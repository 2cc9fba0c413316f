// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView), written for this project; only the members the app uses.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner's place in the layout. Ads come from Google's servers, so none is ever shown.
 */
public class AdView extends FrameLayout
{
    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(AdRequest request)
    {
    }

    public void destroy()
    {
    }
}
