package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.Globals;
import com.generic.HomeScreen;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeotalkerLibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import stubs.StubServers;

/** Job 9: the settings screen, reached from the home screen's fourth tile once the service session is up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeScreen home;

    /** Launcher, EULA accepted, service session up (the server's lists arrived). */
    private void startApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.startService();
        StubServers.reset();
        Robolectric.buildActivity(StartupController.class).setup();
        home = Robolectric.buildActivity(HomeScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        dialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("connection", () -> Globals.CURRENT_CONN_INFO != null && Globals.ADV_TYPES.length > 0);
    }

    private SettingsScreen openSettings() {
        home.findViewById(R.id.ButtonBot02).performClick();
        ActivityController<SettingsScreen> c = Robolectric.buildActivity(SettingsScreen.class, shadowOf(app).getNextStartedActivity()).setup();
        c.windowFocusChanged(true);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(FragmentActivity a) {
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("popup_msg")).getDialog();
    }

    private static void pick(SettingsScreen s, int spinner, String label) {
        Spinner sp = (Spinner) s.findViewById(spinner);
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).equals(label)) {
                sp.setSelection(i);
            }
        }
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
            if (Arrays.asList(toggle).contains(i)) {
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
        assertEquals("10 MILES", text(s, R.id.lblAdvRadiusChoice));

        pick(s, R.id.spinnerIntMiles, "25 miles");
        pick(s, R.id.spinnerAdvTimeout, "1 hour");
        pick(s, R.id.spinnerSlowdownPct, "50 percent");
        assertEquals("25 MILES", text(s, R.id.lblAdvRadiusChoice));
        assertEquals("New Jersey", choose(s, R.id.btnChooseStates, 1)[1]);
        String[] types = choose(s, R.id.btnChooseAdvTypes, 2, 6);
        assertEquals("[Incidents, Construction, Weather, Traffic, Travel information, Incidents, Construction]", Arrays.toString(types));
        ((CheckBox) s.findViewById(R.id.cbSpeedRpt)).performClick();
        ((CheckBox) s.findViewById(R.id.cbDirCalc)).performClick();
        ((CheckBox) s.findViewById(R.id.cbDebugMode)).performClick();
        AppHarness.waitFor("device id", () -> text(s, R.id.lblDebugID).startsWith("DBG"));
        String deviceId = text(s, R.id.lblDebugID);
        Map<String, ?> prefs = app.getSharedPreferences("TTPrefs", 0).getAll();
        assertEquals("25.000", prefs.get("TTIntMiles"));
        assertEquals("60.000", prefs.get("TTAdvReplay"));
        assertEquals(deviceId, prefs.get("TTDebugID"));
        s.finish();

        SettingsScreen again = openSettings();
        assertEquals("25 miles", ((Spinner) again.findViewById(R.id.spinnerIntMiles)).getSelectedItem());
        assertEquals("1 hour", ((Spinner) again.findViewById(R.id.spinnerAdvTimeout)).getSelectedItem());
        assertEquals("50 percent", ((Spinner) again.findViewById(R.id.spinnerSlowdownPct)).getSelectedItem());
        assertTrue(!((CheckBox) again.findViewById(R.id.cbSpeedRpt)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbDirCalc)).isChecked());
        again.finish();

        home.findViewById(R.id.ButtonTop01).performClick();
        ActivityController<InitLogin> il = Robolectric.buildActivity(InitLogin.class, shadowOf(app).getNextStartedActivity()).setup();
        il.windowFocusChanged(true);
        idle();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(40.2270);
        loc.setLongitude(-76.7700);
        loc.setSpeed(25);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        AppHarness.waitFor("advisory request", () -> StubServers.requestCount("getPlayFileName") > 0);
        Map<String, String> req = StubServers.lastRequest("getPlayFileName");
        System.out.println("REQ " + req);
        assertEquals("25.000", req.get("MileRange"));
        assertEquals("60.000", req.get("TimeOutMinutes1"));
        assertEquals("50.000", req.get("SlowdownThreshold"));
        assertEquals("NJ,PA", req.get("States"));
        assertEquals("1,11,2,4,5", req.get("AdvisoryTypes"));
        assertEquals("-999.0", req.get("Speed"));
        assertEquals("1", req.get("DirectionalCalc"));
        assertEquals(deviceId, req.get("DeviceID"));
    }
}
