/*
 * Walks the screens reached from the home screen's More features tile, and a few built directly
 * from an Intent. session() starts the service, builds the launcher and home screen, agrees to the
 * EULA and waits for a connection ID; moreFeatures then taps the tile and builds the screen its
 * Intent names. next() consumes the oldest recorded Intent, so each call must match the click that
 * started it. Locations are simulated with fix(), and server effects are checked through
 * StubServers' request counts, last requests and reports. end() resets Joda's clock, DEBUG_SHOW
 * and the service after every test.
 */
package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AltAdditionalFunctions;
import com.generic.AndroidItems;
import com.generic.Globals;
import com.generic.HomeScreen;
import com.mirotia.Activities.AdditionalFunctions;
import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.ContactUs;
import com.mirotia.Activities.EmergencyNumbers;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.LogScreen;
import com.mirotia.Activities.StartupController;
import com.mirotia.Activities.TextListing;
import com.mirotia.tollcalc.TollCalcActivityTRIPTalk;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.StubServers;

/** Jobs 14-19 and 25: the screens reached from More features, the web view, the debug log and the text listing. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The place text the where-am-I label must contain once the server has answered for the
     * position fix() sends.
     */
    private static final String ON_ROAD = "Pennsylvania Turnpike (I-76) near Milepost 248.1";

    @After
    public void end() {
        // Puts Joda's clock back in case a test left an offset on it.
        DateTimeUtils.setCurrentMillisSystem();
        Globals.DEBUG_SHOW = false;
        AppHarness.stopService();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the oldest Intent started and not yet taken, or null when none is left.
     */
    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The app as its user starts it: launcher, EULA agreed, session with the server. */
    private static HomeScreen session() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.startService();
        Robolectric.buildActivity(StartupController.class).setup();
        final HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next()).setup().get();
        // The EULA fragment is waited for rather than read straight after setup.
        AppHarness.waitFor("EULA", () -> home.getSupportFragmentManager().findFragmentByTag("popup_msg") != null);
        DialogFragment eula = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popup_msg");
        ((AlertDialog) eula.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Holds until the service has stored a connection ID for the session.
        AppHarness.waitFor("connection", () -> !Globals.CONNECTION_ID.equals(""));
        return home;
    }

    /** Home's third tile: More features. */
    private static AltAdditionalFunctions moreFeatures(HomeScreen home) {
        home.findViewById(AndroidItems.getHomeBotBtn()).performClick();
        return Robolectric.buildActivity(AltAdditionalFunctions.class, next()).setup().get();
    }

    /** A GPS fix near the replacement's highway, as the device reports it. */
    private static void fix() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(40.2270);
        loc.setLongitude(-76.7700);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    private static TextView whereAmI(EmergencyNumbers en) {
        return (TextView) en.findViewById(AndroidItems.getWhereAmILabelID());
    }

    @Test
    public void emergencyNumbersDialAndSayWhereYouAre() {
        HomeScreen home = session();
        moreFeatures(home).findViewById(AndroidItems.getAdditlBtn3()).performClick();
        Intent toNumbers = next();
        final EmergencyNumbers en = Robolectric.buildActivity(EmergencyNumbers.class, toNumbers).setup().get();
        // its first check (no fix yet) ends by saving what it got
        AppHarness.waitFor("first check", () -> !app().getSharedPreferences(Globals.PREFS_NAME, 0).getString(Globals.PREF_LAST_LOC_DATA, "").isEmpty());
        // Requests counted after the first check, so the wait below counts only those caused by
        // the new position.
        final int asked = StubServers.requestCount("waiUpdate");
        LinearLayout numbers = (LinearLayout) en.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
        // Expected texts and background resources in button order, so red belongs to EMERGENCY and
        // yellow to ROADSIDE ASSISTANCE.
        String[] texts = {"EMERGENCY", "TURNPIKE TRAVEL INFORMATION", "E-ZPASS CUSTOMER SERVICE", "ROADSIDE ASSISTANCE"};
        int[] colours = {AndroidItems.getENRedButton(), AndroidItems.getENBlueButton(), AndroidItems.getENPurpleButton(), AndroidItems.getENYellowButton()};
        assertEquals(4, numbers.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView b = (TextView) numbers.getChildAt(i);
            assertEquals(texts[i], b.getText().toString().trim());
            assertEquals(colours[i], shadowOf(b.getBackground()).getCreatedFromResId());
        }
        // The third button starts ACTION_DIAL with its number, which opens the dialer without
        // placing a call.
        numbers.getChildAt(2).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-555-0123", dial.getDataString());

        // a fix reaches the service, which sends 1125; the screen asks the server where that is
        fix();
        // Both must hold: a new waiUpdate request since the first check, and the label showing the
        // server's place text.
        AppHarness.waitFor("where am I", () -> StubServers.requestCount("waiUpdate") > asked && whereAmI(en).getText().toString().contains(ON_ROAD));
        // The latitude is sent as 40.227, the double 40.2270 without its trailing zero.
        assertEquals("40.227", StubServers.lastRequest("waiUpdate").get("Latitude"));
    }

    @Test
    public void whereAmIShowsTheReplyForAnOlderFixAndNumbersComeFromTheSavedList() {
        session();
        // Joda's clock runs 120000 ms, two minutes, behind while the position arrives, and is
        // restored before the screen opens.
        DateTimeUtils.setCurrentMillisOffset(-120000);
        fix(); // the last fix came two minutes ago
        AppHarness.waitFor("fix", () -> Globals.LAST_LAT == 40.2270);
        DateTimeUtils.setCurrentMillisSystem();
        final EmergencyNumbers en = Robolectric.buildActivity(EmergencyNumbers.class, new Intent(app(), EmergencyNumbers.class)).setup().get();
        AppHarness.waitFor("where am I", () -> whereAmI(en).getText().toString().contains(ON_ROAD));

        // a later start of the app, before its new session: the numbers saved from the last one
        AppHarness.stopService();
        // With the service stopped and the phone list cleared, the numbers can only come from what
        // was saved in the earlier session.
        Globals.PHONE_LIST = null;
        // Only create() runs, so the numbers are built while the screen is being created.
        EmergencyNumbers later = Robolectric.buildActivity(EmergencyNumbers.class, new Intent(app(), EmergencyNumbers.class)).create().get();
        LinearLayout numbers = (LinearLayout) later.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
        assertEquals(4, numbers.getChildCount());
        numbers.getChildAt(0).performClick();
        assertEquals("tel:911", next().getDataString());
    }

    @Test
    public void contactUsSendsCommentsToTheServer() {
        moreFeatures(session()).findViewById(AndroidItems.getContactUsAdditlBarBtn()).performClick();
        final ContactUs cu = Robolectric.buildActivity(ContactUs.class, next()).setup().get();
        // Reports counted first, so the new report is found at that index.
        int before = StubServers.reports().size();
        cu.findViewById(AndroidItems.getContactUsSubmitButtonID()).performClick();
        // Submitting with no comments shows this message.
        assertEquals("You must enter comments to submit this form.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) cu.findViewById(AndroidItems.getContactUsTxtNameID())).setText("Pat Driver");
        ((EditText) cu.findViewById(AndroidItems.getContactUsTxtEmailID())).setText("pat@example.com");
        ((EditText) cu.findViewById(AndroidItems.getContactUsTxtCommentsID())).setText("The milepost signs help");
        // The form is submitted again after name, e-mail and comments are filled.
        cu.findViewById(AndroidItems.getContactUsSubmitButtonID()).performClick();
        final TextView result = (TextView) cu.findViewById(AndroidItems.getContactUsLblResultID());
        AppHarness.waitFor("result", () -> result.getText().length() > 0);
        assertEquals("Your comments have been submitted, thank you!", result.getText().toString());
        // Exactly one report is added, carrying the three fields and the session's connection ID.
        assertEquals(before + 1, StubServers.reports().size());
        Map<String, String> report = StubServers.reports().get(before);
        assertEquals("Pat Driver", report.get("strName"));
        assertEquals("pat@example.com", report.get("strEmail"));
        assertEquals("The milepost signs help", report.get("strText"));
        assertEquals(Globals.CONNECTION_ID, report.get("ConnectionID"));
    }

    @Test
    public void moreFeaturesOpensItsFiveScreens() {
        AltAdditionalFunctions more = moreFeatures(session());
        // Each button maps to the screen its Intent names and the URL extra it carries, with null
        // where the screen gets no URL.
        String map = app().getString(AndroidItems.getWebMapUrlText());
        int[] buttons = {AndroidItems.getAdditlBtn1(), AndroidItems.getAdditlBtn2(), AndroidItems.getAdditlBtn3(), AndroidItems.getAdditlBtn4(), AndroidItems.getContactUsAdditlBarBtn()};
        Class<?>[] screens = {BaseWebview.class, TollCalcActivityTRIPTalk.class, EmergencyNumbers.class, BaseWebview.class, ContactUs.class};
        String[] urls = {map, null, null, "https://www.toll-road.example/cameras", null};
        for (int i = 0; i < buttons.length; i++) {
            more.findViewById(buttons[i]).performClick();
            Intent started = next();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each click's Intent is taken at once, so the loop checks the clicks in order.
            assertEquals(urls[i], started.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER));
        }
        // More features finishes itself once it has started the screens.
        assertTrue(more.isFinishing());
    }

    @Test
    public void webViewLoadsTheMapAtTheDevicePosition() {
        HomeScreen home = session();
        fix();
        AppHarness.waitFor("fix", () -> Globals.LAST_LAT == 40.2270);
        moreFeatures(home).findViewById(AndroidItems.getAdditlBtn1()).performClick();
        BaseWebview bw = Robolectric.buildActivity(BaseWebview.class, next()).setup().get();
        WebView wv = (WebView) bw.findViewById(AndroidItems.getMainWebview());
        // The map URL carries the latitude and longitude from the simulated position.
        assertEquals("http://www.toll-road.example/map?lat=40.227&lng=-76.77", shadowOf(wv).getLastLoadedUrl());

        // a link stays in the view; Back walks the page history before leaving
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.toll-road.example/map/legend"));
        // The link is loaded in the same view, as shouldOverrideUrlLoading returned true.
        assertEquals("http://www.toll-road.example/map/legend", shadowOf(wv).getLastLoadedUrl());
        // Two history entries make a back step possible, so Back calls goBack once instead of
        // finishing the screen.
        shadowOf(wv).pushEntryToHistory("http://www.toll-road.example/map?lat=40.227&lng=-76.77");
        shadowOf(wv).pushEntryToHistory("http://www.toll-road.example/map/legend");
        bw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(bw.isFinishing());

        // the page asks for the location: the user is asked first
        final String[] granted = new String[1];
        // The callback records the origin and choice; the array is used so the anonymous class can
        // write to it.
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.toll-road.example", new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = origin + " " + allow;
            }
        });
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://www.toll-road.example would like to use your current location.", shadowOf(ask).getMessage());
        // The page gets no answer until the user answers the dialog.
        assertEquals(null, granted[0]);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer reaches the callback through the main looper, so the looper is idled before
        // it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("http://www.toll-road.example true", granted[0]);
    }

    @Test
    public void webViewOpensPdfsThroughTheViewerAndReopensTheLastPage() {
        Intent pdf = new Intent(app(), BaseWebview.class).putExtra(Globals.SHARED_INTENT_IDENTIFIER, "http://www.toll-road.example/tolls/rates.pdf");
        BaseWebview bw = Robolectric.buildActivity(BaseWebview.class, pdf).setup().get();
        // A PDF address is opened through the document viewer, with the address URL-encoded as its
        // url parameter.
        assertEquals("http://drive.google.com/viewer?url=http%3A%2F%2Fwww.toll-road.example%2Ftolls%2Frates.pdf",
                shadowOf((WebView) bw.findViewById(AndroidItems.getMainWebview())).getLastLoadedUrl());
        // An empty URL extra reopens the last page loaded, here the same viewer address.
        Intent empty = new Intent(app(), BaseWebview.class).putExtra(Globals.SHARED_INTENT_IDENTIFIER, "");
        BaseWebview last = Robolectric.buildActivity(BaseWebview.class, empty).setup().get();
        assertEquals("http://drive.google.com/viewer?url=http%3A%2F%2Fwww.toll-road.example%2Ftolls%2Frates.pdf",
                shadowOf((WebView) last.findViewById(AndroidItems.getMainWebview())).getLastLoadedUrl());
    }

    @Test
    public void additionalFunctionsListsItsItems() {
        AdditionalFunctions af = Robolectric.buildActivity(AdditionalFunctions.class, new Intent(app(), AdditionalFunctions.class)).setup().get();
        LinearLayout list = (LinearLayout) af.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
        assertEquals(4, list.getChildCount()); // a button and its colour strip per item
        assertEquals(Globals.MENU_ITEM_EMER_NUM, ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Contact Us", ((TextView) list.getChildAt(2)).getText().toString());
        // Choosing an item starts its screen and finishes the list.
        list.getChildAt(2).performClick();
        assertEquals(ContactUs.class.getName(), next().getComponent().getClassName());
        assertTrue(af.isFinishing());

        // without emergency numbers from the server, their button is left out
        Globals.DISPLAY_EMER_NUMS = "0";
        // The flag is restored in finally, so later tests see the emergency item even if an
        // assertion here fails.
        try {
            af = Robolectric.buildActivity(AdditionalFunctions.class, new Intent(app(), AdditionalFunctions.class)).setup().get();
            list = (LinearLayout) af.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
            assertEquals(2, list.getChildCount());
            assertEquals("Contact Us", ((TextView) list.getChildAt(0)).getText().toString());
        } finally {
            Globals.DISPLAY_EMER_NUMS = "1";
        }
    }

    @Test
    public void logScreenShowsRefreshesAndClearsTheLog() {
        HomeScreen home = session();
        Globals.DEBUG_SHOW = true; // a debug configuration
        home.findViewById(AndroidItems.getHomeTopBtn()).performClick();
        // DEBUG_SHOW is set before the driving screen is built, so the screen shows its log
        // button.
        InitLogin driving = Robolectric.buildActivity(InitLogin.class, next()).setup().get();
        View debug = driving.findViewById(AndroidItems.getMainLogBtn());
        assertEquals(View.VISIBLE, debug.getVisibility());
        Globals.logIt("SCREENS", "first line");
        debug.performClick();
        LogScreen log = Robolectric.buildActivity(LogScreen.class, next()).setup().get();
        TextView text = (TextView) log.findViewById(AndroidItems.getLogTextArea());
        // Splitting on the line and subtracting one counts how often it appears; text holding it
        // once splits into two parts, giving 1.
        assertEquals(1, text.getText().toString().split("SCREENS : first line").length - 1);

        Globals.logIt("SCREENS", "second line");
        log.findViewById(AndroidItems.getLogRefreshBtn()).performClick();
        // After Refresh the first line still appears once, so the text is replaced rather than
        // appended, and the second line is added.
        assertEquals(1, text.getText().toString().split("SCREENS : first line").length - 1);
        assertTrue(text.getText().toString().contains("SCREENS : second line"));

        final int before = StubServers.reports().size();
        // Send puts the log text into a report, read from the report's strText.
        log.findViewById(AndroidItems.getLogFeedbackSendBtn()).performClick();
        // the reply is logged too, so that no line lands in the buffer while Clear empties it
        AppHarness.waitFor("the log sent", () -> StubServers.reports().size() > before && Globals.logBuffer.contains("COMMENTS RES IS:"));
        assertTrue(StubServers.reports().get(before).get("strText").contains("SCREENS : second line"));

        // Clear empties the buffer and leaves LOG CLEARED as the last text.
        log.findViewById(AndroidItems.getLogClearLogBtn()).performClick();
        assertTrue(text.getText().toString().endsWith("LOG CLEARED"));
        assertFalse(Globals.logBuffer.contains("SCREENS"));
    }

    @Test
    public void textListingShowsAMapLayersItems() {
        // StubServers is started directly, with no service session, and the layer request count is
        // taken first.
        StubServers.start();
        int requests = StubServers.requestCount("GetInterchangesPlazasMilepostLatLonDS");
        Intent i = new Intent(app(), TextListing.class).putExtra(Globals.SHARED_INTENT_OBJ_IDENTIFIER, Globals.mapLayers[1]);
        TextListing tl = Robolectric.buildActivity(TextListing.class, i).setup().get();
        final RecyclerView rows = (RecyclerView) tl.findViewById(AndroidItems.getTextListingRecyclerView());
        AppHarness.waitFor("rows", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // Opening the listing makes one request to the layer's service.
        assertEquals(requests + 1, StubServers.requestCount("GetInterchangesPlazasMilepostLatLonDS"));
        assertEquals("Service Plazas", ((TextView) tl.findViewById(AndroidItems.getTextListingActivityTitle())).getText().toString());
        // Four rows, of which the first shows the plaza's name and details; its preview image is
        // hidden.
        assertEquals(4, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("Highspire Service Plaza", ((TextView) first.findViewById(AndroidItems.getTextListingTitle())).getText().toString());
        assertEquals("Fuel, food, restrooms. Eastbound and westbound.", ((TextView) first.findViewById(AndroidItems.getTextListingSubtitle())).getText().toString());
        assertEquals(View.GONE, first.findViewById(AndroidItems.getTextListingPreviewImage()).getVisibility()); // the layer has no images
    }
}
