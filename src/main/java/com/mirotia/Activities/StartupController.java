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
		// The context is stored before anything else runs.
		GlobalsBase.globalContext = this;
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
