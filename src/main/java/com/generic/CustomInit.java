/*
 * Sets up the app-wide configuration held in static Globals fields and converts saved preferences
 * from an older format. initGlobals assigns layouts, menu entries, warning texts, map layers,
 * preference key names, default ranges and the licence text. convertSettings opens the preferences
 * file named by Globals.PREFS_NAME and reads keys named by Globals fields. Because initGlobals
 * assigns those names, it has to run first for the conversion to use them. The conversion rewrites
 * three legacy values in one editor and commits them together.
 */
package com.generic;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.GMap;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.MarkerDetailsLoad;
import com.mirotia.tollcalc.InterchangeTRIPTalk;
import com.mirotia.tollcalc.TollCalcActivityTRIPTalk;

public class CustomInit 
{	
	/**
	 * Each of the three conversions has its own try block with an empty catch. An exception in one
	 * leaves that setting unchanged, and the others still run.
	 */
	public static void convertSettings(Context context)
	{
		Globals.logIt("RUN THE ADV", "SETTINGS CONVERSION");
		
		SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		/*OLD "99999" RADIUS BECOMES THE LARGEST RADIUS IN THE LIST*/
		try
		{
			// Only the legacy value 99999 is replaced. It becomes the mapped value of the last
			// entry in RADIUS_LIST, so a list ending in its widest radius gives that radius.
			String radMiles = settings.getString(Globals.PREF_LBL_INT_MILES, Globals.RADIUS_DEFAULT);
			if(radMiles.equalsIgnoreCase("99999"))
			{
				Globals.logIt("SAW ADV RAD" + "99", "AND CHANGED TO " + Globals.RADIUS_MAPPING.get(Globals.RADIUS_LIST[Globals.RADIUS_LIST.length-1]));
				editor.putString(Globals.PREF_LBL_INT_MILES,Globals.RADIUS_MAPPING.get(Globals.RADIUS_LIST[Globals.RADIUS_LIST.length-1]));
			}
		}
		catch(Exception ee)
    	{
    	}
		
		/*OLD "-1" REPLAY TIMEOUT BECOMES THE THIRD TIMEOUT IN THE LIST, OR THE FIRST IF THERE ARE FEWER*/
		try
		{
			// Only the legacy value -1 is replaced. The log line and the stored value pick the
			// same index through mirrored conditions: a list of five entries gives index 2, and a
			// list of two gives index 0.
			String time = settings.getString(Globals.PREF_LBL_ADV_REPLAY, Globals.RADIUS_DEFAULT);
			if(time.equalsIgnoreCase("-1"))
			{
				Globals.logIt("SAW ADV TIMEOUT" + "-1", "AND CHANGED TO " + Globals.TIMEOUT_MAPPING.get(Globals.TIMEOUT_LIST[Globals.TIMEOUT_LIST.length>=3?2:0]));
				editor.putString(Globals.PREF_LBL_ADV_REPLAY,Globals.TIMEOUT_MAPPING.get(Globals.TIMEOUT_LIST[Globals.TIMEOUT_LIST.length<3?0:2]));
			}
		}
		catch(Exception ee){
		}
		
		
		/*MAP OLD ADVISORY TYPE CODES TO THEIR NUMERIC IDS*/
		try
		{
			Globals.logIt("CONVERTING", "ATTEMPT");
			// The old setting is a comma-separated list of codes. An empty string skips the whole
			// conversion and leaves the stored value as it is.
			String tmpGrps = settings.getString(Globals.PREF_LBL_ADV_TYPES, "");
			String[] vals = tmpGrps.split(",");
			
			if(tmpGrps.equalsIgnoreCase("") == false)
			{
				
				String newVal = "";
				// Known codes are mapped in their original order, and anything else is dropped.
				// For example, "C,X,71" becomes "8,252,10", and "C,Q" becomes "8". The first match
				// is written without a leading comma.
				for(int k = 0 ; k < vals.length; k++)
				{
					Globals.logIt("CONVERTING", "VALUE : " + vals[k]);
					if(vals[k].equalsIgnoreCase("C"))
					{
						if(newVal.equalsIgnoreCase(""))
							newVal = "8";
						else
							newVal += ",8";
					}
					else if(vals[k].equalsIgnoreCase("T"))
					{
						if(newVal.equalsIgnoreCase(""))
							newVal = "7";
						else
							newVal += ",7";
					}
					else if(vals[k].equalsIgnoreCase("I"))
					{
						if(newVal.equalsIgnoreCase(""))
							newVal = "257";
						else
							newVal += ",257";
					}
					else if(vals[k].equalsIgnoreCase("X"))
					{
						if(newVal.equalsIgnoreCase(""))
							newVal = "252";
						else
							newVal += ",252";
					}
					else if(vals[k].equalsIgnoreCase("11"))
					{
						if(newVal.equalsIgnoreCase(""))
							newVal = "9";
						else
							newVal += ",9";
					}
					else if(vals[k].equalsIgnoreCase("71"))
					{
						if(newVal.equalsIgnoreCase(""))
							newVal = "10";
						else
							newVal += ",10";
					}
					Globals.logIt("CONVERTING", "VALUE IS NOW: " + newVal);
				}
				// If none of the codes match, newVal stays empty, and the empty string replaces
				// the old list.
				editor.putString(Globals.PREF_LBL_ADV_TYPES,newVal);
			}
		}
		catch(Exception ee){
			
		}
		
		// All three rewrites share one editor, so the single commit saves them together.
		editor.commit();
		Globals.logIt("END THE ADV", "SETTINGS CONVERSION");
	}
	
	/**
	 * With no context the map web address stays an empty string, so the Advisory Map menu entry
	 * added below gets an empty address.
	 */
	public static void initGlobals()
    {
    	initGlobals(null);
    }
	
	/**
	 * Assigns only static Globals fields, so calling it again resets any of those fields that were
	 * changed since the last call.
	 */
	public static void initGlobals(Context ctx)
    {
    	Globals.logIt("RUN THE ADV","INIT FCT");
    	String mapWebURL = "";
    	
    	if(ctx != null)
    		mapWebURL = ctx.getString(AndroidItems.getWebMapUrlText());
    	
    	// The same home screen class goes into the launch class and into slot 0 of both base menu
    	// activity arrays.
    	Globals.launchClass = HomeScreen.class;
    	Globals.BASE_MENU_ACTIVITIES[0] = Globals.launchClass;
	    Globals.BASE_MENU_ACTIVITIES_DEF[0] = Globals.launchClass;
	    Globals.MASTER_SWITCH = 0;
	    Globals.AUTOPLAY_LOCATION_AUDIO = 0;
	    Globals.use511Footer = true;
	    Globals.footPhoneNum = "5555550100";
	    Globals.useAltLayouts = true;
        Globals.homeLayout = AndroidItems.getMainAltLayoutID();
        Globals.settingsLayout = AndroidItems.getSettingsAltLayoutID();
        Globals.FOOTER_RESOURCE = AndroidItems.getFootPATPBtn();
        Globals.DEBUG_SHOW = false;
        Globals.USE_CITREP = false;
        Globals.HIDE_NOT_DRIV_WARNING_WHEN_STILL = true;
        Globals.USE_TEMP_NOT_DRIV_WARNING = true;
		Globals.SHOW_NOT_DRIVING_EVERYTIME = true;
		Globals.NOT_DRIVING_TITLE = "Caution!";
		Globals.NOT_DRIVING_MESSAGE = "Do not use these features while driving!";
		Globals.MENU_ITEM_EMER_NUM_SUB = "List of numbers & location info";
		// Called after MENU_ITEM_EMER_NUM_SUB is assigned, so any labels it rebuilds use the new
		// subtitle text.
		Globals.refreshMenuLabels();
		Globals.WHERE_AM_I_ENABLED = true;
		Globals.WHERE_AM_I_ERROR = "You do not appear to be on the Sample Highway or your location is not available at this time.";
		Globals.WHERE_AM_I_OFFROAD = "you do not currently appear to be on the Sample Highway.";
		Globals.TRUST_OLD_ADV_TYPE_SETTINGS = true;
		
       
       Globals.AD_PUBLISHER_ID = "";
        
       Globals.addMenuItem("Toll Calculator", "Calculate Toll Rates", TollCalcActivityTRIPTalk.class, AndroidItems.getDrawerTollCalcIcon(), "",false,true);
       // The drawer entry for the native map screen is hidden. A menu item with the same title is
       // then added that opens the web view with mapWebURL instead.
       Globals.hideMenuItemInDrawer("Advisory Map", GMap.class);
       Globals.addMenuItem("Advisory Map", "Map view of incidents", BaseWebview.class, AndroidItems.getDrawerTollCalcIcon(), mapWebURL,false,true);
	        
    
	           
	        //FOR INT LAYER
	        MarkerDetailsLoad intCoordObj = new MarkerDetailsLoad();
	       
    		//FOR PLAZA LAYER
	        MarkerDetailsLoad plzCoordObj = new MarkerDetailsLoad();
	        
	        // Both layers query the same web service and differ only in table name, icon, title
	        // and their pair of key strings. Each layer gets its own MarkerDetailsLoad object, so
	        // the two layers do not share marker details.
	        MapLayerLoad intLayer = new MapLayerLoad(
	        		"Interchanges",
		    		"http://www.toll-road.example/wsvc/tolls.asmx/GetInterchangesPlazasMilepostLatLonDS", 
		    		"Interchanges", //TABLENAME
		    		"lat", //LAT
		    		"lon",//LON
		    		"description",
		    		"toll.png",
		    		"title",
		    		"",
		    		"",
	        		"999999",
	        		"TTLayerIntch", 
	        		"TTLayerIntchSaveTime",
	        		0,false,
	        		InterchangeTRIPTalk.class,
	        		intCoordObj);
	        
	        MapLayerLoad srvLayer = new MapLayerLoad(
	        		"Service Plazas",
		    		"http://www.toll-road.example/wsvc/tolls.asmx/GetInterchangesPlazasMilepostLatLonDS", 
		    		"Plazas", //TABLENAME
		    		"lat", //LAT
		    		"lon",//LON
		    		"description",
		    		"service.png",
		    		"title",
		    		"",
		    		"",
	        		"999999",
	        		"TTLayerServPlz", 
	        		"TTLayerServPlzSaveTime",
	        		0,false,
	        		InterchangeTRIPTalk.class,
	        		plzCoordObj);
	       
	        // Replaces any earlier layer array with exactly these two layers, interchanges first.
	        Globals.mapLayers = new MapLayerLoad[]{intLayer,srvLayer};
	        
	        Globals.ADV_TYPES_DESC = "";
	        Globals.ADV_TYPES_BUTTON_VISIBLE = true;
	        Globals.ADV_TYPES_DESC_VISIBLE = false;
	        Globals.HISTORICAL_PLAY_VISIBLE = false;
	        Globals.SETTINGS_DEBUG_MODE_VISIBLE = false;
	        
	        	    
		        // These names replace the default preference file and key names. convertSettings
		        // reads through them, so values saved under other names are not seen after this
		        // runs.
		        Globals.PREFS_NAME = "TTPrefs";
		        Globals.PREF_LBL_STATES = "TTGeoTalkStatePref";
		    	Globals.PREF_LBL_ADV_TYPES = "TTAdvTypePref";
		    	Globals.PREF_LBL_NOTIFICATION = "TTNotification";
		    	Globals.PREF_LBL_NON_INT_MILES = "TTGeoTalkNonIntMiles";
		    	Globals.PREF_LBL_INT_MILES = "TTIntMiles";
		    	Globals.PREF_LBL_ADV_REPLAY = "TTAdvReplay";
		    	Globals.PREF_LBL_APA_REPLAY = "TTAPAReplay";
		    	Globals.PREF_LBL_SPEED_RPT = "TTSpeedRpt";
		    	Globals.PREF_LBL_DEBUG_CB = "TTDebugPref";
				Globals.PREF_LBL_DEBUG_ID = "TTDebugID";
		    	Globals.PREF_LBL_EULA = "TTReadEULA";
		    	Globals.PREF_LBL_TMP_HELP = "TTTempHelp";
		    	Globals.PREF_LBL_ALL_DIR = "TTAllDirections";
		    	Globals.PREF_LBL_PHONE_LIST = "TTGeoTalkPhoneList";
		    	Globals.PREF_LBL_CALL_BREAKTHROUGH = "TTGeoTalkCallBreakthrough";    	
		    	
			    Globals.PREF_ADV_TYPE_HASH_SAVE_FILE = "TTGeoTalkAdvTypesHash.gtk";
			    Globals.PREF_STATES_HASH_SAVE_FILE = "TTGeoTalkStatesPrefHash.gtk";
			    
			    
			    
			    // The defaults are stored as decimal strings, in the same string form used for the
			    // preference values.
			    Globals.NON_INT_MILE_RANGE = "10.000";
		    	Globals.INT_MILE_RANGE = "10.000";
		    	Globals.ADV_TIMEOUT = "30.000";
		    	Globals.APA_TIMEOUT = "60.000";
		    	
		    	Globals.STATE_PREF = "PA";
		    	
		    	Globals.agencyAbbr = "The Sample Highway Authority";
		    	
		    	Globals.appName = "TRIP Talk";
		    	
		    	// The licence and privacy text is kept as one string built from concatenated
		    	// paragraphs, separated by blank lines and tab-indented list items.
		    	Globals.EULAString = 
		    			"End User License Agreement\n\n" +
				    	"You must read and accept these terms and conditions for the use of all services rendered to you by the Sample Highway Authority mobile phone application  'TRIP TALK'. \n\n" +
				    	"All services are rendered to and accessed by you by use of an applicable device  (pc, mobile phone etc.) of your own choice.  This application is designed to optimize a hands-free experience.  However, if you need to interact with the mobile device at any  time, please follow local law and regulations regarding mobile device usage and please  use these services responsibly.  \n\n"+
				    	"The information, services and application is provided without any express or implied warranty of its correctness or completeness. The Sample Highway Authority is  also entitled to change, suspend or withdraw the contents of or any services, products any time without prior notice. \n\n " +
				    	"The Sample Highway Authority cannot in any event be held liable in damages for any use of the application. Please use these services responsibly and do not interact with mobile devices while driving.  Please do not text, email or use any device or materials that will distract you or take your attention away from driving, The Sample Highway Authority is not liable for any cost related to the use of the traffic information from the TRIP TALK application. \n\n "+
				    	"No personal information is transmitted to or stored on 'TRIP TALK' remote/hosting systems. \n\n"+
				    	"The application will use your mobile device's built in GPS for location information so that information relevant to your location can be presented.  On the TRIP TALK screen, this is called 'Location based Streaming Status' and you may deactivate this feature at any time by changing the 'Main Switch' to the 'off' position.   If this is deactivated, the application will not send location information to your device until the switch is moved back to the 'On' position.  At that point, the application will try to estimate of your location based on triangulation or GPS if enabled. \n\n"+
				    	"The application will send your data back to the Sample Highway Authority for reporting purposes unless you opt out.  This information will be sent back anonymously.  No user or phone identifying information is transmitted to or stored on 'TRIP TALK' remote/hosting  systems.   General usage data may be used for reporting purposes and may,  in aggregated form, be used or disclosed to third parties. No specific user identifiable  data shall be stored by the application or disclosed to third parties. The Sample Highway Authority owns stored data and can use such information free of charge. \n\n"+
				    	"The Sample Highway Authority is entitled to revise this EULA at any time and reserves the right, at its own discretion and without notice, to discontinue the service. \n\n"+
				    	"PRIVACY \n\n"+
				    	"The Sample Highway Authority respects the privacy of users of the mobile application 'TRIP TALK' and takes great care to protect your privacy. This privacy policy tells you what is transmitted and how we may use it.\n\n When you use the application, certain data is transmitted to and/or stored by the 'TRIP TALK' hosting systems. This information can will enable us to analyse traffic patterns, and to determine 'TRIP TALK' usage so that we may improve our services to you.  This data includes: \n\n"+
				    	"\t- Your dynamic geographic location, based on GPS or triangulation \n" +
				    	"\t- The sound files transmitted \n" +
				    	"\t- The time of each broadcast sound file\n" +
				    	"\t- Latitude and longitude \n" +
				    	"\t- Altitude\n" +
				    	"\t- TRIP TALK settings/preferences \n"+
				    	"\t- Speed \n\n" +
				    	"No user or phone identifying information is transmitted to or stored on 'TRIP TALK' remote/hosting systems. \n\n" +
				    	"We may from time to time need to change this Privacy Policy. \n\n" +
				    	"For further information please visit  www.toll-road.example/triptalk/ or contact us at 555.555.0199";
    }
    
	
}
