// Stand-in for Google Play services Location (com.google.android.gms.location.ActivityRecognitionApi), written for this project; only the members the app uses.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity recognition runs in Google's device app, which is not here: requests are accepted
 * and nothing is ever reported. A test reports an activity by starting the receiving service
 * with an Intent carrying an ActivityRecognitionResult.
 */
public class ActivityRecognitionApi
{
    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent)
    {
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent)
    {
    }
}
