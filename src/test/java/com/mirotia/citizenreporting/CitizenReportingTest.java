/*
 * Robolectric tests of citizen reporting: a report is built on ShellActivity opened with extra "1"
 * and ends in a popup whose title tells the outcome. The helpers chain in a fixed order. open
 * builds the screen, register answers its Register dialog and waitForCategories waits for the
 * server's categories. fix and answer then supply a location and picked answers, and submit
 * presses Submit and returns the title of the new "popup_msg" fragment. freshProcess clears the
 * GenFct and Report statics before each test, since they are kept between tests, and StubServers
 * records each report and image so the tests can check what was sent.
 */
package com.mirotia.citizenreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.generic.Globals;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mirotia.Activities.ShellActivity;
import com.mirotia.AppHarness;
import com.mirotia.citizenreporting.network.ConnectionDefaults;
import com.mirotia.citizenreporting.reports.Report;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stubs.StubServers;

/**
 * Job 24, citizen reporting: ShellActivity with the extra "1" against the replacement crep.asmx server
 * (stubs/data/citrep.txt: categories Report type (4 answers), Lane (3), Direction of travel (2)).
 * Legacy graphics: BitmapFactory.decodeFile in native mode needs java.io opened to Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CitizenReportingTest {
    /**
     * shadowOf(app) supplies the permission grant, and the app's private files directory holds the
     * JPEGs written here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each open(); answer pauses and resumes it around each detail screen.
     */
    private ActivityController<ShellActivity> ctl;
    private ShellActivity shell;

    /** The app's statics as a new process has them (the sandbox keeps them from test to test). */
    @Before
    public void freshProcess() {
        // Without this clearing, a report, location or category list left by an earlier test would
        // leak into the next one.
        GenFct.currentReport.clear();
        GenFct.lastLoc = null;
        GenFct.lastLocTime = null;
        GenFct.lastMapLat = 0;
        GenFct.lastMapLon = 0;
        Report.ITEMS.clear();
        Report.ITEM_ARRAY.clear();
        Report.ITEM_MAP.clear();
        AppHarness.startService();
        StubServers.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void reportGoesFromRegisterToSuccess() throws Exception {
        open();
        register("Ann Driver", "ann@example.org");
        // The device id is stored with the name in CitRepPrefs; only its length, 36, is checked,
        // and it must be the DeviceID sent with the report.
        String id = app.getSharedPreferences("CitRepPrefs", 0).getString("CitRepPrefId", "");
        assertEquals("Ann Driver", app.getSharedPreferences("CitRepPrefs", 0).getString("CitRepPrefName", ""));
        assertEquals(36, id.length());
        waitForCategories();
        ListView list = (ListView) shell.findViewById(android.R.id.list);
        // Row 1 is the second category; after answer(3), its subtitle (text2) shows the label that
        // was picked.
        assertEquals("Lane", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        String[] picked = answer(3);
        assertEquals(picked[1], ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

        shell.findViewById(R.id.btnComments).performClick();
        AlertDialog comments = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) comments.findViewById(R.id.txtComments)).setText("Deep hole near the ramp");
        click(comments, DialogInterface.BUTTON_POSITIVE);
        // The fix comes before "use my location" is ticked, so the screen can report a location as
        // available.
        fix(40.2265, -76.8811);
        shell.findViewById(R.id.rbUseMyLoc).performClick();
        assertEquals("Current location is available.", ((TextView) shell.findViewById(R.id.tvLocAvail)).getText().toString());

        File photo = jpeg(new File(app.getFilesDir(), "pothole.jpg"));
        Intent pick = gallery();
        assertEquals("image/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(shell).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals("Success", submit());
        Map<String, String> sent = StubServers.reports().get(0);
        assertEquals(GenFct.lastReportNum, sent.get("id"));
        assertEquals(id, sent.get("DeviceID"));
        assertEquals("Deep hole near the ramp", sent.get("strText"));
        assertEquals("40.2265", sent.get("Latitude"));
        assertEquals("-76.8811", sent.get("Longitude"));
        // The report sends the server's code for the picked label, not the label itself; for
        // example the label "Pothole" maps to "PH".
        assertEquals(Report.cd.resp.getMultiLoadDynamic().get("CitRepCategory1").get(picked[1]), sent.get("CitRepCategory1"));
        assertTrue(sent.get("pickedValues").contains("\"CitRepCategory1\":\"" + sent.get("CitRepCategory1") + "\""));
        byte[] img = StubServers.reportImage(sent.get("id"));
        // JPEG data begins with the bytes FF D8, so 0xD8 at index 1 shows that a JPEG image was
        // uploaded.
        assertEquals((byte) 0xD8, img[1]);
        // After a successful submit the answers are cleared, so the Lane row's subtitle is empty
        // again.
        assertEquals("", Report.ITEM_ARRAY.get(1).get("subtitle"));
    }

    @Test
    public void registerExitClosesAndARegisteredUserIsNotAskedAgain() throws Exception {
        open();
        // Exit on Register closes the screen without registering.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shell.isFinishing());
        open();
        register("Ann Driver", "ann@example.org");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        open();
        // The third open shows no new dialog, so a registered user is not asked again.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Every answer of every category comes from getConnectionIDxml, and a new load replaces the old one. */
    @Test
    public void categoriesAndAnswersAreParsedFromTheServer() throws Exception {
        open();
        register("Ann Driver", "ann@example.org");
        waitForCategories();
        // Recorded so the second open can be told apart by a new connection id.
        final String first = connectionId();
        open();
        AppHarness.waitFor("second load", () -> !first.equals(connectionId()));
        assertEquals(2, StubServers.requestCount("citrep.getConnectionIDxml"));
        assertEquals("[Report type, Lane, Direction of travel]", Report.ITEMS.toString());
        Map<String, String> answers = new HashMap<String, String>();
        // Keys run CitRepCategory0 to 2; their label-to-code maps together hold 4 + 3 + 2 = 9
        // answers.
        for (int i = 0; i < 3; i++) {
            answers.putAll(Report.cd.resp.getMultiLoadDynamic().get("CitRepCategory" + i));
        }
        assertEquals(9, answers.size());
        assertEquals("PH", answers.get("Pothole"));
        assertEquals("S", answers.get("Shoulder"));
        assertEquals("W", answers.get("Westbound"));
        shadowOf((ListView) shell.findViewById(android.R.id.list)).performItemClick(0);
        RadioGroup choices = detail(shadowOf(shell).getNextStartedActivity());
        // A LinkedHashSet drops repeated labels, so the size 4 proves that the four radio buttons
        // carry distinct labels.
        Set<String> labels = new LinkedHashSet<String>();
        for (int i = 0; i < choices.getChildCount(); i++) {
            labels.add(((RadioButton) choices.getChildAt(i)).getText().toString());
        }
        assertEquals(4, labels.size());
        assertTrue(labels.contains("Damaged sign or guardrail"));
        fix(40.2265, -76.8811);
        answer(3);
        shell.findViewById(R.id.rbUseMyLoc).performClick();
        assertEquals("Success", submit());
        // The report carries the connection id of the latest load, not the first one.
        assertEquals(connectionId(), StubServers.reports().get(0).get("ConnectionID"));
    }

    @Test
    public void submitRefusesAReportWithoutLocationOrAnswers() throws Exception {
        open();
        register("Ann Driver", "ann@example.org");
        waitForCategories();
        answer(3);
        // Three answers but no location give "Location Error".
        assertEquals("Location Error", submit());
        // "Use my location" before the first fix
        shell.findViewById(R.id.rbUseMyLoc).performClick();
        assertEquals("Location Error", submit());
        // a point picked on the map, then "use my location" still without a fix
        shell.findViewById(R.id.rbSelectLoc).performClick();
        // A point picked on the map does not count once "use my location" is ticked again while
        // there is still no fix.
        dragOnMap(new LatLng(40.3, -76.9));
        shell.findViewById(R.id.rbUseMyLoc).performClick();
        assertEquals("Location Error", submit());
        // None of the refused reports reached the server.
        assertEquals(0, StubServers.requestCount("citrep.logCustomerReport"));

        fix(40.2265, -76.8811);
        assertEquals("Success", submit());
        // After a successful submit the answers are cleared, so answering two of three rows leaves
        // one missing.
        answer(2);
        assertEquals("Missing Selections", submit());
        assertEquals(1, StubServers.requestCount("citrep.logCustomerReport"));
    }

    @Test
    public void aPointPickedOnTheMapIsTheReportedPlace() throws Exception {
        open();
        register("Ann Driver", "ann@example.org");
        waitForCategories();
        fix(40.2265, -76.8811);
        answer(3);
        shell.findViewById(R.id.rbSelectLoc).performClick();
        // Leaving the marker where it starts puts the report at the fix, 40.2265.
        dragOnMap(null);
        assertEquals("Success", submit());
        assertEquals("40.2265", StubServers.reports().get(0).get("Latitude"));

        answer(3);
        shell.findViewById(R.id.rbSelectLoc).performClick();
        dragOnMap(new LatLng(40.3, -76.9));
        assertEquals("Success", submit());
        assertEquals("40.3", StubServers.reports().get(1).get("Latitude"));
        assertEquals("-76.9", StubServers.reports().get(1).get("Longitude"));
        // After a drag, Latitude and Longitude are the map point, and the device fix still goes as
        // ReportLatitude.
        assertEquals("40.2265", StubServers.reports().get(1).get("ReportLatitude"));
    }

    @Test
    public void aCameraPhotoIsUploadedAndACancelledOneIsNot() throws Exception {
        readyAtMyLocation();
        Intent cam = camera();
        // The app names the file the camera should write in EXTRA_OUTPUT; the test writes a JPEG
        // there and returns RESULT_OK with no data intent.
        jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(shell).receiveResult(cam, Activity.RESULT_OK, null);
        assertEquals("Success", submit());
        assertNotNull(StubServers.reportImage(StubServers.reports().get(0).get("id")));

        answer(3);
        // A cancelled capture sends the report without an image.
        shadowOf(shell).receiveResult(camera(), Activity.RESULT_CANCELED, null);
        assertEquals("Success", submit());
        assertEquals(2, StubServers.reports().size());
        assertNull(StubServers.reportImage(StubServers.reports().get(1).get("id")));
    }

    /** A detail screen for an unknown category, or with the saved defaults gone, shows only Save, and Save does nothing. */
    @Test
    public void aDetailScreenWithoutItsChoicesOnlyOffersSave() throws Exception {
        open();
        register("Ann Driver", "ann@example.org");
        waitForCategories();
        // "Weather" is not one of the server's categories, so the screen has no choices and Save
        // leaves it open.
        Intent unknown = new Intent(app, ReportItemDetailActivity.class).putExtra("item_id", "Weather");
        ReportItemDetailActivity detail = Robolectric.buildActivity(ReportItemDetailActivity.class, unknown).setup().get();
        detail.findViewById(R.id.btnSave).performClick();
        assertFalse(detail.isFinishing());
        // With the saved connection defaults deleted, even a known row has no choices: llInner is
        // empty and Save does nothing.
        assertTrue(new File(app.getFilesDir(), GenFct.CONN_DEFAULTS_FILE).delete());
        shadowOf((ListView) shell.findViewById(android.R.id.list)).performItemClick(1);
        detail = Robolectric.buildActivity(ReportItemDetailActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.llInner)).getChildCount());
        detail.findViewById(R.id.btnSave).performClick();
        assertFalse(detail.isFinishing());
    }

    /** A gallery answer without a picture, an unreadable file and a picture stored upside down. */
    @Test
    public void galleryAnswersWithoutAReadablePictureStillSendTheReport() throws Exception {
        readyAtMyLocation();
        // RESULT_OK without a data intent gives no picture, and the report still succeeds.
        shadowOf(shell).receiveResult(gallery(), Activity.RESULT_OK, null);
        assertEquals("Success", submit());
        answer(3);
        File notes = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // With invalid image data refused, decoding the text file fails, so the submit ends in
        // "Error" and the Submit button is shown again.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(shell).receiveResult(gallery(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals("Error", submit());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.btnSubmitReport).getVisibility());
        answer(3);
        File photo = jpeg(new File(app.getFilesDir(), "upside.jpg"));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        shadowOf(shell).receiveResult(gallery(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("Success", submit());
        // Three reports reached StubServers, including the one whose picture could not be read;
        // the rotated one is at index 2.
        assertEquals(3, StubServers.reports().size());
        byte[] sent = StubServers.reportImage(StubServers.reports().get(2).get("id"));
        // The source is 640×480; a 180° turn keeps the width, and the sent picture may be no wider
        // than 640.
        assertTrue(ImageIO.read(new ByteArrayInputStream(sent)).getWidth() <= 640);
    }

    /** Every request carries the time it was sent; an ErrorMessage reply or a failed image upload is shown as an error. */
    @Test
    public void aReportCarriesItsSendingTimeAndServerFailuresAreShown() throws Exception {
        readyAtMyLocation();
        assertEquals("Success", submit());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // dateSent starts with today's date in yyyy-MM-dd form.
        assertTrue(StubServers.reports().get(0).get("dateSent").startsWith(today));
        // An ErrorMessage in the reply is shown as "Error", and Submit becomes visible again for
        // another try.
        StubServers.set("citrep.logCustomerReport", "<Root><ErrorMessage>Unknown connection</ErrorMessage></Root>");
        answer(3);
        assertEquals("Error", submit());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.btnSubmitReport).getVisibility());
        StubServers.set("citrep.logCustomerReport", null);
        // null puts back the normal report reply; an empty reply to the image upload then makes
        // the submit end in "Error".
        StubServers.set("citrep.logCustomerReportImage", "");
        File photo = jpeg(new File(app.getFilesDir(), "pothole.jpg"));
        shadowOf(shell).receiveResult(gallery(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("Error", submit());
        // Of the three submits, two are recorded as reports.
        assertEquals(2, StubServers.reports().size());
    }

    /** Leaving the screen before the location client has connected. */
    @Test
    public void theScreenCanPauseBeforeLocationConnects() {
        Intent intent = new Intent(app, ShellActivity.class).putExtra(Globals.SHARED_INTENT_IDENTIFIER, "1");
        // Only create, start and resume are run, not the full setup, so the screen pauses before
        // the location client can have connected.
        ctl = Robolectric.buildActivity(ShellActivity.class, intent).create().start().resume();
        ctl.pause();
        ctl.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A fix after the pause and resume still updates GenFct.lastLoc.
        fix(40.2265, -76.8811);
        assertEquals(40.2265, GenFct.lastLoc.getLatitude(), 0);
    }

    private static String connectionId() {
        // Report.cd.resp must be a ConnectionDefaultsResp here, or the cast fails.
        return ((ConnectionDefaults.ConnectionDefaultsResp) Report.cd.resp).getConnectionID();
    }

    private void open() {
        Intent intent = new Intent(app, ShellActivity.class).putExtra(Globals.SHARED_INTENT_IDENTIFIER, "1");
        // Each call builds a new ShellActivity, and ctl and shell then point at it.
        ctl = Robolectric.buildActivity(ShellActivity.class, intent).setup();
        shell = ctl.get();
    }

    private void register(String name, String email) {
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        // Fails early if the latest dialog is not the Register dialog.
        assertEquals("Register", shadowOf(register).getTitle().toString());
        ((EditText) register.findViewById(R.id.txtName)).setText(name);
        ((EditText) register.findViewById(R.id.txtEmail)).setText(email);
        click(register, DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registered, categories loaded, a fix, "use my location" ticked and three answers picked. */
    private void readyAtMyLocation() {
        open();
        register("Ann Driver", "ann@example.org");
        waitForCategories();
        fix(40.2265, -76.8811);
        shell.findViewById(R.id.rbUseMyLoc).performClick();
        answer(3);
    }

    private void waitForCategories() {
        // Both conditions are needed: the parsed items, and the list having laid out its three
        // rows.
        AppHarness.waitFor("categories", () -> Report.ITEMS.size() == 3
                && ((ListView) shell.findViewById(android.R.id.list)).getChildCount() == 3);
    }

    /** Opens the first rows' detail screens as Android would and picks their first answers; returns them. */
    private String[] answer(int rows) {
        String[] picked = new String[rows];
        for (int row = 0; row < rows; row++) {
            // The pause, the build of the detail screen and the resume imitate how Android covers
            // the list with a detail screen and then returns to it. The resume and the idle let
            // the list show the new answer.
            shadowOf((ListView) shell.findViewById(android.R.id.list)).performItemClick(row);
            Intent open = shadowOf(shell).getNextStartedActivity();
            assertEquals(ReportItemDetailActivity.class.getName(), open.getComponent().getClassName());
            ctl.pause();
            RadioGroup choices = detail(open);
            choices.getChildAt(0).performClick();
            // Clicking a choice finishes the detail screen at once.
            assertTrue(((Activity) choices.getContext()).isFinishing());
            picked[row] = ((RadioButton) choices.getChildAt(0)).getText().toString();
            ctl.resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picked;
    }

    private static RadioGroup detail(Intent open) {
        ReportItemDetailActivity detail = Robolectric.buildActivity(ReportItemDetailActivity.class, open).setup().get();
        // The choices are a RadioGroup that is the first child of llInner.
        return (RadioGroup) ((ViewGroup) detail.findViewById(R.id.llInner)).getChildAt(0);
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling runs the location callbacks, so GenFct sees the fix before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the open map popup, drags the marker to "to" (null: leaves it) and presses OK. */
    private void dragOnMap(LatLng to) {
        // The idle lets the map popup attach before the map fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) shell.getFragmentManager().findFragmentById(R.id.mapfragmentpopup)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        // map[0] is read right after getMapAsync, so the callback has already stored the map by
        // then; the one-element array is what lets the anonymous class store it.
        Marker marker = map[0].getMarkers().get(0);
        if (to != null) {
            map[0].dragMarker(marker, to);
        }
        // The map popup is the "popup_msg" Popup; OK confirms the marker's place.
        Popup popup = (Popup) shell.getSupportFragmentManager().findFragmentByTag("popup_msg");
        click((AlertDialog) popup.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private Intent gallery() {
        shell.findViewById(R.id.btnAddImage).performClick();
        // In the add-image dialog, item 0 is the gallery and item 1 (used in camera) is the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return shadowOf(shell).getNextStartedActivityForResult().intent;
    }

    private Intent camera() {
        shell.findViewById(R.id.btnAddImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent cam = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        return cam;
    }

    private static File jpeg(File f) throws Exception {
        // A 640×480 grey bitmap saved as JPEG at quality 90 gives a small, readable picture.
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff808080);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Presses Submit and returns the title of the popup it leads to. */
    private String submit() {
        // The popup showing before the press is kept, so the wait ends only when a different popup
        // has replaced it.
        final Fragment before = shell.getSupportFragmentManager().findFragmentByTag("popup_msg");
        shell.findViewById(R.id.btnSubmitReport).performClick();
        AppHarness.waitFor("popup", () -> shell.getSupportFragmentManager().findFragmentByTag("popup_msg") != before);
        Popup p = (Popup) shell.getSupportFragmentManager().findFragmentByTag("popup_msg");
        // Dismissed so it does not stay behind for the next submit; its title is still read after
        // the dismiss.
        p.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return p.getTitle();
    }
}
