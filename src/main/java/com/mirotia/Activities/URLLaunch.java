package com.mirotia.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.generic.Globals;

/**
 * A menu entry of this class means "open this URL in the browser": the URL comes in
 * SHARED_INTENT_IDENTIFIER.
 */
public class URLLaunch extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(Globals.SHARED_INTENT_IDENTIFIER);
		if (url != null && !url.equals("")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		finish();
	}
}
