/*
 * Builds a toll-calculation screen: onCreate fills the axle, class and height spinners from
 * string-array resources and wires buttons that open each spinner and labels that show its current
 * choice. It also creates the shared TollCalcTRIPTalk helper (tctt) and asks it to load
 * interchanges. Pressing calculate checks the begin and end interchanges, joins the five
 * selections into one "||"-separated string and passes it to tctt.calcToll. The class listener
 * updates tctt.CLASS_9_SELECTED and reloads interchanges only when that flag changes, and
 * end-interchange changes start tctt.runHeightCheckAsych. showTollCalcMsg turns the DIALOG_ codes
 * into message dialogs.
 */
package com.mirotia.tollcalc;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.Activities.ActionBarActivityExt;
import com.mirotia.Helpers.Popup;

public class TollCalcActivityTRIPTalk extends ActionBarActivityExt
{

	/**
	 * Assigned in onCreate before any listener is registered; every listener below reads it for
	 * interchange lookups, class state or requests.
	 */
	TollCalcTRIPTalk tctt;

	/**
	 * Codes accepted by showTollCalcMsg; any other value shows nothing.
	 */
	public static final int DIALOG_BAD_INTERCHANGE = 1;
	public static final int DIALOG_BAD_REQUEST = 2;
	public static final int DIALOG_BAD_REQUEST_BEGIN = 3;


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Runs on every return to the foreground, on top of the call in onCreate, so a fresh
        // launch calls initItems twice.
        initItems(this, null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Called on every pause, including when the screen is only partly covered by another
		// window.
		doUnbindService();
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AndroidItems.getTollCalcLayout());
        initItems(this, null);

		// Must be set before the loadInterchanges call at the end of onCreate and before any
		// listener below can fire.
		tctt = TollCalcTRIPTalk.getInstanceWithValues("", "", getApplicationContext(), this);

        // The calculate button is looked up only to reach the root view, whose background is then
        // set.
        findViewById(AndroidItems.getTollCalcCalcButton()).getRootView().setBackgroundColor(Color.parseColor("#D1D1D3")); //bg_gray
		getSupportActionBar().setBackgroundDrawable( new ColorDrawable( Color.parseColor("#000000" ) ) );

		Button buttonNewResults =  (Button)  findViewById(AndroidItems.getTollCalcBtnNewToll());
		buttonNewResults.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Hides the results panel and shows the input panel again so another trip can be
                // entered.
                findViewById(AndroidItems.getTollCalcResultsLL()).setVisibility(View.GONE);
                findViewById(AndroidItems.getTollCalcInfoLL()).setVisibility(View.VISIBLE);
			}
		});

		Button buttonCalc =  (Button)  findViewById(AndroidItems.getTollCalcCalcButton());
		buttonCalc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Spinner spinnerBeginInt = (Spinner) findViewById(AndroidItems.getTollCalcBeginIntSpinner());
                Spinner spinnerEndInt = (Spinner) findViewById(AndroidItems.getTollCalcEndIntSpinner());
                Spinner spinnerClass = (Spinner) findViewById(AndroidItems.getTollCalcClassSpinner());
                Spinner spinnerAxel = (Spinner) findViewById(AndroidItems.getTollCalcAxleSpinner());
                Spinner spinnerHeight = (Spinner) findViewById(AndroidItems.getTollCalcHeightSpinner());

				// Entries containing "**" are roadway labels rather than interchanges, so they are
				// rejected before any lookup.
				if((spinnerBeginInt.getSelectedItem().toString().indexOf("**") > -1 || spinnerEndInt.getSelectedItem().toString().indexOf("**") > -1))
				{
					Globals.showMsgDialog("Invalid Interchange", "Please select a valid beginning and ending interchange", TollCalcActivityTRIPTalk.this, Popup.DIALOG_REGULAR);
				}
				else
				{
					// Builds "begin||end||class||axle||height". Class and height send the entry at
					// the same position in a parallel values array, not the shown label; for
					// example, class position 2 sends the third values entry. The display and
					// values arrays must therefore keep the same order and length.
					String strPostData = "";
					// The begin lookup passes false and the end lookup passes true; the validity
					// check and the height check below use the same flags.
					strPostData += tctt.lookupIntSnum(spinnerBeginInt.getSelectedItem().toString(), false);
					strPostData += "||" + tctt.lookupIntSnum(spinnerEndInt.getSelectedItem().toString(), true);
					strPostData += "||" + getResources().getStringArray(AndroidItems.getTCClassesValuesArr())[spinnerClass.getSelectedItemPosition()];
					// The axle adapter is built from the values array, so its shown text is
					// already the value to send.
					strPostData += "||" + spinnerAxel.getSelectedItem().toString();
					strPostData += "||" + getResources().getStringArray(AndroidItems.getTCHeightsValuesArr())[spinnerHeight.getSelectedItemPosition()];

					// A lookup result of "0" (any case) means no usable interchange. In that case
					// the dialog is shown and the built string is dropped.
					if(!tctt.lookupIntSnum(spinnerBeginInt.getSelectedItem().toString(), false).equalsIgnoreCase("0") && !tctt.lookupIntSnum(spinnerEndInt.getSelectedItem().toString(), true).equalsIgnoreCase("0"))
					{
                        // Shows the loading area and hides the calculate button, so it cannot be
                        // pressed a second time for this request.
                        findViewById(AndroidItems.getTollCalcLoadResultsLL()).setVisibility(View.VISIBLE);
                        findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.GONE);

						tctt.calcToll(strPostData);
					}
					else
					{
						showTollCalcMsg(DIALOG_BAD_INTERCHANGE);
					}
				}

			}
		});

		Button buttonBeginIntSpinOpen =  (Button)  findViewById(AndroidItems.getTollCalcBtnBeginIntSpinOpen());
		buttonBeginIntSpinOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcBeginIntSpinner());
				// performClick opens the spinner's selection list, letting the separate button act
				// as its trigger.
				spinner.performClick();
			}
		});
		Button buttonEndIntSpinOpen =  (Button)  findViewById(AndroidItems.getTollCalcBtnEndIntSpinOpen());
		buttonEndIntSpinOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcEndIntSpinner());
				spinner.performClick();
			}
		});


		final Spinner spinnerEndInt = (Spinner) findViewById(AndroidItems.getTollCalcEndIntSpinner());
		// Registration is deferred to a Runnable queued on the spinner, so it happens after
		// onCreate returns rather than during it.
		spinnerEndInt.post( new Runnable() {

			@Override
			public void run() {
				spinnerEndInt.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						TextView textViewEndIntLbl = (TextView) findViewById(AndroidItems.getTollCalcBtnEndIntLbl());
						Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcEndIntSpinner());
						// Copies the chosen interchange text into the label shown beside the open
						// button.
						textViewEndIntLbl.setText(spinner.getSelectedItem().toString());

						Spinner spinnerBeginInt = (Spinner) findViewById(AndroidItems.getTollCalcBeginIntSpinner());
						Spinner spinnerEndInt = (Spinner) findViewById(AndroidItems.getTollCalcEndIntSpinner());

						Globals.logIt("HEIGHT BEGIN ", tctt.lookupIntSnum(spinnerBeginInt.getSelectedItem().toString(), false));

						// Starts the height check only when both interchanges resolve to a value
						// other than "0".
						if(!tctt.lookupIntSnum(spinnerBeginInt.getSelectedItem().toString(), false).equalsIgnoreCase("0") && !tctt.lookupIntSnum(spinnerEndInt.getSelectedItem().toString(), true).equalsIgnoreCase("0"))
						{
							tctt.runHeightCheckAsych(tctt.lookupIntSnum(spinnerBeginInt.getSelectedItem().toString(), false), tctt.lookupIntSnum(spinnerEndInt.getSelectedItem().toString(), true));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
			}});

		Button buttonClassSpinOpen =  (Button)  findViewById(AndroidItems.getTollCalcBtnClassSpinOpen());
		buttonClassSpinOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcClassSpinner());
				spinner.performClick();
			}
		});

		Button buttonAxleSpinOpen =  (Button)  findViewById(AndroidItems.getTollCalcBtnAxleSpinOpen());
		buttonAxleSpinOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcAxleSpinner());
				spinner.performClick();
			}
		});

		final Spinner spinnerAxleSpinOpen = (Spinner) findViewById(AndroidItems.getTollCalcAxleSpinner());
		spinnerAxleSpinOpen.post( new Runnable() {

			@Override
			public void run() {
				spinnerAxleSpinOpen.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						TextView textViewAxleLbl = (TextView) findViewById(AndroidItems.getTollCalcBtnAxleLbl());
						Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcAxleSpinner());
						// Mirrors the chosen axle value into its label.
						textViewAxleLbl.setText(spinner.getSelectedItem().toString());

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
			}});

		Button buttonHeightSpinOpen =  (Button)  findViewById(AndroidItems.getTollCalcBtnHeightSpinOpen());
		buttonHeightSpinOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcHeightSpinner());
				spinner.performClick();
			}
		});

		Spinner spinnerAxle = (Spinner) findViewById(AndroidItems.getTollCalcAxleSpinner());
		Spinner spinnerClass = (Spinner) findViewById(AndroidItems.getTollCalcClassSpinner());
		Spinner spinnerHeight = (Spinner) findViewById(AndroidItems.getTollCalcHeightSpinner());

		ArrayAdapter<CharSequence> adapterAxle;
		ArrayAdapter<CharSequence> adapterClass;
		ArrayAdapter<CharSequence> adapterHeight;
		
		Resources res = getResources();
		// The axle spinner shows the values array itself. Class and height show display arrays
		// that are mapped to values by position when the toll is calculated.
		String[] myresAxleArray = res.getStringArray(AndroidItems.getTCAxlesValsArr());
		String[] myresClassArray = res.getStringArray(AndroidItems.getTCClassesArr());
		String[] myresHeightsArray = res.getStringArray(AndroidItems.getTCHeightsArr());
		
		// Below HONEYCOMB (API 11) the black-text row layout is used; otherwise the regular
		// smaller layout. All three spinners make the same choice.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			adapterAxle = new ArrayAdapter(this, AndroidItems.getTollCalcSpinnerLayoutSmallerBlackText(), myresAxleArray);
		else 
			adapterAxle = new ArrayAdapter(this, AndroidItems.getTollCalcSpinnerLayoutSmaller(), myresAxleArray);
		
		// Drop-down rows use the settings dropdown layout rather than the closed-spinner layout.
		adapterAxle.setDropDownViewResource(AndroidItems.getSettingsDropdownLayout());
		spinnerAxle.setAdapter(adapterAxle);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			adapterClass = new ArrayAdapter(this, AndroidItems.getTollCalcSpinnerLayoutSmallerBlackText(), myresClassArray);
		else 
			adapterClass = new ArrayAdapter(this, AndroidItems.getTollCalcSpinnerLayoutSmaller(), myresClassArray);
		
		adapterClass.setDropDownViewResource(AndroidItems.getSettingsDropdownLayout());
		spinnerClass.setAdapter(adapterClass);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			adapterHeight = new ArrayAdapter(this, AndroidItems.getTollCalcSpinnerLayoutSmallerBlackText(), myresHeightsArray);
		else 
			adapterHeight = new ArrayAdapter(this, AndroidItems.getTollCalcSpinnerLayoutSmaller(), myresHeightsArray);
		
		adapterHeight.setDropDownViewResource(AndroidItems.getSettingsDropdownLayout());
		spinnerHeight.setAdapter(adapterHeight);

		// Height and class listeners are set directly, unlike the posted end-interchange and axle
		// listeners.
		spinnerHeight.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView textViewHeightLbl = (TextView) findViewById(AndroidItems.getTollCalcBtnHeightLbl());
				Spinner spinner = (Spinner) findViewById(AndroidItems.getTollCalcHeightSpinner());
				textViewHeightLbl.setText(spinner.getSelectedItem().toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Globals.logIt("no sel change", "seen");
			}
		});

		spinnerClass.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView textViewClassLbl = (TextView) findViewById(AndroidItems.getTollCalcBtnClassLbl());
				Spinner spinerClass = (Spinner) findViewById(AndroidItems.getTollCalcClassSpinner());
				textViewClassLbl.setText(spinerClass.getSelectedItem().toString());
				
				// The old flag is saved so interchanges reload only on a change: class 2 to 5
				// keeps it false and skips the reload, 5 to 9 sets it true and reloads, and 9 to 9
				// does nothing.
				Boolean WAS_CLASS_9_SELECTED = tctt.CLASS_9_SELECTED;
				String classNumSelected = getResources().getStringArray(AndroidItems.getTCClassesValuesArr())[spinerClass.getSelectedItemPosition()];
				
				Globals.logIt("CHANEGD CLASS", "NUM TO " + classNumSelected);
				
				// A missing value counts as not class 9.
				if(classNumSelected != null)
				{
					if(classNumSelected.equalsIgnoreCase("9"))
					{
						tctt.CLASS_9_SELECTED = true;
					}
					else
					{
						tctt.CLASS_9_SELECTED = false;
					}
				}
				else 
				{
					tctt.CLASS_9_SELECTED = false;
				}
				
				// True exactly when the flag changed in either direction.
				if((WAS_CLASS_9_SELECTED && !tctt.CLASS_9_SELECTED) || (!WAS_CLASS_9_SELECTED && tctt.CLASS_9_SELECTED))
				{
					Globals.logIt("INTERCHANGES", "RELOAD FOR CLASS 9");
					tctt.loadInterchanges();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Globals.logIt("no sel change", "seen");
			}
		});

		// First interchange load, run after every listener has been attached.
		tctt.loadInterchanges();
	}

	/**
	 * Returns true only when the whole string parses as a base-10 int: "-5" passes, while "12a",
	 * "", " 12", null and values beyond the int range return false.
	 */
	public boolean checkIfNumber(String in) { 
		try { Integer.parseInt(in); 
		return true; } 
		catch(NumberFormatException ex) { ; } 
		return false; 
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity at once and consumes the event, so the superclass never sees
		// it.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Each display is wrapped in a try/catch that swallows any exception, so a dialog failure
	 * never leaves this method. DIALOG_BAD_REQUEST and DIALOG_BAD_REQUEST_BEGIN show the same
	 * title and text.
	 */
	public void showTollCalcMsg(int msgType)
	{
		String title1 = "";
		String body1 = "";

		switch (msgType) 
		{
		case DIALOG_BAD_INTERCHANGE:
			try
			{						
				title1 = "Invalid Interchange";
				body1 = "One of your interchange selections was not valid.  "
						+ "Make sure you have selected an actual interchange "
						+ "and not a roadway label (items surround by asterisks)";
				
				Globals.showMsgDialog(title1, body1, this, Popup.DIALOG_REGULAR);
			}
			catch(Exception ex)
			{
				
			}
			
			break;
		case DIALOG_BAD_REQUEST:
			try
			{						
				title1 = "Bad Request";
				body1 = "Your request could not be completed.  "
						+ "Please ensure you have network access to the "
						+ "internet and retry your request.";

				Globals.showMsgDialog(title1, body1, this, Popup.DIALOG_REGULAR);
			}
			catch(Exception ex)
			{
				
			}
			

			break;
			
		case DIALOG_BAD_REQUEST_BEGIN:
			try
			{						
				title1 = "Bad Request";
				body1 = "Your request could not be completed.  "
						+ "Please ensure you have network access to the "
						+ "internet and retry your request.";

				Globals.showMsgDialog(title1, body1, this, Popup.DIALOG_REGULAR);
			}
			catch(Exception ex)
			{
				
			}
			
			break;
			
		default:
			break;
		}
	}
	
}
