// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.util.Util), written for this project; only the members the app uses.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util
{
    private Util()
    {
    }

    /** "name/appVersion (Linux;Android release)". */
    public static String getUserAgent(Context context, String applicationName)
    {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
