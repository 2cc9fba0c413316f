/*
 * Drives a toll calculator screen against a SOAP toll web service and writes each result into
 * views of the hosting activity. It fetches entry interchanges, then the exits for a chosen entry,
 * then toll amounts, so entries must load before exits, and exits before a toll. Each call runs
 * through LocalAsync, whose onPostExecute fills a shared field (alIntchList, alIntchListEnd,
 * cashTCR, ezTCR) and rebuilds a spinner or the results panel. The entry list is cached to a
 * private file, with its load time kept in shared preferences separately for class 9 mode.
 */
package com.mirotia.tollcalc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.generic.LocalAsync;
import com.mirotia.citizenreporting.network.soap.KSoapParser;
import com.mirotia.citizenreporting.network.soap.SOAPFcts;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

/**
 * Calculate toll
 */
public class TollCalcTRIPTalk {

	/**
	 * Holds the single shared instance; each getInstanceWithValues call replaces it, so older
	 * references keep their own state and views.
	 */
	private static TollCalcTRIPTalk theInstance;
	
    protected Context theContext;
    protected Activity theActivity;
	/**
	 * CLASS_9_SELECTED picks the class 9 SOAP methods, reply split marker, cache file and
	 * load-time key; it starts false and is only changed from outside. INT_FULL_LIST_GET is true
	 * while the latest interchange request has an empty startIC, meaning a request for the entry
	 * list.
	 */
	public boolean CLASS_9_SELECTED, INT_FULL_LIST_GET;
	
    /**
     * startIC is the snum of the chosen entry interchange and is sent as the key for exit
     * requests; empty means ask for the entry list.
     */
    private String startIC;
    private String endIC;
	
	private static final String PATP_TOLL_SVC_PREFIX = "http://www.paturnpike.com/wSvc/Tolls/";
	private static final String PATP_TOLL_SVC_XMLNS = "http://www.paturnpike.com/wSvc/Tolls";
	private static final String PATP_TOLL_SVC_URL = "https://www.paturnpike.com/wsvc/tolls.asmx";
	
	private static final String soapGetTollInterchangesEnterClass9 = "GetTollInterchangesEnterClass9XMLDoc_Strict";
	private static final String soapGetTollInterchangesExitClass9 = "GetTollInterchangesExitClass9XMLDoc_Strict";
	private static final String soapGetTollInterchangesHeightStatus = "checkInterchangesHaveHighLow";
	private static final String soapGetTollInterchangesEnter = "GetTollInterchangesEnter_Strict";
	private static final String soapGetTollInterchangesExit = "GetTollInterchangesExit_Strict";
	private static final String soapGetTollCalculation = "GetTollDataDScomplete4";
	
	/**
	 * One cache file name and one preference key per mode, so normal and class 9 lists never
	 * overwrite each other's data or load time.
	 */
	private String PREF_INTCH_FILE_NAME_CLASS_9 = "TTClass9Interchanges.gtk";
	private String PREF_INTCH_FILE_NAME = "TTInterchanges.gtk";
	private String PREF_LBL_INTCH_LOAD_DATE = "IntchLoadDate";
	private String PREF_LBL_INTCH_LOAD_DATE_CLASS_9 = "IntchLoadDateClass9";
	/**
	 * Load times as milliseconds since the epoch in decimal text, or "" when never loaded;
	 * loadInterchanges parses them with Long.parseLong.
	 */
	protected String intchListLoadDate, intchListLoadDateClass9;
	/**
	 * alIntchList holds entry interchanges and is the list written to and read from the cache
	 * file; alIntchListEnd holds exits for the current startIC and is never cached.
	 */
	ArrayList<InterchangeTRIPTalk> alIntchList, alIntchListEnd;
	
	/**
	 * Filled by calcTollCall as a side effect and read by showTollResults, so they hold the last
	 * successful calculation.
	 */
	TollCalculationResult ezTCR, cashTCR;
	
    /**
     * CTOR
     */
    private TollCalcTRIPTalk(
    		String startICNew,
    		String endICNew,
    		Context theContextNew,
    		Activity theActivityNew) {
    	
    	// The context must be stored before loadIntchLoadDate, which reads preferences and the
    	// cache file through it; since CLASS_9_SELECTED is false then, the normal cache file is
    	// the one read.
    	startIC = startICNew;
    	endIC = endICNew;
    	theContext = theContextNew;
    	CLASS_9_SELECTED = false;
    	loadIntchLoadDate(theContext);
    	
    	theActivity = theActivityNew;
    }
	
    /**
     * Returns the instance made by getInstanceWithValues; before any such call it throws
     * ExceptionInInitializerError instead of returning null.
     */
    public static TollCalcTRIPTalk getInstance() {
    	if (theInstance == null)
			throw new ExceptionInInitializerError("You must supply valid interchanges, context, and a view for this object, use getInstance with variables instead.");
    	return theInstance;
    }
	
	/**
	 * Builds a new instance and makes it the shared one; construction also reads saved load times
	 * and the cached entry list.
	 */
	public static TollCalcTRIPTalk getInstanceWithValues (
			String startICNew,
			String endICNew,
			Context theContextNew,
			Activity theActivityNew) {
		theInstance = new TollCalcTRIPTalk (
				startICNew,
				endICNew,
				theContextNew,
				theActivityNew);
		return theInstance;
	}

	/**
	 * Reads both load times, defaulting to "" when absent, and tries to restore alIntchList from
	 * the current mode's cache file; a missing or unreadable file leaves the list as it was.
	 */
	private void loadIntchLoadDate (Context fromThisContext) {
		SharedPreferences settings = fromThisContext.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
    	intchListLoadDate = settings.getString(PREF_LBL_INTCH_LOAD_DATE, "");
    	intchListLoadDateClass9 = settings.getString(PREF_LBL_INTCH_LOAD_DATE_CLASS_9, "");
    	try {
    		deserializeIntchList(fromThisContext, CLASS_9_SELECTED);
    	} catch (Exception e) { Globals.logIt("WASNT THERE", "TO DESER"); }
    }
    
    public void loadInterchanges() {
    	loadInterchanges(false);
    }
    
    public void loadInterchanges (boolean forceLoad) {
    	
    	// Shows the entry loading indicator and hides the calculate button until a list arrives;
    	// loadBeginInterchangeData hides the indicator again.
    	theActivity.findViewById(AndroidItems.getTollCalcBeginIntLoad()).setVisibility(View.VISIBLE);
		theActivity.findViewById(AndroidItems.getTollCalcEndIntLoad()).setVisibility(View.GONE);
		theActivity.findViewById(AndroidItems.getTollCalcEndInt()).setVisibility(View.VISIBLE);
		theActivity.findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.GONE);
    	
    	String relevantDate = CLASS_9_SELECTED ? intchListLoadDateClass9 : intchListLoadDate;
    	
    	if (!relevantDate.equalsIgnoreCase("")) {
			
    		/* USE DATE TO DETERMINE IF EXPIRED, MAY HAVE TO STILL RELOAD OR JUST DESERIALIZE */
    		DateTime lastDate = new DateTime().withMillis(Long.parseLong(relevantDate));
    		// Example: a list loaded 10 days ago in the same year is read from file; one loaded 15
    		// days ago, or only 3 days ago but in the previous year, is fetched again.
    		int days = Days.daysBetween(lastDate, new DateTime()).getDays();
    		
        	Globals.logIt("IT HAS BEEN", String.valueOf(days) + " DAYS SINCE " + lastDate.toString() + " and " + new DateTime().toString());
        	
        	/*
        	force load if
        	- more than 14 days
        	- next year
        	*/
        	if (days > 14 || lastDate.year().get() < new DateTime().getYear()) {
        		Globals.logIt("BEEN TOO LONG OR NEW YEAR", "YEP:"+String.valueOf(days));
        		
        		// startIC is blanked only for the call, because initInterchangeListCall reads it
        		// at once to choose an entry-list request and passes it to execute; restoring it
        		// keeps the chosen entry for later exit requests.
        		String oldStart = startIC;
        		startIC = "";
        		initInterchangeListCall();
        		startIC = oldStart;
        	} else {
    			Globals.logIt("INTCH", "FROM MEM");
	        	// the saved list of the current class (class 9 or not) is shown
        		deserializeIntchList(theContext, CLASS_9_SELECTED);
	        	// Fills the entry spinner straight from the restored list, with no network call.
	        	Spinner beginIntSpinner = (Spinner)theActivity.findViewById(AndroidItems.getTollCalcBeginIntSpinner());
	        	loadBeginInterchangeData(beginIntSpinner);
        	}
    	} else {
    		// With no saved load time for this mode, the entry list is always fetched.
    		Globals.logIt("NO DATE", "YEP");
    		
    		String oldStart = startIC;
    		startIC = "";
    		initInterchangeListCall();
    		startIC = oldStart;
    		
    	}
    	
    }

    /**
     * postData holds five fields joined by "||" (escaped for the regex split): start, end, vClass,
     * vProfile and hHeight, passed on in that order. For example "12||15||1||2||0" yields those
     * five values. Fewer than five fields throws ArrayIndexOutOfBoundsException.
     */
    public void calcToll (String postData) {
    	Globals.logIt("INFO", "OF " + postData);
    	// get start and end interchanges with vprofile and vclass
    	String[] passedVals = postData.split("\\|\\|");
    	Globals.logIt("VALS", "ARE " +
    			passedVals[0].toString() + " --- " +
    			passedVals[1].toString() + " --- " +
    			passedVals[2].toString() + " --- " +
    			passedVals[3].toString());
		
		calcTollInt(passedVals[0].toString(), passedVals[1].toString(),
				passedVals[2].toString(), passedVals[3].toString(), passedVals[4].toString());
    }
    
    private void calcTollInt (final String startInt, final String endInt, final String vClass, final String vProfile, final String hHeight) {
    	// onPostExecute treats any non-null result as success and reads cashTCR and ezTCR right
    	// away, so the background work must have set them first; null shows the bad-request dialog
    	// instead.
    	new LocalAsync(theContext) {
		    @Override
			protected void onPostExecute(Object tollObj) {
		    	super.onPostExecute(tollObj);
		    	if (tollObj != null) {
		    		Globals.logIt("BACK FROM CALC", "VAL:" + cashTCR.getDecTollTotal());
		    		showTollResults();
		    	} else {
		    		badTollResults();
		    		Globals.logIt("POST EXEC CALC TOLL (null):", "result was null");
		    	}
		    }
		}.execute("calcTollAmt", startInt, endInt, vClass, vProfile, hHeight);
    }
    
    /**
     * Writes both totals and detail texts, swaps the loading panel for the results panel, and
     * labels the route. Class 9 mode replaces the EZ column with fixed text, and an icType "8"
     * interchange at either end replaces the cash column.
     */
    private void showTollResults () {
    	boolean ezOnlyInt = false;
        // An interchange counts as E-ZPass only when it has icType "8" in its own list: the entry
        // list for the begin label, the exit list for the end label.
        if (isInterchEZPass(((Spinner)theActivity.findViewById(AndroidItems.getTollCalcBeginIntSpinner())).getSelectedItem().toString(), false)
    		|| isInterchEZPass(((Spinner)theActivity.findViewById(AndroidItems.getTollCalcEndIntSpinner())).getSelectedItem().toString(), true))
        	ezOnlyInt = true;
    	
        ((TextView)theActivity.findViewById(AndroidItems.getTollCalcTotalEZ())).setText(
        		CLASS_9_SELECTED ? "Cash Only" : ("$" + ezTCR.getDecTollTotal()));
        ((TextView)theActivity.findViewById(AndroidItems.getTollCalcTotalCash())).setText(
        		ezOnlyInt ? "E-ZPass Only" : ("$" + cashTCR.getDecTollTotal()));
		TextView ezTollDetails = (TextView)theActivity.findViewById(AndroidItems.getTollCalcDetailsEZ());
        TextView cashTollDetails = (TextView)theActivity.findViewById(AndroidItems.getTollCalcDetailsCash());
        Globals.logIt("STRTOLLTXT EZ", ezTCR.getStrTollTxt());
        // Detail text arrives as HTML: each "<br>" becomes a line break and every other tag is
        // removed by the lazy pattern, so "A<br><b>B</b>" shows "A", a line break, then "B". The
        // replace is case-sensitive, so "<BR>" is stripped rather than turned into a break.
        ezTollDetails.setText(CLASS_9_SELECTED ? "E-ZPass cannot be utilized for Class 9 travel." : ezTCR.getStrTollTxt().replace("<br>", "\r\n").replaceAll("\\<.*?\\>", ""));
        cashTollDetails.setText(ezOnlyInt ? "One or more interchanges selected is E-ZPass Only." : cashTCR.getStrTollTxt().replace("<br>", "\r\n").replaceAll("\\<.*?\\>", ""));
        
        theActivity.findViewById(AndroidItems.getTollCalcLoadResultsLL()).setVisibility(View.GONE);
        theActivity.findViewById(AndroidItems.getTollCalcResultsLL()).setVisibility(View.VISIBLE);
    	theActivity.findViewById(AndroidItems.getTollCalcInfoLL()).setVisibility(View.GONE);
    	theActivity.findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.VISIBLE);
    	
        ((TextView)theActivity.findViewById(AndroidItems.getTollCalcLocLabel())).setText(
        	((Spinner)theActivity.findViewById(AndroidItems.getTollCalcBeginIntSpinner())).getSelectedItem().toString() +
        			" to " +
        			((Spinner)theActivity.findViewById(AndroidItems.getTollCalcEndIntSpinner())).getSelectedItem().toString());
        ((TextView)theActivity.findViewById(AndroidItems.getTollCalcLocLabelAdditional())).setText(
        	((Spinner)theActivity.findViewById(AndroidItems.getTollCalcClassSpinner())).getSelectedItem().toString() +
        			", " +
        			((Spinner)theActivity.findViewById(AndroidItems.getTollCalcAxleSpinner())).getSelectedItem().toString() +
        			" axles" + 
        			(theActivity.findViewById(AndroidItems.getTollCalcHeightLL()).getVisibility() == View.VISIBLE ? ", " +
        					((Spinner)theActivity.findViewById(AndroidItems.getTollCalcHeightSpinner())).getSelectedItem().toString() :""));
    	
    }
	
    /**
     * Hides the loading panel and shows the button again so the user can retry, then casts the
     * activity to TollCalcActivityTRIPTalk to show its bad-request dialog; any other activity type
     * makes the cast throw.
     */
    private void badTollResults () {
        theActivity.findViewById(AndroidItems.getTollCalcLoadResultsLL()).setVisibility(View.GONE);
    	theActivity.findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.VISIBLE);
    	
    	((TollCalcActivityTRIPTalk)theActivity).showTollCalcMsg(TollCalcActivityTRIPTalk.DIALOG_BAD_REQUEST);
        return;
    }
    
    /**
     * Rebuilds the entry spinner from alIntchList, keeping the previous selection when its label
     * still exists (matched without regard to case), else the first item. A null or empty list
     * returns at once and leaves the loading indicator up.
     */
    private void loadBeginInterchangeData(final Spinner spinner) {
    	if (alIntchList == null || alIntchList.size() <= 0)
    		return;
    	
    	String[] intchLabels = new String[alIntchList.size()];
    	int selPosition = 0;
    	
    	for (int i = 0; i < intchLabels.length; i++)
    		intchLabels[i] = "";
    	
    	String cSelect = "";
		if (spinner.getSelectedItem() != null)
			cSelect = spinner.getSelectedItem().toString();
		
		// labelCnt counts only entries with a non-null ID, so labels pack at the front and slots
		// for skipped entries stay "" at the end. Example: IDs A, null, B give labels A, B, "".
		for (int i = 0, labelCnt = 0; i < alIntchList.size(); i++) {
			if (alIntchList.get(i).getID() != null) {
				intchLabels[labelCnt] = alIntchList.get(i).getID();
				if (alIntchList.get(i).getID().equalsIgnoreCase(cSelect))
					selPosition = labelCnt;
				labelCnt++;
			}
		}
		
    	ArrayAdapter<String> spinnerArrayAdapter;
    	
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    	{
    		spinnerArrayAdapter = new ArrayAdapter<String>(theContext, AndroidItems.getTollCalcSpinnerLayoutNormalBlackText(), intchLabels);
    		spinnerArrayAdapter.setDropDownViewResource(AndroidItems.getSettingsDropdownLayoutModifiedBlackText());
    	} else {
    		spinnerArrayAdapter = new ArrayAdapter<String>(theContext, AndroidItems.getTollCalcSpinnerLayoutNormalBlackText(), intchLabels);
    		spinnerArrayAdapter.setDropDownViewResource(AndroidItems.getSettingsDropdownLayoutModifiedBlackText());
    	}

    	spinner.setAdapter(spinnerArrayAdapter);
    	if (selPosition < spinner.getAdapter().getCount())
    		spinner.setSelection(selPosition);
    	
    	// Picking an entry copies its label to the begin-label view and, unless its snum is "0",
    	// makes it startIC and requests its exits, hiding the exit spinner and calculate button
    	// until they load.
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	((TextView)theActivity.findViewById(AndroidItems.getTollCalcBtnBeginIntLbl())).setText(((Spinner)theActivity.findViewById(AndroidItems.getTollCalcBeginIntSpinner())).getSelectedItem().toString());
		    	
		    	String startSnum = lookupIntSnum(parent.getSelectedItem().toString(), false);
		    	if (!startSnum.equalsIgnoreCase("0")) {
		    		startIC = startSnum;
		    		initInterchangeListCall();
		    		theActivity.findViewById(AndroidItems.getTollCalcEndIntLoad()).setVisibility(View.VISIBLE);
		    		theActivity.findViewById(AndroidItems.getTollCalcEndInt()).setVisibility(View.GONE);
		        	theActivity.findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.GONE);
		    	}
		    	
		    }
			public void onNothingSelected(AdapterView<?> parent) {
		          Globals.logIt("no sel change", "seen");
		    }
		});
    	
    	theActivity.findViewById(AndroidItems.getTollCalcBeginIntLoad()).setVisibility(View.GONE);
		theActivity.findViewById(AndroidItems.getTollCalcBeginInt()).setVisibility(View.VISIBLE);
    	
    	return;
    }
    
    // init SOAP
    private void initInterchangeListCall () {
    	
    	Globals.logIt("IN", "GETINTLIST");
    	
    	// Reset on every request so it reflects only this one.
    	INT_FULL_LIST_GET = false;
    	
		if (startIC.equalsIgnoreCase(""))
			INT_FULL_LIST_GET = true;
		// The reply is filed by what this call asked for, whatever calls or instances come later.
		final boolean fullListGet = INT_FULL_LIST_GET;
		
        new LocalAsync(theContext) {
            @SuppressWarnings("unchecked")
            @Override
			protected void onPostExecute(Object intList) {
            	
            	super.onPostExecute(intList);
            	
            	Globals.logIt("POST EXEC", "INIT");
            	
            	if (intList != null) {
            		
            		// A full-list reply replaces the entry list, stamps and caches it, and
            		// rebuilds the entry spinner; any other reply replaces only the exit list.
            		if (fullListGet) {
            			alIntchList = (ArrayList<InterchangeTRIPTalk>)intList;
                    	Globals.logIt("FULL LIST SIZE IS:", String.valueOf(alIntchList.size()));
                    	
            			updateIntchLoadDate();
            			loadBeginInterchangeData((Spinner)theActivity.findViewById(AndroidItems.getTollCalcBeginIntSpinner()));
            			theActivity.findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.GONE);
            		} else {
            			alIntchListEnd = (ArrayList<InterchangeTRIPTalk>)intList;
                    	Globals.logIt("SIZE IS:", String.valueOf(alIntchListEnd.size()));
                    	loadEndingInterchanges((Spinner)theActivity.findViewById(AndroidItems.getTollCalcEndIntSpinner()));
            		}
	    				
            	} else {
            		
            		// DIALOG_BAD_REQUEST_BEGIN reports that the entry list failed to load, and
            		// DIALOG_BAD_REQUEST reports any other failed call.
            		if (fullListGet)
            			((TollCalcActivityTRIPTalk)theActivity).showTollCalcMsg(TollCalcActivityTRIPTalk.DIALOG_BAD_REQUEST_BEGIN);
            		else
            			((TollCalcActivityTRIPTalk)theActivity).showTollCalcMsg(TollCalcActivityTRIPTalk.DIALOG_BAD_REQUEST);
            		
            		Globals.logIt("POST EXEC GET INTCH LIST (null):", "result was null");
            	}
            }
        }.execute("getTollInterchanges", startIC);
    }
    
	/**
	 * Mirrors loadBeginInterchangeData for alIntchListEnd, but adds no selection listener. Once
	 * the spinner is filled it shows the exit spinner and the calculate button, so a toll can only
	 * be requested after an exit list has arrived.
	 */
	private void loadEndingInterchanges (final Spinner spinner) {
    	
    	if (alIntchListEnd.size() <= 0)
    		return;
    	
    	String[] intchLabels = new String[alIntchListEnd.size()];
    	int selPosition = 0;
    	
    	for (int i = 0; i < intchLabels.length; i++)
    		intchLabels[i] = "";
    	
    	String cSelect = "";
		if (spinner.getSelectedItem() != null)
			cSelect = spinner.getSelectedItem().toString();
		
		for (int i = 0, labelCnt = 0; i < alIntchListEnd.size(); i++) {
			if (alIntchListEnd.get(i).getID() != null) {
				intchLabels[labelCnt] = alIntchListEnd.get(i).getID();
				if (alIntchListEnd.get(i).getID().equalsIgnoreCase(cSelect))
					selPosition = labelCnt;
				labelCnt++;
			}
		}
		
		ArrayAdapter<String> spinnerArrayAdapter;
    	
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    	{
    		spinnerArrayAdapter = new ArrayAdapter<String>(theContext, AndroidItems.getTollCalcSpinnerLayoutNormalBlackText(), intchLabels);
    		spinnerArrayAdapter.setDropDownViewResource(AndroidItems.getSettingsDropdownLayoutModifiedBlackText());
    	} else {
    		spinnerArrayAdapter = new ArrayAdapter<String>(theContext, AndroidItems.getTollCalcSpinnerLayoutNormalBlackText(), intchLabels);
    		spinnerArrayAdapter.setDropDownViewResource(AndroidItems.getSettingsDropdownLayoutModifiedBlackText());
    	}

    	spinner.setAdapter(spinnerArrayAdapter);
    	if (selPosition < spinner.getAdapter().getCount())
    		spinner.setSelection(selPosition);
		
		spinner.setVisibility(View.VISIBLE);
		theActivity.findViewById(AndroidItems.getTollCalcEndIntLoad()).setVisibility(View.GONE);
		theActivity.findViewById(AndroidItems.getTollCalcEndInt()).setVisibility(View.VISIBLE);
		theActivity.findViewById(AndroidItems.getTollCalcCalcButton()).setVisibility(View.VISIBLE);
		
		Globals.logIt("DONE ENDING", "LOAD");

    	return;
    }
    
    /**
     * Sends params[1] as startIC; index 0 is not read. An empty value selects the entry-list
     * method, any other value the exit-list method for that start, each with a class 9 variant.
     * Returns null on an empty reply or one containing "ErrorMessage=", else the parsed list,
     * which may be empty.
     */
    public ArrayList<InterchangeTRIPTalk> makeInterchangeGetCall (Object[] params) {
    	
    	ArrayList<InterchangeTRIPTalk> intchList = null;
    	Object result;
    	
    	Hashtable<String,String> toll_data;
    	
		toll_data = new Hashtable<String,String>();
	    toll_data.put("startIC", params[1].toString());
	    
	    // no start interchange means the full list of entry interchanges
	    String thisSOAP = params[1].toString().equalsIgnoreCase("") ? soapGetTollInterchangesEnter : soapGetTollInterchangesExit;
	    String thisClass9SOAP = params[1].toString().equalsIgnoreCase("") ? soapGetTollInterchangesEnterClass9 : soapGetTollInterchangesExitClass9;
        result = SOAPFcts.sendSOAPRequest(CLASS_9_SELECTED ? thisClass9SOAP : thisSOAP, toll_data, SoapEnvelope.VER11, true, PATP_TOLL_SVC_URL, PATP_TOLL_SVC_XMLNS, PATP_TOLL_SVC_PREFIX);

        toll_data.clear();
        
        if (!result.toString().equalsIgnoreCase("")) {

	    	String resString = result.toString();
	    	
	    	if (resString.indexOf("ErrorMessage=") > -1) {
	    		Globals.logIt("ERROR IN GET INT", "ERROR");
	    		return null;
	    	}
	    	
	    	intchList = new ArrayList<InterchangeTRIPTalk>();
			// The reply's text form is cut at each record marker, "row=anyType{" in class 9 mode
			// and "Table=anyType{" otherwise. Every piece is parsed, including the text before the
			// first marker, and only pieces giving a non-empty snum and ID are kept.
			String[] intchAnyObj = resString.split(CLASS_9_SELECTED ? "row\\=anyType\\{" : "Table\\=anyType\\{") ;

			Globals.logIt("GET INTCH", "RESULT:" + resString.toString());
			
			for (int i = 0; i < intchAnyObj.length; i++) {
				
				InterchangeTRIPTalk thisIntch = new InterchangeTRIPTalk();
				
				try {
					KSoapParser.parseClass(intchAnyObj[i].toString(), thisIntch);
					if (thisIntch.getSnum() != null && thisIntch.getID() != null && !thisIntch.getSnum().equalsIgnoreCase("") && !thisIntch.getID().equalsIgnoreCase("")) {
						intchList.add(thisIntch);
					}
				} catch (IllegalAccessException e) {
					Globals.logIt("ERROR-INTCHOBJ", e.getMessage().toString());
				}
				
			}
			
        } else
        	return null;
   
        return intchList;
    	
    }
    
    /**
     * Requests a toll using params[1] to params[5]; index 0 is not read. On success it stores the
     * cash and EZ tables in cashTCR and ezTCR and returns 1 as a marker. An empty or error reply
     * returns null and leaves both fields unchanged.
     */
    public Object calcTollCall (Object[] params) {
    	
    	Object result;
    	
    	Hashtable<String,String> toll_data;
    	
		toll_data = new Hashtable<String,String>();
	    toll_data.put("StartInterchange", params[1].toString());
	    toll_data.put("EndInterchange", params[2].toString());
	    toll_data.put("ClassNum", params[3].toString());
	    toll_data.put("AxelNum", params[4].toString());
	    toll_data.put("HighLowProfile", params[5].toString());
	    // isTollNew is always sent as "false" and DateOfTravel as empty text.
	    toll_data.put("isTollNew", "false");
	    toll_data.put("DateOfTravel", "");
	    
	    Globals.logIt("SENDING", "VALS:"+
	    		params[1].toString() + "--" +
	    		params[2].toString() + "--" +
	    		params[3].toString() + "--" +
	    		params[4].toString() + "--" +
	    		params[5].toString());
	    
        result = SOAPFcts.sendSOAPRequest(soapGetTollCalculation, toll_data, SoapEnvelope.VER11, true, PATP_TOLL_SVC_URL, PATP_TOLL_SVC_XMLNS, PATP_TOLL_SVC_PREFIX);

        toll_data.clear();

        if (!result.toString().equalsIgnoreCase("")) {
        	
    		Globals.logIt("GET INT RESULT CAME:", "VAL:" + result.toString());
	    	String resString = result.toString();
	    	
	    	if (resString.indexOf("ErrorMessage=") > -1) {
	    		Globals.logIt("ERROR IN GET INT", "ERROR");
	    		return null;
	    	}
		    
    		// The reply is walked as nested SoapObjects, diffgram, then NewDataSet, then one table
    		// each for cash and EZ; the casts and lookups rely on that shape. The cash table is
    		// parsed before the EZ table.
    		SoapObject diffgram = (SoapObject) ((SoapObject) result).getProperty("diffgram");
		    SoapObject newDS = (SoapObject) diffgram.getProperty("NewDataSet");
		    SoapObject innerSo = (SoapObject) newDS.getProperty("TollTable_Cash");
		    
			Globals.logIt("GET TOLL", "RESULT:" + resString.toString());
			
			TollCalculationResult thisCalc = new TollCalculationResult();
			
			try {
				KSoapParser.parseClassNew(innerSo, thisCalc);
			} catch (IllegalAccessException e) {
				Globals.logIt("ERROR-INTCHOBJCASH", e.getMessage().toString());
			}
			cashTCR = thisCalc;
			
		    Globals.logIt("FOUND", "TOLL CASH: " + cashTCR.getDecTollTotal());
		    
		    innerSo = (SoapObject) newDS.getProperty("TollTable_EZ");
		    
		    thisCalc = new TollCalculationResult();
			
			try {
				KSoapParser.parseClassNew(innerSo, thisCalc);
			} catch (IllegalAccessException e) {
				Globals.logIt("ERROR-INTCHOBJEZ", e.getMessage().toString());
			}
			ezTCR = thisCalc;
			
		    Globals.logIt("FOUND", "TOLL EZ: " + ezTCR.getDecTollTotal());
	    
		    
		    return 1;
        } else
        	return null;
    	
    }
	
    /**
     * The parameters shadow the startIC and endIC fields, and only the passed values are sent. A
     * "true" reply shows the height row. Any other non-null reply hides it and resets its spinner
     * to the first entry, so a hidden choice is not kept. A null reply leaves the row unchanged.
     */
    public void runHeightCheckAsych (final String startIC, final String endIC) {
    	new LocalAsync(theContext) {
		    @Override
			protected void onPostExecute(Object heightPossible) {
		    	super.onPostExecute(heightPossible);
		    	if (heightPossible != null) {
		    		Globals.logIt("BACK FROM HEIGHT", "VAL:" + heightPossible.toString());
		    		
		    		LinearLayout hlLL = (LinearLayout)theActivity.findViewById(AndroidItems.getTollCalcHeightLL());
		    		if (Boolean.parseBoolean(heightPossible.toString()))
		    			hlLL.setVisibility(View.VISIBLE);
		    		else {
		    			Spinner heightSpinner = (Spinner)theActivity.findViewById(AndroidItems.getTollCalcHeightSpinner());
		    			heightSpinner.setSelection(0);
		    			hlLL.setVisibility(View.GONE);
		    		}
		    	} else {
		    		Globals.logIt("POST EXEC HEIGHT (null):", "result was null");
		    	}
		    }
		}.execute("checkHeightRequired", startIC, endIC);
    }
    
    /**
     * Asks whether the start and end pair has high and low height tolls. Returns
     * Boolean.parseBoolean of the reply text, which is true only for "true" in any case, or null
     * on an empty reply.
     */
    public Object isHeightMeasuringCombo(Object[] params) {
    	
    	Object result;
    	
    	Hashtable<String,String> toll_data;
		toll_data = new Hashtable<String,String>();
	    toll_data.put("StartInterchange", params[1].toString());
	    toll_data.put("EndInterchange", params[2].toString());
	    toll_data.put("DateOfTravel", "");
	    
        result = SOAPFcts.sendSOAPRequest(soapGetTollInterchangesHeightStatus, toll_data, SoapEnvelope.VER11, true, PATP_TOLL_SVC_URL, PATP_TOLL_SVC_XMLNS, PATP_TOLL_SVC_PREFIX);

        toll_data.clear();

        if (!result.toString().equalsIgnoreCase("")) {
        	
    		Globals.logIt("GET HEIGHT RESULT CAME:", "VAL:" + result.toString());
    		return Boolean.parseBoolean(result.toString());
	    
        } else
        	return null;
    	
    }
    
    /**
     * Returns the snum of the first interchange whose ID matches lookupFor without regard to case.
     * It searches the exit list when downList is true and the entry list otherwise. A null list, a
     * null lookupFor or no match returns "".
     */
    public String lookupIntSnum(String lookupFor, Boolean downList) {
    	ArrayList<InterchangeTRIPTalk> searchList;
    	String foundVal = "";
	    if (downList)
	    	searchList = alIntchListEnd;
	    else
		    searchList = alIntchList;
	    if (searchList == null || lookupFor == null)
	    	return foundVal;
	    else {
	    	for (int i = 0; i < searchList.size(); i++) {
	    		if (searchList.get(i) != null && searchList.get(i).getID() != null) {
	    			Globals.logIt("COMPARE", "This:" + searchList.get(i).getID() + " AND THAT:" + lookupFor.toString());
	    			if (searchList.get(i).getID().equalsIgnoreCase(lookupFor.toString())) {
	    				Globals.logIt("WE FOUND IT", "THE SNUM IS " + searchList.get(i).getSnum());
	    				foundVal = searchList.get(i).getSnum();
	    				break;
	    			}
	    		}
	    	}
	    }
	    return foundVal;
    }
    
    /**
     * Caches alIntchList to the current mode's file, then stores the current time in milliseconds
     * as that mode's load time, both in preferences and in memory, so the next loadInterchanges
     * counts its 14 days from now.
     */
    public void updateIntchLoadDate () {
    	serializeIntchList(theContext, CLASS_9_SELECTED);
    	SharedPreferences settings = theContext.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
        if (CLASS_9_SELECTED) {
        	editor.putString(PREF_LBL_INTCH_LOAD_DATE_CLASS_9, String.valueOf((new Date()).getTime()));
    		intchListLoadDateClass9 = String.valueOf((new Date()).getTime());
        } else {
    		editor.putString(PREF_LBL_INTCH_LOAD_DATE, String.valueOf((new Date()).getTime()));
    		intchListLoadDate = String.valueOf((new Date()).getTime());
        }
    	editor.commit();
    }
    
    /**
     * Writes the whole list with Java serialization, so InterchangeTRIPTalk must be Serializable.
     * I/O errors are printed and otherwise ignored, and updateIntchLoadDate still stamps the load
     * time afterwards.
     */
    private void serializeIntchList(Context fromThisContext, Boolean binClass9) {
	    String useThisFileName = binClass9 ? PREF_INTCH_FILE_NAME_CLASS_9 : PREF_INTCH_FILE_NAME;
		try {
	        FileOutputStream fos = fromThisContext.openFileOutput(useThisFileName, Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        os.writeObject(alIntchList);
	        os.close();
	        fos.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
    }

    @SuppressWarnings("unchecked")
	private void deserializeIntchList(Context fromThisContext, Boolean binClass9) {
	    String useThisFileName = binClass9 ? PREF_INTCH_FILE_NAME_CLASS_9 : PREF_INTCH_FILE_NAME;
		try {
	        FileInputStream fis = fromThisContext.openFileInput(useThisFileName);
	        ObjectInputStream is = new ObjectInputStream(fis);
	        alIntchList = (ArrayList<InterchangeTRIPTalk>)is.readObject();
	        is.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
    }
    
	/**
	 * The first ID match in the chosen list decides the answer, so later duplicates are never
	 * checked. A null list, a null lookupFor or no match gives false.
	 */
	public boolean isInterchEZPass(String lookupFor, Boolean downList) {
    	ArrayList<InterchangeTRIPTalk> searchList;
    	
	    searchList = downList ? alIntchListEnd : alIntchList;
	    
	    if (searchList == null || lookupFor == null)
	    	return false;
	    else {
	    	for (int i = 0; i < searchList.size(); i++) {
	    		if (searchList.get(i) != null && searchList.get(i).getID() != null) {
	    			if (searchList.get(i).getID().equalsIgnoreCase(lookupFor.toString()))
	    				return searchList.get(i).geticType().toString().equalsIgnoreCase("8");
	    		}
	    	}
	    }
	    return false;
		
		
	}
    
}
