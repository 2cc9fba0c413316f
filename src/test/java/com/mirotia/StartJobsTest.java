package com.mirotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.generic.AltAdditionalFunctions;
import com.generic.Globals;
import com.generic.HomeScreen;
import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeoTalkCommon.GeoTalkService;
import com.mirotia.GeotalkerLibrary.R;
import com.mirotia.Helpers.StateItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServers;

/** Jobs 1-4 and 10-12: start, home screen, EULA, the service session, drawer, notification, quit, driving warning. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static final String ROOT = "http://geotalk.toll-road.example/gtsvc/geotalker.asmx";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeScreen> homeCtl;

    @After
    public void endProcess() {
        AppHarness.stopService();
        StubServers.reset();
    }

    /** The user starts the app from its launcher icon; the launch screen asks for the EULA on a first start. */
    private HomeScreen launch() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.startService();
        Robolectric.buildActivity(StartupController.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        homeCtl = Robolectric.buildActivity(HomeScreen.class, next).setup();
        return homeCtl.get();
    }

    private static AlertDialog eula(Activity a) {
        DialogFragment p = (DialogFragment) ((HomeScreen) a).getSupportFragmentManager().findFragmentByTag("popup_msg");
        return p == null ? null : (AlertDialog) p.getDialog();
    }

    private static void waitForDrawer(final Activity a) {
        AppHarness.waitFor("the drawer built on 1123", () -> ((ListView) a.findViewById(R.id.left_drawer)).getAdapter() != null);
    }

    /** Launches, agrees to the EULA if asked and waits until the service session has rebuilt the drawer. */
    private HomeScreen launchAndConnect() {
        HomeScreen home = launch();
        if (eula(home) != null) {
            eula(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitForDrawer(home);
        return home;
    }

    @Test
    public void homeScreenShowsTickerAndEachTileOpensItsScreen() {
        HomeScreen home = launchAndConnect();
        WebView ticker = home.findViewById(R.id.wvTicker);
        assertEquals("https://www.tollroad.example/ticker_standalone.aspx", shadowOf(ticker).getLastLoadedUrl());
        assertNotNull(((ImageView) home.findViewById(R.id.ivTitleImg)).getDrawable());

        int[] tiles = {R.id.ButtonTop01, R.id.ButtonTop02, R.id.ButtonBot01, R.id.ButtonBot02};
        Class<?>[] screens = {InitLogin.class, BaseWebview.class, AltAdditionalFunctions.class, SettingsScreen.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent in = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            if (screens[i] == BaseWebview.class) {
                assertEquals(home.getString(com.generic.AndroidItems.getWebMapUrlText()), in.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER));
            }
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], in).setup().get();
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void eulaAgreeSavesStartsTheSessionAndIsNotAskedAgain() {
        HomeScreen home = launch();
        AlertDialog eula = eula(home);
        assertTrue(eula.isShowing());
        assertEquals(0, StubServers.requestCount("getConnectionIDxml"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.getSharedPreferences("TTPrefs", 0).getBoolean("TTReadEULA", false));
        waitForDrawer(home);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, StubServers.requestCount("getConnectionIDxml"));

        homeCtl.pause().stop().destroy();
        HomeScreen again = launch();
        assertNull(eula(again));
        waitForDrawer(again);
    }

    @Test
    public void serviceSessionAppliesTheServersConnection() {
        StubServers.set("function_UrlRoots", ROOT + "," + ROOT);
        StubServers.set("adRefreshRate", "45");
        HomeScreen home = launchAndConnect();

        assertEquals("com.ptc.locationAlerts", StubServers.lastRequest("getConnectionIDxml").get("ApplicationID"));
        assertTrue(Integer.parseInt(Globals.CONNECTION_ID) > 70000);
        assertArrayEquals(new String[]{ROOT, ROOT}, Globals.SVC_URL_ARRAY);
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
        assertTrue(app.getSharedPreferences("TTPrefs", 0).getString("TTGeoTalkPhoneList", "").startsWith("1|Emergency|911::"));
        assertEquals("1", Globals.DISPLAY_VIEW_MAP);
        assertEquals("1", Globals.DISPLAY_EMER_NUMS);
        assertTrue(Globals.AD_SPONSOR_ENABLED);
        assertFalse(Globals.AD_MOB_ENABLED);
        assertEquals(45, Globals.AD_MIN_REQ_TIME);
        assertEquals(60000, Globals.GPS_MONITOR_INTERVAL);

        // 570 subscribed to locations; 1122 closed the "Initializing" dialog; 1123 rebuilt the drawer and title
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());
        assertEquals("TRIP Talk", home.getSupportActionBar().getTitle());
    }
}
