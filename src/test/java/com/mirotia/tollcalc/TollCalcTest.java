/*
 * Drives the toll calculator screen under Robolectric. Each test opens the calculator, usually
 * through the More features screen, then picks spinner entries by their labels and clicks buttons.
 * It then checks the views and the requests that StubServers recorded. All helpers act on the
 * field tc, which start replaces, so they always work on the newest calculator unless a test sets
 * tc back. Picks idle the main looper so selection listeners run, and AppHarness.waitFor holds the
 * test until a view turns visible once a list or result has arrived.
 */
package com.mirotia.tollcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.generic.AltAdditionalFunctions;
import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.StubServers;

/** Job 13: the toll calculator against the replacement toll service (stubs/data/tolls.txt). */
@RunWith(RobolectricTestRunner.class)
public class TollCalcTest {
    /**
     * The Robolectric application, used to read the next started intent and to reach the app's
     * files and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The calculator that every helper reads views from; start sets it, and one test sets it back
     * to an earlier instance.
     */
    private TollCalcActivityTRIPTalk tc;

    @Before
    public void setUp() {
        // Robolectric's own AbsSpinner.setSelection calls the listener at once; Android calls it after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppHarness.startService();
        // Reset before each test, since the request counts asserted below are counts within a
        // single test.
        StubServers.reset();
    }

    @Test
    public void calculatesTollFromMoreFeatures() {
        // open returns only once the entry list is shown, so the spinner checks below see the
        // loaded list.
        open();
        assertEquals("** PA Turnpike Mainline **", spinner(AndroidItems.getTollCalcBeginIntSpinner()).getSelectedItem());
        assertEquals(9, spinner(AndroidItems.getTollCalcClassSpinner()).getCount());
        assertEquals(8, spinner(AndroidItems.getTollCalcAxleSpinner()).getCount());
        // The height row stays hidden until an exit is picked and the high/low check has answered.
        assertEquals(View.GONE, tc.findViewById(AndroidItems.getTollCalcHeightLL()).getVisibility());

        pickBegin("Carlisle (226)");
        // The exit list leaves out the entry that was just chosen.
        assertFalse(labels(AndroidItems.getTollCalcEndIntSpinner()).contains("Carlisle (226)"));
        pick(AndroidItems.getTollCalcEndIntSpinner(), "Harrisburg East (247)");
        AppHarness.waitFor("height row", () -> tc.findViewById(AndroidItems.getTollCalcHeightLL()).getVisibility() == View.VISIBLE);
        // asked once: the roadway label first selected in the exit list is no interchange
        assertEquals(1, StubServers.requestCount("checkInterchangesHaveHighLow"));
        // The request carries the number in the label's parentheses: "Harrisburg East (247)" gives
        // "247".
        assertEquals("247", StubServers.lastRequest("checkInterchangesHaveHighLow").get("EndInterchange"));
        pick(AndroidItems.getTollCalcHeightSpinner(), "High (7'6\" or over)");

        calculate();
        // Here 226 and 247 come from the picked labels, H from the High height choice, and class 1
        // with 2 axles from the spinners as they opened.
        assertEquals("{StartInterchange=226, EndInterchange=247, ClassNum=1, AxelNum=2, HighLowProfile=H}", sent());
        assertEquals("$2.89", text(AndroidItems.getTollCalcTotalEZ()));
        assertEquals("$4.07", text(AndroidItems.getTollCalcTotalCash()));
        assertEquals("Cash toll from Carlisle (226) to Harrisburg East (247)\r\n21.0 miles, class 1, 2 axles",
                text(AndroidItems.getTollCalcDetailsCash()));
        assertEquals("Carlisle (226) to Harrisburg East (247)", text(AndroidItems.getTollCalcLocLabel()));
        assertEquals("Class 1 - Passenger car, 2 axles, High (7'6\" or over)", text(AndroidItems.getTollCalcLocLabelAdditional()));

        // New toll hides the results and shows the input section again.
        tc.findViewById(AndroidItems.getTollCalcBtnNewToll()).performClick();
        assertEquals(View.GONE, tc.findViewById(AndroidItems.getTollCalcResultsLL()).getVisibility());
        assertEquals(View.VISIBLE, tc.findViewById(AndroidItems.getTollCalcInfoLL()).getVisibility());
    }

    @Test
    public void drawerItemOpensTollCalculator() {
        AltAdditionalFunctions more = Robolectric.buildActivity(AltAdditionalFunctions.class).setup().get();
        ListView drawer = (ListView) more.findViewById(AndroidItems.getDrawerObj());
        // The item's position in the drawer names is passed as both the position and the id of the
        // click.
        int pos = Arrays.asList(Globals.buildAdditionalItemDrawerNames()).indexOf("Toll Calculator");
        drawer.performItemClick(null, pos, pos);
        // The intent that the drawer click started, which is checked and then handed to start so
        // the calculator opens with it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TollCalcActivityTRIPTalk.class.getName(), next.getComponent().getClassName());
        start(next);
        assertEquals(10, spinner(AndroidItems.getTollCalcBeginIntSpinner()).getCount());
    }

    @Test
    public void calculateRefusesRoadwayLabel() {
        open();
        pickBegin("Carlisle (226)");
        assertEquals("** PA Turnpike Mainline **", spinner(AndroidItems.getTollCalcEndIntSpinner()).getSelectedItem());
        tc.findViewById(AndroidItems.getTollCalcCalcButton()).performClick();
        // Runs the work that the click posted, so the dialog exists before it is read.
        shadowOf(tc.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Interchange", shadowOf(d).getTitle());
        assertEquals("Please select a valid beginning and ending interchange", shadowOf(d).getMessage());
        // No toll request was sent for the roadway label.
        assertEquals(0, StubServers.requestCount("GetTollDataDScomplete4"));
        assertEquals(View.GONE, tc.findViewById(AndroidItems.getTollCalcResultsLL()).getVisibility());
    }

    /** Class 9 has its own entry and exit lists and no E-ZPass; leaving it shows the full list again. */
    @Test
    public void class9UsesItsOwnListsAndIsCashOnly() {
        open();
        pick(AndroidItems.getTollCalcClassSpinner(), "Class 9 - Oversize permit load");
        // Waits both for exactly one class 9 entry request and for the loading view to hide.
        AppHarness.waitFor("class 9 list", () -> StubServers.requestCount("GetTollInterchangesEnterClass9XMLDoc_Strict") == 1
                && tc.findViewById(AndroidItems.getTollCalcBeginIntLoad()).getVisibility() == View.GONE);
        // This label appears in the full entry list but not in the class 9 one.
        assertFalse(labels(AndroidItems.getTollCalcBeginIntSpinner()).contains("Gettysburg Pike (236)"));
        pickBegin("Carlisle (226)");
        // The class 9 exit list is asked for with the chosen entry's number.
        assertEquals("226", StubServers.lastRequest("GetTollInterchangesExitClass9XMLDoc_Strict").get("startIC"));
        pick(AndroidItems.getTollCalcEndIntSpinner(), "Morgantown (298)");

        calculate();
        // L is sent although this test picks no height.
        assertEquals("{StartInterchange=226, EndInterchange=298, ClassNum=9, AxelNum=2, HighLowProfile=L}", sent());
        assertEquals("Cash Only", text(AndroidItems.getTollCalcTotalEZ()));
        assertEquals("E-ZPass cannot be utilized for Class 9 travel.", text(AndroidItems.getTollCalcDetailsEZ()));
        assertEquals("$161.82", text(AndroidItems.getTollCalcTotalCash()));

        tc.findViewById(AndroidItems.getTollCalcBtnNewToll()).performClick();
        pick(AndroidItems.getTollCalcClassSpinner(), "Class 1 - Passenger car");
        AppHarness.waitFor("full list", () -> spinner(AndroidItems.getTollCalcBeginIntSpinner()).getCount() == 10);
        // The count is still the 1 made by open, so bringing back the full list made no second
        // request to that service.
        assertEquals(1, StubServers.requestCount("GetTollInterchangesEnter_Strict"));
    }

    /**
     * The entry list comes from the cache file for 14 days, after that from the service. The exit list is always
     * fresh, and an exit that it marks E-ZPass only is marked so even when the cached entry list lacks it.
     */
    @Test
    public void entryListCachedFor14DaysAndExitMarkedFromExitList() throws Exception {
        open();
        // The first open fetched the entry list from the service and wrote it to
        // TTInterchanges.gtk, which is read next.
        assertEquals(1, StubServers.requestCount("GetTollInterchangesEnter_Strict"));
        ArrayList<InterchangeTRIPTalk> cached;
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("TTInterchanges.gtk"))) {
            cached = (ArrayList<InterchangeTRIPTalk>) in.readObject();
        }
        // Drops every cached entry of type "8", so the next open, read from the cache, shows 9
        // entries instead of 10.
        cached.removeIf(i -> i.geticType().equals("8"));
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("TTInterchanges.gtk", Context.MODE_PRIVATE))) {
            out.writeObject(cached);
        }

        open();
        // Still 1: this open took the list from the cache file.
        assertEquals(1, StubServers.requestCount("GetTollInterchangesEnter_Strict"));
        assertEquals(9, spinner(AndroidItems.getTollCalcBeginIntSpinner()).getCount());
        pickBegin("Carlisle (226)");
        // The exit is still offered because the exit list is fetched fresh.
        pick(AndroidItems.getTollCalcEndIntSpinner(), "Highspire E-ZPass Only (249)");
        calculate();
        assertEquals("E-ZPass Only", text(AndroidItems.getTollCalcTotalCash()));
        assertEquals("One or more interchanges selected is E-ZPass Only.", text(AndroidItems.getTollCalcDetailsCash()));
        assertEquals("$2.53", text(AndroidItems.getTollCalcTotalEZ()));

        // A load date 15 days back (15 × 86,400,000 ms, long arithmetic) is past the 14-day limit,
        // so the next open asks the service again.
        app.getSharedPreferences(Globals.PREFS_NAME, 0).edit()
                .putString("IntchLoadDate", String.valueOf(System.currentTimeMillis() - 15 * 86400000L)).commit();
        open();
        assertEquals(2, StubServers.requestCount("GetTollInterchangesEnter_Strict"));
        assertEquals(10, spinner(AndroidItems.getTollCalcBeginIntSpinner()).getCount());
    }

    /** An exit list asked for by a calculator that a newer one has replaced as the shared one is filed as exits. */
    @Test
    public void exitListOfEarlierCalculatorFiledAsExits() {
        open();
        // Keeps the first calculator so the test can drive it after a second one has opened.
        TollCalcActivityTRIPTalk first = tc;
        app.getSharedPreferences(Globals.PREFS_NAME, 0).edit()
                .putString("IntchLoadDate", String.valueOf(System.currentTimeMillis() - 15 * 86400000L)).commit();
        open(); // the new shared calculator's last request is the expired entry list
        assertEquals(2, StubServers.requestCount("GetTollInterchangesEnter_Strict"));
        // Points the helpers back at the first calculator.
        tc = first;
        pickBegin("Carlisle (226)");
        // The first calculator's entry list stays at 10, and its exit list lacks the chosen entry,
        // so the answer was filed as exits.
        assertEquals(10, spinner(AndroidItems.getTollCalcBeginIntSpinner()).getCount());
        assertFalse(labels(AndroidItems.getTollCalcEndIntSpinner()).contains("Carlisle (226)"));
    }

    /** Opens the calculator with the More features screen's second button and waits for the entry list. */
    private void open() {
        AltAdditionalFunctions more = Robolectric.buildActivity(AltAdditionalFunctions.class).setup().get();
        // The second button starts the calculator, and its intent is read back from the
        // application.
        more.findViewById(AndroidItems.getAdditlBtn2()).performClick();
        start(shadowOf(app).getNextStartedActivity());
    }

    private void start(Intent intent) {
        tc = Robolectric.buildActivity(TollCalcActivityTRIPTalk.class, intent).setup().get();
        // The entry list view turns visible once the entry list has loaded.
        AppHarness.waitFor("entry list", () -> tc.findViewById(AndroidItems.getTollCalcBeginInt()).getVisibility() == View.VISIBLE);
    }

    private void pickBegin(String label) {
        pick(AndroidItems.getTollCalcBeginIntSpinner(), label);
        // The calculate button turns visible once the exit list for the chosen entry has loaded.
        AppHarness.waitFor("exit list", () -> tc.findViewById(AndroidItems.getTollCalcCalcButton()).getVisibility() == View.VISIBLE);
    }

    private void calculate() {
        tc.findViewById(AndroidItems.getTollCalcCalcButton()).performClick();
        // Returns once the results section is shown.
        AppHarness.waitFor("results", () -> tc.findViewById(AndroidItems.getTollCalcResultsLL()).getVisibility() == View.VISIBLE);
    }

    private void pick(int spinnerId, String label) {
        // Finds the position by label; if the label is missing, the assertion below fails with the
        // label as its message.
        int pos = labels(spinnerId).indexOf(label);
        assertNotEquals(label, -1, pos);
        spinner(spinnerId).setSelection(pos);
        // With real spinner selection set in setUp, the listener is posted, so idling runs it
        // before the next step.
        shadowOf(tc.getMainLooper()).idle();
    }

    private ArrayList<String> labels(int spinnerId) {
        SpinnerAdapter a = spinner(spinnerId).getAdapter();
        ArrayList<String> l = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // Labels are whatever each adapter item prints through toString.
            l.add(a.getItem(i).toString());
        }
        return l;
    }

    private Spinner spinner(int id) {
        return (Spinner) tc.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) tc.findViewById(id)).getText().toString();
    }

    private static String sent() {
        java.util.Map<String, String> p = StubServers.lastRequest("GetTollDataDScomplete4");
        // Every toll request in these tests must carry isTollNew false and an empty DateOfTravel.
        assertTrue(p.get("isTollNew").equals("false") && p.get("DateOfTravel").isEmpty());
        // Builds the string in a fixed order, so the comparisons do not depend on the map's own
        // order.
        return "{StartInterchange=" + p.get("StartInterchange") + ", EndInterchange=" + p.get("EndInterchange") + ", ClassNum="
                + p.get("ClassNum") + ", AxelNum=" + p.get("AxelNum") + ", HighLowProfile=" + p.get("HighLowProfile") + "}";
    }
}
