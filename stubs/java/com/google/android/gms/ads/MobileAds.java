// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), written for this project; only the members the app uses.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds
{
    private MobileAds()
    {
    }

    /** There is no ad service to set up. */
    public static void initialize(Context context, String applicationId)
    {
    }
}
