package com.mirotia.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.generic.Globals;
import com.mirotia.GeoTalkCommon.GlobalsBase;

public class StartupController extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored before anything else runs; this screen finishes at once.
		GlobalsBase.globalContext = getApplicationContext();
		try {
			if (Globals.launchClass != null) {
				startActivity(new Intent(this, Globals.launchClass));
			}
		} catch (Exception e) {
			// no logging for debug here.
			startActivity(new Intent(this, InitLogin.class));
		}

		// Always finishes, even when launchClass is null and nothing was started.
		finish();
	}
}
