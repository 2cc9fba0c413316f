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
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.generic.Globals;
import com.generic.HomeScreen;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mirotia.Activities.GMap;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeotalkerLibrary.R;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/** Jobs 20-23: the map with its advisories, layers, overlays and legend, and directions, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private static final String IMG = "http://geotalk.toll-road.example/gtsvc/img/";

    private final Application app = RuntimeEnvironment.getApplication();
    private InitLogin screen;
    private ActivityController<GMap> mapCtl;
    private GoogleMap map;

    @Before
    public void startService() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Globals.MAIN_MAP_BTN_VISIBLE = true;
        AppHarness.startService();
        StubServers.reset();
        for (int i = 1001; i <= 1006; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://geotalk.toll-road.example/gtsvc/audio/adv_" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    @After
    public void endProcess() {
        Globals.MAIN_MAP_BTN_VISIBLE = false;
        AppHarness.stopService();
        StubServers.reset();
    }

    /** Launcher, home screen, driving mode, bound to the service, at a place near the replacement's highway. */
    private void openDrivingMode() {
        Robolectric.buildActivity(StartupController.class).setup();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popup_msg")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the EULA of a first start
        home.findViewById(R.id.ButtonTop01).performClick();
        ActivityController<InitLogin> c = Robolectric.buildActivity(InitLogin.class, shadowOf(app).getNextStartedActivity()).setup();
        c.windowFocusChanged(true);
        screen = c.get();
        AppHarness.waitFor("connection", () -> Globals.CURRENT_CONN_INFO != null && !Globals.IS_LOADING_CONN_ID);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(40.2270);
        loc.setLongitude(-76.7700);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        AppHarness.waitFor("location", () -> Globals.LAST_LAT == 40.2270);
    }

    /** The map button: 560 to the service, its getMapAdvisories, 1115 back, startGMap's Intent; then the map is ready. */
    private GMap openMap() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' Intents
        }
        screen.findViewById(R.id.btnAdvMap).performClick();
        AppHarness.waitFor("the map's Intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(GMap.class.getName(), in.getComponent().getClassName());
        mapCtl = Robolectric.buildActivity(GMap.class, in).setup();
        mapCtl.windowFocusChanged(true);
        GMap g = mapCtl.get();
        ((SupportMapFragment) g.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map = m);
        AppHarness.waitFor("the map", () -> map != null);
        return g;
    }

    private Marker marker(String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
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
        openDrivingMode();
        GMap g = openMap();
        // within 10 miles: 1001 caution.png, 1003 C, 1006 an image of the server
        AppHarness.waitFor("markers", () -> map.getMarkers().size() == 4);
        assertEquals(1, StubServers.requestCount("getMapAdvisories"));
        assertEquals(R.drawable.caution, marker("Disabled vehicle").getIcon().getResourceId());
        assertEquals(R.drawable.caution, marker("Crash, road closed").getIcon().getResourceId());
        assertEquals(32, marker("Highspire plaza").getIcon().getBitmap().getWidth());
        Marker you = marker("Your location");
        assertEquals("You are here", you.getSnippet());
        assertEquals(40.2270, you.getPosition().latitude, 1e-9);

        Marker crash = marker("Crash, road closed");
        map.clickMarker(crash);
        assertTrue(crash.isInfoWindowShown());
        assertEquals("Crash, road closed", ((TextView) crash.getInfoWindowView().findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) crash.getInfoWindowView().findViewById(R.id.snippet)).getText().toString().startsWith("All westbound lanes closed"));
        map.clickInfoWindow(crash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Crash, road closed", shadowOf(latestDialog()).getTitle().toString());

        shadowOf(g).clickMenuItem(R.id.mapRefresh);
        AppHarness.waitFor("refresh", () -> StubServers.requestCount("getMapAdvisories") == 2 && map.getMarkers().size() == 4);
    }

    private int markersWithIcon(int drawable) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            n += m.getIcon().getResourceId() == drawable ? 1 : 0;
        }
        return n;
    }

    /** Menu Layers, the given rows toggled, Save. */
    private boolean[] toggleLayers(GMap g, int... rows) {
        shadowOf(g).clickMenuItem(R.id.mapLayers);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = latestDialog();
        boolean[] shown = {d.getListView().isItemChecked(0), d.getListView().isItemChecked(1)};
        assertEquals("Interchanges", d.getListView().getAdapter().getItem(0));
        assertEquals("Service Plazas", d.getListView().getAdapter().getItem(1));
        for (int r : rows) {
            shadowOf(d.getListView()).performItemClick(r);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown;
    }

    @Test
    public void layersLoadFromTheLayerServiceAndAreRemembered() {
        openDrivingMode();
        GMap g = openMap();
        toggleLayers(g, 0);
        AppHarness.waitFor("interchanges", () -> markersWithIcon(R.drawable.toll) == 9);
        assertEquals(1, StubServers.requestCount("GetInterchangesPlazasMilepostLatLonDS"));
        assertTrue(new java.io.File(app.getFilesDir(), "TTLayerIntch").length() > 0);
        assertFalse(app.getSharedPreferences(Globals.PREFS_NAME, 0).getString("TTLayerIntchSaveTime", "").isEmpty());
        toggleLayers(g, 1);
        AppHarness.waitFor("plazas", () -> markersWithIcon(R.drawable.service) == 4);
        assertEquals(2, app.getSharedPreferences(Globals.PREFS_NAME, 0).getStringSet(Globals.PREF_MAP_MARKER_LAYERS, null).size());

        mapCtl.pause().stop().destroy();
        openMap();
        AppHarness.waitFor("both layers again", () -> markersWithIcon(R.drawable.toll) == 9 && markersWithIcon(R.drawable.service) == 4);
        assertTrue(java.util.Arrays.equals(new boolean[]{true, true}, toggleLayers(mapCtl.get(), 0)));
        assertEquals(0, markersWithIcon(R.drawable.toll));
        assertEquals(4, markersWithIcon(R.drawable.service));
    }
}
