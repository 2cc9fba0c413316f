/*
 * Runs the settings screen: onCreate inflates the layout, hands a Messenger wrapping
 * IncomingHandler to initItems, wires help and route buttons to message dialogs, and restores
 * checkboxes and spinners from the preferences file named by Globals.PREFS_NAME. Each checkbox
 * listener writes its boolean key as soon as the box changes. The three spinners share
 * saveSettings, which maps each shown label through a Globals mapping table, writes five string
 * keys and then reloads Globals from the file. reverseLookup runs the other way, turning a stored
 * value back into the label used to preselect a spinner. Checkbox listeners are attached before
 * stored state is applied, so restoring a box can fire its listener.
 */
package com.mirotia.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.NotificationHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class SettingsScreen extends ActionBarActivityExt
{

	/**
	 * Writes every spinner-backed setting at once, not only the one that changed, so any spinner's
	 * selection saves all five keys. Each key sits in its own try block: a missing view, an empty
	 * spinner or a label absent from its mapping only skips that key and its log line, and the
	 * remaining keys are still written.
	 */
	protected void saveSettings()
	{
		SharedPreferences settings = getSharedPreferences(
				Globals.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try
		{
			// The spinner shows a label such as a distance, and the mapping table turns that label
			// into the stored value. Globals.loadPreferences later reads the stored value, not the
			// label.
			editor.putString(
					Globals.PREF_LBL_NON_INT_MILES,
					Globals.RADIUS_MAPPING
							.get(((Spinner) findViewById(AndroidItems
									.getSettingsLocalRoadSpinner()))
									.getSelectedItem().toString()));
			
			Globals.logIt(
					"WE SAVED NON INT TO",
					"VAL:"
							+ Globals.RADIUS_MAPPING
									.get(((Spinner) findViewById(AndroidItems
											.getSettingsLocalRoadSpinner()))
											.getSelectedItem().toString()));
		}
		catch (Exception ee)
		{
			Globals.logIt("ERROR ON NON INT MILE SAVE",
					"ERROR" + ee.getMessage());
		}

		try
		{
			editor.putString(
					Globals.PREF_LBL_INT_MILES,
					Globals.RADIUS_MAPPING
							.get(((Spinner) findViewById(AndroidItems
									.getSettingsInterRoadSpinner()))
									.getSelectedItem().toString()));
			
			Globals.logIt(
					"WE SAVED INT TO",
					"VAL:"
							+ Globals.RADIUS_MAPPING
									.get(((Spinner) findViewById(AndroidItems
											.getSettingsInterRoadSpinner()))
											.getSelectedItem().toString()));
			
			// The summary label is refreshed only after the put succeeds; if the lookup throws,
			// the label keeps its previous text.
			TextView radiusLbl = (TextView) findViewById(AndroidItems.getSettingsAdvRadiusLbl());
			radiusLbl.setText(((Spinner) findViewById(AndroidItems
								.getSettingsInterRoadSpinner()))
										.getSelectedItem().toString().toUpperCase());
		}
		catch (Exception ee)
		{
			Globals.logIt("ERROR ON INT MILE SAVE", "ERROR" + ee.getMessage());
		}

		try
		{
			// Replay timeouts use TIMEOUT_MAPPING rather than the radius table, so the advisory
			// and APA spinners must hold labels that exist in that table.
			editor.putString(
					Globals.PREF_LBL_ADV_REPLAY,
					Globals.TIMEOUT_MAPPING
							.get(((Spinner) findViewById(AndroidItems
									.getSettingsAdvReplaySpinner()))
									.getSelectedItem().toString()));
			
			Globals.logIt(
					"WE SAVED ADV TO",
					"VAL:"
							+ Globals.TIMEOUT_MAPPING
									.get(((Spinner) findViewById(AndroidItems
											.getSettingsAdvReplaySpinner()))
											.getSelectedItem().toString()));
			
			TextView timeoutLbl = (TextView) findViewById(AndroidItems.getSettingsTimeoutLabel());
			timeoutLbl.setText(((Spinner) findViewById(AndroidItems
								.getSettingsAdvReplaySpinner()))
										.getSelectedItem().toString().toUpperCase());
		}
		catch (Exception ee)
		{
			Globals.logIt("ERROR ON ADV RADIUS SAVE", "ERROR" + ee.getMessage());
		}

		try
		{
			// Reads a spinner that onCreate gives no adapter, so this value depends on whatever
			// the layout supplies for it; any failure here is logged and does not stop the
			// slowdown save below.
			editor.putString(
					Globals.PREF_LBL_APA_REPLAY,
					Globals.TIMEOUT_MAPPING
							.get(((Spinner) findViewById(AndroidItems
									.getSettingsAPAReplaySpinner()))
									.getSelectedItem().toString()));
			
			Globals.logIt(
					"WE SAVED APA TO",
					"VAL:"
							+ Globals.TIMEOUT_MAPPING
									.get(((Spinner) findViewById(AndroidItems
											.getSettingsAPAReplaySpinner()))
											.getSelectedItem().toString()));
		}
		catch (Exception ee)
		{
			Globals.logIt("ERROR ON APA RADIUS SAVE", "ERROR" + ee.getMessage());
		}
		
		try
		{
			editor.putString(
					Globals.PREF_LBL_SLOWDOWNS_PCT,
					Globals.SLOWDOWN_PCT_MAPPING
							.get(((Spinner) findViewById(AndroidItems
									.getSettingsSlowdownsPctSpinner()))
									.getSelectedItem().toString()));
			
			Globals.logIt(
					"WE SAVED SLOWDOWNS TO",
					"VAL:"
							+ Globals.SLOWDOWN_PCT_MAPPING
									.get(((Spinner) findViewById(AndroidItems
											.getSettingsSlowdownsPctSpinner()))
											.getSelectedItem().toString()));

			TextView slowdownLbl = (TextView) findViewById(AndroidItems.getSettingsSlowdownPctLbl());
			slowdownLbl.setText(((Spinner) findViewById(AndroidItems
								.getSettingsSlowdownsPctSpinner()))
										.getSelectedItem().toString().toUpperCase());
		}
		catch (Exception ee)
		{
			Globals.logIt("ERROR ON SLOWDOWN SAVE", "ERROR" + ee.getMessage());
		}

		// commit writes synchronously, so loadPreferences on the next line reads the values just
		// put rather than the older ones.
		editor.commit();
		Globals.loadPreferences(getApplicationContext());
	}

	/**
	 * Back finishes the activity and consumes the key; every other key goes to the superclass
	 * unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case (KeyEvent.KEYCODE_BACK):
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy()
	{
		// Unbinds before super.onDestroy so the service link is released while the activity is
		// still intact.
		doUnbindService();
		Globals.logIt("ACTIVITY", "DESTROYING THE ACTIVITY SETTINGS");
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Globals.logIt("LIFE CYCLE", "PAUSE AND UNBIND SERVICE FOR "
				+ this.getClass().toString());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs initItems again on every resume, this time with no Messenger, unlike the call in
		// onCreate.
		super.initItems(this, null);
	}

	/**
	 * Created in onCreate before the notification checkbox listener is attached, so the listener
	 * can use it even when restoring the stored state fires it.
	 */
	private NotificationHandler nh;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// Must come before any findViewById below; every lookup in this method depends on this
		// layout.
		setContentView(Globals.settingsLayout);

		// The Messenger wraps a new IncomingHandler, so messages passed through initItems arrive
		// in IncomingHandler.handleMessage.
		super.initItems(this,
				new Messenger(new IncomingHandler()));
		Globals.logIt("SETTINGS", "IN ONCREATE1");
		
		// A value of -1 leaves the layout's own background; any other value is applied as a
		// drawable resource to the main layout.
		if (Globals.SETTINGS_BG_RESOURCE != -1)
		{
			findViewById(AndroidItems.getSettingsMainLL()).setBackgroundResource(Globals.SETTINGS_BG_RESOURCE);
		}
	
		
		// Shows or hides the route-directions title and row together, so they never appear apart.
		if (Globals.useManualRoutes)
		{
			findViewById(AndroidItems.getSettingsRouteDirectionsTitle()).setVisibility(View.VISIBLE);
			findViewById(AndroidItems.getSettingsRouteDirectionsLL()).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(AndroidItems.getSettingsRouteDirectionsTitle()).setVisibility(View.GONE);
			findViewById(AndroidItems.getSettingsRouteDirectionsLL()).setVisibility(View.GONE);
		}
		
		// These scroller buttons are optional in the layout, hence the null checks; tapping one
		// opens the matching spinner's dropdown through performClick, so the button acts as a
		// larger target.
		if (findViewById(AndroidItems.getBtnMilesScroller()) != null)
		{
			Button scrollerBtn = (Button) findViewById(AndroidItems.getBtnMilesScroller());
			Globals.setItemBackgroundToColorRes("settingsRowColor", scrollerBtn, this);
			scrollerBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Spinner spinner = (Spinner)findViewById(AndroidItems.getSettingsInterRoadSpinner());
					spinner.performClick();
				}
				
			});
		}
		
		if (findViewById(AndroidItems.getBtnTimeoutScroller()) != null)
		{
			Button scrollerBtn = (Button) findViewById(AndroidItems.getBtnTimeoutScroller());
			Globals.setItemBackgroundToColorRes("settingsRowColor",scrollerBtn, this);
			scrollerBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Spinner spinner = (Spinner)findViewById(AndroidItems.getSettingsAdvReplaySpinner());
					spinner.performClick();
				}
				
			});
		}
		
		if (findViewById(AndroidItems.getBtnSlowdownPctScroller()) != null)
		{
			Button scrollerBtn = (Button) findViewById(AndroidItems.getBtnSlowdownPctScroller());
			Globals.setItemBackgroundToColorRes("settingsRowColor",scrollerBtn, this);
			scrollerBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					findViewById(AndroidItems.getSettingsSlowdownsPctSpinner()).performClick();
				}
				
			});
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 80");
		Button advTypesBtn = (Button) findViewById(AndroidItems
				.getSettingsAdvTypeInfoButtonID());
		// The info button shows only when the flag is set and a description exists; an empty
		// description hides it even when the flag is true.
		advTypesBtn.setVisibility(Globals.ADV_TYPES_DESC_VISIBLE
				&& !Globals.ADV_TYPES_DESC.equalsIgnoreCase("") ? View.VISIBLE
				: View.GONE);
		advTypesBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Globals.showMsgDialog("Advisory Type Info",
						Globals.ADV_TYPES_DESC, SettingsScreen.this,
						-1);
			}
		});
		
		// Built with the application context rather than the activity.
		nh = new NotificationHandler(getApplicationContext(), Globals.launchClass);
		Globals.logIt("SETTINGS", "IN ONCREATE 81");

		Button routeBtn = (Button) findViewById(AndroidItems
				.getSettingsAddRouteBtn());
		// Each route button is looked up and null-checked separately, so a layout can omit any of
		// them.
		if (routeBtn != null)
		{
			routeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					GDirectionsFragment newFragment = GDirectionsFragment
							.newInstance(12);

					newFragment.show(ft, "dialog");

				}
			});
		}

		routeBtn = (Button) findViewById(AndroidItems.getSettingsViewRouteBtn());
		if (routeBtn != null)
		{
			routeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Equal begin and end, compared ignoring case, count as no route. After the
					// clear button runs, both hold "No Route Selected.", so this branch is taken.
					if (Globals.GMAP_ROUTE_BEGIN
							.equalsIgnoreCase(Globals.GMAP_ROUTE_END)) {
						Globals.showMsgDialog("Saved Route Info",
								"No route selected or invalid route.",
								SettingsScreen.this, -1);
					}
					else
					{
						Globals.showMsgDialog(
								"Saved Route Info", Globals.GMAP_ROUTE_BEGIN
										+ " to " + Globals.GMAP_ROUTE_END,
								SettingsScreen.this,
								-1);
					}
				}
			});
		}

		routeBtn = (Button) findViewById(AndroidItems.getSettingsRouteDirectionsBtn());
		if (routeBtn != null)
		{
			routeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Same no-route test as the view button; directions are requested only when
					// begin and end differ.
					if (Globals.GMAP_ROUTE_BEGIN
							.equalsIgnoreCase(Globals.GMAP_ROUTE_END))
					{
						Globals.showMsgDialog(
								"Error",
								"No route has been selected, please set a route before getting directions.",
								SettingsScreen.this, -1);
					}
					else
					{
						// The second argument is true only when the route start is the string
						// "-1".
						GDirectionsFragment.launchGoogleMapsDirections(
								SettingsScreen.this,
								Globals.GMAP_ROUTE_BEGIN
										.equalsIgnoreCase("-1"));
					}
				}
			});
		}

		routeBtn = (Button) findViewById(AndroidItems
				.getSettingsClearRouteBtn());
		if (routeBtn != null)
		{
			routeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Both ends are set to the same text so the view and directions buttons see
					// begin equal to end and report no route; saveRouteInfo is then given null.
					Globals.ROUTE_POINTS = null;
					Globals.GMAP_ROUTE_BEGIN = "No Route Selected.";
					Globals.GMAP_ROUTE_END = "No Route Selected.";
					Globals.saveRouteInfo(SettingsScreen.this, null);
				}
			});
		}

		routeBtn = (Button) findViewById(AndroidItems
				.getSettingsRouteHelpBtn());
		if (routeBtn != null)
		{
			routeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Globals.showMsgDialog(
							"Saved Route Info",
							"Selecting a route will allow you to view the highlighted route in the advisory map as well as obtain directions for your route from Google.",
							SettingsScreen.this,
							-1);
				}
			});
		}
		
		// set the state buttons
		Button choiceBtn = (Button) findViewById(AndroidItems.getSettingsStateBtnID());
		// Unlike the optional image button below, this button is used without a null check, so the
		// layout must supply it.
		Globals.setItemBackgroundToColorRes("settingsRowColor", choiceBtn, this);
		choiceBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empty title and message with a choice-dialog id in place of the -1 used by the
				// plain message dialogs in this method.
				Globals.showMsgDialog("", "", SettingsScreen.this,
						DIALOG_MULTIPLE_CHOICE_STATES);
			}
		});
		
		if (findViewById(AndroidItems.getSettingsStateBtnImgID()) != null)
		{
			ImageButton choiceImgBtn = (ImageButton) findViewById(AndroidItems.getSettingsStateBtnImgID());
			
			choiceImgBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Globals.showMsgDialog("", "", SettingsScreen.this,
							DIALOG_MULTIPLE_CHOICE_STATES);
				}
			});
			
			Globals.setItemBackgroundToColorRes("settingsRowColor", choiceImgBtn, this);
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 83");

		choiceBtn = (Button) findViewById(AndroidItems
				.getSettingsAdvTypesBtnID());
		Globals.setItemBackgroundToColorRes("settingsRowColor", choiceBtn, this);
		// The text button and its image button share the same visibility flag, so both appear or
		// both are hidden.
		choiceBtn.setVisibility(Globals.ADV_TYPES_BUTTON_VISIBLE ? View.VISIBLE
				: View.GONE);
		choiceBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Globals.showMsgDialog("", "", SettingsScreen.this,
						DIALOG_MULTIPLE_CHOICE_ADVTYPES);
			}
		});
		
		if (findViewById(AndroidItems.getSettingsAdvTypesBtnImgID()) != null)
		{
			ImageButton choiceImgBtn = (ImageButton) findViewById(AndroidItems.getSettingsAdvTypesBtnImgID());
			choiceImgBtn.setVisibility(Globals.ADV_TYPES_BUTTON_VISIBLE ? View.VISIBLE
					: View.GONE);
			choiceImgBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Globals.showMsgDialog("", "", SettingsScreen.this,
							DIALOG_MULTIPLE_CHOICE_ADVTYPES);
				}
			});
			
			Globals.setItemBackgroundToColorRes("settingsRowColor", choiceImgBtn, this);
		}
		
		RelativeLayout notifLayout = null;
		
		// The notification row is optional; only its background colour is set.
		if (findViewById(AndroidItems.getSettingsNotifLayout()) != null)
		{
			notifLayout = (RelativeLayout)findViewById(AndroidItems.getSettingsNotifLayout());		
			Globals.setItemBackgroundToColorRes("settingsRowColor", notifLayout, this);
		}

		CheckBox notificationCB = (CheckBox) findViewById(AndroidItems.getSettingsNotificationCBID());
		// Attached before the stored value is applied further down, so restoring the box fires
		// this listener whenever it changes the box's state.
		notificationCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isChecked()) {
					// Turning on shows the ongoing notification only if the service is already
					// running, but the preference is saved either way; turning off removes the
					// notification unconditionally.
					if (Globals.isMyServiceRunning(getApplicationContext()))
					{
						nh.createOngoingNotification();
					}
					
					SharedPreferences settings = getSharedPreferences(
							Globals.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_NOTIFICATION,
							buttonView.isChecked());
					editor.commit();
				} else {
					nh.killOngoingNotification();
					SharedPreferences settings = getSharedPreferences(
							Globals.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_NOTIFICATION,
							buttonView.isChecked());
					editor.commit();
				}

			}

		});
		
		Button help = (Button) findViewById(AndroidItems.getSettingsSpeedRtpHelpBtnID());
		help.setVisibility(Globals.SETTINGS_SPEED_RPT_HELP.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Globals.showMsgDialog("Anonymous Speed Reporting",
						Globals.SETTINGS_SPEED_RPT_HELP, SettingsScreen.this,
						-1);
			}
			
		});
		
		Button EULA  = (Button) findViewById(AndroidItems.getSettingsViewEULABtnID());
		
		EULA.setVisibility(Globals.EULAString.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
		
		EULA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Globals.showMsgDialog("End User License Agreement",
						Globals.EULAString, 
						SettingsScreen.this,
						-1);
			}}
		);
		
		CheckBox speedRptCB = (CheckBox) findViewById(AndroidItems.getSettingsSpeedCBID());
		// Writes only the preference; no global is updated here, so the new value reaches Globals
		// on its next preferences load.
		speedRptCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					SharedPreferences settings = getSharedPreferences(
							Globals.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_SPEED_RPT,
							buttonView.isChecked());
					editor.commit();
			}

		});

		// and the help dialogues
		LinearLayout layout = null;

		if (findViewById(AndroidItems.getSettingsRadiusLL()) != null)
		{
			layout = (LinearLayout) findViewById(AndroidItems
					.getSettingsRadiusLL());
			Globals.setItemBackgroundToColorRes("advRadiusColor", layout, this);
			layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Globals.showMsgDialog(
							"Advisory Radius",
							"This setting determines how far away from you advisories can be and still be presented to you.  Anything that is at this setting, or closer, will be presented.",
							SettingsScreen.this,
							-1);
				}
			});
		}
		

		if (findViewById(AndroidItems.getSettingsRepeatIntLL()) != null)
		{
			layout = (LinearLayout) findViewById(AndroidItems
					.getSettingsRepeatIntLL());
			Globals.setItemBackgroundToColorRes("rptIntervalColor", layout, this);
			layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Globals.showMsgDialog(
							"Repeat Interval",
							"This setting is how often you will hear advisories that you had previously heard during this session.  It will only replay advisories after the time selected that are still within your selected radius.\n\nThis does not affect advisories in your range that have been updated with new information - updates will always be presented to you no matter how long ago you heard the advisory.",
							SettingsScreen.this,
							-1);		
				}
			});
		}		

		if (findViewById(AndroidItems.getSettingsSlowdownLL()) != null)
		{
			layout = (LinearLayout) findViewById(AndroidItems
					.getSettingsSlowdownLL());
			Globals.setItemBackgroundToColorRes("slowdownColor", layout, this);
			layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Globals.showMsgDialog(
							"Slowdown Threshold",
							"If slowdowns are selected in the 'Advisory Preferences', this setting will set the level of how slow a road segment must be in order to be presented.\n\nFor example, selecting 40% will only play slowdowns that represent a road segment that is moving at 40% of its normal speed (eg a 65 MPH road moving at 26 MPH or less).  The lower this setting, the fewer slowdowns will be heard.",
							SettingsScreen.this, -1);
				}
			});
			
			if (!Globals.USES_SLOWDOWNS)
			{
				//doesn't use slowdowns
				layout.setVisibility(View.GONE);
				((LinearLayout) findViewById(AndroidItems.getSettingsSpinnersLL())).setWeightSum(2.0f);
			}
		}
		
		// Hidden when the help text is empty, like the speed-report help button above.
		help = (Button) findViewById(AndroidItems.getSettingsAllDirHelpBtnID());
		help.setVisibility(Globals.SETTINGS_ALL_DIR_HELP.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Globals.showMsgDialog("All Directions Control",
						Globals.SETTINGS_ALL_DIR_HELP, SettingsScreen.this,
						-1);
			}
			
		});
		
		CheckBox allDirCB = (CheckBox) findViewById(AndroidItems.getSettingsAllDirCBID());
		allDirCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					SharedPreferences settings = getSharedPreferences(
							Globals.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_ALL_DIR,
							buttonView.isChecked());
					editor.commit();
			}

		});
		
		// Unlike the other checkboxes, this one also sets Globals.ALLOW_CALL_BREAKTHROUGH at once,
		// so the change applies without a preferences reload.
		CheckBox breakthroughCB = (CheckBox) findViewById(AndroidItems.getSettingsAdvBreakthroughCBID());
		breakthroughCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					SharedPreferences settings = getSharedPreferences(
							Globals.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH,
							buttonView.isChecked());
					Globals.ALLOW_CALL_BREAKTHROUGH = buttonView.isChecked();
					editor.commit();
			}

		});


		Globals.logIt("SETTINGS", "IN ONCREATE 92");
		
		CheckBox debugCB = (CheckBox) findViewById(AndroidItems.getSettingsDebugModeCBID());
		// Saves the flag first, then reads the stored id to choose one of three branches: checked
		// with no id requests one, checked with an id shows it, unchecked hides it and sends a
		// clear request.
		debugCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(
						Globals.PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(Globals.PREF_LBL_DEBUG_CB,
						buttonView.isChecked());
				editor.commit();
				
				// Reloads the global id from the file each time, so a value left in the global by
				// an earlier run is replaced by what is stored.
				Globals.DEBUG_DEVICE_ID = settings.getString(Globals.PREF_LBL_DEBUG_ID, "");
				
				if (buttonView.isChecked() && Globals.DEBUG_DEVICE_ID.equalsIgnoreCase(""))
				{
					//no stored id - request a new one and store it
					new InitGT(SettingsScreen.this)
					{
						@Override
						protected void onPostExecute(Object result) 
						{
							super.onPostExecute(result);
							
							// Only a non-null result is stored and shown; on null the box stays
							// checked with no id, and the next check repeats the request.
							if (result != null)
							{
								Globals.DEBUG_DEVICE_ID = result.toString();
								
								SharedPreferences settings = getSharedPreferences(
										Globals.PREFS_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(Globals.PREF_LBL_DEBUG_ID, result.toString());
								editor.commit();
								
								TextView t = (TextView) findViewById(AndroidItems.getSettingsDebugLblID());
								t.setText(result.toString());
								t.setVisibility(View.VISIBLE);
								
								t = (TextView) findViewById(AndroidItems.getSettingsDebugTitleLblID());
								t.setVisibility(View.VISIBLE);
								
								ScrollView scrollView = (ScrollView) findViewById(AndroidItems.getSettingsScrollView());
								// Scrolls to the bottom so the newly shown id labels are in view.
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
							else
							{
								Globals.logIt("POST EXEC DEBUG ID (null):", "result was null");
							}
						}
					}.execute("createDeviceId");
				}
				else if (buttonView.isChecked() && !Globals.DEBUG_DEVICE_ID.equalsIgnoreCase(""))
				{
					Globals.logIt("DEBUG ID WAS NOT BLANK", "AND IT IS: " + Globals.DEBUG_DEVICE_ID);
					TextView t = (TextView) findViewById(AndroidItems.getSettingsDebugLblID());
					t.setText(Globals.DEBUG_DEVICE_ID);
					t.setVisibility(View.VISIBLE);
					
					t = (TextView) findViewById(AndroidItems.getSettingsDebugTitleLblID());
					t.setVisibility(View.VISIBLE);
					
					ScrollView scrollView = (ScrollView) findViewById(AndroidItems.getSettingsScrollView());
					// A y offset far past the content takes the view to the bottom, so the id
					// labels are visible.
					scrollView.scrollTo(0, 999999);
				}
				else if (!buttonView.isChecked())
				{
					
					Globals.logIt("DEBUG REMOVE DEVICE ID","REMOVING");
					// PREF_LBL_DEBUG_ID is not removed here. The labels are cleared now; the global
					// keeps the id for the clear request and is cleared once it is answered.
					Globals.logIt("VAL IS:",Globals.DEBUG_DEVICE_ID);
					TextView t = (TextView) findViewById(AndroidItems.getSettingsDebugLblID());
					t.setText("");
					t.setVisibility(View.INVISIBLE);
					
					t = (TextView) findViewById(AndroidItems.getSettingsDebugTitleLblID());
					t.setVisibility(View.GONE);					
					
					new InitGT(SettingsScreen.this)
					{
						@Override
						protected void onPostExecute(Object result) 
						{
							super.onPostExecute(result);
							// Cleared whatever the result, including null, so after the request
							// returns the next check starts with an empty global and rereads the
							// stored id.
							Globals.DEBUG_DEVICE_ID = "";
							
							if (result == null)
							{
								Globals.logIt("POST EXEC DEBUG ID (null):", "result was null");
							}
						}
					}.execute("clearDeviceData");
				}

			}
		});

		SharedPreferences settings = getSharedPreferences(
				Globals.PREFS_NAME, MODE_PRIVATE);

		// When the key is absent the Globals default is used; the same pattern applies to each
		// checkbox below.
		boolean checked = settings.getBoolean(
				Globals.PREF_LBL_NOTIFICATION,
				Globals.SC_NOTIFICATION_DEFAULT_ON);

		if (checked) {
			notificationCB.setChecked(true);
		} else {
			notificationCB.setChecked(false);
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 93");

		checked = settings.getBoolean(
				Globals.PREF_LBL_SPEED_RPT,
				Globals.SC_SPEED_RPT_DEFAULT_ON);

		if (checked) {
			speedRptCB.setChecked(true);
		} else {
			speedRptCB.setChecked(false);
		}
		
		checked = settings.getBoolean(
				Globals.PREF_LBL_CALL_BREAKTHROUGH,
				Globals.SC_CALL_BREAKTHROUGH_DEFAULT_ON);

		if (checked) {
			breakthroughCB.setChecked(true);
		} else {
			breakthroughCB.setChecked(false);
		}
		
		checked = settings.getBoolean(
				Globals.PREF_LBL_ALL_DIR,
				Globals.SC_ALL_DIRECTIONS_DEFAULT_ON);

		if (checked) {
			allDirCB.setChecked(true);
		} else {
			allDirCB.setChecked(false);
		}

		// Debug mode defaults to off, with no Globals default; when on, the id label shows the
		// stored id, or an empty string if none is stored.
		checked = settings.getBoolean(
				Globals.PREF_LBL_DEBUG_CB, false);

		if (checked) {
			debugCB.setChecked(true);
			TextView t = (TextView)findViewById(AndroidItems.getSettingsDebugLblID());
			t.setText(settings.getString(Globals.PREF_LBL_DEBUG_ID, ""));
			t.setVisibility(View.VISIBLE);
			
			t = (TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID());
			t.setVisibility(View.VISIBLE);
		} else {
			debugCB.setChecked(false);
			TextView t = (TextView)findViewById(AndroidItems.getSettingsDebugLblID());
			t.setVisibility(View.INVISIBLE);
			
			t = (TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID());
			t.setVisibility(View.INVISIBLE);
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 94");
		
		// This runs after the branch above. When SETTINGS_DEBUG_MODE_VISIBLE is false, the id
		// label ends up GONE whatever the checkbox state; otherwise the branch above decides.
		if (!Globals.SETTINGS_DEBUG_MODE_VISIBLE)
			findViewById(AndroidItems.getSettingsDebugLblID()).setVisibility(View.GONE);

		// The remaining spinners are restored here; each gets its adapter and preselection before
		// any selection listener is attached.
		Spinner replaySpinner = (Spinner) findViewById(AndroidItems
				.getSettingsAdvReplaySpinner());

		Spinner roadSpinner = (Spinner) findViewById(AndroidItems
				.getSettingsInterRoadSpinner());
		
		Spinner slowSpinner = (Spinner) findViewById(AndroidItems.getSettingsSlowdownsPctSpinner());
		
		Globals.logIt("SETTINGS", "IN ONCREATE 95");
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, AndroidItems.getTollCalcSpinnerLayoutNormal(), Globals.TIMEOUT_LIST);
		// Dropdown rows use the settings layout, while the radius spinner below uses the
		// platform's simple_spinner_dropdown_item.
		spinnerArrayAdapter
				.setDropDownViewResource(AndroidItems.getSettingsDropdownLayout());

		replaySpinner.setAdapter(spinnerArrayAdapter);

		// set to current value
		String storedValue = Globals.ADV_TIMEOUT;
		try
		{
			// getPosition needs the exact label text. For example, if Globals.ADV_TIMEOUT matches
			// an entry in TIMEOUT_MAPPING, reverseLookup returns that entry's key, which is the
			// label in TIMEOUT_LIST. An exception here skips the selection and label update,
			// leaving the spinner at its first entry.
			replaySpinner.setSelection(spinnerArrayAdapter
					.getPosition(reverseLookup(Globals.TIMEOUT_MAPPING,
							storedValue, Globals.TIMEOUT_DEFAULT) + ""));
			
			Globals.logIt("SETTING SAW ADV TIMEOUT","LOAD"+reverseLookup(Globals.TIMEOUT_MAPPING,
					storedValue, Globals.TIMEOUT_DEFAULT)+"FROM"+storedValue);
			
			TextView timeoutLbl = (TextView) findViewById(AndroidItems.getSettingsTimeoutLabel());
			timeoutLbl.setText(((Spinner) findViewById(AndroidItems
								.getSettingsAdvReplaySpinner()))
										.getSelectedItem().toString().toUpperCase());
		}
		catch (Exception ex)
		{
			// ignore, keep the default
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 96");
		
		//slowdown pct - instantiate the adapter and set our default
		spinnerArrayAdapter = new ArrayAdapter<String>(
				this, AndroidItems.getTollCalcSpinnerLayoutNormal(), Globals.SLOWDOWN_PCT_LIST);
		
		spinnerArrayAdapter
				.setDropDownViewResource(AndroidItems.getSettingsDropdownLayout());
		
		slowSpinner.setAdapter(spinnerArrayAdapter);

		// set to current value
		storedValue = Globals.SLOWDOWN_PCT;
		try
		{
			// Same restore pattern as the timeout spinner, using SLOWDOWN_PCT_MAPPING and
			// SLOWDOWN_PCT_DEFAULT.
			slowSpinner.setSelection(spinnerArrayAdapter
					.getPosition(reverseLookup(Globals.SLOWDOWN_PCT_MAPPING,
							storedValue, Globals.SLOWDOWN_PCT_DEFAULT) + ""));
			
			Globals.logIt("SETTING SAW SLOWDOWN PCT","LOAD"+reverseLookup(Globals.SLOWDOWN_PCT_MAPPING,
					storedValue, Globals.SLOWDOWN_PCT_DEFAULT)+"FROM"+storedValue);
			
			TextView slowdownLbl = (TextView) findViewById(AndroidItems.getSettingsSlowdownPctLbl());
			slowdownLbl.setText(((Spinner) findViewById(AndroidItems
								.getSettingsSlowdownsPctSpinner()))
										.getSelectedItem().toString().toUpperCase());
		}
		catch (Exception ex)
		{
			// ignore, keep the default
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 96.5");
		
		spinnerArrayAdapter = new ArrayAdapter<String>(
				this, AndroidItems.getTollCalcSpinnerLayoutNormal(), Globals.RADIUS_LIST);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Globals.logIt("SETTINGS", "IN ONCREATE 97");
		roadSpinner.setAdapter(spinnerArrayAdapter);
		
		// getIdentifier returns 0 when the app has no colour named settingsRowColor, so each block
		// below recolours its label only when both the colour and the view exist.
		int rowColorResID = getResources().getIdentifier("settingsRowColor", "color", getPackageName());
		
		if (findViewById(AndroidItems.getSettingsAdvRadiusLbl()) != null && rowColorResID != 0)
		{
			((TextView)findViewById(AndroidItems.getSettingsAdvRadiusLbl())).setTextColor(ContextCompat.getColor(this, rowColorResID));
		}
		
		if (findViewById(AndroidItems.getSettingsTimeoutLabel()) != null && rowColorResID != 0)
		{
			((TextView)findViewById(AndroidItems.getSettingsTimeoutLabel())).setTextColor(ContextCompat.getColor(this, rowColorResID));
		}
		
		if (findViewById(AndroidItems.getSettingsSlowdownPctLbl()) != null && rowColorResID != 0)
		{
			((TextView)findViewById(AndroidItems.getSettingsSlowdownPctLbl())).setTextColor(ContextCompat.getColor(this, rowColorResID));
		}
		
		if (findViewById(AndroidItems.getSettingsTitleLblId()) != null && rowColorResID != 0)
		{
			((TextView)findViewById(AndroidItems.getSettingsTitleLblId())).setTextColor(ContextCompat.getColor(this, rowColorResID));
		}

		// set to current value
		storedValue = Globals.INT_MILE_RANGE;
		try
		{
			// Restored after the adapter is set and after the label colours, so the summary label
			// gets both the colour and the chosen text.
			roadSpinner.setSelection(spinnerArrayAdapter
					.getPosition(reverseLookup(Globals.RADIUS_MAPPING,
							storedValue, Globals.RADIUS_DEFAULT)+ ""));
			
			Globals.logIt("SETTING SAW INT RAD","LOAD"+reverseLookup(Globals.RADIUS_MAPPING,
					storedValue, Globals.RADIUS_DEFAULT)+"FROM"+storedValue);
			
			TextView radiusLbl = (TextView) findViewById(AndroidItems.getSettingsAdvRadiusLbl());
			radiusLbl.setText(((Spinner) findViewById(AndroidItems
								.getSettingsInterRoadSpinner()))
										.getSelectedItem().toString().toUpperCase());
		}
		catch (Exception ex)
		{
			// ignore, keep the default
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 98");

		// The listener is set from a posted Runnable, so it is attached on a later pass of the
		// message queue rather than during onCreate; the setSelection calls above are made with no
		// listener in place.
		replaySpinner.post(new Runnable()
		{
			public void run()
			{
				((Spinner) findViewById(AndroidItems
						.getSettingsAdvReplaySpinner()))
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id)
							{
								Globals.logIt("SAVING",
										"FROM TIMEOUT SPINNER");

								// Saves every spinner setting, not just the timeout, and refreshes
								// the summary labels inside saveSettings.
								saveSettings();
								
								
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent)
							{
								// On an empty selection, settings are saved only while
								// initSpinners is false.
								if (!initSpinners)
								{
									saveSettings();
								}
							}

						});
			}
		});

		roadSpinner.post(new Runnable()
		{
			public void run()
			{
				((Spinner) findViewById(AndroidItems
						.getSettingsInterRoadSpinner()))
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id)
							{
								Globals.logIt("SAVING",
										"FROM INTRAD SPINNER");

								// Same as the timeout spinner: any change re-saves all spinner
								// keys.
								saveSettings();
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent)
							{
								if (!initSpinners)
								{
									saveSettings();
								}
							}

						});
			}
		});
		
		slowSpinner.post(new Runnable()
		{
			public void run()
			{
				((Spinner) findViewById(AndroidItems
						.getSettingsSlowdownsPctSpinner()))
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id)
							{
								Globals.logIt("SAVING",
										"FROM SLOWDOWN SPINNER");			
								// Same save path as the other two spinners.
								saveSettings();
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent)
							{
								if (!initSpinners)
								{
									saveSettings();
								}
							}

						});
			}
		});
		
		Globals.logIt("SETTINGS", "IN ONCREATE DONE");
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * Shorthand that always applies the numeric normalisation before matching.
	 */
	protected String reverseLookup(Hashtable<String, String> target,
			String val, String defKey) {
		return reverseLookup(target, val, defKey, true);
	}

	/**
	 * Searches values, not keys, and returns the key. First pass: val, normalised when format is
	 * true, compared ignoring case. Second pass: defKey, compared as given. If neither matches,
	 * returns "0". If several keys share a value, Hashtable iteration order decides which is
	 * returned. A null value in the table, or a null target, throws; the exception is caught and
	 * the search moves on to the next pass.
	 */
	protected String reverseLookup(Hashtable<String, String> target,
			String val, String defKey, boolean format) {

		if (format) {
			// normalize numeric values; non-numeric values are kept as given
			try {
				float number = Float.parseFloat(val);
				// Locale.US keeps '.' as the decimal mark whatever the device locale. Example: val
				// "2" becomes "2.000", and "0.12345" becomes "0.123", so table values must be
				// written with three decimals to match numeric input.
				val = String.format(Locale.US, "%.3f", number);
			} catch (Exception exx) {
			}
		}

		try {
			Iterator<String> it = target.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = it.next();
				if (target.get(key).equalsIgnoreCase(val)) {
					return key;
				}
			}
		} catch (Exception te) {
		}

		try {
			Iterator<String> it = target.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = it.next();
				// defKey is not normalised, so a numeric default must already be in the table's
				// stored form: "2" would not match a stored "2.000".
				if (target.get(key).equalsIgnoreCase(defKey)) {
					return key;
				}
			}
		} catch (Exception te) {
		}

		// This "0" fallback then goes to getPosition, which finds it only if a label "0" exists.
		return "0";
	}

	/**
	 * Starts true; the spinners' onNothingSelected handlers call saveSettings only when it is
	 * false.
	 */
	private boolean initSpinners = true;
	/**
	 * These ids are passed to Globals.showMsgDialog to open the state choice dialog and the
	 * advisory-type choice dialog.
	 */
	final int DIALOG_MULTIPLE_CHOICE_STATES = 1;
	final int DIALOG_MULTIPLE_CHOICE_ADVTYPES = 2;
	final int DIALOG_ADV_TYPE_DESC = 3;
	final int DIALOG_SPEED_HELP = 4;

	/**
	 * Wrapped in the Messenger given to initItems in onCreate; logs each message's what code, then
	 * passes the message to the parent handler unchanged.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler {

		@Override
		public void handleMessage(Message msg) {

			Globals.logIt("LOCAL SETTINGS GETTING MSG FROM SERVICE",
					String.valueOf(msg.what));

			super.handleMessage(msg);

		}

	}
}
