/*
 * Holds the app's shared configuration as public static fields: branding strings, the licence and
 * privacy text, feature switches, traffic-service tokens and URLs, distance and timeout defaults,
 * and the names of preference keys and save files. None of the fields is final, so any class can
 * reassign one at run time, and every later reader in the same process sees the new value. Names
 * read through Globals but not declared here, such as SLOWDOWN_PCT_DEFAULT below and LAST_LAT or
 * logIt on the home screen, are inherited through GlobalsBase, which the JVM initialises before
 * any initialiser in this class runs.
 */
package com.generic;

import com.mirotia.GeoTalkCommon.GlobalsBase;
import com.mirotia.Helpers.Inrix;
import com.mirotia.Helpers.LocalSound;

import java.util.TreeSet;

import org.joda.time.DateTime;

public class Globals extends GlobalsBase
{
    /**
     * agencyAbbr and appName are read by the EULAString initialiser, so they must stay declared
     * above it; static initialisers run in textual order, and a forward reference by simple name
     * there will not compile.
     */
    public static String agencyAbbr = "Example Traffic Agency";
    public static String appName = "Geotalker";
	
    
	public static int SETTINGS_BG_RESOURCE = -1;
	public static boolean SETTINGS_DEBUG_MODE_VISIBLE = true;
    public static String STATE_PREF = "";
    
    /**
     * Assembled once, when the class loads, from whatever agencyAbbr and appName hold at that
     * moment. Reassigning either of them afterwards leaves this text unchanged, so a run-time
     * rename also has to rebuild EULAString. The blank lines between sections come from the
     * embedded \n\n pairs.
     */
    public static String EULAString = "End User License Agreement\n\n" +
    		"You must read and accept these terms and conditions for the use of all services rendered to you by " + agencyAbbr + " mobile phone application  '" + appName + "'. \n\n"+
    		"All services are rendered to and accessed by you by use of an applicable device  (pc, mobile phone etc.) of your own choice.  " +
    		"This application is designed to optimize a hands-free experience.  However, if you need to interact with the mobile device at any " +
    		" time, please follow local law and regulations regarding mobile device usage and please " +
    		" use these services responsibly.  \n\n"+
    		"The information, services and application is provided without any express or implied warranty of its correctness or completeness. " + agencyAbbr + " " +
    		"is  also entitled to change, suspend or withdraw the contents of or any services, products any time without prior notice. \n\n " +
    		agencyAbbr + " cannot in any event be held liable in damages for any use of the application. " +
    		"Please use these services responsibly and do not interact with mobile devices while driving.  " +
    		"Please do not text, email or use any device or materials that will distract you or take your attention away from driving, " +
    		agencyAbbr + " is not liable for any cost related to the use of the traffic information from the " + appName + " application. \n\n " +
    		"No personal information is transmitted to or stored on '" + appName + "' remote/hosting systems. \n\n" +
    		"The application will use your mobile device's built in GPS for location information so that information relevant to your location can be presented.  " +
    		"On the " + appName + " screen, this is called 'Location based Streaming Status' and you may deactivate this feature at any time by changing the 'Main Switch' to the 'off' position.   " +
    		"If this is deactivated, the application will not send location information to your device until the switch is moved back to the 'On' position.  " +
    		"At that point, the application will try to estimate of your location based on triangulation or GPS if enabled. \n\n" +
    		"The application will send your data back to " + agencyAbbr + " for reporting purposes unless you opt out.  " +
    		"This information will be sent back anonymously.  " +
    		"No user or phone identifying information is transmitted to or stored on '" + appName + "' remote/hosting  systems.   " +
    		"General usage data may be used for reporting purposes and may,  in aggregated form, be used or disclosed to third parties. " +
    		"No specific user identifiable  data shall be stored by the application or disclosed to third parties. " +
    		agencyAbbr + "  owns stored data and can use such information free of charge. \n\n" +
    		agencyAbbr + " is entitled to revise this EULA at any time and reserves the right, at its own discretion and without notice, to discontinue the service. \n\n" +
    		"PRIVACY \n\n"+
    		agencyAbbr + " respects the privacy of users of the mobile application '" + appName + "' and takes great care to protect your privacy. " +
    		"This privacy policy tells you what is transmitted and how we may use it.\n\n " +
    		"When you use the application, certain data is transmitted to and/or stored by the '" + appName + "' hosting systems. " +
			"This information can will enable us to analyse traffic patterns, and to determine '" + appName + "' usage so that we may improve our services to you.  " +
    		"This data includes: \n\n" +
    		"\t- Your dynamic geographic location, based on GPS or triangulation \n" + 
    		"\t- The sound files transmitted \n" +
    		"\t- The time of each broadcast sound file\n" +
			"\t- Latitude and longitude \n" + 
    		"\t- Altitude\n" + 
    		"\t- " + appName + " settings/preferences \n" + 
			"\t- Speed \n\n"  +
			"No user or phone identifying information is transmitted to or stored on '" + appName + "' remote/hosting systems. \n\n"+
    		"We may from time to time need to change this Privacy Policy. \n\n"+
			"";	
    /**
     * These switches start from the values shown here in every new process. They are non-final
     * statics, so a change made anywhere applies process-wide, and nothing in this class writes
     * them to storage.
     */
    public static boolean SHOW_EULA = true; 
    public static boolean FWD_TO_SETTINGS = false;
    public static boolean DEBUG_SHOW = false;
    public static boolean SHOW_INRIX_DATA = false;
    public static boolean SHOW_GOOGLE_TRAFFIC = false;
    public static String INRIX_VENDOR_ID = "YOUR_INRIX_VENDOR_ID";
    
 // Change the values of the following four variables to use the mobile debug service for INRIX.
    public static String INRIX_MOBILE_DEVICE_TOKEN = "";
    public static String INRIX_MOBILE_DEVICE_TOKEN_DEBUG_URL = "";
    public static String INRIX_MOBILE_SEC_TOKEN_DEBUG_URL = "";
    public static String INRIX_MOBILE_SPEED_LAYER_DEBUG_URL = "";
    
    public static String INRIX_MOBILE_TOKEN = "YOUR_INRIX_MOBILE_TOKEN";

    /**
     * Starts null rather than as an empty set, so any reader has to check for null before
     * iterating over it or adding to it.
     */
    public static TreeSet<LocalSound> LOCAL_SOUNDS = null;

    /**
     * The token object exists from class load, so this field starts non-null.
     */
    public static com.mirotia.Helpers.Inrix.InrixToken INRIX_MOBILE_SEC_TOKEN = new Inrix.InrixToken();
    /**
     * Unlike the token object above, this Joda-Time DateTime starts null, so code that compares or
     * formats it needs a null check first.
     */
    public static DateTime INRIX_MOBILE_SEC_TOKEN_ORIG = null;
    public static String INRIX_TILE_ROOT_URL = "";
    public static String INRIX_STATE_ID = "212";
    public static String INRIX_MOBILE_HW_ID = "";

    
    /**
     * Ranges and timeouts are held as decimal text such as "10.000" rather than as numbers. They
     * have to be parsed before any arithmetic, and a replacement value has to be text that parses
     * as a decimal.
     */
    public static String NON_INT_MILE_RANGE = "10.000";
    public static String INT_MILE_RANGE = "10.000";
    public static String ADV_TIMEOUT = "30.000";
    public static String APA_TIMEOUT = "60.000";
    /**
     * Copied from the inherited default during class initialisation. GlobalsBase is initialised
     * first, so the default is already set at that point, but later changes to
     * SLOWDOWN_PCT_DEFAULT are not reflected in this field.
     */
    public static String SLOWDOWN_PCT = SLOWDOWN_PCT_DEFAULT;
    
    public static boolean MAIN_MAP_BTN_VISIBLE = false;
    public static boolean ADV_TYPES_BUTTON_VISIBLE = false;
    public static boolean ADV_TYPES_DESC_VISIBLE = false;
    public static boolean HISTORICAL_PLAY_VISIBLE = true;
    
    public static String ADV_TYPES_DESC = "";
    	/**
    	 * Boxed and initially null; unboxing it to an int while it is still null throws
    	 * NullPointerException.
    	 */
    	public static Integer FOOTER_RESOURCE = null;
    

    public static boolean IS_FROM_FINISHED_ACTIVITY = false;
    public static boolean USE_CITREP = false;
    public static String AD_PUBLISHER_ID = "";
    public static boolean REQUIRES_GPS = false;
	
   
	// shared settings
	public static String SOUNDS_DL_DIR = "GeoSounds";
    
    /**
     * Names of the preference store and of the save files that follow it. Renaming any of them
     * makes the app look in a new, empty store or file, and whatever was saved under the old name
     * is no longer read.
     */
    public static String PREFS_NAME = "GeoTalkPrefs";
    public static String PREF_GPS_LOGS_SAVE_FILE = "GPSLogs.gtk";
    public static String PREF_LOCAL_SOUNDS_SAVE_FILE = "LocalSounds.gtk";
    public static String PREF_ADV_TYPE_HASH_SAVE_FILE = "GeoTalkAdvTypesHash.gtk"; 
    public static String PREF_STATES_HASH_SAVE_FILE = "GeoTalkStatesPrefHash.gtk";
    /**
     * Keys for individual saved settings. Lookups match the exact string, letter case included, so
     * editing a value orphans whatever was stored under the old key, and two keys with the same
     * value would overwrite each other's data.
     */
    public static String PREF_LBL_ALL_DIR = "GeoTalkAllDir";
    public static String PREF_LBL_NOTIFICATION = "GeoTalkNotification";
    public static String PREF_LBL_TMP_HELP = "GeoTalkTmpHelpBanner";
    public static String PREF_LBL_ROUTE_ID = "GeoTalkRouteID";
    public static String PREF_LBL_ROUTE_ENCODED_POLY = "GeoTalkRouteEncodedPoly";
    public static String PREF_LBL_ROUTE_NAME_BEGIN = "GeoTalkRouteNameBegin";
    public static String PREF_LBL_ROUTE_NAME_END = "GeoTalkRouteNameENd";
    public static String PREF_LBL_SPEED_RPT = "GeoTalkSpeedRpt";
    public static String PREF_LBL_EULA = "GeoTalkReadEULA";
    public static String PREF_LBL_AUTOPLAY = "GeoTalkAutoplay";
    public static String PREF_LBL_PERSIST_CONN_ID = "GeoTalkConnIDPersist";
    public static String PREF_LBL_INRIX_REG_TOKEN = "GeoTalkINRIXRegToken";
    public static String PREF_LBL_INRIX_HW_ID = "GeoTalkINRIXHWID";
    public static String PREF_LBL_NON_INT_MILES = "GeoTalkNonIntMiles";
    public static String PREF_LBL_INT_MILES = "GeoTalkIntMiles";
    public static String PREF_LBL_DEBUG_ID = "GeoTalkDebugID";
    public static String PREF_LBL_DEBUG_CB = "GeoTalkDebugPref";
    public static String PREF_LBL_ADV_REPLAY = "GeoTalkAdvReplay";
    public static String PREF_LBL_APA_REPLAY = "GeoTalkAPAReplay";
    public static String PREF_LBL_ADV_TYPES = "GeoTalkAdvTypes";
    public static String PREF_LBL_SLOWDOWNS_PCT = "GeoTalkSlowdownsPct";
    public static String PREF_LBL_CALL_BREAKTHROUGH = "GeoTalkCallBreakthrough";
    public static String PREF_LBL_STATES = "GeoTalkStatePref";
    public static String PREF_LBL_PHONE_LIST = "GeoTalkPhoneList";
    public static String PREF_LAST_LOC_DATA = "GeoTalkWhereAmILoc";
    public static String PREF_LAST_LOC_DATETIME = "GeoTalkWhereAmIDateTime";
    public static String PREF_LAST_MAP_OVERLAY = "GeoTalkMapOverlay";
    public static String PREF_MAP_MARKER_LAYERS = "GeoTalkMapMarkerLayers";
    
    /**
     * Built only from literals: unlike EULAString, it embeds neither appName nor agencyAbbr, so a
     * rename needs no change here.
     */
    public static String SETTINGS_ALL_DIR_HELP = "Leaving this setting in the \'Off\' position will make the app play advisories which you are approaching, and not play advisories which you are getting farther away from.\n\n" +
    		"Turning this setting to the \'On\' position will make the app play all advisories within your selected mile range, whether they are ahead of you or behind you";
    
    /**
     * Its two paragraphs are separated by the embedded \n\n. It is also literal-only, so it is
     * complete at class load and does not depend on any other field.
     */
    public static String SETTINGS_SPEED_RPT_HELP = 
    		"Anonymous speed reporting allows the app to communicate the device speed and related information back to a data repository without sending any personal information or anything that could identify who you are.  It is anonymous information.  This data may eventually be used for analysis which would allow an agency to provide improved services to travelers." +
    		"\n\nFor example, a number of anonymous slow speed reports can give an early warning of a developing problem so that travelers can be notified of the problem before it impacts their trip.   When the problem is confirmed, the app can notify you and other drivers of the travel delays and you can decide if you want to take an alternate route.";
    
    
    public static int LS_DOWNLOAD_WAIT_TIME = 10;


}
