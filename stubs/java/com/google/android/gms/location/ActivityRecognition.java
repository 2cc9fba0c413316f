// Stand-in for Google Play services Location (com.google.android.gms.location.ActivityRecognition), written for this project; only the members the app uses.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition
{
    public static final Api API = new Api("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition()
    {
    }
}
