/*
 * Keeps the app's shared state as public static fields grouped by concern, plus helpers that move
 * it between SharedPreferences, app-private files and the UI. loadPreferences pulls saved settings
 * into fields here and on Globals, and its default advisory types depend on ADV_TYPES and
 * Globals.STATE_PREF being filled first. The drawer helpers rebuild their lists from
 * ADDITIONAL_ITEMS on each call, so names, icons and position lookups agree only while that array
 * is unchanged. The local-sound helpers keep Globals.LOCAL_SOUNDS in step with the files in the
 * sounds folder and write the set to disk after most changes.
 */
package com.mirotia.GeoTalkCommon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;
import com.mirotia.Activities.ContactUs;
import com.mirotia.Activities.EmergencyNumbers;
import com.mirotia.Activities.GMap;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Helpers.AdditionalMenuItem;
import com.mirotia.Helpers.AdvisoryType;
import com.mirotia.Helpers.ConnectionInfo;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.GLogItem;
import com.mirotia.Helpers.GMapLayer;
import com.mirotia.Helpers.LegendIcon;
import com.mirotia.Helpers.LocalSound;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.MarkerDetailsLoad;
import com.mirotia.Helpers.PlayFileInfo;
import com.mirotia.Helpers.Popup;
import com.mirotia.Helpers.StateItem;
import com.mirotia.citizenreporting.GenFct;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * App-wide state and helpers shared by every screen and the service. com.generic.Globals extends
 * this class with the settings of one app; the methods here read those settings (preference names,
 * ranges, DEBUG_SHOW) through Globals. Everything is public, static and unsynchronized.
 */
public class GlobalsBase
{
    // start-up and layout
    public static Context globalContext = null;
    /** Screen that StartupController opens; CustomInit.initGlobals replaces it. */
    public static Class launchClass = InitLogin.class;
    /** Slot 0 is the launch class. */
    public static Class[] BASE_MENU_ACTIVITIES = new Class[]{InitLogin.class};
    public static Class[] BASE_MENU_ACTIVITIES_DEF = new Class[]{InitLogin.class};
    /**
     * Resource ids resolved once, when the class is first loaded.
     */
    public static int homeLayout = AndroidItems.getMainLayoutID();
    public static int settingsLayout = AndroidItems.getSettingsLayoutID();
    public static int prefMapBackground = AndroidItems.getMapBackgroundResource();
    public static boolean use511Footer = false;
    public static boolean useAltLayouts = false;
    public static boolean useManualRoutes = true;
    public static boolean usesDirectionsOnDrivMode = true;
    public static String footPhoneNum = "511";
    /**
     * Intent extra keys: the first carries a string such as the URL URLLaunch opens, the second a
     * Serializable such as the MapLayerLoad TextListing reads.
     */
    public static String SHARED_INTENT_IDENTIFIER = "com.mirotia.SHARED_INTENT_INFO";
    public static String SHARED_INTENT_OBJ_IDENTIFIER = "com.mirotia.SHARED_INTENT_OBJ";

    // drawer menu
    public static String MENU_ITEM_HOME = "Home";
    /**
     * These labels are copied into their entries only when the class loads and by
     * refreshMenuLabels; changing a label alone does not relabel the drawer.
     */
    public static String MENU_ITEM_ADV_MAP = "Advisory Map";
    public static String MENU_ITEM_EMER_NUM = "Emergency Numbers";
    public static String MENU_ITEM_EMER_NUM_SUB = "List of emergency numbers";
    /**
     * launchClass is initialised above, so MI_HOME starts with InitLogin; the MI_* entries are
     * kept as fields so resetLaunchClass and refreshMenuLabels can change them in place inside
     * ADDITIONAL_ITEMS.
     */
    private static final AdditionalMenuItem MI_HOME = new AdditionalMenuItem(MENU_ITEM_HOME, "Main screen", launchClass, AndroidItems.getAppIcon(), "", false, true);
    private static final AdditionalMenuItem MI_ADV_MAP = new AdditionalMenuItem(MENU_ITEM_ADV_MAP, "Map view of incidents", GMap.class, AndroidItems.getDrawerMapIcon(), "", false, true);
    private static final AdditionalMenuItem MI_EMER_NUM = new AdditionalMenuItem(MENU_ITEM_EMER_NUM, MENU_ITEM_EMER_NUM_SUB, EmergencyNumbers.class, AndroidItems.getDrawerEmerNumIcon(), "", true, true);
    /** Drawer and AdditionalFunctions entries, in drawer order. Holds no nulls. */
    public static AdditionalMenuItem[] ADDITIONAL_ITEMS = new AdditionalMenuItem[]{
        MI_HOME,
        new AdditionalMenuItem("Driving Mode", "Audio advisories", InitLogin.class, AndroidItems.getDrawerAudioIcon(), "", false, true),
        MI_ADV_MAP,
        MI_EMER_NUM,
        new AdditionalMenuItem("Settings", "Advisory preferences", SettingsScreen.class, AndroidItems.getDrawerSettingsIcon(), "", false, true),
        new AdditionalMenuItem("Contact Us", "Send us your comments", ContactUs.class, AndroidItems.getDrawerFeedbackIcon(), "", true, true)
    };

    // service session and playback
    public static String[] SVC_URL_ARRAY_DEFAULT = {"http://geotalk.toll-road.example/gtsvc/geotalker.asmx"};
    /** Replaced by the server's function_UrlRoots after connecting. */
    public static String[] SVC_URL_ARRAY = SVC_URL_ARRAY_DEFAULT;
    public static int SVC_LAST_GOOD_SERVER = -1;
    public static int SVC_URL_FAILURES = 0;
    public static String SVC_XMLNS = "geotalker_ilchost";
    public static String soapGetConnIDXmlFunction = "getConnectionIDxml";
    public static String soapGetGetMapAdvFunction = "getMapAdvisories";
    public static String soapWhereAmIFunction = "waiUpdate";
    public static String soapGetDirectionsRoute = "getDirectionsRoute";
    public static String soapCreateDeviceId = "createDeviceId";
    public static String soapClearDeviceData = "clearDeviceData";
    public static String soapGetPFNFunction = "getPlayFileName";
    public static String soapSendCustomerReport = "logCustomerReport";

    public static String CONNECTION_ID = "";
    public static ConnectionInfo CURRENT_CONN_INFO = null;
    public static String APPLICATION_ID = "";
    public static String DEBUG_DEVICE_ID = "";
    public static int DEVICE_TYPE = 1;
    public static boolean MAINTAIN_CONN_ID = false;
    public static boolean HAS_LOADED_STATES = false;
    public static boolean IS_LOADING_STATES = false;
    public static boolean IS_LOADING_CONN_ID = false;
    public static boolean HAS_GOOGLE_PLAY_SVC = false;
    public static boolean HAS_READ_EULA = false;
    /** 1 on, 0 off. */
    public static int MASTER_SWITCH = 1;
    public static int AUTOPLAY_LOCATION_AUDIO = 1;
    public static int ALWAYS_REQ_LOC = 0;
    public static int LOC_PERM_TRIES = 0;
    /**
     * Flags kept as the strings "1" and "0", not as booleans.
     */
    public static String DISPLAY_DETAILED_INFO = "1";
    public static String DISPLAY_VIEW_MAP = "0";
    public static String DISPLAY_EMER_NUMS = "1";
    public static String PHONE_WIDTH = "";
    public static String PHONE_HEIGHT = "";
    public static String PHONE_DENSITY = "";

    public static PlayFileInfo CURRENT_RESP = null;
    /**
     * Starts as an empty array, not null.
     */
    public static PlayFileInfo[] LAST_HEARD_ADVS = new PlayFileInfo[0];
    public static boolean[] UI_MEDIA_CONTROLS_VAL = new boolean[10];
    public static String LAST_FILE_PLAYED = "";
    /** Files played since the last good getPlayFileName reply, as addLastFilePlayedInfo writes them. */
    public static String LAST_FILE_PLAYED_LIST = "";
    public static String LAST_FILE_TYPE = "";
    public static String LAST_ID_PLAYED = "";
    public static String LAST_UI_STATUS = "";
    public static String LAST_AD_URL = "";
    /** Milliseconds from stream start to prepared; -1 not streamed, -2 error. */
    public static int LAST_DOWNLOAD_TIME = -1;
    public static DateTime BEGIN_DOWNLOAD_TIME = null;
    public static MediaPlayer mMediaPlayer = null;
    public static boolean STS_PROCESSING = false;
    public static boolean STS_SUSPENDED = false;
    public static boolean STS_USER_SUSPENDED = false;
    public static boolean STS_SYSTEM_SUSPENDED = false;
    public static boolean STS_PREPPING_AUDIO = false;
    public static boolean STS_ADSCREEN_HAS_FOCUS = false;
    public static boolean PLAYING_HISTORICAL = false;
    public static boolean PHONE_RINGING = false;
    public static boolean PHONE_OFF_HOOK = false;
    public static boolean ALLOW_CALL_BREAKTHROUGH = false;
    public static boolean LOCAL_INPROG = false;
    public static boolean LS_INSUFFICIENT_SPACE = false;

    // location and monitor timing
    public static Double LAST_LAT = 0.0;
    public static Double LAST_LNG = 0.0;
    public static float LAST_ACCURACY = 0;
    public static double LAST_ALTITUDE = 0;
    public static float LAST_HEADING = 0;
    /** -2 = the fix had no speed. */
    public static float LAST_SPEED = -2;
    public static boolean HAS_SPEED = false;
    public static Date LAST_GPS_DATE = null;
    /** "MM/dd/yyyy HH:mm:ss" of the last fix, null before the first. */
    public static String LAST_GPS_REALTIME_DATE = null;
    public static Date GPS_LAST_REPORTED = new Date(100);
    /**
     * Replaced wholesale by loadGPSLogsFromLocal and written out by saveGPSLogsToLocal.
     */
    public static ArrayList<GLogItem> gpsRecordObjs = new ArrayList<GLogItem>();
    /** Seconds between reports. */
    public static int GPS_RPT_FREQ = 30;
    /** Minutes without a report before the location subscription, or everything, is reset. */
    public static int GPS_MONITOR_MAX_MIN = 5;
    public static int GPS_MONITOR_RESET = 10;
    /** Milliseconds. */
    public static int GPS_MONITOR_INTERVAL = 60000;
    public static int GPS_REPORT_MIN_TIME = 5000;
    /** Meters. */
    public static int GPS_REPORT_MIN_DIST = 10;
    public static long ACTIVITY_DETECTION_INTERVAL = 30000;
    /**
     * Written by ActivityRecognitionIntentService; false until its first STILL or moving result,
     * and TILTING or UNKNOWN results leave it as it was.
     */
    public static boolean isMoving = false;

    // where am I, emergency numbers, web view, log
    public static boolean WHERE_AM_I_ENABLED = false;
    public static String WHERE_AM_I_ERROR = "Your location is not available at this time.";
    public static String WHERE_AM_I_OFFROAD = "you do not currently appear to be on a monitored roadway.";
    public static String LAST_WHERE_AM_I = "";
    public static EmerNumObj[] PHONE_LIST = null;
    public static String LAST_WEBVIEW_URL = "";
    /**
     * Grows only through logIt, and only while Globals.DEBUG_SHOW is set.
     */
    public static String logBuffer = "";

    // driving warning
    public static boolean HAS_AGREED_NOT_DRIVING = false;
    public static boolean SHOW_NOT_DRIVING_EVERYTIME = false;
    public static boolean HIDE_NOT_DRIV_WARNING_WHEN_STILL = false;
    public static boolean USE_TEMP_NOT_DRIV_WARNING = false;
    public static boolean DRIVE_WARNING_ONLOAD = true;
    public static String NOT_DRIVING_TITLE = "Warning";
    public static String NOT_DRIVING_MESSAGE = "Please do not use this application while driving.";

    // ads and cross-launch
    public static boolean AD_MOB_ENABLED = false;
    public static boolean AD_SPONSOR_ENABLED = false;
    public static Date AD_LAST = new Date(0);
    /** Seconds between ad requests. */
    public static int AD_MIN_REQ_TIME = 60;
    public static Location AD_LOCATION = null;
    public static String REMOTE_LAUNCH_PKG = "";
    public static String REMOTE_LAUNCH_PKG_2 = "";
    public static int REMOTE_LAUNCH_RES_ICON_ID = 0;
    public static int REMOTE_LAUNCH_RES_ICON_ID_2 = 0;
    /**
     * startGoogleMapsDirections pins its intent to this package when it is installed.
     */
    public static String GOOGLE_MAPS_PKG_ID = "com.google.android.apps.maps";

    // settings: display labels mapped to the values sent ("n.000")
    public static String[] RADIUS_LIST = new String[0];
    public static String[] TIMEOUT_LIST = new String[0];
    public static String[] SLOWDOWN_PCT_LIST = new String[0];
    public static Hashtable<String, String> RADIUS_MAPPING = new Hashtable<String, String>();
    public static Hashtable<String, String> TIMEOUT_MAPPING = new Hashtable<String, String>();
    public static Hashtable<String, String> SLOWDOWN_PCT_MAPPING = new Hashtable<String, String>();
    /**
     * Fallbacks loadPreferences uses for unsaved range, replay and slowdown settings, in the same
     * "n.000" form as the mapped values.
     */
    public static String RADIUS_DEFAULT = "10.000";
    public static String TIMEOUT_DEFAULT = "30.000";
    public static String SLOWDOWN_PCT_DEFAULT = "25.000";
    public static StateItem[] STATES_LIST = new StateItem[0];
    /**
     * Must be filled before loadPreferences for its all-types default to contain anything; while
     * empty that default is "".
     */
    public static AdvisoryType[] ADV_TYPES = new AdvisoryType[0];
    /** Comma-separated advisory type values. */
    public static String ADV_TYPES_PREF = "";
    public static boolean USES_SLOWDOWNS = true;
    /**
     * When true and no advisory-type file was saved, loadPreferences takes the older
     * comma-separated string stored under PREF_LBL_ADV_TYPES, if it is not empty.
     */
    public static boolean TRUST_OLD_ADV_TYPE_SETTINGS = false;
    /**
     * Defaults for settings never saved: getNotificationSetting reads the notification one,
     * loadPreferences the call-breakthrough one.
     */
    public static boolean SC_NOTIFICATION_DEFAULT_ON = false;
    public static boolean SC_SPEED_RPT_DEFAULT_ON = true;
    public static boolean SC_CALL_BREAKTHROUGH_DEFAULT_ON = false;
    public static boolean SC_ALL_DIRECTIONS_DEFAULT_ON = false;

    // map
    public static ArrayList<MapAdvisory> alMapAdv = new ArrayList<MapAdvisory>();
    public static MapLayerLoad[] mapLayers = new MapLayerLoad[0];
    public static ArrayList<GMapLayer> mapOverlays = new ArrayList<GMapLayer>();
    public static ArrayList<LegendIcon> legendIcons = new ArrayList<LegendIcon>();
    /** -1 = none. */
    public static int GMAP_ACTIVE_OVERLAY_ARRAY_POS = -1;
    public static int GMAP_LAST_OVERLAY_SHOWN = -1;
    /** null = no route. */
    public static ArrayList<LatLng> ROUTE_POINTS = null;
    /**
     * Display names of the saved route's ends; loadPreferences restores them, saveRouteInfo stores
     * them and clearRouteInfo puts this text back.
     */
    public static String GMAP_ROUTE_BEGIN = "No Route Selected.";
    public static String GMAP_ROUTE_END = "No Route Selected.";
    public static float GMAP_ROUTE_LINE_THICKNESS = 8f;
    public static int GMAP_ROUTE_LINE_COLOR = Color.BLUE;
    public static Polyline lastPolyline = null;
    public static Marker lastOpenMarker = null;
    /**
     * A ConcurrentHashMap, so it can be read and written from several threads without a lock; it
     * accepts no null keys or values.
     */
    public static ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
    /** Miles from the start of a detour within which the detour is offered. */
    public static double DETOUR_POPUP_THRESHOLD = 10.0;
    public static boolean USE_MAP_DETOURS = true;

    /**
     * Logs; with Globals.DEBUG_SHOW the line is also kept in logBuffer for LogScreen.
     */
    public static synchronized void logIt(String tag, String msg)
    {
        // String.valueOf turns a null tag or message into "null", since Log.d refuses a null
        // message; synchronized keeps concurrent appends to logBuffer from losing each other's
        // text.
        Log.d(String.valueOf(tag), String.valueOf(msg));
        if (Globals.DEBUG_SHOW) {
            // Each entry is the timestamp, tag and message joined by " : ", followed by a blank
            // line.
            logBuffer += new Timestamp(System.currentTimeMillis()).toString() + " : " + tag + " : " + msg + "\n\n";
        }
    }

    public static Popup showMsgDialog(String title, String msg, FragmentActivity activity, int type)
    {
        // Shortcut with no button listeners.
        return showMsgDialog(title, msg, activity, type, null, null);
    }

    /**
     * Shows a Helpers.Popup of the given type (its DIALOG_* constants) on the activity.
     */
    public static Popup showMsgDialog(String title, String msg, FragmentActivity activity, int type, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick)
    {
        Popup p = Popup.newPopup(title, msg, type, posClick, negClick);
        // Popups shown here all use the fragment tag "popup_msg"; the returned Popup lets the
        // caller dismiss it later.
        p.show(activity.getSupportFragmentManager(), "popup_msg");
        return p;
    }

    /**
     * Sets the colour resource of that name as the view's background, when the app has one.
     */
    public static void setItemBackgroundToColorRes(String colorName, View v, Context c)
    {
        // getIdentifier returns 0 when the app has no colour resource of that name, and the view
        // then keeps its background.
        int id = c.getResources().getIdentifier(colorName, "color", c.getPackageName());
        if (id != 0) {
            v.setBackgroundResource(id);
        }
    }

    public static boolean isMyServiceRunning(Context c)
    {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches GeoTalkService by its fully qualified class name; Integer.MAX_VALUE asks for as
        // many running services as the call will return.
        for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE)) {
            if (GeoTalkService.class.getName().equals(s.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline(Context c)
    {
        NetworkInfo ni = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and so false; a network still connecting also counts as
        // offline.
        return ni != null && ni.isConnected();
    }

    public static boolean appInstalledOrNot(String pkg, Context c)
    {
        try {
            // The lookup is used only for its exception: a package the manager does not know
            // throws NameNotFoundException.
            c.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Identifies the app to the GeoTalk server. */
    public static void setApplicationID(Context c)
    {
        // The package name serves as the application id.
        APPLICATION_ID = c.getPackageName();
    }

    /**
     * The server-issued debug device id while debug mode is on, else "" (no device id is sent).
     */
    public static String getDeviceID(Context c)
    {
        SharedPreferences s = c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        return s.getBoolean(Globals.PREF_LBL_DEBUG_CB, false) ? s.getString(Globals.PREF_LBL_DEBUG_ID, "") : "";
    }

    public static boolean getNotificationSetting(Context c)
    {
        return c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Globals.PREF_LBL_NOTIFICATION, SC_NOTIFICATION_DEFAULT_ON);
    }

    /** The preferences the launch screen needs before the service connects. */
    public static void preLoadedPreferences(Context c)
    {
        // false when the EULA preference was never saved.
        HAS_READ_EULA = c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Globals.PREF_LBL_EULA, false);
        loadPreferences(c);
    }

    /**
     * Saved settings into the globals: ranges, timeouts, slowdown, call breakthrough, debug id,
     * the states and advisory types chosen in the Settings pickers, and the saved route.
     */
    public static void loadPreferences(Context c)
    {
        SharedPreferences s = c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        // Each setting falls back to its default when never saved; both mile ranges share
        // RADIUS_DEFAULT.
        Globals.INT_MILE_RANGE = s.getString(Globals.PREF_LBL_INT_MILES, RADIUS_DEFAULT);
        Globals.NON_INT_MILE_RANGE = s.getString(Globals.PREF_LBL_NON_INT_MILES, RADIUS_DEFAULT);
        Globals.ADV_TIMEOUT = s.getString(Globals.PREF_LBL_ADV_REPLAY, TIMEOUT_DEFAULT);
        // APA_TIMEOUT falls back to its own current value, so an unsaved setting keeps whatever
        // Globals already holds.
        Globals.APA_TIMEOUT = s.getString(Globals.PREF_LBL_APA_REPLAY, Globals.APA_TIMEOUT);
        Globals.SLOWDOWN_PCT = s.getString(Globals.PREF_LBL_SLOWDOWNS_PCT, SLOWDOWN_PCT_DEFAULT);
        ALLOW_CALL_BREAKTHROUGH = s.getBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH, SC_CALL_BREAKTHROUGH_DEFAULT_ON);
        // Read through getDeviceID, so it is "" whenever the debug checkbox is off.
        DEBUG_DEVICE_ID = getDeviceID(c);

        // A missing file leaves STATE_PREF as it is; a file with every state unchecked yields ""
        // and replaces it.
        String states = checkedKeys(GenFct.loadSettingsObject(c, Globals.PREF_STATES_HASH_SAVE_FILE));
        if (states != null) {
            Globals.STATE_PREF = states;
        }
        String types = checkedKeys(GenFct.loadSettingsObject(c, Globals.PREF_ADV_TYPE_HASH_SAVE_FILE));
        // Sources in order: the saved type file, then (when trusted) the older preference string,
        // then every type of the chosen states. A saved file with nothing checked yields "", which
        // is not null, so neither fallback applies.
        if (types == null && TRUST_OLD_ADV_TYPE_SETTINGS && !s.getString(Globals.PREF_LBL_ADV_TYPES, "").equals("")) {
            types = s.getString(Globals.PREF_LBL_ADV_TYPES, "");
        }
        if (types == null) {
            // nothing chosen yet: every type of the chosen states
            ArrayList<String> all = new ArrayList<String>();
            for (AdvisoryType at : ADV_TYPES) {
                // Example: STATE_PREF "A,B" with types (A,1), (A,2) and (C,3) as op_type and
                // op_value gives "1,2". An empty STATE_PREF splits to a single "", matching only
                // types whose op_type is empty.
                if (Arrays.asList(Globals.STATE_PREF.split(",")).contains(at.getGetStateOptionsXMLDoc_op_type())) {
                    all.add(at.getGetStateOptionsXMLDoc_op_value());
                }
            }
            types = TextUtils.join(",", all);
        }
        ADV_TYPES_PREF = types;

        String poly = s.getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, "");
        // With no saved polyline, ROUTE_POINTS and the end names are left as they are.
        if (!poly.equals("")) {
            // decode rebuilds the points from the encoded string that saveRouteInfo stored, copied
            // into an ArrayList.
            ROUTE_POINTS = new ArrayList<LatLng>(PolyUtil.decode(poly));
            GMAP_ROUTE_BEGIN = s.getString(Globals.PREF_LBL_ROUTE_NAME_BEGIN, GMAP_ROUTE_BEGIN);
            GMAP_ROUTE_END = s.getString(Globals.PREF_LBL_ROUTE_NAME_END, GMAP_ROUTE_END);
        }
    }

    /** The keys set to true in a saved Hashtable<String,Boolean>, comma-joined; null when none was saved. */
    private static String checkedKeys(Object saved)
    {
        // Anything other than a Map, null included, counts as nothing saved.
        if (!(saved instanceof Map)) {
            return null;
        }
        ArrayList<String> keys = new ArrayList<String>();
        // The TreeMap sorts the keys so the string is stable: {B=true, A=true, C=false} gives
        // "A,B". Keys must be mutually comparable or the TreeMap throws; values other than
        // Boolean.TRUE, null included, count as unchecked.
        for (Map.Entry<?, ?> e : new TreeMap<Object, Object>((Map<?, ?>) saved).entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) {
                keys.add(e.getKey().toString());
            }
        }
        return TextUtils.join(",", keys);
    }

    public static void convertOldSettingsCustom(Context c)
    {
        com.generic.CustomInit.convertSettings(c);
    }

    public static void saveObjectToFile(Context c, Object obj, String fileName)
    {
        GenFct.saveObjectToFile(c, obj, fileName);
    }

    /** Saves the route's encoded polyline and its begin/end names; null clears the saved route. */
    public static void saveRouteInfo(Context c, String encodedPoly)
    {
        // The names stored are the current GMAP_ROUTE_BEGIN and GMAP_ROUTE_END, so set those
        // before calling.
        if (encodedPoly == null) {
            clearRouteInfo(c);
            return;
        }
        // commit writes synchronously; its boolean result is not checked.
        c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, encodedPoly)
                .putString(Globals.PREF_LBL_ROUTE_NAME_BEGIN, GMAP_ROUTE_BEGIN)
                .putString(Globals.PREF_LBL_ROUTE_NAME_END, GMAP_ROUTE_END)
                .commit();
    }

    public static void clearRouteInfo(Context c)
    {
        // Restores the in-memory end names as well as removing the three saved keys.
        GMAP_ROUTE_BEGIN = "No Route Selected.";
        GMAP_ROUTE_END = "No Route Selected.";
        c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(Globals.PREF_LBL_ROUTE_ENCODED_POLY)
                .remove(Globals.PREF_LBL_ROUTE_NAME_BEGIN)
                .remove(Globals.PREF_LBL_ROUTE_NAME_END)
                .commit();
    }

    /**
     * Opens Google Maps directions through the points "lat,lng,lat,lng,...|lat,lng,..." in order,
     * the last one being the destination: preview shows the route, otherwise guidance starts.
     */
    public static void startGoogleMapsDirections(Context c, String pts, boolean preview)
    {
        ArrayList<String> ll = new ArrayList<String>();
        // The pipe is escaped because split takes a regex. Each segment is read as lat,lng pairs
        // and a trailing odd value is dropped. Example: "1,2,3,4|5,6" gives "1,2", "3,4", "5,6",
        // so the destination is "5,6" and the waypoints "1,2|3,4".
        for (String seg : pts.split("\\|")) {
            String[] v = seg.split(",");
            for (int i = 0; i + 1 < v.length; i += 2) {
                ll.add(v[i].trim() + "," + v[i + 1].trim());
            }
        }
        // No complete pair in pts: no intent is sent.
        if (ll.isEmpty()) {
            return;
        }
        // Uri.encode escapes the commas and pipes inside the parameter values.
        String url = "https://www.google.com/maps/dir/?api=1&travelmode=driving&destination=" + Uri.encode(ll.get(ll.size() - 1));
        if (ll.size() > 1) {
            url += "&waypoints=" + Uri.encode(TextUtils.join("|", ll.subList(0, ll.size() - 1)));
        }
        if (!preview) {
            url += "&dir_action=navigate";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without the Maps app the intent stays open to any handler of the URL, such as a browser.
        if (appInstalledOrNot(GOOGLE_MAPS_PKG_ID, c)) {
            intent.setPackage(GOOGLE_MAPS_PKG_ID);
        }
        // NEW_TASK lets the intent start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /** Great-circle distance in miles. */
    public static double haversine(Double lat1, Double lng1, double lat2, double lng2)
    {
        // The Double parameters are unboxed here, so a null throws NullPointerException.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 3958.8 is Earth's mean radius in miles; one degree of latitude along a meridian comes to
        // about 69.1 miles.
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Darkens the view group by dimAmount (0..1) with an overlay. */
    public static void applyDim(ViewGroup parent, float dimAmount)
    {
        Drawable dim = new ColorDrawable(Color.BLACK);
        // Bounds come from the parent's current size, so call after layout: a parent not yet laid
        // out gets a zero-size overlay, and later resizes are not followed.
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        // Example: dimAmount 0.5 gives alpha 127 (255 × 0.5 = 127.5, truncated).
        dim.setAlpha((int) (255 * dimAmount));
        parent.getOverlay().add(dim);
    }

    public static void clearDim(ViewGroup parent)
    {
        // Removes every drawable on the overlay, not only the dim.
        parent.getOverlay().clear();
    }

    /** The shared player, created when there is none. */
    public static MediaPlayer getMediaPlayer()
    {
        // Created on first use; after setMediaPlayerNull the next call builds a new player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public static void setMediaPlayerNull()
    {
        // Only drops the reference; nothing is called on the player.
        mMediaPlayer = null;
    }

    /**
     * GET of a JSON document (with the [CURRENT_*] placeholders filled in) and the array under
     * parentEle, or the document itself when parentEle is ""; null on failure.
     */
    public static Object runMapJsonGet(HttpRequestFactory factory, float radius, String url, String parentEle)
    {
        try {
            // Any failure in the request, the reading or the parsing is caught below and gives
            // null.
            String body = factory.buildGetRequest(new GenericUrl(MarkerDetailsLoad.replaceVars(url, radius))).execute().parseAsString();
            JsonElement root = JsonParser.parseString(body);
            // With no parentEle the root must be an array; otherwise it must be an object, and a
            // missing member yields null from getAsJsonArray rather than an exception. A root of
            // the wrong shape throws and ends in the catch.
            return parentEle == null || parentEle.equals("") ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray(parentEle);
        } catch (Exception e) {
            logIt("JSON GET", "ERROR FOR " + url + ": " + e.getMessage());
            return null;
        }
    }

    // drawer: positions count the in-drawer entries of ADDITIONAL_ITEMS in order

    private static ArrayList<AdditionalMenuItem> drawerItems()
    {
        // Rebuilt on each call. Example: with six entries all in the drawer, position 2 is the
        // third; hiding the second moves the fourth to position 2, so positions must be looked up
        // against the same state that built the lists.
        ArrayList<AdditionalMenuItem> l = new ArrayList<AdditionalMenuItem>();
        for (AdditionalMenuItem mi : ADDITIONAL_ITEMS) {
            if (mi.isInDrawer()) {
                l.add(mi);
            }
        }
        return l;
    }

    public static String[] buildAdditionalItemDrawerNames()
    {
        ArrayList<String> l = new ArrayList<String>();
        for (AdditionalMenuItem mi : drawerItems()) {
            l.add(mi.getTitle());
        }
        return l.toArray(new String[0]);
    }

    public static String[] buildAdditionalItemDrawerSubTitles()
    {
        ArrayList<String> l = new ArrayList<String>();
        for (AdditionalMenuItem mi : drawerItems()) {
            l.add(mi.getSubTitle());
        }
        return l.toArray(new String[0]);
    }

    public static Integer[] buildAdditionalItemDrawerIcons()
    {
        ArrayList<Integer> l = new ArrayList<Integer>();
        for (AdditionalMenuItem mi : drawerItems()) {
            l.add(mi.getIconId());
        }
        return l.toArray(new Integer[0]);
    }

    public static Class getClassForDrawerPosition(int pos)
    {
        // A position outside the drawer list throws IndexOutOfBoundsException.
        return drawerItems().get(pos).getIntentClass();
    }

    public static AdditionalMenuItem getIntentInfoForDrawerPosition(int pos)
    {
        return drawerItems().get(pos);
    }

    /** The drawer's home entry opens the current launch class. */
    public static void resetLaunchClass()
    {
        // Slot 0 and the home entry change together so both point at the same screen.
        BASE_MENU_ACTIVITIES[0] = launchClass;
        MI_HOME.setIntentClass(launchClass);
    }

    /** Appends an entry, unless one with this title and class is already there. */
    public static void addMenuItem(String title, String subTitle, Class c, int iconId, String intentInfo, boolean inAdditionalActivity, boolean inDrawer)
    {
        for (AdditionalMenuItem mi : ADDITIONAL_ITEMS) {
            // A duplicate needs the same title and the identical Class; the same title with
            // another class is added.
            if (mi.getTitle().equals(title) && mi.getIntentClass() == c) {
                return;
            }
        }
        // A new array replaces ADDITIONAL_ITEMS, so a reference held to the old array does not see
        // the entry.
        ArrayList<AdditionalMenuItem> l = new ArrayList<AdditionalMenuItem>(Arrays.asList(ADDITIONAL_ITEMS));
        l.add(new AdditionalMenuItem(title, subTitle, c, iconId, intentInfo, inAdditionalActivity, inDrawer));
        ADDITIONAL_ITEMS = l.toArray(new AdditionalMenuItem[0]);
    }

    public static void hideMenuItemInDrawer(String title, Class c)
    {
        for (AdditionalMenuItem mi : ADDITIONAL_ITEMS) {
            if (mi.getTitle().equals(title) && mi.getIntentClass() == c) {
                // Every matching entry is hidden but stays in ADDITIONAL_ITEMS; only the drawer
                // positions shift.
                mi.setInDrawer(false);
            }
        }
    }

    public static void removeMenuItemByName(String title)
    {
        ArrayList<AdditionalMenuItem> l = new ArrayList<AdditionalMenuItem>();
        for (AdditionalMenuItem mi : ADDITIONAL_ITEMS) {
            // Exact, case-sensitive title match, whatever the class; every entry with that title
            // goes.
            if (!mi.getTitle().equals(title)) {
                l.add(mi);
            }
        }
        ADDITIONAL_ITEMS = l.toArray(new AdditionalMenuItem[0]);
    }

    /** Re-applies the MENU_ITEM_* labels to their entries. */
    public static void refreshMenuLabels()
    {
        // Call after changing the MENU_ITEM_* strings; removeMenuItemByName and
        // hideMenuItemInDrawer match on the titles the entries hold.
        MI_HOME.setTitle(MENU_ITEM_HOME);
        MI_ADV_MAP.setTitle(MENU_ITEM_ADV_MAP);
        MI_EMER_NUM.setTitle(MENU_ITEM_EMER_NUM);
        MI_EMER_NUM.setSubTitle(MENU_ITEM_EMER_NUM_SUB);
    }

    // GPS log and local ("sticky") sounds, kept in app-private files

    public static void loadGPSLogsFromLocal(Context c)
    {
        Object o = GenFct.loadSettingsObject(c, Globals.PREF_GPS_LOGS_SAVE_FILE);
        // Anything that is not an ArrayList, such as a missing file, gives a fresh empty list;
        // element types are not checked.
        gpsRecordObjs = o instanceof ArrayList ? (ArrayList<GLogItem>) o : new ArrayList<GLogItem>();
    }

    public static void saveGPSLogsToLocal(Context c)
    {
        saveObjectToFile(c, gpsRecordObjs, Globals.PREF_GPS_LOGS_SAVE_FILE);
    }

    public static void loadLocalSoundsFromLocal(Context c)
    {
        Object o = GenFct.loadSettingsObject(c, Globals.PREF_LOCAL_SOUNDS_SAVE_FILE);
        // Same fallback with an empty TreeSet, whose ordering of LocalSound decides the order the
        // search methods below walk in.
        Globals.LOCAL_SOUNDS = o instanceof TreeSet ? (TreeSet<LocalSound>) o : new TreeSet<LocalSound>();
    }

    public static void saveLocalSoundsToLocal(Context c)
    {
        saveObjectToFile(c, Globals.LOCAL_SOUNDS, Globals.PREF_LOCAL_SOUNDS_SAVE_FILE);
    }

    public static File getSoundsDownloadDir(Context c)
    {
        File dir = new File(c.getFilesDir(), Globals.SOUNDS_DL_DIR);
        // mkdirs does nothing when the folder exists, and its result is not checked.
        dir.mkdirs();
        return dir;
    }

    private static DateTime lsDate(String s, DateTime def)
    {
        // A null or unparseable string returns def, so each caller chooses how a missing date
        // counts.
        try {
            return LocalSound.formatter.parseDateTime(s);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The nearest local sound that is due now: valid and not expired, the last position within its
     * EvtRadius (miles), not played within its timeout (else ADV_TIMEOUT minutes), and downloaded
     * (or streamable when space is short). null when none.
     */
    public static LocalSound checkLocalFiles(Context c)
    {
        if (Globals.LOCAL_SOUNDS == null) {
            return null;
        }
        DateTime now = new DateTime();
        for (LocalSound ls : Globals.LOCAL_SOUNDS) {
            try {
                // A sound not downloaded is skipped unless space is short, in which case it can be
                // used without its file.
                if (!ls.isDownloaded() && !LS_INSUFFICIENT_SPACE) continue;
                // An unparseable valid or expiry date falls back to now, so it does not block the
                // sound.
                if (now.isBefore(lsDate(ls.getFileValid(), now)) || now.isAfter(lsDate(ls.getFileExpires(), now))) continue;
                double radius = Double.parseDouble(ls.getEvtRadius());
                // Distance in miles from the last fix; a zero or negative radius disables the
                // sound. Example: radius "2.5" with the sound 3.1 miles away is skipped.
                if (radius <= 0 || haversine(LAST_LAT, LAST_LNG, Double.parseDouble(ls.getEvtLatitude()), Double.parseDouble(ls.getEvtLongitude())) > radius) continue;
                // A null, zero or negative per-sound timeout defers to ADV_TIMEOUT, parsed as a
                // double and truncated: "30.000" gives 30 minutes.
                int timeout = ls.getTimeoutMinutes() != null && ls.getTimeoutMinutes() > 0 ? ls.getTimeoutMinutes() : (int) Double.parseDouble(Globals.ADV_TIMEOUT);
                if (Minutes.minutesBetween(ls.getLastPlayed(), now).getMinutes() < timeout) continue;
                // The first due sound in the set's iteration order is returned.
                return ls;
            } catch (Exception e) {
                // A bad number or other failure skips only that sound and logs its event id.
                logIt("LOCALSOUND", "SKIP " + ls.getEvtID() + ": " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * A local sound still to download whose last attempt is LS_DOWNLOAD_WAIT_TIME minutes old;
     * null when none, or when the device is short of space (LS_INSUFFICIENT_SPACE).
     */
    public static LocalSound getLocalSoundFileToDownload(Context c)
    {
        // Recomputed on each call: below 5 MiB (5 × 1024 × 1024 bytes) free the flag is set, which
        // also lets checkLocalFiles use sounds not downloaded.
        LS_INSUFFICIENT_SPACE = getSoundsDownloadDir(c).getUsableSpace() < 5 * 1024 * 1024;
        if (Globals.LOCAL_SOUNDS == null || LS_INSUFFICIENT_SPACE) {
            return null;
        }
        DateTime now = new DateTime();
        for (LocalSound ls : Globals.LOCAL_SOUNDS) {
            // Needs: not downloaded, not the bundled path "1", a URL to fetch, not expired (an
            // unparseable expiry counts as a year ahead), and either never tried or last tried at
            // least LS_DOWNLOAD_WAIT_TIME minutes ago.
            if (!ls.isDownloaded() && !"1".equals(ls.getLocalFilePath()) && ls.getUrlPath() != null && !ls.getUrlPath().equals("")
                    && now.isBefore(lsDate(ls.getFileExpires(), now.plusYears(1)))
                    && (ls.getLastDLAttempt() == null || Minutes.minutesBetween(ls.getLastDLAttempt(), now).getMinutes() >= Globals.LS_DOWNLOAD_WAIT_TIME)) {
                return ls;
            }
        }
        return null;
    }

    /** Marks the sound downloaded when its local file exists, and stores it. */
    public static void checkAndMarkForDownloadedLS(LocalSound ls, Context c)
    {
        // Checks the sound's own local path; modifyLocalSound then replaces the stored copy and
        // saves the set.
        ls.setDownloaded(new File(ls.getLocalFilePath()).isFile());
        modifyLocalSound(ls, c);
    }

    /** Marks each local sound downloaded or not by its file in the sounds folder, and saves them. */
    public static void checkAndMarkForDownloadedLSSet(Context c)
    {
        if (Globals.LOCAL_SOUNDS == null) {
            return;
        }
        File dir = getSoundsDownloadDir(c);
        for (LocalSound ls : Globals.LOCAL_SOUNDS) {
            // The file is looked up by bare name in the sounds folder.
            File f = new File(dir, ls.getFileName());
            if ("1".equals(ls.getLocalFilePath())) {
                ls.setDownloaded(true); // the bundled bong
            } else if (!ls.getFileName().equals("") && f.isFile()) {
                ls.setDownloaded(true);
                ls.setLocalFilePath(f.getAbsolutePath());
            } else {
                ls.setDownloaded(false);
            }
        }
        // One save for the whole set after all are marked.
        saveLocalSoundsToLocal(c);
    }

    /** Deletes the files under f that belong to no current local sound. */
    public static void cleanupDownloadedSoundsRecur(File f)
    {
        // Folders are walked but not deleted themselves; listFiles returns null on an I/O error,
        // and that folder is then skipped.
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    cleanupDownloadedSoundsRecur(child);
                }
            }
            return;
        }
        // A file survives when its name equals any sound's file name, in any subfolder; with
        // LOCAL_SOUNDS null, deletion is attempted for every file.
        if (Globals.LOCAL_SOUNDS != null) {
            for (LocalSound ls : Globals.LOCAL_SOUNDS) {
                if (f.getName().equals(ls.getFileName())) {
                    return;
                }
            }
        }
        f.delete();
    }

    /** Replaces the stored local sound of the same event with ls, and saves. */
    public static void modifyLocalSound(LocalSound ls, Context c)
    {
        if (Globals.LOCAL_SOUNDS == null) {
            Globals.LOCAL_SOUNDS = new TreeSet<LocalSound>();
        }
        // Removal goes through the iterator to avoid ConcurrentModificationException; event ids
        // compare ignoring case, and every match is removed before ls is added.
        Iterator<LocalSound> it = Globals.LOCAL_SOUNDS.iterator();
        while (it.hasNext()) {
            if (it.next().getEvtID().equalsIgnoreCase(ls.getEvtID())) {
                it.remove();
            }
        }
        Globals.LOCAL_SOUNDS.add(ls);
        saveLocalSoundsToLocal(c);
    }

    private static void markLocalSoundPlayed(String evtId)
    {
        // Changes the in-memory set only; a null id or a null set does nothing.
        if (Globals.LOCAL_SOUNDS != null && evtId != null) {
            for (LocalSound ls : Globals.LOCAL_SOUNDS) {
                if (ls.getEvtID().equalsIgnoreCase(evtId)) {
                    ls.setLastPlayed(new DateTime());
                }
            }
        }
    }

    /** Stamps the local sound of that event as played now, and saves. */
    public static void updateLocalFilePlayedTime(String evtId, Context c)
    {
        // The same stamp addLastFilePlayedInfo applies, followed by a save of the set.
        markLocalSoundPlayed(evtId);
        saveLocalSoundsToLocal(c);
    }

    /**
     * Records a played file for the next getPlayFileName request (InitGT clears the list after a
     * good reply), and stamps a local sound of that event as played.
     */
    public static void addLastFilePlayedInfo(String fileName, String evtId, int downloadMs)
    {
        // htmlEncode escapes markup characters and String.valueOf turns null into "null". Example:
        // "a&b.mp3", "E1", 250 appends
        // <File><FileName>a&amp;b.mp3</FileName><EvtID>E1</EvtID><DownloadTime>250</DownloadTime></File>.
        LAST_FILE_PLAYED_LIST += "<File><FileName>" + TextUtils.htmlEncode(String.valueOf(fileName)) + "</FileName><EvtID>"
                + TextUtils.htmlEncode(String.valueOf(evtId)) + "</EvtID><DownloadTime>" + downloadMs + "</DownloadTime></File>";
        // The played time is set in memory only and reaches disk on the next save of the set.
        markLocalSoundPlayed(evtId);
    }

    public static String lastFilesPlayedToXmlString()
    {
        // With nothing recorded this is "<LastFilesPlayed></LastFilesPlayed>".
        return "<LastFilesPlayed>" + LAST_FILE_PLAYED_LIST + "</LastFilesPlayed>";
    }
}
