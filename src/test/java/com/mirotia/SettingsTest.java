/*
 * Robolectric tests that drive the settings screen through its widgets and check what ends up in
 * the "TTPrefs" shared preferences, in the serialized picker files, in static Globals fields and
 * in requests seen by the stub servers. Each test first calls startApp, which starts the harness
 * service, passes through the startup activity to the home screen, accepts its popup and waits for
 * the drawer. openSettings then clicks the home tile and builds the settings activity from the
 * intent that click started. Helpers such as pick, choose and shown click widgets and then idle
 * the main looper, so dialog fragments and listeners settle before assertions read them. The
 * @After hook restores the default locale and stops the service so tests do not leak state into
 * each other.
 */
package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.Globals;
import com.generic.HomeScreen;
import com.mirotia.Activities.GDirectionsFragment;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeotalkerLibrary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import stubs.StubServers;

/** Job 9: the settings screen, reached from the home screen's fourth tile once the service session is up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric application shared by the helpers; its shadow grants permissions and hands back
     * each started intent so the next activity can be built from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeScreen home;
    /**
     * Captured when the test object is built, so endProcess can undo the German default set in
     * storedValuesShowAsTheirLabels.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Kept as a controller rather than the bare activity so a test can recreate the screen and
     * then read the new instance through settings.get().
     */
    private ActivityController<SettingsScreen> settings;

    @After
    public void endProcess() {
        // Restored before stopping the service, so a throw from stopService still leaves later
        // tests with the original number formatting.
        Locale.setDefault(locale);
        AppHarness.stopService();
    }

    /** Launcher, EULA accepted, service session up (the server's lists arrived, 1123 sent). */
    private void startApp() {
        // Fine location is granted before anything starts, because the first test later feeds a
        // simulated GPS fix through the LocationManager shadow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.startService();
        StubServers.reset();
        // The startup controller is built only so it starts its next activity; the home screen is
        // then built from that intent rather than launched directly.
        Robolectric.buildActivity(StartupController.class).setup();
        home = Robolectric.buildActivity(HomeScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Without this idle the popup fragment is not yet added, so the tag lookup inside
        // dialog(home) would return null and the cast chain would throw.
        idle();
        dialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The drawer adapter is checked as the sign that the session data has arrived; opening
        // settings earlier would race the server lists.
        AppHarness.waitFor("the drawer built on 1123", () -> ((ListView) home.findViewById(R.id.left_drawer)).getAdapter() != null);
    }

    private SettingsScreen openSettings() {
        home.findViewById(R.id.ButtonBot02).performClick();
        settings = Robolectric.buildActivity(SettingsScreen.class, shadowOf(app).getNextStartedActivity()).setup();
        // setup() stops at making the activity visible, so window focus is delivered separately,
        // followed by an idle to run whatever the focus change posts.
        settings.windowFocusChanged(true);
        idle();
        return settings.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every popup in these tests is looked up under the tag "popup_msg"; if no such fragment
     * exists the cast chain throws NullPointerException instead of returning null.
     */
    private static AlertDialog dialog(FragmentActivity a) {
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("popup_msg")).getDialog();
    }

    /** The message of the dialog the click showed; closes it. */
    private static String shown(FragmentActivity a, int button) {
        a.findViewById(button).performClick();
        idle();
        AlertDialog d = dialog(a);
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // Closing through the positive button means the next lookup under the same tag does not
        // find this stale dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return msg;
    }

    /**
     * Selects the entry whose text equals label; when nothing matches, the selection stays as it
     * was and no error is raised, so a mistyped label only surfaces as a later assertion failure.
     */
    private static void pick(SettingsScreen s, int spinner, String label) {
        Spinner sp = (Spinner) s.findViewById(spinner);
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).equals(label)) {
                sp.setSelection(i);
            }
        }
        // The idle lets the spinner's selection listener run; that listener is where the screen
        // reacts, for example by rewriting the radius label.
        idle();
    }

    private static String text(SettingsScreen s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Opens a picker, toggles the rows at those positions, saves; returns the rows it offered. */
    private static String[] choose(SettingsScreen s, int button, Integer... toggle) {
        s.findViewById(button).performClick();
        idle();
        AlertDialog d = dialog(s);
        ListView lv = d.getListView();
        String[] offered = new String[lv.getCount()];
        for (int i = 0; i < offered.length; i++) {
            offered[i] = lv.getItemAtPosition(i).toString();
            // The varargs are boxed Integers, so contains(i) matches the autoboxed row index;
            // choose(s, id, 2, 6) clicks rows 2 and 6 and leaves every other row as it was.
            if (Arrays.asList(toggle).contains(i)) {
                // getChildAt(i) assumes child i is row i, which holds only while the list is
                // unscrolled and every row is laid out.
                lv.performItemClick(lv.getChildAt(i), i, i);
            }
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return offered;
    }

    @Test
    public void choicesMadeOnTheScreenAreKeptAndSentWithTheNextAdvisoryRequest() {
        startApp();
        SettingsScreen s = openSettings();
        // Before any change the radius label shows the default in upper case, while the spinner
        // entries are lower case.
        assertEquals("10 MILES", text(s, R.id.lblAdvRadiusChoice));

        pick(s, R.id.spinnerIntMiles, "25 miles");
        pick(s, R.id.spinnerAdvTimeout, "1 hour");
        pick(s, R.id.spinnerSlowdownPct, "50 percent");
        assertEquals("25 MILES", text(s, R.id.lblAdvRadiusChoice));
        // Row 1 of the states picker is New Jersey; toggling it adds it next to the already chosen
        // Pennsylvania.
        assertEquals("New Jersey", choose(s, R.id.btnChooseStates, 1)[1]);
        String[] types = choose(s, R.id.btnChooseAdvTypes, 2, 6); // Weather and New Jersey's Construction off
        // Seven rows: Pennsylvania's five types, then New Jersey's two, so rows 2 and 6 are
        // Weather and New Jersey's Construction.
        assertEquals("[Incidents, Construction, Weather, Traffic, Travel information, Incidents, Construction]", Arrays.toString(types));
        ((CheckBox) s.findViewById(R.id.cbSpeedRpt)).performClick();
        ((CheckBox) s.findViewById(R.id.cbDirCalc)).performClick();
        ((CheckBox) s.findViewById(R.id.cbDebugMode)).performClick();
        // The debug id is filled in asynchronously after the box is ticked, so the label is polled
        // until it begins with "DBG".
        AppHarness.waitFor("device id", () -> text(s, R.id.lblDebugID).startsWith("DBG"));
        String deviceId = text(s, R.id.lblDebugID);
        Map<String, ?> prefs = app.getSharedPreferences("TTPrefs", 0).getAll();
        // Choices are stored as three-decimal strings: "25 miles" becomes "25.000", and "1 hour"
        // is stored in minutes as "60.000".
        assertEquals("25.000", prefs.get("TTIntMiles"));
        assertEquals("60.000", prefs.get("TTAdvReplay"));
        assertEquals(deviceId, prefs.get("TTDebugID"));
        // Finishing and reopening shows that the new screen reads its selections back from
        // storage, not from the old widgets.
        s.finish();

        SettingsScreen again = openSettings();
        assertEquals("25 miles", ((Spinner) again.findViewById(R.id.spinnerIntMiles)).getSelectedItem());
        assertEquals("1 hour", ((Spinner) again.findViewById(R.id.spinnerAdvTimeout)).getSelectedItem());
        assertEquals("50 percent", ((Spinner) again.findViewById(R.id.spinnerSlowdownPct)).getSelectedItem());
        // Speed reporting starts ticked and directional calculation unticked, so one click each
        // above leaves them off and on.
        assertFalse(((CheckBox) again.findViewById(R.id.cbSpeedRpt)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbDirCalc)).isChecked());
        again.finish();

        // ButtonTop01 starts InitLogin; the simulated fix below is what makes it send the advisory
        // request.
        home.findViewById(R.id.ButtonTop01).performClick();
        ActivityController<InitLogin> il = Robolectric.buildActivity(InitLogin.class, shadowOf(app).getNextStartedActivity()).setup();
        il.windowFocusChanged(true);
        idle();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(40.2270);
        loc.setLongitude(-76.7700);
        // A speed is set on the fix, yet the request must carry "-999.0" because speed reporting
        // was turned off above.
        loc.setSpeed(25);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        AppHarness.waitFor("advisory request", () -> StubServers.requestCount("getPlayFileName") > 0);
        Map<String, String> req = StubServers.lastRequest("getPlayFileName");
        assertEquals("25.000", req.get("MileRange"));
        assertEquals("60.000", req.get("TimeOutMinutes1"));
        assertEquals("50.000", req.get("SlowdownThreshold"));
        // States go out as codes in alphabetical order.
        assertEquals("NJ,PA", req.get("States"));
        // Pennsylvania's 1, 2, 4 and 5 (3 is Weather, turned off) plus New Jersey's 11 (12 turned
        // off), ordered as strings, so "11" comes before "2".
        assertEquals("1,11,2,4,5", req.get("AdvisoryTypes"));
        assertEquals("-999.0", req.get("Speed"));
        assertEquals("1", req.get("DirectionalCalc"));
        assertEquals(deviceId, req.get("DeviceID"));
    }

    @Test
    public void pickersSaveTheirTablesAndOfferTheTypesOfTheChosenStates() throws Exception {
        startApp();
        SettingsScreen s = openSettings();
        s.findViewById(R.id.btnChooseStates).performClick();
        idle();
        // Recreating with the picker open checks that its dialog fragment survives the rotation
        // and keeps its title and checks.
        settings.recreate(); // the screen turns with the picker open
        s = settings.get();
        idle();
        assertEquals("Location Preferences", shadowOf(dialog(s)).getTitle().toString());
        // Only Pennsylvania is checked by default.
        assertEquals("[true, false, false, false]", checks(dialog(s)));
        // The negative button closes without saving, so the picker can be reopened through choose
        // from the default state.
        dialog(s).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals("[Pennsylvania, New Jersey, Ohio, Maryland]", Arrays.toString(choose(s, R.id.btnChooseStates, 1)));
        assertEquals("{MD=false, NJ=true, OH=false, PA=true}", saved("TTGeoTalkStatesPrefHash.gtk"));
        assertEquals("NJ,PA", Globals.STATE_PREF);
        // Adding New Jersey leaves every type of both states switched on.
        assertEquals("1,2,3,4,5,11,12", Globals.ADV_TYPES_PREF);

        // the two "Incidents" rows are Pennsylvania's 1 and New Jersey's 11
        choose(s, R.id.btnChooseAdvTypes, 5);
        // Row 5 is New Jersey's Incidents, type 11, so only that key turns false.
        assertEquals("{1=true, 11=false, 12=true, 2=true, 3=true, 4=true, 5=true}", saved("TTGeoTalkAdvTypesHash.gtk"));
        assertEquals("1,12,2,3,4,5", Globals.ADV_TYPES_PREF);
        s.findViewById(R.id.btnChooseAdvTypes).performClick();
        idle();
        // Reopening the types picker shows the stored checks, with row 5 unticked.
        assertEquals("[true, true, true, true, true, false, true]", checks(dialog(s)));
        dialog(s).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Toggling row 0 drops Pennsylvania, leaving New Jersey alone.
        choose(s, R.id.btnChooseStates, 0);
        assertEquals("NJ", Globals.STATE_PREF);
        // With only New Jersey chosen, the types picker offers just its two rows; passing no
        // toggles makes choose save them unchanged.
        assertEquals("[Incidents, Construction]", Arrays.toString(choose(s, R.id.btnChooseAdvTypes)));
        // Type 11 stays off from the earlier save, so only 12 is sent.
        assertEquals("12", Globals.ADV_TYPES_PREF);
    }

    private static String checks(AlertDialog d) {
        boolean[] c = new boolean[d.getListView().getCount()];
        for (int i = 0; i < c.length; i++) {
            c[i] = d.getListView().isItemChecked(i);
        }
        return Arrays.toString(c);
    }

    private String saved(String file) throws Exception {
        // The picker tables are Java-serialized maps in the app's private files;
        // try-with-resources closes the stream even when readObject fails.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput(file))) {
            // A TreeMap sorts the keys so the string comparison does not depend on hash order; the
            // keys are strings, so "11" sorts before "2".
            return new TreeMap<Object, Object>((Map<?, ?>) in.readObject()).toString();
        }
    }

    @Test
    public void checkBoxesActAsTheyAreTicked() {
        startApp();
        SettingsScreen s = openSettings();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CheckBox notif = (CheckBox) s.findViewById(R.id.cbNotification);
        // Ticking posts an ongoing notification under the id checked below, whose first action
        // closes the app; ticking again cancels it.
        notif.performClick();
        Notification n = shadowOf(nm).getNotification(88877789);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Close TRIP Talk", n.actions[0].title.toString());
        notif.performClick();
        assertNull(shadowOf(nm).getNotification(88877789));

        ((CheckBox) s.findViewById(R.id.cbAdvBreakthrough)).performClick();
        // The breakthrough box sets the static flag straight away, without waiting for the screen
        // to close.
        assertTrue(Globals.ALLOW_CALL_BREAKTHROUGH);

        CheckBox debug = (CheckBox) s.findViewById(R.id.cbDebugMode);
        debug.performClick();
        AppHarness.waitFor("device id", () -> text(s, R.id.lblDebugID).startsWith("DBG"));
        String id = text(s, R.id.lblDebugID);
        assertEquals(View.VISIBLE, s.findViewById(R.id.lblDebugID).getVisibility());
        // Unticking debug sends clearDeviceData with the id shown before and hides the label.
        debug.performClick();
        AppHarness.waitFor("clearDeviceData", () -> StubServers.requestCount("clearDeviceData") > 0);
        assertEquals(id, StubServers.lastRequest("clearDeviceData").get("DeviceID"));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.lblDebugID).getVisibility());

        // Two clicks on the notification box and two on debug leave both stored as false, while
        // breakthrough, clicked once, is true.
        Map<String, ?> prefs = app.getSharedPreferences("TTPrefs", 0).getAll();
        assertEquals(false, prefs.get("TTNotification"));
        assertEquals(true, prefs.get("TTGeoTalkCallBreakthrough"));
        assertEquals(false, prefs.get("TTDebugPref"));
    }

    @Test
    public void helpTextsEulaAndRouteOptions() {
        // a route saved on an earlier run
        app.getSharedPreferences("TTPrefs", 0).edit().putString("GeoTalkRouteEncodedPoly", "_p~iF~ps|U_ulLnnqC_mqNvxq`@")
                .putString("GeoTalkRouteNameBegin", "Carlisle").putString("GeoTalkRouteNameENd", "Reading").commit();
        // The route is written before startApp so the settings screen finds it when it loads.
        startApp();
        SettingsScreen s = openSettings();
        assertEquals(Globals.SETTINGS_SPEED_RPT_HELP, shown(s, R.id.btnSpeedRptHelp));
        assertEquals(Globals.SETTINGS_ALL_DIR_HELP, shown(s, R.id.btnAllDirHelp));
        assertTrue(shown(s, R.id.btnViewEULA).contains("'TRIP TALK'"));
        // The radius row itself is clickable and opens its help text.
        assertTrue(shown(s, R.id.LLRadius).startsWith("This setting determines how far away"));
        assertTrue(shown(s, R.id.btnRouteHelp).startsWith("Selecting a route will allow you"));

        // Route options are shown because a route is stored.
        assertEquals(View.VISIBLE, s.findViewById(R.id.llRouteOptions).getVisibility());
        assertEquals("Carlisle to Reading", shown(s, R.id.btnViewRoute));
        s.findViewById(R.id.btnDirectionsRoute).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        // Directions start an intent with the stored begin and end names as saddr and daddr, aimed
        // at the maps app's package.
        assertEquals("http://maps.google.com/maps?saddr=Carlisle&daddr=Reading", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());

        // Clearing removes both the in-memory route points and the stored polyline.
        s.findViewById(R.id.btnClearRoute).performClick();
        assertNull(Globals.ROUTE_POINTS);
        assertNull(app.getSharedPreferences("TTPrefs", 0).getString("GeoTalkRouteEncodedPoly", null));
        assertEquals("No route selected or invalid route.", shown(s, R.id.btnViewRoute));
        // With no route stored, directions shows a message instead of starting an intent.
        assertTrue(shown(s, R.id.btnDirectionsRoute).startsWith("No route has been selected"));

        s.findViewById(R.id.btnSetRoute).performClick();
        idle();
        // Set route opens the directions fragment under the tag "dialog", not "popup_msg".
        assertTrue(s.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GDirectionsFragment);
    }

    @Test
    public void storedValuesShowAsTheirLabels() {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        // an old radius "99999" becomes the largest, an unformatted "15" is "15.000", an unknown value falls to the default
        app.getSharedPreferences("TTPrefs", 0).edit().putString("TTIntMiles", "99999").putString("TTAdvReplay", "15")
                .putString("GeoTalkSlowdownsPct", "33.000").commit();
        startApp();
        SettingsScreen s = openSettings();
        assertEquals("50 miles", ((Spinner) s.findViewById(R.id.spinnerIntMiles)).getSelectedItem());
        assertEquals("15 minutes", ((Spinner) s.findViewById(R.id.spinnerAdvTimeout)).getSelectedItem());
        // "33.000" matches no slowdown entry, so the spinner falls back to its default.
        assertEquals("25 percent", ((Spinner) s.findViewById(R.id.spinnerSlowdownPct)).getSelectedItem());
        assertEquals("50 MILES", text(s, R.id.lblAdvRadiusChoice));
        // The global range is written with a decimal point even though the German locale formats
        // decimals with a comma.
        assertEquals("50.000", Globals.INT_MILE_RANGE);
    }
}
