/*
 * Exercises driving mode end to end under Robolectric. Each test starts GeoTalkService through
 * AppHarness against StubServers, opens InitLogin the way a user reaches it, feeds simulated GPS
 * fixes, and runs the main looper until the expected advisory file is playing. State is shared
 * through the static Globals and the stub's recorded requests. Setup therefore resets both before
 * a test acts, and teardown ends the service only once its own requests are done. Assertions check
 * two things: the parameters and play history the app sent to the stub, and what the screen and
 * the MediaPlayer shadow show.
 */
package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.Globals;
import com.generic.HomeScreen;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeoTalkCommon.GeoTalkService;
import com.mirotia.GeotalkerLibrary.R;
import com.mirotia.Helpers.LocalSound;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;

import stubs.StubServers;

/** Jobs 5-8: driving mode, sticky sounds, detours and the sponsor image, from InitLogin against the GeoTalk replacement. */
@RunWith(RobolectricTestRunner.class)
public class DrivingModeTest {
    /**
     * Base address under which the stub serves advisory audio. ShadowMediaPlayer plays only
     * sources registered through addMediaInfo, so each file a test expects to stream is registered
     * against this base.
     */
    private static final String AUDIO = "http://geotalk.toll-road.example/gtsvc/audio/";
    /**
     * Every registered file lasts this long. playToEnd advances the looper by exactly this much so
     * that the completion callback fires.
     */
    private static final int LENGTH_MS = 3000;

    private Application app;
    private GeoTalkService service;
    private InitLogin screen;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Globals outlive each test in the same JVM, and a test that makes the stub name another
        // function can leave that name behind. The default is restored before the service starts.
        Globals.soapGetPFNFunction = "getPlayFileName"; // a fresh process's value
        service = AppHarness.startService();
        // Runs after startService because startService calls StubServers.start. Request counts and
        // lastRequest lookups then see only this test's traffic.
        StubServers.reset();
        // Registers six stream files, adv_1001 through adv_1006 inclusive.
        for (int i = 1001; i <= 1006; i++) {
            decoderKnows(AUDIO + "adv_" + i + ".mp3");
        }
    }

    @After
    public void stopService() {
        AppHarness.stopService();
    }

    /** As a device's decoder knows the file: the MediaPlayer shadow plays it for LENGTH_MS. */
    private static void decoderKnows(String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
    }

    /** Launcher, home screen, first tile: InitLogin bound to the service, its master switch turned on. */
    private void openDrivingMode() {
        // Each screen is built from the intent its predecessor started, so the real extras are
        // passed along.
        Robolectric.buildActivity(StartupController.class).setup();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.ButtonTop01).performClick();
        ActivityController<InitLogin> c = Robolectric.buildActivity(InitLogin.class, shadowOf(app).getNextStartedActivity()).setup();
        // Gives the screen window focus, as a real window would have.
        c.windowFocusChanged(true);
        screen = c.get();
        // Returns only once the switch is on, connection info is stored and no connection-ID load
        // is still in flight. Fixes sent earlier could arrive before any request can be made.
        AppHarness.waitFor("connection", () -> Globals.MASTER_SWITCH == 1 && Globals.CURRENT_CONN_INFO != null && !Globals.IS_LOADING_CONN_ID);
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a fix at 25 m/s with 5 m accuracy, stamped with current wall and elapsed times.
     * simulateLocation hands it only to listeners that are registered, so the master switch must
     * be on first.
     */
    private void driveAt(double lat, double lng, float bearing) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setBearing(bearing);
        loc.setSpeed(25);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(loc);
    }

    /** Near milepost 248.1 of the replacement's highway. */
    private void drive(float bearing) {
        driveAt(40.2270, -76.7700, bearing);
    }

    private static boolean playing() {
        return Globals.mMediaPlayer != null && Globals.mMediaPlayer.isPlaying();
    }

    private static void awaitPlaying(final String file) {
        // Both conditions are needed because playing() alone would also be true while the previous
        // file is still playing.
        AppHarness.waitFor(file, () -> playing() && Globals.CURRENT_RESP != null && file.equals(Globals.CURRENT_RESP.getFileName()));
    }

    private static DataSource source() {
        return shadowOf(Globals.mMediaPlayer).getDataSource();
    }

    private static void playToEnd() {
        // Moving the looper clock forward reaches the end of playback in the shadow, and the app's
        // completion handler then requests or plays the next file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH_MS));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        View v = screen.findViewById(id);
        // performClick would call the listener even on a view that is not clickable, so this
        // checks that the control is really offered to the user.
        assertTrue(v.isClickable());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Globals.PREFS_NAME, 0);
    }

    private String lastPlayedSent() {
        // The play-history XML that the app sent in its most recent getPlayFileName request.
        return StubServers.lastRequest("getPlayFileName").get("lastFilePlayed");
    }

    @Test
    public void masterSwitchPlaysTheAdvisoryAheadKeepsHistoryAndStops() {
        openDrivingMode();
        // Turning the switch on stores autoplay as 1, and exactly one location listener is
        // registered.
        assertEquals(1, prefs().getInt(Globals.PREF_LBL_AUTOPLAY, 0));
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());

        drive(90);
        assertEquals(40.2270, Globals.LAST_LAT, 1e-9);
        assertEquals(90f, Globals.LAST_HEADING, 0f);
        assertEquals(25f, Globals.LAST_SPEED, 0f);
        awaitPlaying("adv_1006.mp3");
        Map<String, String> q = StubServers.lastRequest("getPlayFileName");
        // The app formats the values as Java does: the latitude 40.2270 is sent as 40.227 and the
        // float heading 90 as 90.0.
        assertEquals("40.227,-76.77,90.0,25.0", q.get("Latitude") + "," + q.get("Longitude") + "," + q.get("Heading") + "," + q.get("Speed"));
        assertEquals("10.000 10.000 30.000 60.000", q.get("MileRange") + " " + q.get("NonIntMileRange") + " " + q.get("TimeOutMinutes1") + " " + q.get("TimeOutMinutes2"));
        assertEquals("PA", q.get("States"));
        assertEquals("1,2,3,4,5", q.get("AdvisoryTypes"));
        // The first request carries an empty history element.
        assertEquals("<LastFilesPlayed></LastFilesPlayed>", q.get("lastFilePlayed"));
        // The extra parameter packs the screen size, OS version and density as name::value pairs
        // separated by pipes.
        assertTrue(q.get("xtraParam").matches("phoneWidth::\\d+\\|phoneHeight::\\d+\\|osVersion::.+\\|screenDensity::.+"));
        assertEquals(DataSource.toDataSource(AUDIO + "adv_1006.mp3"), source());
        assertEquals("adv_1006.mp3", text(R.id.lblCurrentFileText));
        assertEquals("Playing advisory...", text(R.id.lblStatusText));

        playToEnd();
        awaitPlaying("adv_1001.mp3");
        // After adv_1006 ends, the next request lists it with its event id, and the stub answers
        // with adv_1001.
        assertTrue(lastPlayedSent().contains("<FileName>adv_1006.mp3</FileName><EvtID>1006</EvtID>"));
        LinearLayout history = (LinearLayout) screen.findViewById(R.id.linLayLastHeard);
        assertEquals(1, history.getChildCount());
        // Each finished file adds one row to the on-screen history, labelled with its file name.
        assertEquals("Previous Advisory - adv_1006.mp3", ((TextView) history.getChildAt(0)).getText().toString());

        // Tapping a history row replays that file from its stream address.
        history.getChildAt(0).performClick();
        awaitPlaying("adv_1006.mp3");
        assertEquals(DataSource.toDataSource(AUDIO + "adv_1006.mp3"), source());

        // Turning the switch off stores 0, removes the location listener, releases the player and
        // updates the status text.
        screen.findViewById(R.id.rbOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getInt(Globals.PREF_LBL_AUTOPLAY, 1));
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        assertNull(Globals.mMediaPlayer);
        assertEquals("Main Switch Powered Off...", text(R.id.lblStatusText));

        // Turning it back on registers exactly one listener again, not a second one.
        screen.findViewById(R.id.rbOn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt(Globals.PREF_LBL_AUTOPLAY, 0));
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());
    }

    @Test
    public void masterOffBeforeAnyLocationRequestPowersOff() throws Exception {
        // a client's 610 before its 570, with ALWAYS_REQ_LOC 0
        new Messenger(service.onBind(new Intent(app, GeoTalkService.class))).send(Message.obtain(null, 610));
        // The service handles the message on the main looper, so the looper must be run before the
        // status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Main Switch Powered Off...", Globals.LAST_UI_STATUS);
    }

    @Test
    public void controlsActOnThePlayer() {
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        tap(R.id.ImageButtonPause);
        assertFalse(playing());
        assertEquals("Playback paused.", text(R.id.lblStatusText));
        tap(R.id.ImageButtonPlay);
        assertTrue(playing());
        tap(R.id.ImageButtonStop);
        assertFalse(playing());
        // Stop rewinds playback to position 0, unlike pause, and play then starts again from the
        // beginning.
        assertEquals(0, Globals.mMediaPlayer.getCurrentPosition());
        assertEquals("Playback stopped.", text(R.id.lblStatusText));
        tap(R.id.ImageButtonPlay);
        assertTrue(playing());

        // Next ends the current file early; it still appears in the history sent with the
        // following request.
        tap(R.id.ImageButtonNext);
        awaitPlaying("adv_1001.mp3");
        assertTrue(lastPlayedSent().contains("<FileName>adv_1006.mp3</FileName>"));

        // Refresh makes one more connection-ID request, and the fix is then asked about again,
        // which brings back adv_1006.
        int connections = StubServers.requestCount("getConnectionIDxml");
        tap(R.id.ImageButtonRefresh);
        awaitPlaying("adv_1006.mp3");
        assertEquals(connections + 1, StubServers.requestCount("getConnectionIDxml"));
    }

    @Test
    public void ringingPausesUnlessCallBreakthroughIsOn() {
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The TelephonyManager shadow tells registered call-state listeners about the change at
        // once, so the pause is visible without running the looper.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5555550100");
        assertFalse(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(playing());

        // commit writes the flag synchronously, and loadPreferences copies it into Globals.
        // Without the reload the old flag would still apply.
        prefs().edit().putBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH, true).commit();
        Globals.loadPreferences(app);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5555550100");
        assertTrue(playing());
    }

    @Test
    public void aDownloadedFileIsPlayedInsteadOfTheStream() throws Exception {
        // An empty file named like the advisory is placed in the download folder and registered by
        // its absolute path. The player should choose this local copy over the stream.
        File saved = new File(Globals.getSoundsDownloadDir(app), "adv_1005.mp3");
        new FileOutputStream(saved).close();
        decoderKnows(saved.getAbsolutePath());
        openDrivingMode();
        driveAt(40.1256, -75.8323, 90); // milepost 302, far from every sticky prompt
        awaitPlaying("adv_1005.mp3");
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), source());
        playToEnd();
        // Two requests are expected: the first from the fix, the second after the local file ends.
        AppHarness.waitFor("next request", () -> StubServers.requestCount("getPlayFileName") == 2);
        // A file played from local storage is reported with DownloadTime -1.
        assertTrue(lastPlayedSent().contains("<FileName>adv_1005.mp3</FileName><EvtID>1005</EvtID><DownloadTime>-1</DownloadTime>"));
    }

    @Test
    public void aStreamThatFailsIsReportedAndThePlaylistMovesOn() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0);
        // The shadow raises a media error 500 ms into playback; the 500 ms advance below reaches
        // it.
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "adv_1006.mp3"), broken);
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitPlaying("adv_1001.mp3");
        // A failed stream is reported with DownloadTime -2 and is not replayed; the playlist goes
        // on to adv_1001.
        assertTrue(lastPlayedSent().contains("<FileName>adv_1006.mp3</FileName><EvtID>1006</EvtID><DownloadTime>-2</DownloadTime>"));
    }

    @Test
    public void batchModeSendsTheGpsLog() {
        // The stub names the XML batch function, so requests then go to GeotrackerBatch instead of
        // getPlayFileName.
        StubServers.set("function_getPlayFileName", "getPlayFileNameXML");
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        Map<String, String> batch = StubServers.lastRequest("GeotrackerBatch");
        assertEquals("40.227 -76.77 PA 1,2,3,4,5", batch.get("Latitude") + " " + batch.get("Longitude") + " " + batch.get("States") + " " + batch.get("AdvisoryTypes"));
        // At least one logged fix is sent with the batch, and the in-memory log is emptied
        // afterwards.
        assertTrue(Integer.parseInt(batch.get("gpsLogCount")) >= 1);
        assertNull(StubServers.lastRequest("getPlayFileName"));
        assertTrue(Globals.gpsRecordObjs.isEmpty());
    }

    @Test
    public void batchModeBeforeAnyFixSendsNoGpsLog() {
        // With no fix time recorded, the batch must still be built and must report a count of
        // zero.
        Globals.LAST_GPS_REALTIME_DATE = null; // a fresh process's value
        StubServers.set("function_getPlayFileName", "getPlayFileNameXML");
        openDrivingMode();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm()); // the watchdog, with no location reported yet
        AppHarness.waitFor("the batch", () -> StubServers.lastRequest("GeotrackerBatch") != null);
        assertEquals("0", StubServers.lastRequest("GeotrackerBatch").get("gpsLogCount"));
    }

    @Test
    public void anEmptyServerFunctionNameKeepsTheDefault() {
        // An empty function name from the server leaves the default getPlayFileName in use.
        StubServers.set("function_getPlayFileName", "");
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        assertEquals("40.227", StubServers.lastRequest("getPlayFileName").get("Latitude"));
    }

    @Test
    public void stickySoundIsDownloadedAndPlayedOnceInsideItsRadius() {
        // The sticky prompt's file does not exist until the app downloads it. It is registered by
        // path so that it can play once saved.
        File sticky = new File(Globals.getSoundsDownloadDir(app), "sticky_2001.mp3");
        decoderKnows(sticky.getAbsolutePath());
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        // The first reply brings two local sounds, kept in Globals.LOCAL_SOUNDS.
        assertEquals(2, Globals.LOCAL_SOUNDS.size());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the next scheduled alarm triggers the download of the missing sticky file.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppHarness.waitFor("download", () -> sticky.isFile() && sticky.length() > 0);
        AppHarness.waitFor("marked", () -> Globals.LOCAL_SOUNDS.first().isDownloaded());

        playToEnd(); // 1.0 mile from prompt 2001, radius 2 miles
        awaitPlaying("sticky_2001.mp3");
        assertEquals(DataSource.toDataSource(sticky.getAbsolutePath()), source());
        playToEnd();
        awaitPlaying("adv_1001.mp3");
        assertTrue(lastPlayedSent().contains("<FileName>sticky_2001.mp3</FileName><EvtID>2001</EvtID>"));
        // first() is the lowest entry in the set's ordering, here prompt 2001.
        LocalSound played = Globals.LOCAL_SOUNDS.first();
        assertEquals("2001", played.getEvtID());
        // The play time is recorded on the prompt and falls within the last minute.
        assertTrue(played.getLastPlayed().isAfter(System.currentTimeMillis() - 60000));

        playToEnd(); // still inside the radius: the server is asked again, the prompt waits for its replay time
        AppHarness.waitFor("nothing more ahead", () -> text(R.id.lblStatusText).equals("Monitoring..."));
        drive(90); // a fix within GPS_RPT_FREQ seconds, with no prompt due, asks nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Globals.STS_PROCESSING);
        assertEquals(3, StubServers.requestCount("getPlayFileName"));
        assertFalse(playing());

        // prompt 2002 falls due westbound, where the server has nothing ahead: it plays on that fix, then waits
        File second = new File(Globals.getSoundsDownloadDir(app), "sticky_2002.mp3");
        decoderKnows(second.getAbsolutePath());
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppHarness.waitFor("second download", () -> Globals.LOCAL_SOUNDS.last().isDownloaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the fixes' minimum interval
        // A westbound fix: prompt 2002 plays straight from local storage, with no new server
        // request.
        driveAt(40.2356, -76.5154, 270);
        awaitPlaying("sticky_2002.mp3");
        assertEquals(3, StubServers.requestCount("getPlayFileName"));
        playToEnd();
        // Once it ends the server is asked a fourth time and has nothing ahead.
        AppHarness.waitFor("nothing ahead again", () -> StubServers.requestCount("getPlayFileName") == 4 && !Globals.STS_PROCESSING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A further fix a little farther west does not replay prompt 2002.
        driveAt(40.2356, -76.5254, 270);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
    }

    /**
     * Sets only the id and distance, the two fields the set's ordering is tested on here.
     */
    private static LocalSound sticky(String evtId, String distance) {
        LocalSound ls = new LocalSound();
        ls.setEvtID(evtId);
        ls.setEvtDistance(distance);
        return ls;
    }

    @Test
    public void stickySoundsAtTheSameDistanceAreEachFoundInTheStoredSet() {
        // TreeSet relies on LocalSound's compareTo alone. Prompts with equal distances must still
        // count as distinct, or adding them would drop the later ones.
        TreeSet<LocalSound> stored = new TreeSet<LocalSound>(); // as Globals.LOCAL_SOUNDS
        for (String id : new String[]{"2001", "2002", "2003"}) {
            stored.add(sticky(id, "1.00"));
        }
        for (String id : new String[]{"2001", "2002", "2003"}) {
            assertTrue(id, stored.contains(sticky(id, "1.00")));
        }
        // Among equal distances, 2001 sorts first.
        assertEquals("2001", stored.first().getEvtID());
    }

    @Test
    public void detourPointsOfferGoogleMapsDirections() {
        openDrivingMode();
        // A westbound fix brings adv_1003 with its detour popup, whose positive button opens
        // directions.
        drive(270);
        awaitPlaying("adv_1003.mp3");
        DialogFragment popup = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("popup_msg");
        ((AlertDialog) popup.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent yes = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, yes.getAction());
        // The destination is formatted with four decimals, so 40.189 is sent as 40.1890.
        assertEquals("40.1890,-76.8670", yes.getData().getQueryParameter("destination"));
        // Waypoints are joined by pipes in the order the server listed them.
        assertEquals("40.2240,-76.7890|40.2610,-76.8350|40.2330,-76.9010", yes.getData().getQueryParameter("waypoints"));
        assertEquals("navigate", yes.getData().getQueryParameter("dir_action"));

        // The detour panel stays visible after the popup closes.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDetourLayout).getVisibility());
        tap(R.id.btnDetourPreview);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(yes.getData().getQueryParameter("waypoints"), preview.getData().getQueryParameter("waypoints"));
        // The preview uses the same route without dir_action, so no guidance starts.
        assertNull(preview.getData().getQueryParameter("dir_action"));
        tap(R.id.btnDetourGuidance);
        // The guidance button opens the same address as the popup's yes button.
        assertEquals(yes.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void sponsorImageIsShownAndOpensItsLink() {
        openDrivingMode();
        drive(90);
        awaitPlaying("adv_1006.mp3");
        final ImageView ad = (ImageView) screen.findViewById(R.id.ad);
        // The image loads in the background, so the looper is run until the bitmap is in place.
        AppHarness.waitFor("sponsor image", () -> ad.getDrawable() instanceof BitmapDrawable);
        assertEquals("sponsor_turnpike", StubServers.lastRequest("img").get("name"));
        // The bitmap keeps the width of the image the stub served.
        assertEquals(320, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, ad.getVisibility());
        tap(R.id.ad);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Tapping the image opens its sponsor link as a view intent.
        assertEquals("http://www.toll-road.example/sponsor", open.getDataString());
    }
}
