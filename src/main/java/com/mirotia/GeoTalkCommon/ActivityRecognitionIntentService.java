/*
 * Maps the most probable activity of each recognition result onto Globals.isMoving: STILL clears
 * it, vehicle, bicycle and foot types set it, and any other type leaves it unchanged; the outcome
 * is then logged.
 */
package com.mirotia.GeoTalkCommon;

import android.app.IntentService;
import android.content.Intent;

import com.generic.Globals;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity-recognition updates GeoTalkService requests and keeps Globals.isMoving,
 * which decides whether the driving warning shows.
 */
public class ActivityRecognitionIntentService extends IntentService {

	public ActivityRecognitionIntentService() {
		super("ActivityRecognitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, or one carrying no recognition result, returns early and leaves isMoving
		// and the log untouched.
		if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
			return;
		}
		DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
		switch (activity.getType()) {
			case DetectedActivity.STILL:
				Globals.isMoving = false;
				break;
			case DetectedActivity.IN_VEHICLE:
			case DetectedActivity.ON_BICYCLE:
			case DetectedActivity.ON_FOOT:
			case DetectedActivity.WALKING:
			case DetectedActivity.RUNNING:
				Globals.isMoving = true;
				break;
			default:
				// TILTING and UNKNOWN keep the last state
		}
		Globals.logIt("ACTIVITY", "TYPE " + activity.getType() + " MOVING " + Globals.isMoving);
	}
}
