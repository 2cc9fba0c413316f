/*
 * Builds a screen of dial buttons, one per emergency-number entry, with an optional where-am-I
 * panel above them. Entries come from Globals.PHONE_LIST, or are rebuilt from a '::'- and
 * '|'-delimited preference string when that list is null or empty. When where-am-I is enabled,
 * resuming binds the service and starts a background InitGT "waiUpdate" task. That task's result
 * becomes a sentence, which is saved to preferences with a timestamp and shown only while the
 * timestamp is at most 60 seconds old. The service can also push ready text through
 * IncomingHandler with message code 1125, and runningWAICheck stops a second task from starting
 * while one is pending.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.WhereAmIUpdate;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EmergencyNumbers extends ActionBarActivityExt{
	/**
	 * True from the moment a where-am-I task is started until its onPostExecute runs; while true,
	 * setWhereAmI still refreshes the label but starts no new task.
	 */
	boolean runningWAICheck = false;
	
	@Override	
	public void onPause() {
		super.onPause();
		// Unbinding happens on every pause, even when where-am-I is off and nothing was bound; any
		// exception from it is swallowed.
		try{
			doUnbindService();
		}catch(Exception bsex){}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	  	// Binding and starting a lookup on each resume means returning to this screen requests
	  	// fresh data unless a task is still pending.
	  	if (Globals.WHERE_AM_I_ENABLED){
	 		doBindService();
	 		setWhereAmI();
	  	}
	}
	
	@Override
	public void onDestroy() {
	    if (Globals.WHERE_AM_I_ENABLED){
		    try{
		    	doUnbindService();
	    	}catch(Exception e){}
	    }
	    super.onDestroy();
	}
	
	
	/**
	 * Shows the saved where-am-I text only if its saved timestamp is recent, and otherwise leaves
	 * the label as it is; it also reloads Globals.LAST_WHERE_AM_I from preferences as a side
	 * effect.
	 */
	protected void setWhereAmIDisplay(){
		// Any failure in here, such as a stored timestamp that does not match the pattern, ends in
		// the catch, which writes the error message to the label.
		try{
	    	SharedPreferences settings;
	    	settings = this.getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);
	    	Globals.LAST_WHERE_AM_I = settings.getString(Globals.PREF_LAST_LOC_DATA, "");
	    	String lastSaved = settings.getString(Globals.PREF_LAST_LOC_DATETIME, "");
	    	
	    	// An absent timestamp reads as the empty default and nothing is shown; this includes a
	    	// reply with no fix, because putting null removes the key.
	    	if (!lastSaved.equalsIgnoreCase("")){
				// Custom format (note: MM= months (i.e. 11) -- mm= minutes (i.e. 45))
		    	DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
		    	DateTime dtStart = DateTime.parse(lastSaved, fmt);
		    	DateTime dtNow  = new DateTime(new Date());
		    	Seconds sec  = Seconds.secondsBetween(dtStart, dtNow);
		    	// Example: saved 10:00:00 and now 10:00:45 gives 45, so the saved text is shown;
		    	// at 10:01:30 it gives 90 and the label is left alone.
		    	int diffinSeconds = sec.getSeconds();	
		    	Globals.logIt("WHEREAMI", "DIFF IN TIME IS " + String.valueOf(diffinSeconds) + " AND STORED TIME WAS " + lastSaved + " OR PARSED IT WAS " + dtStart.toString() + " COMAPRED TO " + dtNow.toString());
		    	if (diffinSeconds <= 60){
		    		Globals.logIt("WHEREAMI", "USE OLD");
		    		//less than or equal to a minute so use it
			    	((TextView) findViewById(AndroidItems.getWhereAmILabelID())).setText(Globals.LAST_WHERE_AM_I.equalsIgnoreCase("")? Globals.WHERE_AM_I_ERROR : Globals.LAST_WHERE_AM_I);
			    	Globals.logIt("WHEREAMI", "USE OLD:" + (Globals.LAST_WHERE_AM_I.equalsIgnoreCase("")? Globals.WHERE_AM_I_ERROR : Globals.LAST_WHERE_AM_I));	    		
		    	}else{
		    		Globals.logIt("WHEREAMI", "DONT USE OLD");
		    		//DONT USE IT
		    	}
	    	}	    	
	    	
	  
		}catch(Exception ex){
			((TextView) findViewById(AndroidItems.getWhereAmILabelID())).setText(Globals.WHERE_AM_I_ERROR);
		}
	};
	
	
	/**
	 * Reveals the where-am-I views, shows any fresh cached text, then starts one InitGT
	 * "waiUpdate" task unless one is already running; it is reached from onResume and from
	 * IncomingHandler when the service sends empty text.
	 */
	protected void setWhereAmI(){
		if (Globals.WHERE_AM_I_ENABLED){
			findViewById(AndroidItems.getWhereAmITitleID()).setVisibility(View.VISIBLE);
			findViewById(AndroidItems.getWhereAmILabelID()).setVisibility(View.VISIBLE);
			findViewById(AndroidItems.getWhereAmIDividerBottomID()).setVisibility(View.VISIBLE);
			
			setWhereAmIDisplay();

			// The anonymous task needs the activity itself to reach its flag, views and
			// preferences after the background work finishes.
			final EmergencyNumbers callerObj = this;
			InitGT gt = new InitGT(callerObj){
				@Override
				protected void onPostExecute(Object oResp){  
					super.onPostExecute(oResp);
					//SET DATA IN TEXT FIELD
		    		Globals.logIt("WHEREAMI", "RESULT RETURN");
					// Cleared before any result handling, so the next resume or service message
					// may start a new lookup.
					callerObj.runningWAICheck = false;
			    	if (oResp != null){
				    	WhereAmIUpdate resp = (WhereAmIUpdate) oResp;
				    	Globals.logIt("WHEREAMI", "GOT UPDATE WITH "  + resp.getGPSCalcRoadwayName() + " AND " + resp.getGPSCalcMilePost());
				    	
				    	// Details get a leading comma so they read as a tail after the milepost
				    	// name; e.g. roadway "Route A", milepost name "MP 10" and details
				    	// "eastbound" give "...on or close to Route A near MP 10, eastbound". An
				    	// empty roadway name switches to the off-road wording instead.
				    	if (!resp.getGPSCalcLocationDetails().equalsIgnoreCase(""))
				    		resp.setGPSCalcLocationDetails(", " + resp.getGPSCalcLocationDetails());
				    	
				    	//Customize the text
				    	if (!resp.getGPSCalcRoadwayName().equalsIgnoreCase(""))
				    		Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", you were located on or close to " + resp.getGPSCalcRoadwayName() + " near " + resp.getGPSCalcMilePostName() + resp.getGPSCalcLocationDetails();
				    	else
				    		Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", " + Globals.WHERE_AM_I_OFFROAD;
				    	
				    	//Store the results so we can check them later
				    	SharedPreferences settings;
				    	SharedPreferences.Editor editor;
				    	settings = callerObj.getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);
				    	// These two keys are what setWhereAmIDisplay reads back. The timestamp
				    	// (the reply's time; none before the first fix) must be in
				    	// "MM/dd/yyyy HH:mm:ss" form or that parse fails.
				    	editor = settings.edit();
				    	try{editor.putString(Globals.PREF_LAST_LOC_DATA,  Globals.LAST_WHERE_AM_I);
				    	}catch(Exception iEx){Globals.logIt("ERROR ON WAI LOC SAVE", "ERROR" + iEx.getMessage());}
				    	try{editor.putString(Globals.PREF_LAST_LOC_DATETIME,  Globals.LAST_GPS_REALTIME_DATE == null ? null : new DateTime().toString("MM/dd/yyyy HH:mm:ss"));
						}catch(Exception iEx){Globals.logIt("ERROR ON WAI DATE SAVE", "ERROR" + iEx.getMessage());}
				    	// commit writes synchronously in this UI-thread callback, so the re-read
				    	// that follows sees the new values.
				    	editor.commit();
			    	}else{
			    		// With no result, only the in-progress prefix added before the task
			    		// started is stripped; the previous text stays.
			    		TextView whereAmIlabel = (TextView) callerObj.findViewById(AndroidItems.getWhereAmILabelID());
			    		String curText = whereAmIlabel.getText().toString();
			    		curText = curText.replace("(Update in progress...)\n", "");
			    		whereAmIlabel.setText(curText);	
			    	}
			    	// Re-reads preferences, so the new text appears (once a fix has been stamped).
			    	setWhereAmIDisplay();
				}
			};
			
			
			// The prefix goes in front of whatever the label already shows; it is removed again
			// only on a null result, or overwritten when fresh saved text is displayed.
			if (!runningWAICheck){
				//SHOW MESSAGE VIA LABEL
				TextView whereAmIlabel = (TextView) findViewById(AndroidItems.getWhereAmILabelID());
				String curText = whereAmIlabel.getText().toString();
					whereAmIlabel.setText("(Update in progress...)\n" + curText);	
				
				gt.execute("waiUpdate");
				runningWAICheck = true;
			}
		}
		
	}

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(AndroidItems.getEmerNumsLayoutID());
	    
	    // Alternate layouts only recolour the background, the title and where-am-I text, and the
	    // action bar; the views themselves are the same.
	    if (Globals.useAltLayouts){
		    findViewById(AndroidItems.getEmerNumsDynamicLayoutID()).getRootView().setBackgroundColor(Color.parseColor("#D1D1D3"));
	       ((TextView) findViewById(AndroidItems.getEmerNumsLblTitleID())).setTextColor(Color.parseColor("#387635"));
	       ((TextView) findViewById(AndroidItems.getWhereAmITitleID())).setTextColor(Color.parseColor("#000000"));
	       ((TextView) findViewById(AndroidItems.getWhereAmILabelID())).setTextColor(Color.parseColor("#000000"));
	       getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
	    	
	    }
	    // Passing a Messenger that wraps IncomingHandler lets the bound service deliver messages,
	    // such as code 1125, to this screen; without where-am-I no handler is supplied.
	    if (Globals.WHERE_AM_I_ENABLED){
	    	super.initItems(this, new Messenger(new IncomingHandler()), false);
	    }else{
	    	super.initItems(this, null);
	    }
	    
	    findViewById(AndroidItems.getEmerNumsIBReturnID()).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    LinearLayout dynamicLayout = (LinearLayout) findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
	    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // One params object is shared by every button; these margins are in pixels, 5 on the left
	    // and top.
	    buttonLayoutParams.setMargins(5, 5, 0, 0);
	    
	    
	    // Both a null and an empty list fall back to the saved copy in preferences; if that also
	    // fails, PHONE_LIST may stay null and no buttons are made.
	    if (Globals.PHONE_LIST == null){
	    	Globals.logIt("EMER NUMS", "IS NULL");
	    	loadSavedPhoneNums();		
	    }else if (Globals.PHONE_LIST.length == 0){
	    	Globals.logIt("EMER NUMS", "LENGTH 0");
	    	loadSavedPhoneNums();
	    }else{
	    	Globals.logIt("EMER NUMS", "LENGTH IS " + String.valueOf(Globals.PHONE_LIST.length));
		}
	    if (Globals.PHONE_LIST != null){
		    for(int x = 0; x < Globals.PHONE_LIST.length; x++){
				// Slots can be null because loadSavedPhoneNums skips some entries but keeps the
				// array at the full entry count.
				if (Globals.PHONE_LIST[x] != null){
					Button newNumberBtn = new Button(this);
					newNumberBtn.setText("   " + Globals.PHONE_LIST[x].GetEmergencyListXMLDoc_op_text.toUpperCase());
					
					// The entry's type picks the button colour: emergency red, info blue, the
					// EZPASS type purple, other yellow, and anything unrecognised blue.
					if (Globals.PHONE_LIST[x].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_EMERGENCY))
						newNumberBtn.setBackgroundResource(AndroidItems.getENRedButton());
					else if (Globals.PHONE_LIST[x].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_INFO))
						newNumberBtn.setBackgroundResource(AndroidItems.getENBlueButton());
					else if (Globals.PHONE_LIST[x].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_EZPASS))
						newNumberBtn.setBackgroundResource(AndroidItems.getENPurpleButton());
					else if (Globals.PHONE_LIST[x].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_OTHER))
						newNumberBtn.setBackgroundResource(AndroidItems.getENYellowButton());
					else
						newNumberBtn.setBackgroundResource(AndroidItems.getENBlueButton());	
					
						newNumberBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						newNumberBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
						newNumberBtn.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
			  					
						newNumberBtn.setLayoutParams(buttonLayoutParams);
						// The tag stores the list index, so the click looks up PHONE_LIST when it
						// happens; ACTION_DIAL only fills in the dialer and does not place the
						// call.
						newNumberBtn.setTag(String.valueOf(x));
						newNumberBtn.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
								startActivity(new Intent(Intent.ACTION_DIAL,
								        Uri.parse("tel:" + Globals.PHONE_LIST[Integer.parseInt(v.getTag().toString())].GetEmergencyListXMLDoc_op_value)));
						    }
						});
					
						dynamicLayout.addView(newNumberBtn);
				}
		    }
	    }
	 }
	
	
	
	/**
	 * Handles service messages coded 1125 here and passes every other code to the base handler.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler{
		@Override
        public void handleMessage(Message msg) {
    		Globals.logIt("LOCAL ENUMS GETTING MSG FROM SERVICE", String.valueOf(msg.what));
    		// 1125: where-am-I bundle sent to this activity by the service
    		if (msg.what != 1125)
	    	    super.handleMessage(msg);
	    	    else{
	    	    	Globals.logIt("WHEREAMI", "INC MSG TO ENUMS");
	        		// SET THE TEXT OR REJECT
	        		Bundle thisBundle = msg.getData();
	        		String downloadedData = thisBundle.getString("whereAmIBundle");
	    			
	        		// Non-empty text from the service is shown directly; empty text falls back to
	        		// starting this screen's own lookup.
	        		if(!downloadedData.equalsIgnoreCase("")){
		        		((TextView) findViewById(AndroidItems.getWhereAmILabelID())).setText(downloadedData.equalsIgnoreCase("") ? "You are not on the Pennsylvania Turnpike or your location is not available at this time." : downloadedData);
	        		}else{
	        			//Nothing received, run the check here instead
	        			setWhereAmI();
	        		}
	    	    }
        }
	}

	/**
	 * Rebuilds PHONE_LIST from a saved string of '::'-separated entries, each with '|'-separated
	 * fields; the constructor receives fields 1, 2 and 0 in that order. Entries whose field 1 is
	 * the text "null" are skipped, so "a|b|c::d|null|f" gives an array of length 2 holding
	 * EmerNumObj("b","c","a") and then null.
	 */
	private void loadSavedPhoneNums(){
		try{
	    	Globals.logIt("EMER NUMS", "FROM MEM");
			SharedPreferences settings = this.getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);
	       	String csvPhoneStrings = settings.getString(Globals.PREF_LBL_PHONE_LIST, "");

			if (csvPhoneStrings != null && !csvPhoneStrings.equalsIgnoreCase("")){
				Globals.logIt("TOTAL PHONE STRING IS", "CSV:" + csvPhoneStrings);
				String[] phoneEntries = csvPhoneStrings.split("::");
				Globals.PHONE_LIST = new EmerNumObj[phoneEntries.length];
		
	 			int phoneListCtr = 0;
				for(int x = 0; x < phoneEntries.length; x++){
					if (phoneEntries[x] != null){
						// split takes a regex, so the bar is escaped; an entry with fewer than
						// three fields throws, and the catch stops loading with later slots left
						// null.
						String[] phoneElements = phoneEntries[x].split("\\|");
	
						Globals.logIt("PHONE STRING IS", phoneEntries[x]);
						Globals.logIt("GOT", "VALS:" + phoneElements[1] + phoneElements[2] + phoneElements[0]);
						if (phoneElements[1] != null && !phoneElements[1].equalsIgnoreCase("null")){
							Globals.logIt("ADD NUM", "NOW");
							EmerNumObj phone = new EmerNumObj(phoneElements[1], phoneElements[2], phoneElements[0]);
							Globals.PHONE_LIST[phoneListCtr] = phone;
								phoneListCtr++;
						}
					}
				}
			}
		}catch(Exception polEx){}		
	}

	
}
