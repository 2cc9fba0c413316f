/*
 * Base activity for the home screen. onCreate sets the layout, hides the ticker WebView, splits
 * the screen height between the title and button areas, and then hands over to the subclass's
 * buttonSetup. A new intent whose notificationValue extra is "quit" sends the task to the back and
 * exits. The options menu's quit item opens the quit dialog instead. loadUrl fills the location
 * placeholders in a URL, shows the page in the ticker, and opens any tapped link in BaseWebview.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.generic.AndroidItems;
import com.generic.Globals;

public abstract class HomeScreenBase extends ActionBarActivityExt {
	/**
	 * Called last in onCreate, after the layout and weights are in place, so subclasses can look
	 * up and wire the views.
	 */
	public abstract void buttonSetup();

	WebView myWebView;
	String notificationValue = "";

	// HERE WE INSTANT A WEVVIEW OBJECT THAT DISPLAYS THE TOP LEVEL
	// (SCROLLING TEXT ETC) OF THE APP
	private void loadUrl(String url) {
		if (url != null) {
			// String.replace swaps every occurrence, so with Globals.LAST_LAT at 45.5 the token
			// becomes "45.5". A null URL skips both replacements.
			url = url.replace("[CURRENT_LATITUDE]", String.valueOf(Globals.LAST_LAT));
			url = url.replace("[CURRENT_LONGITUDE]", String.valueOf(Globals.LAST_LNG));
		}

		WebViewClient wc = new WebViewClient() {
			// When user clicks a hyperlink, load in a new window
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Globals.logIt("CLICKED OVER", "LINK " + url);
				Intent intent = new Intent(HomeScreenBase.this, BaseWebview.class);
				intent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, url);
				startActivityForResult(intent, 0);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}
		};

		myWebView = (WebView) findViewById(AndroidItems.getHomeScreenTickerWebview());

		myWebView.setWebViewClient(wc);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.loadUrl(url);

		Globals.logIt("SIZE", "CHECK");

		// ////IF VIEW IS SMALL, CHANGE SETTINGS
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, getResources().getDisplayMetrics());
		Globals.logIt("SIZE", "CHECK " + String.valueOf(width) + " AND " + String.valueOf(getResources().getDisplayMetrics().widthPixels));

		// The 600dp threshold is turned into pixels first. At density 2.0 it is 1200 px, so a
		// screen 1080 px wide counts as small and the ticker is fixed at 23dp (46 px) high.
		if (getResources().getDisplayMetrics().widthPixels < width) {
			Globals.logIt("SIZE", "IS SMALL");

			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) height));
			myWebView.setLayoutParams(tp);

		}

	}

	/**
	 * A weight sum of 20 with heights of 0 lets the weights decide the split: the title gets 4/20
	 * (20%) and the buttons get 16/20 (80%) of the main layout.
	 */
	private void homeSetup() {
		((LinearLayout) findViewById(AndroidItems.getHomeMainLL())).setWeightSum(20);
		findViewById(AndroidItems.getHomeScreenTitleLinLay()).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4));
		findViewById(AndroidItems.getHomeScreenButtonLL()).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 16));
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Globals.logIt("ON NEW INTENT", "RUN");
		// EXTRACT DATA FROM INTENT AS NEEDED
		String val = "";
		if (intent != null) {
			Globals.logIt("QC1", "FROM NOTIF");
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Globals.logIt("QC2", "FROM NOTIF");
				val = null;
			} else {
				Globals.logIt("QC3", "FROM NOTIF");
				val = extras.getString("notificationValue");
			}
		}
		// val stays empty when the intent is null and becomes null when there are no extras. Only
		// a notificationValue equal to "quit", in any case, exits.
		if (val != null) {
			Globals.logIt("QC4", "FROM NOTIF");
			if (val.equalsIgnoreCase("quit")) {
				moveTaskToBack(true);
				Globals.logIt("QUIT", "FROM NOTIF");
				exitProgram();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Globals.logIt("LIFE CYCLE", "CHILD STARTUPCONTROLLER1");
		super.onCreate(savedInstanceState);
		Globals.logIt("LIFE CYCLE", "CHILD STARTUPCONTROLLER2");
		// requestWindowFeature has to run before setContentView, so this check stays ahead of it.
		if (Build.VERSION.SDK_INT < 8) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(AndroidItems.getHomeScreenLayoutId());
		findViewById(AndroidItems.getHomeScreenTickerWebview()).setVisibility(View.GONE);
		homeSetup();
		buttonSetup();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Globals.logIt("HOMEMENU ON CREATE MENU", "INSIDE");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(AndroidItems.getMainMenuID(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == AndroidItems.getMainMenuQuitItemID()) {
			showQuitDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class IncomingHandler extends ActionBarActivityExt.IncomingHandler {
		@Override
		public void handleMessage(Message msg) {
			Globals.logIt("HOME GETTING MSG FROM SERVICE", String.valueOf(msg.what));
			super.handleMessage(msg);
		}
	}

}
