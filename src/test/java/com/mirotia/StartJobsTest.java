/*
 * Robolectric tests that drive the app from its launcher screen through the EULA, the service
 * session, the drawer, the notification, the quit dialog and the driving warning, checking the
 * effects through the shadows and through StubServers' recorded requests. endProcess runs before
 * and after every test, so each test starts with no service and reset StubServers settings. launch
 * starts the service, runs StartupController and builds HomeScreen from the intent it started.
 * launchAndConnect adds the EULA agreement and the wait for the drawer. Other helpers find dialogs
 * by tag, message or title, so AppHarness.waitFor can poll them while background work finishes.
 */
package com.mirotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.generic.AltAdditionalFunctions;
import com.generic.AndroidItems;
import com.generic.Globals;
import com.generic.HomeScreen;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.ContactUs;
import com.mirotia.Activities.EmergencyNumbers;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.NotificationActionHandler;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Activities.StartupController;
import com.mirotia.Activities.URLLaunch;
import com.mirotia.GeoTalkCommon.ActivityRecognitionIntentService;
import com.mirotia.GeoTalkCommon.GeoTalkService;
import com.mirotia.GeoTalkCommon.GlobalsBase;
import com.mirotia.GeotalkerLibrary.R;
import com.mirotia.Helpers.AdditionalMenuItem;
import com.mirotia.Helpers.StateItem;
import com.mirotia.tollcalc.TollCalcActivityTRIPTalk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServers;

/** Jobs 1-4 and 10-12: start, home screen, EULA, the service session, drawer, notification, quit, driving warning. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The address session sends twice in function_UrlRoots, so it can check that both
     * comma-separated entries reach Globals.SVC_URL_ARRAY.
     */
    private static final String ROOT = "http://geotalk.toll-road.example/gtsvc/geotalker.asmx";
    /**
     * shadowOf(app) is where the tests read started activities, stopped services and bound service
     * connections.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each launch; tests use it to drive HomeScreen's lifecycle (pause, stop, destroy,
     * newIntent) after launch has returned.
     */
    private ActivityController<HomeScreen> homeCtl;

    /** Each test is a fresh start of the app: a service left by an earlier test ends first (the app's statics outlive tests). */
    @Before
    @After
    public void endProcess() {
        // Stopping first matters because the statics and a running service outlive a test. reset
        // then puts the StubServers settings and request counts back, so checks such as
        // requestCount("getConnectionIDxml") == 0 hold at the start.
        AppHarness.stopService();
        StubServers.start();
        StubServers.reset();
    }

    /** The user starts the app from its launcher icon; the launch screen asks for the EULA on a first start. */
    private HomeScreen launch() {
        // Granted before the launcher runs, because session later expects the app to have
        // subscribed to location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.startService();
        // setup runs create, start and resume; the launcher then starts HomeScreen, and
        // getNextStartedActivity pops that intent from the queue.
        Robolectric.buildActivity(StartupController.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        // HomeScreen is built from the launcher's own intent, so it gets whatever extras the
        // launcher put on it.
        homeCtl = Robolectric.buildActivity(HomeScreen.class, next).setup();
        return homeCtl.get();
    }

    /**
     * The EULA is the dialog of the DialogFragment tagged "popup_msg"; null means no such
     * fragment, which the tests read as the EULA not being asked. The cast only works on a
     * HomeScreen.
     */
    private static AlertDialog eula(Activity a) {
        DialogFragment p = (DialogFragment) ((HomeScreen) a).getSupportFragmentManager().findFragmentByTag("popup_msg");
        return p == null ? null : (AlertDialog) p.getDialog();
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Without idling the main looper, the listener would not have run when the caller makes
        // its next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForDrawer(final Activity a) {
        // A drawer ListView with an adapter is the sign, used throughout, that the session has
        // finished connecting.
        AppHarness.waitFor("the drawer built on 1123", () -> ((ListView) a.findViewById(R.id.left_drawer)).getAdapter() != null);
    }

    /** Launches, agrees to the EULA if asked and waits until the service session has rebuilt the drawer. */
    private HomeScreen launchAndConnect() {
        HomeScreen home = launch();
        // On a later start TTReadEULA is already saved, so no popup exists and the agree step is
        // skipped.
        if (eula(home) != null) {
            click(eula(home), DialogInterface.BUTTON_POSITIVE);
        }
        waitForDrawer(home);
        return home;
    }

    @Test
    public void homeScreenShowsTickerAndEachTileOpensItsScreen() {
        HomeScreen home = launchAndConnect();
        // The global context must be the Application, because StartupController has finished by
        // the time HomeScreen runs.
        assertSame(app, GlobalsBase.globalContext); // not the launcher, which has finished
        WebView ticker = home.findViewById(R.id.wvTicker);
        assertEquals("https://www.tollroad.example/ticker_standalone.aspx", shadowOf(ticker).getLastLoadedUrl());
        assertNotNull(((ImageView) home.findViewById(R.id.ivTitleImg)).getDrawable());

        // Parallel arrays: tile i must start screens[i]; for example ButtonTop02 starts
        // BaseWebview.
        int[] tiles = {R.id.ButtonTop01, R.id.ButtonTop02, R.id.ButtonBot01, R.id.ButtonBot02};
        Class<?>[] screens = {InitLogin.class, BaseWebview.class, AltAdditionalFunctions.class, SettingsScreen.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Pops the intent the tile just started, so each pass of the loop sees only its own
            // tile's intent.
            Intent in = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            // Only the map tile carries a URL extra, the string named by
            // AndroidItems.getWebMapUrlText().
            if (screens[i] == BaseWebview.class) {
                assertEquals(home.getString(AndroidItems.getWebMapUrlText()), in.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER));
            }
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], in).setup().get();
            // Each screen must survive setup with its intent; a screen that finishes itself at
            // once fails with its simple name as the message.
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void eulaAgreeSavesStartsTheSessionAndIsNotAskedAgain() {
        HomeScreen home = launch();
        AlertDialog eula = eula(home);
        // Back, pressed down and up, must not dismiss the EULA or start anything. The dialog stays
        // up, no connection request is sent and no service connection is bound.
        eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eula.isShowing());
        assertEquals(0, StubServers.requestCount("getConnectionIDxml"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        click(eula, DialogInterface.BUTTON_POSITIVE);
        // Agreeing stores TTReadEULA in TTPrefs before the session starts, and this is what skips
        // the EULA on the next launch.
        assertTrue(app.getSharedPreferences("TTPrefs", 0).getBoolean("TTReadEULA", false));
        waitForDrawer(home);
        // Exactly one binding and one connection request, so agreeing starts the session once.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, StubServers.requestCount("getConnectionIDxml"));

        // Tearing down the screen and the service imitates a new start; SharedPreferences survive,
        // so the second launch must not ask again.
        homeCtl.pause().stop().destroy();
        AppHarness.stopService();
        HomeScreen again = launch();
        assertNull(eula(again));
        waitForDrawer(again);
    }

    @Test
    public void aServiceNotYetSeenRunningHoldsTheScreenAtMostThreeSecondsEach() throws Exception {
        HomeScreen home = launch();
        final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Copied before the list is emptied, so the thread can put the real entries back later.
        final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(10));
        // The service has started but is not yet listed; the screen must not wait for it to
        // appear.
        shadowOf(am).setServices(Collections.emptyList()); // started, not yet listed by the system
        Thread listed = new Thread(() -> {
            try {
                // The list stays empty for 12 s unless interrupt() cuts the sleep short; either
                // way the catch falls through and the list is restored.
                Thread.sleep(12000);
            } catch (InterruptedException e) {
                // listed now
            }
            shadowOf(am).setServices(running);
        });
        listed.start();
        long start = System.currentTimeMillis();
        click(eula(home), DialogInterface.BUTTON_POSITIVE);
        homeCtl.windowFocusChanged(true);
        // The 9000 ms bound is below the 12 s the list stays empty, so passing proves the screen
        // moved on before the service was ever listed.
        assertTrue(System.currentTimeMillis() - start < 9000);
        listed.interrupt();
        // Interrupt and join make sure the running list is back before the drawer wait and before
        // the next test.
        listed.join();
        waitForDrawer(home);
    }

    @Test
    public void serviceSessionAppliesTheServersConnection() {
        // Four server values that differ from the defaults, so each applied value can be told
        // apart in session.
        StubServers.set("function_UrlRoots", ROOT + "," + ROOT);
        StubServers.set("adRefreshRate", "45");
        StubServers.set("viewMapEnabled", "0");
        StubServers.set("emergencyEnabled", "0");
        // Saved and put back in finally, even when an assertion fails, because Globals is static
        // and later tests would see this session's changes.
        AdditionalMenuItem[] items = Globals.ADDITIONAL_ITEMS;
        try {
            session();
        } finally {
            Globals.ADDITIONAL_ITEMS = items;
        }
    }

    private void session() {
        HomeScreen home = launchAndConnect();

        // The connection request must identify the app by this ApplicationID.
        assertEquals("com.ptc.locationAlerts", StubServers.lastRequest("getConnectionIDxml").get("ApplicationID"));
        // The connection id arrives as text and must parse as a number above 70000.
        assertTrue(Integer.parseInt(Globals.CONNECTION_ID) > 70000);
        assertArrayEquals(new String[]{ROOT, ROOT}, Globals.SVC_URL_ARRAY);
        // Builds "PA NJ OH MD " with a trailing space after each abbreviation, so both the order
        // and the count of states are checked.
        String states = "";
        for (StateItem s : Globals.STATES_LIST) {
            states += s.getGetStateDefaultsXMLDoc_abbr() + " ";
        }
        assertEquals("PA NJ OH MD ", states);
        assertEquals(9, Globals.ADV_TYPES.length);
        assertEquals("1,2,3,4,5", Globals.ADV_TYPES_PREF);
        assertArrayEquals(new String[]{"5 miles", "10 miles", "25 miles", "50 miles"}, Globals.RADIUS_LIST);
        assertEquals("50.000", Globals.RADIUS_MAPPING.get("50 miles"));
        assertEquals("10.000", Globals.INT_MILE_RANGE);
        assertEquals(4, Globals.TIMEOUT_LIST.length);
        assertEquals("30.000", Globals.ADV_TIMEOUT);
        assertEquals(3, Globals.SLOWDOWN_PCT_LIST.length);
        assertEquals("25.000", Globals.SLOWDOWN_PCT);
        assertEquals(4, Globals.PHONE_LIST.length);
        // The phone list is saved to TTPrefs as entries separated by "::", each of the form
        // number|name|phone.
        assertTrue(app.getSharedPreferences("TTPrefs", 0).getString("TTGeoTalkPhoneList", "").contains("1|Emergency|911::2|Turnpike travel information|555-555-0142"));
        // viewMapEnabled and emergencyEnabled, set to "0" above, come through as these two flags.
        assertEquals("0", Globals.DISPLAY_VIEW_MAP);
        assertEquals("0", Globals.DISPLAY_EMER_NUMS);
        assertTrue(Globals.AD_SPONSOR_ENABLED);
        assertFalse(Globals.AD_MOB_ENABLED);
        // adRefreshRate "45" becomes the int 45.
        assertEquals(45, Globals.AD_MIN_REQ_TIME);
        assertEquals(60000, Globals.GPS_MONITOR_INTERVAL);

        // 570 subscribed to locations; 1122 closed "Initializing with server..."; 1123 rebuilt the drawer and title
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A non-empty listener list shows the session subscribed to location updates.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Every dialog shown so far, including the progress dialog of the connection, must have
        // been closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        ListView drawer = home.findViewById(R.id.left_drawer);
        String names = "";
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            names += drawer.getAdapter().getItem(i) + ", ";
        }
        // With the emergency and map features off there are five entries.
        // drawerItemsOpenWhatTheyName, against the default server, also sees EmergencyNumbers at
        // position 2 and the map entry at position 6.
        assertEquals("Home, Driving Mode, Settings, Contact Us, Toll Calculator, ", names);
        assertEquals("TRIP Talk", home.getSupportActionBar().getTitle());
    }

    @Test
    public void eulaDisagreeExitsTheApp() {
        HomeScreen home = launch();
        // Disagreeing finishes HomeScreen, sends the user to the home screen and stops
        // GeoTalkService, all without any connection request.
        click(eula(home), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(GeoTalkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, StubServers.requestCount("getConnectionIDxml"));
    }

    private static AlertDialog connectionError() {
        // Returns the latest alert only while it shows the connection-error message, and null
        // otherwise, so waitFor can poll it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("There was an error establishing") ? d : null;
    }

    @Test
    public void failedConnectionOffersRetryAndQuit() {
        // the server does not answer at its address
        Globals.SVC_URL_ARRAY = new String[]{"http://geotalk.toll-road.example/gtsvc/closed.asmx"};
        HomeScreen home = launch();
        click(eula(home), DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitFor("1126", () -> connectionError() != null);
        // The negative button quits: HomeScreen finishes and the service is stopped.
        click(connectionError(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertEquals(GeoTalkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        AppHarness.stopService();
        // Set again before the second launch, so that launch also fails and shows the error. The
        // EULA was agreed in the first part, so no popup comes first.
        Globals.SVC_URL_ARRAY = new String[]{"http://geotalk.toll-road.example/gtsvc/closed.asmx"};
        final HomeScreen again = launch();
        AppHarness.waitFor("1126 again", () -> connectionError() != null);
        // The address is restored before Retry is tapped, so the retry reaches the server and the
        // drawer gets built.
        Globals.SVC_URL_ARRAY = Globals.SVC_URL_ARRAY_DEFAULT;
        click(connectionError(), DialogInterface.BUTTON_POSITIVE);
        waitForDrawer(again);
        assertFalse(Globals.CONNECTION_ID.equals(""));
    }

    private static Dialog networkLost() {
        // Searches every shown dialog rather than only the latest, since another dialog may have
        // been shown after this one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && "Network Connection Lost".equals(String.valueOf(shadowOf(d).getTitle()))) {
                return d;
            }
        }
        return null;
    }

    /** Driving mode turns the master switch on; the next location fix continues the playlist. */
    private void drivingMode() {
        HomeScreen home = launchAndConnect();
        // ButtonTop01 starts InitLogin, as the home-screen test checks; focusing its window
        // switches driving mode on.
        home.findViewById(R.id.ButtonTop01).performClick();
        ActivityController<InitLogin> driving = Robolectric.buildActivity(InitLogin.class, shadowOf(app).getNextStartedActivity()).setup();
        driving.windowFocusChanged(true);
        AppHarness.waitFor("master switch on", () -> Globals.MASTER_SWITCH == 1);
    }

    private void fixAt(double lng) {
        // The latitude is fixed and only the longitude varies between calls; the fix is stamped
        // with both the wall clock and the elapsed-realtime clock of now.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.2270);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void retryAfterAFailedConnectionMidSessionConnectsOnTheNextFix() {
        drivingMode();
        // The next fix makes the app go to the server, which fails at this address and brings up
        // the connection error.
        Globals.SVC_URL_ARRAY = new String[]{"http://geotalk.toll-road.example/gtsvc/closed.asmx"};
        fixAt(-76.7700);
        AppHarness.waitFor("1126", () -> connectionError() != null);
        Globals.SVC_URL_ARRAY = Globals.SVC_URL_ARRAY_DEFAULT; // the server is back
        // Counted before Retry, so the later wait needs a connection request made after the retry.
        int connections = StubServers.requestCount("getConnectionIDxml");
        click(connectionError(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the fixes' minimum interval
        // 0.01° east of the first fix, sent after the minimum interval has passed.
        fixAt(-76.7600);
        AppHarness.waitFor("a new connection and an advisory request", () -> StubServers.requestCount("getConnectionIDxml") > connections
                && StubServers.requestCount("getPlayFileName") > 0);
    }

    @Test
    public void lostNetworkShowsTheLayerAndRetriesUntilItIsBack() {
        drivingMode();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network: the app must treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        fixAt(-76.7700);
        AppHarness.waitFor("the network-lost layer", () -> networkLost() != null);
        // While offline, no advisory request may reach the server.
        assertEquals(0, StubServers.requestCount("getPlayFileName"));

        // the layer's retry (a check every 15 s) sees the network back, closes the layer and continues
        shadowOf(cm).setActiveNetworkInfo(online);
        AppHarness.waitFor("the layer gone", () -> networkLost() == null);
        AppHarness.waitFor("the playlist continued", () -> StubServers.requestCount("getPlayFileName") > 0);
    }

    @Test
    public void drawerItemsOpenWhatTheyName() {
        // Adds an eighth drawer entry, which must open its URL in a VIEW intent; finally removes
        // it so the static menu list is back for later tests.
        Globals.addMenuItem("Web site", "In the browser", URLLaunch.class, AndroidItems.getAppIcon(), "https://www.toll-road.example/", false, true);
        try {
            HomeScreen home = launchAndConnect();
            ListView drawer = home.findViewById(R.id.left_drawer);
            // null at 0 is Home, which starts nothing on the home screen; null at 7 is the added
            // web entry, which starts a VIEW intent instead of a class.
            Class<?>[] opens = {null, InitLogin.class, EmergencyNumbers.class, SettingsScreen.class, ContactUs.class,
                    TollCalcActivityTRIPTalk.class, BaseWebview.class, null};
            assertEquals(opens.length, drawer.getAdapter().getCount());
            for (int i = 0; i < opens.length; i++) {
                // Each click's intent is popped right away, so the check at i reads only entry i's
                // intent.
                drawer.performItemClick(null, i, i);
                Intent in = shadowOf(app).getNextStartedActivity();
                if (i == 0) {
                    assertNull(in);
                } else if (opens[i] == null) {
                    assertEquals(Intent.ACTION_VIEW, in.getAction());
                    assertEquals("https://www.toll-road.example/", in.getDataString());
                } else {
                    assertEquals(opens[i].getName(), in.getComponent().getClassName());
                    // Entry 6 is the map and carries its URL; every other class entry carries an
                    // empty string under the same key rather than no extra.
                    assertEquals(i == 6 ? home.getString(AndroidItems.getWebMapUrlText()) : "", in.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER));
                }
            }
            assertFalse(home.isFinishing());

            // on another screen: its own entry keeps it open, the launch-class entry returns home
            drawer.performItemClick(null, 4, 4);
            ActivityController<ContactUs> contact = Robolectric.buildActivity(ContactUs.class, shadowOf(app).getNextStartedActivity()).setup();
            ((ListView) contact.get().findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
            assertNull(shadowOf(app).getNextStartedActivity());
            contact.pause().resume();
            assertFalse(contact.get().isFinishing());
            ((ListView) contact.get().findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
            assertTrue(contact.get().isFinishing());
        } finally {
            Globals.removeMenuItemByName("Web site");
        }
    }

    @Test
    public void notificationCloseEndsTheAppAndItsTapOpensTheLaunchScreen() {
        // The notification only appears when TTNotification is true, so it is set before launch.
        app.getSharedPreferences("TTPrefs", 0).edit().putBoolean("TTNotification", true).commit();
        HomeScreen home = launchAndConnect();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(88877789);
        // The intents are read back from the PendingIntents the notification holds.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), tap.getComponent().getClassName());
        // Delivering the tap's intent to the running HomeScreen must keep it open.
        homeCtl.newIntent(tap);
        assertFalse(home.isFinishing());
        assertEquals("Close TRIP Talk", n.actions[0].title.toString());

        Intent close = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The close action starts NotificationActionHandler; once its window has focus and the
        // looper runs, it finishes both itself and HomeScreen and stops the service.
        ActivityController<NotificationActionHandler> handler = Robolectric.buildActivity(NotificationActionHandler.class, close).setup();
        handler.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.get().isFinishing());
        assertTrue(home.isFinishing());
        assertEquals(GeoTalkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void quitAsksMinimizeQuitOrCancelAndQuitStopsTheService() {
        HomeScreen home = launchAndConnect();
        // Back shows a three-way dialog; its negative button cancels, and its positive button
        // ("Minimize") keeps the screen and the service.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Minimize", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(quit, DialogInterface.BUTTON_NEGATIVE);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        // The quit menu item shows the same kind of dialog; "Quit App" is its neutral button and
        // clears CONNECTION_ID as well as stopping the service.
        shadowOf(home).clickMenuItem(R.id.quit);
        quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit App", quit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(quit, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(home.isFinishing());
        assertEquals(GeoTalkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", Globals.CONNECTION_ID);
    }

    private void report(int activity) {
        // Builds a recognition result of the given activity with confidence 90 and hands it to the
        // service through startCommand, as the platform would.
        Intent in = new Intent(app, ActivityRecognitionIntentService.class).putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(activity, 90), System.currentTimeMillis(), 0));
        Robolectric.buildService(ActivityRecognitionIntentService.class, in).create().startCommand(0, 1);
    }

    private static Dialog drivingWarning() {
        // Only the latest dialog is checked, and only while it is showing with the title
        // "Caution!"; otherwise null is returned.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && "Caution!".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
    }

    /** Lets time pass as the screen draws its frames (the drawer slides open frame by frame). */
    private static void frames(Activity a, int ms) {
        View root = a.getWindow().getDecorView();
        // The canvas matches the decor view's size, so each draw covers the whole screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // One draw per 16 ms step: 500 ms gives steps at t = 0, 16, …, 496, which is 32 frames.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void drivingWarningShowsWhileMovingForFourSecondsAndIsRemembered() {
        // Reported before launch, so the app already counts the device as moving when HomeScreen
        // starts.
        report(DetectedActivity.IN_VEHICLE);
        AppHarness.waitFor("moving", () -> Globals.isMoving);
        HomeScreen home = launchAndConnect();
        Dialog warning = drivingWarning();
        assertEquals("Do not use these features while driving!", ((TextView) warning.findViewById(R.id.txtNetLoss)).getText().toString());
        assertFalse(Globals.HAS_AGREED_NOT_DRIVING);
        // The warning closes by itself after four seconds and marks the user as having agreed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(warning.isShowing());
        assertTrue(Globals.HAS_AGREED_NOT_DRIVING);

        // configured to show every time: opening the drawer shows it again, but not once the device is still
        shadowOf(home).clickMenuItem(android.R.id.home);
        frames(home, 500);
        assertTrue(warning.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The second click, after the warning has closed, toggles the drawer closed before the
        // device is reported still.
        shadowOf(home).clickMenuItem(android.R.id.home);
        frames(home, 500);
        report(DetectedActivity.STILL);
        AppHarness.waitFor("still", () -> !Globals.isMoving);
        shadowOf(home).clickMenuItem(android.R.id.home);
        frames(home, 500);
        // With the device still, the drawer opens without the warning.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(home.findViewById(R.id.left_drawer)));
        assertNull(drivingWarning());
    }
}
