// Stand-in for Google Play services Location (com.google.android.gms.location.ActivityRecognitionResult), written for this project; only the members the app uses.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * An activity report, carried in an Intent extra named EXTRA_ACTIVITY_RESULT.
 */
public class ActivityRecognitionResult implements Serializable
{
    /** Test use: the extra a report travels in. */
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbableActivity;
    private final long time;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis)
    {
        this.mostProbableActivity = mostProbableActivity;
        this.time = time;
    }

    public static boolean hasResult(Intent intent)
    {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent)
    {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity()
    {
        return mostProbableActivity;
    }

    public long getTime()
    {
        return time;
    }
}
