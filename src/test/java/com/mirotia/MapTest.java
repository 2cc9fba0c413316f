/*
 * Drives the map screen end to end under Robolectric. Each test grants location permission, starts
 * the app's service through AppHarness, and walks from the launcher through the EULA to the
 * driving-mode screen with a simulated GPS location. It then taps the map button and waits for the
 * GoogleMap that the map fragment hands back. Markers, polylines, tile overlays and dialogs are
 * read off that map, and server traffic is checked through StubServers' request counts and last
 * requests. Tests change static Globals fields and rely on endProcess to put many of them back, so
 * openDrivingMode must run before openMap, which clicks a button on the screen it stores.
 */
package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.generic.Globals;
import com.generic.HomeScreen;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;
import com.mirotia.Activities.GMap;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeotalkerLibrary.R;
import com.mirotia.Helpers.GMapLayer;
import com.mirotia.Helpers.LegendIcon;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.MarkerDetailsLoad;
import com.mirotia.Helpers.NJCamera;
import com.mirotia.Helpers.NJCameraData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.StubServers;

/** Jobs 20-23: the map with its advisories, layers, overlays and legend, and directions, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private InitLogin screen;
    /**
     * Kept so a test can take the map screen through pause, stop and destroy before opening a
     * fresh one with openMap.
     */
    private ActivityController<GMap> mapCtl;
    /**
     * Filled by the getMapAsync callback in openMap and set to null just before it, so each wait
     * sees the map of the newest screen rather than one left from an earlier opening.
     */
    private GoogleMap map;

    @Before
    public void startService() {
        // Granted before the service starts, so the service and the screens find both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The driving-mode screen must show the map button that openMap clicks; endProcess sets
        // this back to false.
        Globals.MAIN_MAP_BTN_VISIBLE = true;
        AppHarness.startService();
        StubServers.reset();
        // ShadowMediaPlayer only accepts data sources it has media info for, so each of the six
        // advisory audio URLs is registered; MediaInfo(3000, 0) gives each one a 3000 ms duration
        // and no preparation delay.
        for (int i = 1001; i <= 1006; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://geotalk.toll-road.example/gtsvc/audio/adv_" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    @After
    public void endProcess() {
        // Globals is static and outlives each test instance, so the flags, lists and route that
        // tests here change are put back before the next test runs.
        Globals.MAIN_MAP_BTN_VISIBLE = false;
        Globals.SHOW_GOOGLE_TRAFFIC = false;
        Globals.mapOverlays.clear();
        Globals.legendIcons.clear();
        Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = -1;
        Globals.useManualRoutes = true;
        Globals.ROUTE_POINTS = null;
        AppHarness.stopService();
        StubServers.reset();
    }

    /** Launcher, home screen, driving mode, bound to the service, at a place near the replacement's highway. */
    private void openDrivingMode() {
        // StartupController records the Intent for HomeScreen, and getNextStartedActivity takes
        // that Intent to build the home screen it started.
        Robolectric.buildActivity(StartupController.class).setup();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popup_msg")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the EULA of a first start
        home.findViewById(R.id.ButtonTop01).performClick();
        ActivityController<InitLogin> c = Robolectric.buildActivity(InitLogin.class, shadowOf(app).getNextStartedActivity()).setup();
        // Robolectric's setup does not deliver window focus, so it is given here as a device would
        // give it once the screen is shown.
        c.windowFocusChanged(true);
        screen = c.get();
        // Waits until connection info has arrived and no connection ID is still loading, so the
        // location below is sent only once the session exists.
        AppHarness.waitFor("connection", () -> Globals.CURRENT_CONN_INFO != null && !Globals.IS_LOADING_CONN_ID);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(40.2270);
        loc.setLongitude(-76.7700);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the location to the listeners registered with it; the
        // wait below holds until Globals.LAST_LAT shows the latitude 40.2270 has arrived.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        AppHarness.waitFor("location", () -> Globals.LAST_LAT == 40.2270);
    }

    /** The map button: 560 to the service, its getMapAdvisories, 1115 back, startGMap's Intent; then the map is ready. */
    private GMap openMap() {
        return openMap(null);
    }

    /** As openMap, with the AsyncTasks that the map starts kept in held until release. */
    private GMap openMap(List<Runnable> held) {
        // Takes every Intent recorded so far, so that the Intent peeked below can only be the one
        // the map button started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' Intents
        }
        screen.findViewById(R.id.btnAdvMap).performClick();
        // peekNextStartedActivity leaves the Intent in place, so the following
        // getNextStartedActivity still returns it.
        AppHarness.waitFor("the map's Intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(GMap.class.getName(), in.getComponent().getClassName());
        // Set before the screen is built so the AsyncTasks started while it is created go into
        // held instead of running; this lasts until release puts the serial executor back.
        if (held != null) {
            ShadowPausedAsyncTask.overrideExecutor(held::add);
        }
        mapCtl = Robolectric.buildActivity(GMap.class, in).setup();
        mapCtl.windowFocusChanged(true);
        GMap g = mapCtl.get();
        // Cleared first because a map from an earlier opening would otherwise satisfy the wait at
        // once.
        map = null;
        ((SupportMapFragment) g.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map = m);
        AppHarness.waitFor("the map", () -> map != null);
        return g;
    }

    private Marker marker(String title) {
        return marker(title, -1);
    }

    /**
     * Returns the first marker with the title whose icon has the given resource ID, or any icon
     * when drawable is -1, and null when none matches; marker("Highspire camera",
     * R.drawable.cam32) therefore picks the video-layer marker, not a camera marker with another
     * icon.
     */
    private Marker marker(String title, int drawable) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle()) && (drawable == -1 || m.getIcon().getResourceId() == drawable)) {
                return m;
            }
        }
        return null;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mapShowsTheServersAdvisoriesAndTheirDetails() {
        // A route saved before the map opens; the map draws it as its first polyline, which is
        // compared with the decoded string further down.
        app.getSharedPreferences(Globals.PREFS_NAME, 0).edit().putString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, "_p~iF~ps|U_ulLnnqC_mqNvxq`@").commit();
        openDrivingMode();
        GMap g = openMap();
        // within 10 miles: 1001 caution.png, 1003 C, 1006 an image of the server
        AppHarness.waitFor("markers", () -> map.getMarkers().size() == 4);
        // One request while the map opened; the refresh at the end is detected by a new Your
        // location marker object rather than by this count.
        assertEquals(1, StubServers.requestCount("getMapAdvisories"));
        assertEquals(R.drawable.caution, marker("Disabled vehicle").getIcon().getResourceId());
        assertEquals(R.drawable.caution, marker("Crash, road closed").getIcon().getResourceId());
        // This icon is built from an image the server returned, so it is checked through its
        // bitmap width instead of a resource ID.
        assertEquals(32, marker("Highspire plaza").getIcon().getBitmap().getWidth());
        final Marker you = marker("Your location");
        assertEquals("You are here", you.getSnippet());
        assertEquals(40.2270, you.getPosition().latitude, 1e-9);
        // The polyline's points must equal the decode of the very string saved in the preferences,
        // so the map draws the saved route unchanged.
        assertEquals(PolyUtil.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@"), map.getPolylines().get(0).getPoints());

        Marker crash = marker("Crash, road closed");
        // A marker click shows its info window, whose title and snippet views are then read.
        map.clickMarker(crash);
        assertTrue(crash.isInfoWindowShown());
        assertEquals("Crash, road closed", ((TextView) crash.getInfoWindowView().findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) crash.getInfoWindowView().findViewById(R.id.snippet)).getText().toString().startsWith("All westbound lanes closed"));
        // Tapping the info window opens the details dialog through the main looper, so the looper
        // is idled before the latest dialog is read.
        map.clickInfoWindow(crash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Crash, road closed", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("All westbound lanes closed by a crash"));

        // Refresh replaces the markers: the wait holds until the Your location lookup returns a
        // different Marker object, and the count that follows shows nothing was lost or doubled.
        shadowOf(g).clickMenuItem(R.id.mapRefresh);
        AppHarness.waitFor("refresh", () -> marker("Your location") != you);
        assertEquals(4, map.getMarkers().size());
    }

    private int markersWithIcon(int drawable) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            n += m.getIcon().getResourceId() == drawable ? 1 : 0;
        }
        return n;
    }

    /** The item of the map's own menu, which Android hands to the screen when it is tapped. */
    private static MenuItem menuItem(GMap g, int id) {
        // mapMenu is a private field of GMap, read by reflection so the test can hand
        // onOptionsItemSelected the screen's own MenuItem.
        try {
            Field menu = GMap.class.getDeclaredField("mapMenu");
            menu.setAccessible(true);
            return ((Menu) menu.get(g)).findItem(id);
        } catch (ReflectiveOperationException e) {
            // Turned into an AssertionError so a missing or renamed field fails the test without
            // every caller declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Menu Layers, the given rows toggled, Save. */
    private boolean[] toggleLayers(GMap g, int... rows) {
        // Opens the Layers dialog with the real menu item and idles the looper so the dialog is
        // showing before its list is read.
        g.onOptionsItemSelected(menuItem(g, R.id.mapLayers));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = latestDialog();
        // The check states of rows 0 and 1 are recorded before any click, so the caller sees which
        // layers were already chosen; with only plazas saved this is {false, true}.
        boolean[] shown = {d.getListView().isItemChecked(0), d.getListView().isItemChecked(1)};
        // Each listed row is clicked once, so a row given twice is toggled on and back off.
        for (int r : rows) {
            shadowOf(d.getListView()).performItemClick(r);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void layersLoadFromTheLayerServiceAndAreRemembered() {
        String service = "http://www.toll-road.example/wsvc/tolls.asmx/GetInterchangesPlazasMilepostLatLonDS";
        SharedPreferences prefs = app.getSharedPreferences(Globals.PREFS_NAME, 0);
        prefs.edit().putStringSet(Globals.PREF_MAP_MARKER_LAYERS, Collections.singleton(service + "PlazasService Plazas")).commit();
        openDrivingMode();
        GMap g = openMap();
        // Eight markers: the four service plazas of the saved layer plus the four markers that are
        // not part of any layer.
        AppHarness.waitFor("the saved layer", () -> markersWithIcon(R.drawable.service) == 4 && map.getMarkers().size() == 8);
        final Marker you = marker("Your location");
        shadowOf(g).clickMenuItem(R.id.mapRefresh);
        AppHarness.waitFor("refresh", () -> marker("Your location") != you);
        assertEquals(8, map.getMarkers().size());

        // Row 0 is interchanges; before its click only row 1, the plazas, was checked, which the
        // returned array shows.
        assertTrue(Arrays.equals(new boolean[]{false, true}, toggleLayers(g, 0)));
        assertEquals("Interchanges", latestDialog().getListView().getAdapter().getItem(0));
        // Interchanges come from the same service as the plazas, so its request count covers both
        // layers.
        AppHarness.waitFor("interchanges", () -> markersWithIcon(R.drawable.toll) == 9);
        assertEquals(2, StubServers.requestCount("GetInterchangesPlazasMilepostLatLonDS"));
        // The loaded layer is written to a file named for the layer, and its save time is kept in
        // the preferences.
        assertTrue(new File(app.getFilesDir(), "TTLayerIntch").length() > 0);
        assertFalse(prefs.getString("TTLayerIntchSaveTime", "").isEmpty());
        // Row 1 unticks the plazas, leaving no service-icon markers.
        toggleLayers(g, 1);
        assertEquals(0, markersWithIcon(R.drawable.service));
        // Each saved entry joins the service URL, the layer's key and its title, as both strings
        // above show, so only the interchanges entry remains.
        assertEquals(Collections.singleton(service + "InterchangesInterchanges"), prefs.getStringSet(Globals.PREF_MAP_MARKER_LAYERS, null));

        // The screen is destroyed and a new one opened, which must reload the chosen layer from
        // the saved set.
        mapCtl.pause().stop().destroy();
        openMap();
        AppHarness.waitFor("the choice again", () -> markersWithIcon(R.drawable.toll) == 9);
        assertEquals(0, markersWithIcon(R.drawable.service));
    }

    @Test
    public void layersTickedWhileOneLoadsAllLoadAndOnesWithServerIconsCanBeUnticked() {
        String service = "http://www.toll-road.example/wsvc/tolls.asmx/GetInterchangesPlazasMilepostLatLonDS";
        app.getSharedPreferences(Globals.PREFS_NAME, 0).edit().putStringSet(Globals.PREF_MAP_MARKER_LAYERS, Collections.singleton(service + "PlazasService Plazas")).commit();
        // Changes the shared plazas layer in Globals.mapLayers so its markers use an image from
        // the server instead of a resource.
        Globals.mapLayers[1].setIconToUse("http://www.toll-road.example/cams/26.png"); // plazas drawn with an image of the server
        openDrivingMode();
        List<Runnable> held = new ArrayList<>();
        // The map's AsyncTasks are held, so the saved plazas are still loading while the Layers
        // dialog opens.
        GMap g = openMap(held);
        g.onOptionsItemSelected(menuItem(g, R.id.mapLayers)); // the saved plazas end loading with the dialog open
        release(held);
        AppHarness.waitFor("the plazas", () -> map.getMarkers().size() == 8);

        mapCtl.pause().stop().destroy();
        // Reopened with tasks held again, so interchanges are ticked while the saved plazas have
        // not yet loaded.
        g = openMap(held);
        toggleLayers(g, 0); // while the saved plazas load
        release(held);
        // Seventeen markers: nine interchanges, four plazas and the four that belong to no layer.
        AppHarness.waitFor("both layers", () -> markersWithIcon(R.drawable.toll) == 9 && map.getMarkers().size() == 17);
        toggleLayers(g, 0, 1);
        // With both rows unticked only those four remain, including plazas drawn with server
        // images.
        assertEquals(4, map.getMarkers().size());
    }

    private static void release(List<Runnable> held) {
        // The serial executor is put back before the held tasks run, so any AsyncTask they start
        // goes straight through rather than into the list being walked; the held tasks then run in
        // the order they were held.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        held.clear();
    }

    private static void texts(View v, List<String> out) {
        // A hidden view is skipped with all its children, so the list holds only what the user
        // could see.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any non-empty TextView counts, including its subclasses such as switches and buttons,
        // collected depth first in layout order so callers can assert on the order.
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Menu Overlays, the overlay's switch turned on, Save; returns the texts the dialog showed after the switch. */
    private List<String> chooseOverlay(GMap g, int overlay) {
        // The dialog is idled in, then found as the DialogFragment tagged dialog; its view holds
        // the switches.
        shadowOf(g).clickMenuItem(R.id.mapOverlays);
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay argument is used directly as the view ID of the switch, as 0 for the tile
        // overlay and 1 for Google traffic in the test below.
        View v = ((DialogFragment) g.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((Switch) v.findViewById(overlay)).performClick();
        // Texts are collected after the switch is clicked and before Save, so they show what the
        // switch revealed.
        List<String> shown = new ArrayList<>();
        texts(v, shown);
        v.findViewById(R.id.btnSaveOverlays).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void overlaysSwitchGoogleTrafficAndInrixTilesWithTheirLegends() throws Exception {
        // One tile overlay with one legend item, Google traffic offered, and one icon legend
        // entry; endProcess clears these Globals again.
        Globals.SHOW_GOOGLE_TRAFFIC = true;
        GMapLayer inrix = new GMapLayer("INRIX Traffic", "", GMap.INRIX_QK_TRAFFIC, true);
        inrix.addLegendItem("Free flow", "2e9e3e");
        Globals.mapOverlays.add(inrix);
        Globals.legendIcons.add(new LegendIcon("Incident", R.drawable.caution));
        openDrivingMode();
        GMap g = openMap();

        // Switch 1 turns on Google traffic: the first eight visible texts are the icon legend with
        // its entry, the tile overlay's name, Google Traffic and its four speed labels.
        List<String> shown = chooseOverlay(g, 1);
        assertEquals(Arrays.asList("Icon Legend", "Incident", "INRIX Traffic", "Google Traffic", "Fast", "Below Average", "Slow", "Very Slow"),
                shown.subList(0, 8));
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.getTileOverlays().isEmpty());

        // Switch 0 chooses the tile overlay, whose legend item appears, and turns Google traffic
        // off.
        assertTrue(chooseOverlay(g, 0).contains("Free flow"));
        assertFalse(map.isTrafficEnabled());
        AppHarness.waitFor("INRIX tiles", () -> map.getTileOverlays().size() == 1);
        // One token request was made before the tile overlay was drawn.
        assertEquals(1, StubServers.requestCount("appToken"));
        assertEquals(0, app.getSharedPreferences(Globals.PREFS_NAME, 0).getInt(Globals.PREF_LAST_MAP_OVERLAY, -1));
        URL tile = map.getVisibleTileUrls().get(0);
        // The tile path ends in exactly ten characters, each a digit from 0 to 3.
        assertTrue(tile.toString(), tile.getPath().matches("/v1/tiles/[0-3]{10}"));
        assertTrue(tile.getQuery(), tile.getQuery().contains("&FRCLevel=1%2C2&penWidth=6&speedBucketId=0&opacity=60"));
        // The tile URL is answered with status 200 by the server the tests run against.
        assertEquals(200, ((HttpURLConnection) tile.openConnection()).getResponseCode());

        // Eleven overlays in all; switch ID 1 still reaches the Google traffic switch.
        for (int i = 0; i < 10; i++) { // more than ten overlays
            Globals.mapOverlays.add(new GMapLayer("Tiles " + i, "", "http://tiles.example/%d/%d/%d.png", true));
        }
        chooseOverlay(g, 1);
        assertTrue(map.isTrafficEnabled());
    }

    /** InitLogin's Directions button (Google Maps is installed): the route dialog. */
    private View openDirections() {
        // A package with the Google Maps package ID is installed in the shadow package manager, so
        // the app finds Google Maps present.
        PackageInfo maps = new PackageInfo();
        maps.packageName = Globals.GOOGLE_MAPS_PKG_ID;
        shadowOf(app.getPackageManager()).installPackage(maps);
        screen.findViewById(R.id.btnDirections).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** Types into a route field and takes the first Places suggestion. */
    private static String pick(View dialog, int field, String typed) {
        // Focus is requested and text set as a user would type, and the wait holds until the
        // Places adapter has suggestions.
        final AutoCompleteTextView t = dialog.findViewById(field);
        t.requestFocus();
        t.setText(typed);
        AppHarness.waitFor("suggestions for " + typed, () -> t.getAdapter().getCount() > 0);
        t.showDropDown(); // as the field does once its window has focus
        shadowOf(Looper.getMainLooper()).idle();
        // The first suggestion is selected and completed, which replaces the typed prefix with the
        // suggestion's full text, returned to the caller.
        t.setListSelection(0);
        t.performCompletion();
        return t.getText().toString();
    }

    @Test
    public void directionsSaveTheServersRouteAndTheMapDrawsAndClearsIt() {
        openDrivingMode();
        View d = openDirections();
        // The typed prefixes harris and lanc must complete to full place names.
        assertEquals("Harrisburg, PA, USA", pick(d, R.id.from, "harris"));
        assertEquals("Lancaster, PA, USA", pick(d, R.id.to, "lanc"));
        d.findViewById(R.id.load_directions).performClick();
        AppHarness.waitFor("the route", () -> Globals.ROUTE_POINTS != null);
        // The origin sent to the server is the completed text, not the typed prefix.
        assertEquals("Harrisburg, PA, USA", StubServers.lastRequest("getDirectionsRoute").get("origin"));
        // The confirmation is an AlertDialog that may still be on its way after ROUTE_POINTS is
        // set, so the wait holds until it is showing.
        AppHarness.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your route has been saved.", shadowOf(latestDialog()).getMessage().toString());
        // The route's first point lies at latitude 40.2732, within 1e-5.
        assertEquals(40.2732, Globals.ROUTE_POINTS.get(0).latitude, 1e-5);
        String saved = app.getSharedPreferences(Globals.PREFS_NAME, 0).getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, "");
        // The saved encoded polyline decodes back to exactly ROUTE_POINTS.
        assertEquals(Globals.ROUTE_POINTS, PolyUtil.decode(saved));

        GMap g = openMap();
        // The map opened after saving draws that route as its single polyline.
        assertEquals(1, map.getPolylines().size());
        assertEquals(Globals.ROUTE_POINTS, map.getPolylines().get(0).getPoints());
        // Clear route removes the polyline, sets ROUTE_POINTS to null, empties the saved string
        // and shows a Cleared Route dialog.
        shadowOf(g).clickMenuItem(R.id.mapClearRoute);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getPolylines().isEmpty());
        assertNull(Globals.ROUTE_POINTS);
        assertEquals("", app.getSharedPreferences(Globals.PREFS_NAME, 0).getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, ""));
        assertEquals("Cleared Route", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void directionsFromHereHandOverToGoogleMapsNavigation() {
        // With manual routes off, directions go to Google Maps navigation; endProcess sets this
        // back to true.
        Globals.useManualRoutes = false;
        openDrivingMode();
        View d = openDirections();
        ((CheckBox) d.findViewById(R.id.cur_loc_cb)).performClick();
        // Ticking current location hides the From field, so only a destination is typed.
        assertEquals(View.GONE, d.findViewById(R.id.from).getVisibility());
        ((TextView) d.findViewById(R.id.to)).setText("Hershey");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' Intents
        }
        d.findViewById(R.id.load_directions).performClick();
        AppHarness.waitFor("Google Maps", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent nav = shadowOf(app).getNextStartedActivity();
        // Navigation is started in the Google Maps package with the destination as typed.
        assertEquals("google.navigation:q=Hershey", nav.getDataString());
        assertEquals(Globals.GOOGLE_MAPS_PKG_ID, nav.getPackage());
        // The server is still asked for a route from the device's position, sent as 40.227,-76.77
        // with trailing zeros dropped, and ROUTE_POINTS is kept.
        assertEquals("40.227,-76.77", StubServers.lastRequest("getDirectionsRoute").get("origin"));
        assertNotNull(Globals.ROUTE_POINTS);
    }

    @Test
    public void cameraMarkersShowTheStillOrPlayTheVideo() {
        openDrivingMode();
        String cameras = "http://www.toll-road.example/wsvc/";
        // Replaces the layer list with two camera layers: row 0 shows still images through
        // MarkerDetailsLoad, row 1 reads NJCamera records with NJCameraData and plays video.
        Globals.mapLayers = new MapLayerLoad[]{
            new MapLayerLoad("Camera stills", cameras + "tolls.asmx/GetInterchangesPlazasMilepostLatLonDS", "Cameras", "lat", "lon", "description",
                    "camicon.png", "title", "imgUrl", "", "999999", "TTLayerCamStill", "TTLayerCamStillTime", 0, false, null, new MarkerDetailsLoad()),
            new MapLayerLoad("Camera video", cameras + "cameras.json", "cameras", "", "", "", "cam32.png", "", "", "", "999999",
                    "TTLayerCamVideo", "TTLayerCamVideoTime", 0, true, NJCamera[].class, new NJCameraData())};
        GMap g = openMap();
        toggleLayers(g, 0, 1);
        // Each camera layer draws two markers, each told apart by its icon.
        AppHarness.waitFor("cameras", () -> markersWithIcon(R.drawable.camicon) == 2 && markersWithIcon(R.drawable.cam32) == 2);

        Marker still = marker("Harrisburg East camera", R.drawable.camicon);
        map.clickMarker(still);
        final ImageView badge = still.getInfoWindowView().findViewById(R.id.badge);
        // Waits until the info window badge holds a bitmap 352 pixels wide, the loaded still
        // image.
        AppHarness.waitFor("the still", () -> badge.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth() == 352);
        // The image request names camera 1 and carries the token held in
        // Globals.INRIX_MOBILE_SEC_TOKEN.
        assertEquals("1", StubServers.lastRequest("camImg").get("camera"));
        assertEquals(Globals.INRIX_MOBILE_SEC_TOKEN.result.token, StubServers.lastRequest("camImg").get("accessToken"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("Harrisburg East camera", ((TextView) still.getInfoWindowView().findViewById(R.id.title)).getText().toString());

        // A video-layer marker opens a popup window instead of an info window.
        map.clickMarker(marker("Highspire camera", R.drawable.cam32));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View video = popup.getContentView();
        assertEquals("Highspire camera", ((TextView) video.findViewById(R.id.title)).getText().toString());
        // The popup's player plays the camera's DASH manifest and is set to start playing when
        // ready.
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) video.findViewById(R.id.mrkExoPlayer)).getPlayer();
        assertEquals("http://www.toll-road.example/cams/2/manifest.mpd", ((DashMediaSource) player.getMediaSource()).getManifestUri().toString());
        assertTrue(player.getPlayWhenReady());
        // After the looper idles, the progress view is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, video.findViewById(R.id.vidProgress).getVisibility());
        // A touch inside the popup at (5, 5) closes it.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void directionsTheServerCannotRouteShowAnErrorAndSaveNothing() {
        openDrivingMode();
        View d = openDirections();
        ((TextView) d.findViewById(R.id.from)).setText("Harrisburg");
        ((TextView) d.findViewById(R.id.to)).setText("Atlantis");
        d.findViewById(R.id.load_directions).performClick();
        // String.valueOf turns a missing title into the text null, so the comparison holds only
        // once a dialog titled Error shows.
        AppHarness.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Error".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("A route for your selected locations could not be found"));
        assertNull(Globals.ROUTE_POINTS);
        // The route key must be absent, not merely empty.
        assertFalse(app.getSharedPreferences(Globals.PREFS_NAME, 0).contains(Globals.PREF_LBL_ROUTE_ENCODED_POLY));

        // nor when no server answers
        final AlertDialog first = latestDialog();
        // The first error dialog is kept so the second wait can tell a new error from it; the
        // service list is pointed at one address that gives no route.
        Globals.SVC_URL_ARRAY = new String[]{"http://geotalk.toll-road.example/gtsvc/closed.asmx"};
        d = openDirections();
        ((TextView) d.findViewById(R.id.from)).setText("Harrisburg");
        ((TextView) d.findViewById(R.id.to)).setText("Lancaster");
        d.findViewById(R.id.load_directions).performClick();
        // The second error must be a different dialog titled Error, and still no route is kept.
        AppHarness.waitFor("the second error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestDialog() != first
                && "Error".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertNull(Globals.ROUTE_POINTS);
    }
}
