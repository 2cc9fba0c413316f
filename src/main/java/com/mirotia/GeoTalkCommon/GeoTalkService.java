/*
 * Runs a background service that turns location fixes into audio advisories. Location updates and
 * a repeating alarm decide when to request the next file through InitGT tasks, and the file is
 * prepared and played through a MediaPlayer shared in Globals. Bound clients send Messenger codes
 * that IncomingHandler dispatches, and the service answers through sendMessageToUI. The main chain
 * is continuePlaylist → getConnectionID → getNextPlayInfo → checkNPIValidity → playMedia →
 * onPrepared → playFile, and completion, errors and skips feed back into continuePlaylist. Shared
 * static flags in Globals (processing, prepping, suspended, phone state, master switch) gate each
 * entry point, so any new path must set and clear them consistently. onStartCommand wires
 * listeners, the monitor alarm and activity recognition, location starts only on message 570, and
 * onDestroy tears it all down and resets the shared state.
 */
package com.mirotia.GeoTalkCommon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Helpers.GLogItem;
import com.mirotia.Helpers.LocalSound;
import com.mirotia.Helpers.NotificationHandler;
import com.mirotia.Helpers.PlayFileInfo;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Seconds;

public class GeoTalkService extends Service implements MediaPlayer.OnPreparedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
/**
 * Wraps IncomingHandler. onBind returns this messenger's binder, so bound clients reach the
 * service only through the numeric codes that handler switches on, and they pass their own
 * Messenger as replyTo when registering.
 */
final Messenger mMessenger = new Messenger(new IncomingHandler());
/**
 * Stays null until initLocation runs on message 570. resetLocationSubscription and masterSwitchOff
 * check it for null, and goodResetLocation is reached only after that check.
 */
LocationManager locationManager = null;
/**
 * Created in onStartCommand. The same instance is passed to requestAudioFocus and to every
 * abandonAudioFocus call, because the audio manager matches an abandon to its request by listener.
 */
AudioManager.OnAudioFocusChangeListener audioFocusListener;
AudioManager am = null;
CountDownTimer countDownTimer =null;
/**
 * Kept as fields so that a repeated onStartCommand and onDestroy can unregister the listener
 * registered earlier before a new one replaces it.
 */
TelephonyManager mgr=null;
PhoneStateListener psListener=null;
/**
 * br, alarmmgr and pi are the monitor's receiver, alarm service and broadcast intent. A non-null
 * alarmmgr marks the monitor as running: startMonitor checks it to avoid registering twice, and
 * stopMonitor nulls it so a later start can register again.
 */
BroadcastReceiver br = null;
AlarmManager alarmmgr = null;
PendingIntent pi=null;
/**
 * True while a connect issued by connectForActivityUpdates or stopUpdates awaits its callback.
 * onConnected, onConnectionFailed and onConnectionSuspended clear it, so a second request can tell
 * that one is pending.
 */
boolean checkingActivityState = false;
int gpfnTries = 0; // getPlayFileName requests made for the current advisory; failed ones are retried while under 4

public enum REQUEST_TYPE {START, STOP}

/**
 * Tells onConnected whether the pending connection should add or remove activity-recognition
 * updates. It is set just before connect(), so the latest caller's intent wins.
 */
private REQUEST_TYPE mRequestType;

private com.google.android.gms.common.api.GoogleApiClient
        mActivityRecognitionClient;
/**
 * Targets ActivityRecognitionIntentService. The same PendingIntent is given to both request and
 * remove, so the removal matches the registration.
 */
private PendingIntent mActivityRecognitionPendingIntent;

/**
 * Builds a new client with the Location and ActivityRecognition APIs and this service as both
 * callback listeners. onStartCommand calls it on each start, replacing any earlier client, and the
 * client only connects later when connectForActivityUpdates or stopUpdates asks it to.
 */
protected synchronized void buildGoogleApiClient() {
    mActivityRecognitionClient = new GoogleApiClient.Builder(this).
            addConnectionCallbacks(this).
            addOnConnectionFailedListener(this).addApi(
            LocationServices.API).addApi(ActivityRecognition.API)
            .build();

}


/**
 * Sets up the service on each start. It builds the activity client, runs optional global init,
 * installs the audio focus and phone listeners, starts the monitor, shows or hides the ongoing
 * notification, clears per-run playback state and reloads saved GPS logs and local sounds.
 * Location updates are not requested here; they wait for message 570.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId)
{
    Globals.logIt("GTALKSVC", "SVC STARTED");
    checkingActivityState = false;
    buildGoogleApiClient();
    mActivityRecognitionPendingIntent = PendingIntent.getService(this, 0,
            new Intent(this, ActivityRecognitionIntentService.class),
            PendingIntent.FLAG_UPDATE_CURRENT);
    // Failures here are ignored so that activity-recognition problems do not stop the rest of
    // startup.
    try {
        connectForActivityUpdates();
    }catch(Exception e){

    }
    try
    {
        Log.d("CUSTOM INIT", "BEGIN FROM SVC");
        // Loads com.generic.CustomInit by name and invokes its static initGlobals through
        // reflection. If the class or method is missing, or the call throws, only a log line is
        // written and startup continues.
        Class<?> clazz = Class.forName("com.generic.CustomInit");
        Method init = clazz.getDeclaredMethod("initGlobals");
        init.invoke(null);
    }
    catch (Exception e)
    {
        Log.d("INIT", "FAILURE" + e.getMessage());
    }
    // Focus changes are routed to controlAudio, which resumes or pauses the shared player
    // depending on the kind of change.
    audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            controlAudio(focusChange);

        }
    };
    am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    // Clears an in-flight request flag that an earlier run may have left set, so that
    // continuePlaylist is able to start a request.
    Globals.STS_PROCESSING = false;
    Globals.LOC_PERM_TRIES = 0;


    // A repeated start replaces the listener of the previous one.
    if (mgr!=null && psListener!=null) {
        mgr.listen(psListener, PhoneStateListener.LISTEN_NONE);
    }
    mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    psListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Both flags are reset on every callback and only the one that matches the new state
            // is set again, so at most one of them is true at a time.
            Globals.PHONE_OFF_HOOK=false;
            Globals.PHONE_RINGING=false;
            Globals.logIt("PHONE EVENT", state + "---" + TelephonyManager.CALL_STATE_RINGING + "---" + TelephonyManager.CALL_STATE_OFFHOOK);
        /*
         * React to incoming call.
         */

            // If phone ringing or off hook

            if((state==TelephonyManager.CALL_STATE_RINGING) || (state==TelephonyManager.CALL_STATE_OFFHOOK)) {

                if (state==TelephonyManager.CALL_STATE_RINGING) {
                    Globals.PHONE_RINGING=true;
                }else if (state==TelephonyManager.CALL_STATE_OFFHOOK){
                    Globals.PHONE_OFF_HOOK=true;
                }

                // Pauses only when calls may not break through and audio is actually playing.
                // STS_SYSTEM_SUSPENDED marks the pause as caused by the phone so that the idle
                // branch knows to resume it. If Globals.mMediaPlayer is null, the call throws and
                // the catch logs it.
                try {
                        Globals.logIt("RINGING", "PAUSING?" + String.valueOf(Globals.ALLOW_CALL_BREAKTHROUGH));
                    if (!Globals.ALLOW_CALL_BREAKTHROUGH && Globals.mMediaPlayer.isPlaying()) {
                        Globals.STS_SYSTEM_SUSPENDED=true;
                        pauseFile();
                    }
                } catch (Exception e) {
                        Globals.logIt("PHONE RING ERROR", e.getMessage());

                }
            }
            // If phone idle
            else if(state==TelephonyManager.CALL_STATE_IDLE) {

                // Resumes only a pause this listener caused. A pause made by the user stays in
                // place, and with breakthrough allowed nothing was paused. STS_SYSTEM_SUSPENDED is
                // cleared afterwards in every idle case.
                if (!Globals.STS_USER_SUSPENDED && !Globals.ALLOW_CALL_BREAKTHROUGH) { //pause happened due to phone (system)
                    if (Globals.STS_SYSTEM_SUSPENDED) {
                        playFile();
                    }
                }

                Globals.STS_SYSTEM_SUSPENDED = false;
            }
        }
    };
    // Subscribes to call-state changes only; earlier subscriptions were removed above.
    mgr.listen(psListener, PhoneStateListener.LISTEN_CALL_STATE);

    // Registers the repeating monitor, but only when MASTER_SWITCH is 1 and no monitor is already
    // running.
    startMonitor();
    // The ongoing notification follows the stored setting. When the setting is off, any existing
    // notification is cancelled and failures are ignored.
    NotificationHandler nh = new NotificationHandler(getApplicationContext(), Globals.launchClass);
    if (Globals.getNotificationSetting(getApplicationContext()))
    {
        nh.createOngoingNotification();
    }
    else
    {
        try
        {
            nh.killOngoingNotification();
        }catch(Exception e){}

    }

    // Per-run playback state is cleared after the monitor is registered. The alarm's first
    // broadcast is dispatched on the main thread only after this method returns, so the receiver
    // sees these cleared values.
    Globals.LAST_FILE_PLAYED = "";
    Globals.LAST_FILE_PLAYED_LIST = "";
    Globals.STS_SUSPENDED = false;
    Globals.STS_USER_SUSPENDED = false;
    Globals.CURRENT_RESP = null;
    // Each start gets a new cache, which onDestroy recycles and nulls.
    Globals.bitmapCache = new ConcurrentHashMap<String, Bitmap>();
    Globals.loadGPSLogsFromLocal(this);
    Globals.loadLocalSoundsFromLocal(this);

    // START_NOT_STICKY means the system does not recreate the service by itself after killing the
    // process, so a client has to start it again.
    return START_NOT_STICKY;
}

/**
 * Cancels the repeating alarm, unregisters the receiver and nulls alarmmgr so that startMonitor
 * can register again. It does nothing if the monitor was never started, and any exception, such as
 * unregistering a receiver twice, is swallowed.
 */
private void stopMonitor()
{
    try
    {
        if (this.alarmmgr != null)
        {
            this.alarmmgr.cancel(pi);
            if (br != null)
            {
                unregisterReceiver(br);
            }
            this.alarmmgr = null;
        }
    }catch(Exception e){
    }
}
/**
 * Starts the periodic watchdog: a receiver for a private action plus a repeating wake-up alarm
 * that broadcasts it. Each tick either recovers from stale location reporting or, when all is
 * well, starts one pending local-sound download.
 */
private void startMonitor()
{
    Globals.logIt("MONITOR", "BEGINN");
    if (this.alarmmgr == null && Globals.MASTER_SWITCH==1)
    {
        Globals.logIt("MONITOR", "MAKE NEW");
        br = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Globals.logIt("AM-test 1", "Timer tick1");
                // Minutes since GPS_LAST_REPORTED, which is refreshed when a fix triggers the
                // playlist and when a play-info response is handled.
                DateTime dt = new DateTime(Globals.GPS_LAST_REPORTED);
                DateTime now = new DateTime(new Date());

                Minutes m = Minutes.minutesBetween(dt, now);

                int diff = m.getMinutes();

                // If the player is missing or in an error state, isPlaying throws, and the tick
                // treats it as not playing.
                boolean isPlaying = false;
                try
                {
                    isPlaying = Globals.getMediaPlayer().isPlaying();
                }
                catch (Exception e)
                {

                }

                // Chooses a recovery step by how stale reporting is, only while not suspended, not
                // playing and not blocked by a call. A gap of at least GPS_MONITOR_RESET minutes
                // is checked first and rebuilds the connection through reload. Otherwise a gap of
                // at least GPS_MONITOR_MAX_MIN minutes only resubscribes to location. For example,
                // with thresholds of 10 and 5, a 7-minute gap resubscribes and a 12-minute gap
                // reloads.
                if (diff >= Globals.GPS_MONITOR_RESET && !Globals.STS_SUSPENDED && !isPlaying && !(Globals.PHONE_RINGING && !Globals.ALLOW_CALL_BREAKTHROUGH) && !(Globals.PHONE_OFF_HOOK && !Globals.ALLOW_CALL_BREAKTHROUGH)) {
                    Globals.logIt("MONITOR TICK KICK", "RELOAD ENTIRETY");
                    reload();
                } else if (diff >= Globals.GPS_MONITOR_MAX_MIN && !Globals.STS_SUSPENDED && !isPlaying && !(Globals.PHONE_RINGING && !Globals.ALLOW_CALL_BREAKTHROUGH) && !(Globals.PHONE_OFF_HOOK && !Globals.ALLOW_CALL_BREAKTHROUGH)) {
                    Globals.logIt("MONITOR TICK KICK", "RESETLOCSUBSCRIPTION");
                    resetLocationSubscription();
                } else {
                    Globals.logIt("MONITOR TICK KICK", "NORMAL TICK");

                    Globals.logIt("SVC", "EVERYTHING LOOKS OK FROM MONITOR");

                    Globals.logIt("SVC", "CHECK FOR TIME TO DOWNLOAD A FILE");

                    // Starts a download only when no play-info request is in flight and the master
                    // switch is on. Globals.getLocalSoundFileToDownload picks the sound, and the
                    // InitGT result is only logged.
                    if (!Globals.STS_PROCESSING && Globals.MASTER_SWITCH==1){
                        LocalSound ls = Globals.getLocalSoundFileToDownload(context);
                        if (ls != null) {
                            new InitGT(GeoTalkService.this){
                                @Override
                                protected void onPostExecute(Object result) {
                                    super.onPostExecute(result);
                                    if (result != null) {
                                        Globals.logIt("INITGT", "CALL DONE FOR FILE DOWNLOAD AND NOT NULL");
                                    } else {
                                        Globals.logIt("INITGT", "CALL DONE FOR FILE DOWNLOAD AND NULL");
                                    }
                                }
                            }.execute("fileDownload", ls);
                        }
                    }else{
                        Globals.logIt("SVC", "DONT CHECK BECAUSE PROC OR MAIN SWITCH NOT ON");
                    }

                }
            }
        };

        // The receiver is registered for the action before the alarm is armed, because the first
        // trigger time is the current moment.
        registerReceiver(br, new IntentFilter("com.mirotia.GeotalkerLibraryAlarm") );
        alarmmgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        pi = PendingIntent.getBroadcast(this, 0, new Intent("com.mirotia.GeotalkerLibraryAlarm"), 0);
        Globals.logIt("MONITOR INTERVAL", "IS " + String.valueOf(Globals.GPS_MONITOR_INTERVAL));
        // Repeats every GPS_MONITOR_INTERVAL milliseconds of elapsed real time, waking the device,
        // with the first trigger due immediately.
        alarmmgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), Globals.GPS_MONITOR_INTERVAL /* ms */, pi);
    }
}

/**
 * AD_LOCATION is stored before processing, so it also takes null fixes passed in by
 * goodResetLocation, which newLocationAvailable then ignores.
 */
LocationListener locationListener = new LocationListener() {
    public void onLocationChanged(Location location) {
        Globals.AD_LOCATION = location;
        newLocationAvailable(location);
    }

    public void onProviderDisabled(String provider) {
    }
    public void onProviderEnabled(String provider) {
    }
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
};

/**
 * Rebuilds the location subscription when the manager exists and fine location is granted, and
 * otherwise tells clients why it cannot. It is called from initLocation, masterSwitchOn and the
 * monitor. Status text goes out as 1102, and failure cases also send 1116.
 */
public void resetLocationSubscription(){
    Criteria crit = new Criteria();
    crit.setAccuracy(Criteria.ACCURACY_FINE);
    if (locationManager!=null && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        Globals.logIt("SVC", "EXISTS AND GRANTED");

        // Proceeds when an enabled provider meets the fine-accuracy criteria and either GPS or
        // network is on, or GPS is required. The required-GPS case is then rejected just below if
        // GPS is off.
        if (!(locationManager.getBestProvider(crit, true) == null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)  || Globals.REQUIRES_GPS)) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Globals.REQUIRES_GPS)
            {
                Globals.logIt("SVC", "GPS is required and not enabled");
                sendMessageToUI(1102, "Waiting for location services... if this message persists, try moving to a location with a clear view of the sky (for GPS).");
                sendMessageToUI(1116,"");
            }
            else
            {
                // Only picks the status text. GPS without network gets a hint to turn on wireless
                // location, and every other case gets a plain waiting message before the
                // subscription is rebuilt.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    Globals.logIt("SVC", "GPSNONET");
                    sendMessageToUI(1102, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
                }
                else
                {
                    Globals.logIt("SVC", "ALLUP");
                    sendMessageToUI(1102, "Waiting for location services to start and initial information...");
                }
                Globals.logIt("SVC", "GOOD RESET");
                this.goodResetLocation(crit);
            }

        } else {
            // The three checks below only log which condition failed; the user gets the same
            // status text and 1116 in all cases.
            Globals.logIt("SVC", "There was no provider");


            if ((locationManager.getBestProvider(crit, true) == null)) {
            Globals.logIt("SVC", "There was no provider11");
        }

            if ((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )) {
            Globals.logIt("SVC", "There was no provider22");
        }
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Globals.logIt("SVC", "There was no provider33");
        }


            sendMessageToUI(1102, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
            sendMessageToUI(1116,"");
        }

    } else {
        // Tells a denied permission apart from a missing manager, which is the situation before
        // initLocation has run.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            sendMessageToUI(1102, "You have disallowed this application from accessing your location - please allow access before utilizing this function of the app.");
            sendMessageToUI(1116,"");
        }
        else
        {
            Globals.logIt("SVC", "There was no locationmanager object");
            sendMessageToUI(1102, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
            sendMessageToUI(1116,"");
        }

    }
}
/**
 * Replaces the listener's subscription using the preferred provider and pushes a last known fix
 * straight away, so state updates without waiting for a fresh fix. Permission is checked again
 * before the location calls are made.
 */
public void goodResetLocation(Criteria crit)
{
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

        Globals.logIt("SVC", "GOOD PERM CHECK");
        // Removes the previous subscription first so that repeated resets do not register the
        // listener twice.
        locationManager.removeUpdates(locationListener);
        Globals.logIt("CRITERIA FIND", locationManager.getBestProvider(crit, true));
        Globals.logIt("CRITERIA FIND", String.valueOf(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)));
        Globals.logIt("CRITERIA FIND", String.valueOf(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));

        Globals.logIt("LOC MONITOR MANAGER ", "TIME IS "+ String.valueOf(Globals.GPS_REPORT_MIN_TIME) + " AND DIST IS " + String.valueOf(Globals.GPS_REPORT_MIN_DIST));
        String bestProv = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Globals.GPS_REPORT_MIN_TIME, Globals.GPS_REPORT_MIN_DIST, locationListener);
            // Feeds the last known GPS fix immediately; a null fix is ignored by
            // newLocationAvailable. A non-null network fix is then fed after it, so when both
            // exist, the network values end up in LAST_LAT and LAST_LNG.
            locationListener.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            if(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                Globals.AD_LOCATION = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                newLocationAvailable(Globals.AD_LOCATION);
            }
        }
        else
        {
            // Without GPS, subscribes to whichever enabled provider best meets the fine-accuracy
            // criteria and feeds that provider's last known fix.
            bestProv = locationManager.getBestProvider(crit, true);
            locationManager.requestLocationUpdates(bestProv, Globals.GPS_REPORT_MIN_TIME, Globals.GPS_REPORT_MIN_DIST, locationListener);
            locationListener.onLocationChanged(locationManager.getLastKnownLocation(locationManager.getBestProvider(crit, true)));
        }


    } else {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            sendMessageToUI(1102, "You have disallowed this application from accessing your location - please allow access before utilizing this function of the app.");
        }
        else {
            Globals.logIt("SVC", "FAILED PERM CHECK");
            sendMessageToUI(1102, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
            sendMessageToUI(1116,"");
        }
    }
}


/**
 * Runs on message 570. It is the only place the location manager is obtained, and the subscription
 * is rebuilt right after.
 */
public void initLocation()
{

    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    resetLocationSubscription();
}

/**
 * Bound clients get the Messenger binder and not LocalBinder, so all interaction goes through
 * message codes.
 */
@Override
public IBinder onBind(Intent intent) {
    return mMessenger.getBinder();
}

/**
 * Tears down in dependency order: it notifies clients, stops the monitor and activity updates,
 * releases the player, unhooks the phone and location listeners, removes the notification and then
 * resets the shared globals so that the next start begins clean.
 */
@Override
public void onDestroy() {

    Globals.logIt("GTALKSVC", "SERVICE WAS DESTROYED");

    sendMessageToUI(1127,"");       //Inform class to destroy dependent objects

    stopMonitor();
    stopUpdates();


    // stop and release are wrapped separately, so a stop that throws in a bad player state still
    // lets release and the null reset run.
    if (Globals.getMediaPlayer() != null)
    {
        try {

            Globals.getMediaPlayer().stop();
        }catch (Exception e)
        {

        }
        try {
            Globals.getMediaPlayer().release();
            Globals.setMediaPlayerNull();
        }catch (Exception e)
        {

        }
    }


    // Unregisters the call listener so that it no longer fires into a destroyed service.
    if (mgr!=null && psListener!=null) {
        try {
            mgr.listen(psListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            Log.e("PSL ERROR", "Err:" + e.getMessage());
        }
    }

    mgr = null;


    // The location listener is removed and the manager dropped; any failure is ignored.
    try
    {
        if (locationManager!=null)
        {
            locationManager.removeUpdates(locationListener);
        }
        locationManager=null;
    }catch(Exception e){}


    try
    {
        NotificationHandler nh = null;
        Context ac = this.getApplicationContext();
        if (ac != null) {
            nh = new NotificationHandler(ac, InitLogin.class);
        }
        if (nh != null) {
            nh.killOngoingNotification();
        }
    }catch(Exception e){

    }

    if (countDownTimer!=null) {
        try {
            countDownTimer.cancel();
        }catch(Exception e){
            Log.e("timer cancel exc", e.getMessage());
        }
    }

    // Resets shared state to start-up defaults so that a later start does not inherit connection,
    // playback, server-failover or call flags from this one. MASTER_SWITCH goes back to 1 and
    // SVC_URL_ARRAY to its default list.
    Globals.CONNECTION_ID = "";
    Globals.CURRENT_CONN_INFO = null;
    Globals.LAST_FILE_PLAYED = "";
    Globals.STS_SUSPENDED = false;
    Globals.STS_USER_SUSPENDED = false;
    Globals.STS_SYSTEM_SUSPENDED = false;
    Globals.HAS_LOADED_STATES = false;
    Globals.IS_LOADING_STATES = false;
    Globals.IS_LOADING_CONN_ID = false;
    Globals.SVC_LAST_GOOD_SERVER=-1;
    Globals.SVC_URL_FAILURES=0;
    Globals.SVC_URL_ARRAY = Globals.SVC_URL_ARRAY_DEFAULT;
    Globals.MASTER_SWITCH=1;
    Globals.STS_PREPPING_AUDIO=false;
    Globals.CURRENT_RESP = null;
    Globals.LAST_FILE_PLAYED="";
    Globals.LAST_FILE_PLAYED_LIST="";
    Globals.LAST_HEARD_ADVS = new PlayFileInfo[0];
    Globals.PLAYING_HISTORICAL=false;
    Globals.PHONE_OFF_HOOK=false;
    Globals.PHONE_RINGING=false;

    Globals.logIt("LIFE CYCLE", "SHUTDOWN MODE OFF");

    // Recycles every cached bitmap before dropping the cache. Any view still holding one of them
    // must not draw it afterwards.
    if (Globals.bitmapCache != null)
    {

        for(Map.Entry<String, Bitmap> entry : Globals.bitmapCache.entrySet())
        {
            entry.getValue().recycle();
        }
        Globals.bitmapCache.clear();

    }
    Globals.bitmapCache=null;

    if (Globals.gpsRecordObjs != null)
    {
        Globals.gpsRecordObjs.clear();
        Globals.gpsRecordObjs = null;
    }


    super.onDestroy();

}

/**
 * Turns a fix into shared state, a GPS log row and client notices, and then decides whether to
 * start the playlist. A null location is ignored entirely.
 */
private void newLocationAvailable(Location location) {
    if (location != null)
    {

        Globals.logIt("NEW LOC REPORTED GTALKSVC", "NEW LOCATION INC:" + String.valueOf(location.getLatitude()) + " : " + String.valueOf(location.getLongitude()));

        // Each value is copied only if its String.valueOf form parses as a double.
        if (isParsableToDouble(location.getLatitude())) {
            Globals.LAST_LAT = location.getLatitude();
        }
        if (isParsableToDouble(location.getLongitude())) {
            Globals.LAST_LNG = location.getLongitude();
        }
        if (isParsableToDouble(location.getAccuracy())) {
            Globals.LAST_ACCURACY = location.getAccuracy();
        }

        if (isParsableToDouble(location.getAltitude())) {
            Globals.LAST_ALTITUDE = location.getAltitude();
        }
        if (isParsableToDouble(location.getBearing())) {
            Globals.LAST_HEADING = location.getBearing();
        }
        if (isParsableToDouble(location.getSpeed())) {
            // LAST_SPEED is set to -2 when the fix has no speed, which keeps it distinct from a
            // real speed of 0.
            Globals.HAS_SPEED = location.hasSpeed();
            if (!location.hasSpeed())
            {
                Globals.LAST_SPEED = -2;
            }
            else
            {
                Globals.LAST_SPEED = location.getSpeed();
            }
        }


        if (isParsableToDouble(location.getTime()))
        {
            Globals.LAST_GPS_DATE = new Date(location.getTime());
        }

        DateTime now = new DateTime();
        // Local wall-clock time of receipt, not the fix's own time; checkNPIValidity uses it in
        // the where-am-I text.
        Globals.LAST_GPS_REALTIME_DATE = now.toString("MM/dd/yyyy HH:mm:ss");



        // Only notifies clients, with an empty payload. The text itself is built and sent from
        // checkNPIValidity.
        if (Globals.WHERE_AM_I_ENABLED)
        {
            Globals.logIt("WHEREAMI", "SEND NEW COORDS NOTIF");
            sendMessageToUI(1125,"");

        }

        if (isParsableToDouble(location.getLatitude()) && isParsableToDouble(location.getLongitude())) {
            sendMessageToUI(1102, "GPS Coordinates Updated (" + now.toString("MM/dd/yyyy hh:mm:ss") + ") ...");
        }



            // Appends a UTC-stamped row with the latest values and saves the list. If
            // gpsRecordObjs is null, for example after onDestroy, the exception is swallowed and
            // nothing is saved.
            try
            {
                Globals.gpsRecordObjs.add(new GLogItem(org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC), String.valueOf(Globals.LAST_LAT), String.valueOf(Globals.LAST_LNG), String.valueOf(Globals.LAST_ACCURACY), String.valueOf(Globals.LAST_ALTITUDE), String.valueOf(-1), String.valueOf(Globals.LAST_HEADING), String.valueOf(Globals.LAST_SPEED), org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC)));
                Globals.saveGPSLogsToLocal(this);
            }
            catch (Exception e)
            {

            }


        DateTime dt = new DateTime(Globals.GPS_LAST_REPORTED);
        DateTime dtNow = new DateTime(new Date());

        // Seconds since the last report. For example, with GPS_RPT_FREQ at 30, a fix arriving 45
        // seconds after the last report passes the time test.
        Seconds s = Seconds.secondsBetween(dt, dtNow);

        int diff = s.getSeconds();

        boolean isPlaying = false;
        try
        {
            MediaPlayer mPlayer = Globals.getMediaPlayer();
            if (mPlayer != null) {
                isPlaying = Globals.getMediaPlayer().isPlaying();
            }
        }
        catch (Exception e)
        {

        }
        Globals.logIt("INITGT SECONDS IS:", String.valueOf(diff));
        Globals.logIt("ISPLAYING:", String.valueOf(isPlaying));
        Globals.logIt("STS SUSPENDED:", String.valueOf(Globals.STS_SUSPENDED));
        // LAST_FILE_PLAYED is normalised to an empty string so that the equalsIgnoreCase test
        // below cannot fail on null.
        if (Globals.LAST_FILE_PLAYED == null)
        {
            Globals.LAST_FILE_PLAYED = "";
        }
        // A non-null result means a local sound is due; it forces the trigger below even before
        // the time threshold is reached.
        LocalSound ls = Globals.checkLocalFiles(GeoTalkService.this);

        // Starts the playlist when enough time has passed, when nothing has been played yet, or
        // when a local sound is due. It also requires that nothing blocks: no suspension, no
        // playback or preparation under way, no local playback in progress, and no call blocking
        // audio.
        if ((diff >= Globals.GPS_RPT_FREQ || Globals.LAST_FILE_PLAYED.equalsIgnoreCase("") || ls != null) && !Globals.STS_SUSPENDED  && !isPlaying && !Globals.STS_PREPPING_AUDIO && !Globals.STS_SYSTEM_SUSPENDED && !(Globals.LOCAL_INPROG) && !(Globals.PHONE_RINGING && !Globals.ALLOW_CALL_BREAKTHROUGH) && !(Globals.PHONE_OFF_HOOK && !Globals.ALLOW_CALL_BREAKTHROUGH)   ) {
            // The timer restarts before the autoplay check, so the next trigger waits a full
            // GPS_RPT_FREQ even when autoplay is off.
            Globals.GPS_LAST_REPORTED = new Date();
            Globals.logIt("LOCALSOUND", "ATTEMPTING PLAYLIST WITH " +  (ls==null?"NULL":"NOT NULL"));
            Globals.logIt("GTALKSVC", "it has been at least " + String.valueOf(Globals.GPS_RPT_FREQ) + " (actually been " + String.valueOf(diff) + ") seconds since last report...");
            Globals.logIt("GTALKSVC", "AUTOPLAY IS " + String.valueOf(Globals.AUTOPLAY_LOCATION_AUDIO));
            if (Globals.AUTOPLAY_LOCATION_AUDIO == 1)
            {
                Globals.logIt("INITGT GTALKSVC", "PLAY AUDIO");
                if (ls!= null)
                {
                    // Marks local playback as in progress so that further fixes do not trigger
                    // again. playFile, a failure in playMedia or the offline branches of playMedia
                    // and continuePlaylist clear it.
                    Globals.LOCAL_INPROG =true;
                }
                continuePlaylist();
            }
        }
    }
}

/**
 * Returns whether String.valueOf(value) parses as a double. A null argument gives "null", which
 * fails to parse, so the result is false.
 */
public boolean isParsableToDouble(Object value) {
    try {
        Double.parseDouble(String.valueOf(value));
        return true;
    } catch (NumberFormatException nfe) {
        return false;
    }
}
/**
 * Maps audio focus changes onto the shared player. Gains resume unless the user paused, and losses
 * pause, with call-time losses left to the phone listener.
 */
private void controlAudio(int focusChange)
{
    Globals.logIt("FOCUS CHANGE", String.valueOf(focusChange));
    switch (focusChange) {
        // GAIN has no break, so it falls through into GAIN_TRANSIENT and both kinds of gain resume
        // the same way.
        case AudioManager.AUDIOFOCUS_GAIN:
            // resume playback
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            if (!Globals.STS_USER_SUSPENDED) {
                try {
                    Globals.logIt("FOCUS CHANGE", "PLAYING");
                    // playFile does nothing while the player is preparing or already playing, so a
                    // repeated gain does not restart playback.
                    playFile();
                }catch(Exception e)
                {
                    Log.e("GTServicePlay", "Service is done but handler still in place, ignore it.");
                }
            } else {
                Globals.logIt("FOCUS CHANGE", "SOMETHING ELSE");
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Pause unless a phone call already paused playback
            try
            {
                Globals.logIt("FOCUS CHANGE", "PAUSING");
                // A loss during a call is left to the phone listener. Pausing here first would
                // leave the player not playing when that listener checks it, so
                // STS_SYSTEM_SUSPENDED would not be set and playback would not resume when the
                // call ends.
                if (!Globals.PHONE_RINGING && !Globals.PHONE_OFF_HOOK) {
                    pauseFile();
                }
            }catch(Exception e) {
                Log.e("GTServicePause", "Service is done but handler still in place, ignore it.");
            };
            break;
        // No ducking is done; the player is paused outright, and a later gain resumes it unless
        // the user paused.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            Globals.logIt("FOCUS CHANGE", "SOMETHING ELSE");
            Globals.logIt("FOCUS CHANGE", "AF LOSS CAN DUCK");
            pauseFile();
            break;
        default: Globals.logIt("FOCUS CHANGE", "SOMETHING ELSE");
        break;
    }

}

/**
 * These overloads default to replaying Globals.CURRENT_RESP with no local sound and no bundled
 * resource.
 */
private void playMedia()
{
    playMedia(null);
}
private void playMedia(LocalSound ls)
{
    playMedia(ls, null);
}
/**
 * Loads one source into the shared player and starts asynchronous preparation. The source is a
 * bundled raw resource when rid is given, otherwise the local sound ls, otherwise
 * Globals.CURRENT_RESP. Listeners are attached so that preparation, errors and completion continue
 * the chain through onPrepared and continuePlaylist. CURRENT_RESP must be non-null, since the
 * first line reads it, and any exception ends the attempt with the busy flags cleared.
 */
private void playMedia(LocalSound ls, Integer rid) {

    Globals.logIt("LOCALSOUND playMedia", "BEGIN");
    try {

        // Suspension flags are cleared so that the new file is not treated as paused by playFile
        // or the automatic triggers.
        sendMessageToUI(1111,Globals.CURRENT_RESP.getFileName());

        Globals.STS_SUSPENDED=false;
        Globals.STS_USER_SUSPENDED=false;

        Globals.getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The raw resource is read through a file descriptor with its own offset and length,
        // because resources are packed inside the application archive.
        if (rid != null) {
            AssetFileDescriptor afd = getResources().openRawResourceFd(rid);
            // A missing resource skips straight to the next playlist item.
            if (afd == null) {
                continuePlaylist();
                return;
            }
            try {
                Globals.getMediaPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor can be closed once setDataSource has returned or thrown.
                afd.close();
            }
            // BEGIN_DOWNLOAD_TIME stays null for local sources, so onPrepared records -1. It is
            // set only when the source is streamed, and onPrepared then turns it into
            // LAST_DOWNLOAD_TIME in milliseconds.
            Globals.BEGIN_DOWNLOAD_TIME = null;
        } else if (ls != null) {

            // When space is short and the sound has no downloaded copy, it is streamed from its
            // URL. If the device is offline, 1114 is sent and the method returns before prepare,
            // with LOCAL_INPROG cleared.
            if (Globals.LS_INSUFFICIENT_SPACE && !ls.isDownloaded()) {
                Globals.logIt("LOCALSOUND", "PLAY HTTP FOR LOCAL SINCE LOW SPACE " + ls.getUrlPath());
                Globals.getMediaPlayer().setDataSource(ls.getUrlPath());
                Globals.BEGIN_DOWNLOAD_TIME = org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC);
                if (!Globals.isOnline(GeoTalkService.this)) {
                    sendMessageToUI(1114, "");
                    Globals.LOCAL_INPROG = false;
                    return;
                }
            } else {
                Globals.logIt("LOCALSOUND", "PLAY SAVED FOR LOCAL " + ls.getLocalFilePath());
                Globals.getMediaPlayer().setDataSource(ls.getLocalFilePath());
                Globals.BEGIN_DOWNLOAD_TIME = null;
            }
        } else {

            Globals.logIt("CR", "CURR RESP TYPE IS " + Globals.CURRENT_RESP.getFileType() + " AND PREV WAS " + Globals.LAST_FILE_TYPE);
            try {
                // A response of type "1" is not played unless the previous file had type "4".
                // Instead it is marked as played with a download time of -1, and the playlist
                // moves on. Exceptions here, such as a null type or LAST_FILE_TYPE, fall through
                // to normal playback.
                if (Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("1") && !Globals.LAST_FILE_TYPE.equalsIgnoreCase("4")) {
                    Globals.BEGIN_DOWNLOAD_TIME = null;
                    Globals.LAST_DOWNLOAD_TIME = -1;
                    setLastFilePlayed();
                    continuePlaylist();


                    return;
                }
            } catch (Exception ee) {

            }

            Globals.logIt("LOCALSOUND", "PLAY NO LOCAL");

            // Prefers a copy already saved by file name in the sounds directory. Otherwise it
            // streams from the response path and times the download.
            File potentialFile = new File(Globals.getSoundsDownloadDir(GeoTalkService.this), Globals.CURRENT_RESP.getFileName());
            Globals.logIt("LOCALSOUND", "CHECK FOR " + potentialFile.getAbsolutePath());
            if (potentialFile.exists()) {
                Globals.logIt("LOCALSOUND", "REMOTE FILE HAD BEEN DOWNLOADED, USE IT");
                Globals.getMediaPlayer().setDataSource(potentialFile.getAbsolutePath());
                Globals.BEGIN_DOWNLOAD_TIME = null;
            } else {
                Globals.logIt("LOCALSOUND", "STREAM THE FILE");
                Globals.getMediaPlayer().setDataSource(Globals.CURRENT_RESP.getFilePath());
                Globals.BEGIN_DOWNLOAD_TIME = org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC);
            }
        }

        // This service's onPrepared starts playback once prepareAsync finishes.
        Globals.getMediaPlayer().setOnPreparedListener(this);

        // On any playback error, the download time is recorded as -2, the start time is dropped
        // and the playlist moves on to the next item.
        Globals.getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {


                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Globals.logIt("ERROR OCCURRED", "ERRORSERVER DIED " + String.valueOf(extra));
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Globals.logIt("ERROR OCCURRED", "ERROR UNKNOWN " + String.valueOf(extra));
                        break;
                    default:
                        Globals.logIt("ERROR OCCURRED", "ERROR DEFAULT " + String.valueOf(extra));
                }


                Globals.BEGIN_DOWNLOAD_TIME = null;
                Globals.LAST_DOWNLOAD_TIME = -2;
                continuePlaylist();
                return false;
            }

        });
        // Releases the finished player and clears the shared reference before recording the file
        // as played, so that continuePlaylist sees no player as playing.
        Globals.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Globals.logIt("COMPLETION LISTENER", "FIRED");
                if (am != null) {
                    am.abandonAudioFocus(audioFocusListener);
                }
                if (Globals.getMediaPlayer() != null) {
                    Globals.getMediaPlayer().release();
                    Globals.setMediaPlayerNull();
                }
                Globals.logIt("playMedia COMPLETION LISTENER", "CONTINUE PLAYLIST");
                setLastFilePlayed();
                continuePlaylist();

            }
        });

        Globals.logIt("playMedia", "PREP FILE");
        sendMessageToUI(1102, "Preparing file...");
        // Set before prepareAsync so that playFile, newLocationAvailable and the phone logic treat
        // the player as busy until onPrepared clears it.
        Globals.STS_PREPPING_AUDIO = true;

        Globals.logIt("playMedia", "REQUEST AUDIO FOCUS");
        // Asks for transient focus on the music stream. The result is not checked, so preparation
        // goes ahead even if focus is refused.
        am.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        Globals.logIt("playMedia", "PREPARE ASYNC FOR " + Globals.CURRENT_RESP.getFileName());
        Globals.getMediaPlayer().prepareAsync();

    }catch(Exception e)
    {
        // Any setup failure clears the preparing and local-in-progress flags so that later
        // triggers are not blocked. Nothing here retries the file.
        Globals.STS_PREPPING_AUDIO = false;
        Globals.LOCAL_INPROG=false;
        Globals.logIt("ERROR PLAY SVC", e.getMessage());
    }
}



/**
 * Runs when prepareAsync completes. It records how long a streamed source took, clears the
 * preparing flag, and then plays only if at least one client is still bound.
 */
@Override
public void onPrepared(MediaPlayer mp) {
    try
    {
        if (Globals.BEGIN_DOWNLOAD_TIME == null)
        {
            Globals.LAST_DOWNLOAD_TIME = -1;
        }else {
            // Milliseconds from the start of streaming to prepared. For example, a stream started
            // at 12:00:00.000 UTC and prepared at 12:00:01.500 UTC gives 1500.
            Period p = new Period(Globals.BEGIN_DOWNLOAD_TIME, org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC), PeriodType.millis());
            Globals.LAST_DOWNLOAD_TIME = p.getMillis();
        }

    }
    catch (Exception e)
    {
        Globals.LAST_DOWNLOAD_TIME = -2;
    }
    Globals.logIt("onPrepared", "BEGIN");
    Globals.STS_PREPPING_AUDIO = false;

    Globals.logIt("MEDIA PREPPED", "mClients has " + String.valueOf(mClients.size()));

    // With no bound client left, the service stops itself instead of playing.
    if (mClients.size()!=0) {

            sendMessageToUI(1102, "Playing advisory...");
            Globals.logIt("onPrepared", "CHECK ADS");
            checkForAdControl();
            Globals.logIt("onPrepared", "PLAY THE FILE");
            playFile();

    }else{
        Globals.logIt("SERVICE IS", "STOPPING MYSELF");
        Globals.LOCAL_INPROG=false;
        stopSelf();
    }



}

/**
 * Starts or resumes the shared player and clears the suspension flags. The play message, focus
 * gains, the end of a call and onPrepared all use it.
 */
public void playFile() {
    Globals.logIt("playFile", "BEGIN");
    try {
        Globals.logIt("MEDIACHECK", "WHAT IS:" + String.valueOf(Globals.STS_PREPPING_AUDIO));
            // Starts only a prepared, idle player; a null player, one still preparing or one
            // already playing is left alone.
            if (Globals.getMediaPlayer() != null && !Globals.STS_PREPPING_AUDIO && !Globals.getMediaPlayer().isPlaying()){

                sendMessageToUI(1102, "Playing advisory...");
                this.checkForAdControl();


                Globals.logIt("playFile", "START MEDIA PLAYER");
                Globals.getMediaPlayer().start();
                Globals.LOCAL_INPROG=false;

                Globals.STS_SUSPENDED = false;
            Globals.STS_USER_SUSPENDED = false;

            }

    }catch(Exception e)
    {
        Globals.LOCAL_INPROG=false;
        Log.e("PLAY EXCEPTION", "Err:" + e.getMessage());
    }
}

/**
 * Sets the five client control flags to the default pattern and switches all of them off for
 * response types "4" and "5". A null or empty type keeps the default, and setMediaCtrlBoolArray
 * sends the result to clients each time.
 */
public void checkForAdControl() {

    this.setMediaCtrlBoolArray(false, true, true, true, true);
    if (Globals.CURRENT_RESP!=null && Globals.CURRENT_RESP.getFileType() != null && !Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("")) {
        if (Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("4") || Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("5")) {
            this.setMediaCtrlBoolArray(false,false,false,false,false);
        }
    }
}

/**
 * Seeks to 0 and pauses instead of calling stop(). A stopped MediaPlayer must be prepared again
 * before start(), while a paused one can be restarted directly by playFile. STS_SUSPENDED keeps
 * location and monitor triggers from replacing the file.
 */
public void stopFile() {
    Globals.logIt("stopFile", "BEGIN");
    if (Globals.getMediaPlayer() != null) {


        if (am != null) {
            am.abandonAudioFocus(audioFocusListener);
        }

        sendMessageToUI(1102, "Playback stopped.");


        Globals.getMediaPlayer().seekTo(0);
        Globals.getMediaPlayer().pause();

        this.setMediaCtrlBoolArray(true, false, false, true, true);

        Globals.STS_SUSPENDED = true;
    }
}

/**
 * Pauses only a player that is playing. STS_SUSPENDED is set so that automatic triggers leave it
 * alone, while STS_USER_SUSPENDED is not changed here.
 */
public void pauseFile() {
    Globals.logIt("pauseFile", "BEGIN");
    if(Globals.getMediaPlayer() != null)
    {
        try {
            if (Globals.getMediaPlayer().isPlaying()) {

                sendMessageToUI(1102, "Playback paused.");


                Globals.getMediaPlayer().pause();


                this.setMediaCtrlBoolArray(true, false, true, true, true);

                Globals.STS_SUSPENDED = true;
            }
        }catch(Exception e)
        {
            Globals.logIt("ERROR PAUSING:", e.getMessage());
        }
    }
}

/**
 * Marks the current response as played before tearing the player down, so that the next request
 * and the local-sound check treat it as heard. continuePlaylist then fetches or plays the next
 * item.
 */
public void skipFile(){

            if (am!=null)
            {
                am.abandonAudioFocus(audioFocusListener);
            }
        sendMessageToUI(1102, "Skipping advisory...");
        setLastFilePlayed();

            if (Globals.getMediaPlayer() !=  null)
            {
                try
                {
                    Globals.getMediaPlayer().stop();
                }catch (Exception e)
                {
                    Log.e("ERROR", e.getMessage());
                }

                try
                {
                    Globals.getMediaPlayer().release();
                    Globals.setMediaPlayerNull();
                }catch (Exception e)
                {
                    Log.e("ERROR", e.getMessage());
                }

            }

            continuePlaylist();
}

/**
 * Replays CURRENT_RESP from the start without marking it as played. PLAYING_HISTORICAL lets the
 * next getNextPlayInfo resume the newest heard advisory instead of asking for new data.
 */
public void playHistoricalFile(){
    if (am!=null)
    {
        am.abandonAudioFocus(audioFocusListener);
    }

    sendMessageToUI(1102, "Reloading selected advisory...");

    if (Globals.getMediaPlayer() !=  null)
    {
        try
        {
            Globals.getMediaPlayer().stop();
        }catch (Exception e)
        {
            Log.e("ERROR", e.getMessage());
        }

        try
        {
            Globals.getMediaPlayer().release();
            Globals.setMediaPlayerNull();
        }catch (Exception e)
        {
            Log.e("ERROR", e.getMessage());
        }

    }

    Globals.PLAYING_HISTORICAL = true;
    playMedia();


}

/**
 * Fetches map advisories asynchronously and stores the list in Globals.alMapAdv. The loader text
 * goes out as 1121 before the request.
 */
private void getMapAdvisories(){
    Globals.logIt("IN", "GETMAPADV");
    InitGT it = new InitGT(this) {
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            sendMessageToUI(1122,"");
            if (result != null) {
                Globals.alMapAdv = (ArrayList) result;
                Globals.logIt("SIZE IS:", String.valueOf(Globals.alMapAdv.size()));
                // 1122 is sent first in every case, including a null result. Results with fewer
                // than 250 items then send 1115 and larger ones send 1117.
                if (Globals.alMapAdv.size() < 250) {
                    sendMessageToUI(1115, "");
                }else {
                    sendMessageToUI(1117,"");
                }
            } else {
                Globals.logIt("POST EXEC GET MAP ADV (null):", "result was null");
            }
        }
    };

    sendMessageToUI(1121,"Loading map objects...");

    it.execute("getMapAdvisories");



}

/**
 * Refetches map advisories without loader messages and clears the historical flag. Clients hear
 * 1124 only when the new list has fewer than 250 items.
 */
private void reloadMapAdvisories(){
    Globals.PLAYING_HISTORICAL = false;            //no longer playing the historical file, ok to resume
    Globals.logIt("IN", "RELOADMAPADV");
    InitGT it = new InitGT(this) {
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                Globals.alMapAdv = (ArrayList) result;
                Globals.logIt("SIZE IS:", String.valueOf(Globals.alMapAdv.size()));
                // A list of 250 items or more is stored but sends nothing.
                if (Globals.alMapAdv.size() < 250) {
                    sendMessageToUI(1124, "");
                }
            } else {
                Globals.logIt("POST EXEC GET MAP ADV (null):", "result was null");
            }
        }
    };


    it.execute("getMapAdvisories");


}

/**
 * Formats any array through reflection as {a,b,c}, using each element's String.valueOf form. For
 * example, int[]{1,2,3} gives "{1,2,3}" and an empty array gives "{}". A non-array argument makes
 * Array.getLength throw IllegalArgumentException.
 */
private String arrayToString(Object array) {
    final int length = Array.getLength(array);
    final int lastItem = length - 1;
    final StringBuffer buf = new StringBuffer((length + 1) * 2);
    buf.append('{');
    for (int i = 0; i < length; i++) {
        Object value = Array.get(array, i);
        buf.append(value);
        if (i != lastItem) {
            buf.append(',');
        }
    }
    buf.append('}');
    return buf.toString();
}

/**
 * Chooses the connection id. A stored id is reused when MAINTAIN_CONN_ID is set; otherwise the id
 * from CURRENT_CONN_INFO is adopted and saved to preferences for later runs.
 */
private void setConnectionID()
{
    SharedPreferences settings = this.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);

    String storedConnId  = settings.getString(Globals.PREF_LBL_PERSIST_CONN_ID, "");

    // An empty stored value counts as absent, so a first run always takes the server's id.
    if (Globals.MAINTAIN_CONN_ID && !storedConnId.equalsIgnoreCase(""))
    {
        Globals.CONNECTION_ID = storedConnId;
    }
    else
    {
        Globals.CONNECTION_ID = Globals.CURRENT_CONN_INFO.getConnectionID();
        SharedPreferences.Editor editor = settings.edit();

        try
        {
            editor.putString(Globals.PREF_LBL_PERSIST_CONN_ID, Globals.CONNECTION_ID);
        }
        catch (Exception e)
        {
            Globals.logIt("ERROR ON CONN ID SAVE", "ERROR" + e.getMessage());

        }
        // commit writes the preference synchronously on the calling thread.
        editor.commit();
    }
}

/**
 * With this overload, play info is fetched automatically once the connection step ends.
 */
private void getConnectionID(boolean forceNew){
    getConnectionID(forceNew, true);
}

/**
 * Obtains or reuses a connection id and applies the server settings. When autoContinue is true, it
 * then goes on to getNextPlayInfo. forceNew discards the current id. With autoContinue false, the
 * request is sent even while the master switch is off and stops after the settings are applied.
 */
private void getConnectionID(boolean forceNew, final boolean autoContinue ) {

    // Tells clients to hide (1119) or show (1118) the main menu's historical section, passing that
    // section's id.
    if (!Globals.HISTORICAL_PLAY_VISIBLE)
    {
        sendMessageToUI(1119,String.valueOf(AndroidItems.getMainMenuHistoricalSectionID()));


    }
    else
    {
        sendMessageToUI(1118,String.valueOf(AndroidItems.getMainMenuHistoricalSectionID()));
    }

    Globals.logIt("CONNECTION ID", "ENTERED");
    sendMessageToUI(1102, "Initializing connection and loading settings...");

    // Requests a new id when forceNew is set or the id is null or empty. Otherwise the existing id
    // is reused and play info is fetched straight away.
    if (forceNew || Globals.CONNECTION_ID == null || Globals.CONNECTION_ID.equalsIgnoreCase("") )
    {
        Globals.logIt("getConnectionID", "LOADING A NEW CONNECTION ID");

        // Marks a connection request as in flight; the completion handler clears it.
        Globals.IS_LOADING_CONN_ID=true;

        Globals.LAST_FILE_PLAYED = "";
        Globals.LAST_FILE_PLAYED_LIST = "";


        InitGT it = new InitGT(this) {

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Globals.logIt("getConnectionID", "POST EXEC FOR CONN ID GET");


                Globals.IS_LOADING_CONN_ID = false;

                // Checked again on completion, because the master switch may have been turned off
                // while the request ran. A request without auto-continue is applied regardless.
                if (Globals.MASTER_SWITCH==1 || !autoContinue)
                {
                    if (result != null) {




                        Globals.logIt("CONN ID BEFORE:", Globals.CONNECTION_ID);

                        if(Globals.CURRENT_CONN_INFO != null) {
                            setConnectionID();
                            Globals.LAST_FILE_PLAYED = "";	//reset - load new file on connection
                            Globals.LAST_DOWNLOAD_TIME = -1;


                            if (Globals.CURRENT_CONN_INFO.getFunction_UrlRoots() != null && !Globals.CURRENT_CONN_INFO.getFunction_UrlRoots().equalsIgnoreCase("")) {

                                // Replaces the service URL list; for example, "a,b" gives
                                // ["a","b"]. onDestroy restores the default list.
                                Globals.SVC_URL_ARRAY = Globals.CURRENT_CONN_INFO.getFunction_UrlRoots().split(",");
                                Globals.logIt("SETTING URL ROOTS:", Globals.CURRENT_CONN_INFO.getFunction_UrlRoots());
                            }
                            try{
                                // Each server value replaces the current one only when it is
                                // non-empty. The whole block shares one catch, so a null value or
                                // a bad refresh rate skips the settings after it, but 1122 is
                                // still sent.
                                Globals.soapGetPFNFunction = (!Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName() : Globals.soapGetPFNFunction);
                                Globals.soapSendCustomerReport = (!Globals.CURRENT_CONN_INFO.getFunction_logCustomerReport().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getFunction_logCustomerReport() : Globals.soapSendCustomerReport);

                                Globals.DISPLAY_DETAILED_INFO = (!Globals.CURRENT_CONN_INFO.getShowDetailedStreamInfoEnabled().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getShowDetailedStreamInfoEnabled() : Globals.DISPLAY_DETAILED_INFO);

                                if (Globals.CURRENT_CONN_INFO.getViewMapEnabled() != null) {
                                    Globals.DISPLAY_VIEW_MAP = (!Globals.CURRENT_CONN_INFO.getViewMapEnabled().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getViewMapEnabled() : Globals.DISPLAY_VIEW_MAP);
                                    // Any value other than "1" removes the map menu item, and the
                                    // emergency numbers item below follows the same rule.
                                    if (!Globals.DISPLAY_VIEW_MAP.equalsIgnoreCase("1")) {
                                        Globals.removeMenuItemByName(Globals.MENU_ITEM_ADV_MAP);
                                    }
                                }

                                if (Globals.CURRENT_CONN_INFO.getEmergencyEnabled() != null) {
                                    Globals.DISPLAY_EMER_NUMS = (!Globals.CURRENT_CONN_INFO.getEmergencyEnabled().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getEmergencyEnabled() : Globals.DISPLAY_EMER_NUMS);
                                    if (!Globals.DISPLAY_EMER_NUMS.equalsIgnoreCase("1")) {
                                        Globals.removeMenuItemByName(Globals.MENU_ITEM_EMER_NUM);
                                    }
                                }

                                if (Globals.CURRENT_CONN_INFO.getAdMobEnabled() != null) {

                                    Globals.AD_MOB_ENABLED = Globals.CURRENT_CONN_INFO.getAdMobEnabled().equalsIgnoreCase("1");
                                }
                                if (Globals.CURRENT_CONN_INFO.getAdSponsorEnabled() != null) {

                                    Globals.AD_SPONSOR_ENABLED = Globals.CURRENT_CONN_INFO.getAdSponsorEnabled().equalsIgnoreCase("1");
                                }
                                if (Globals.CURRENT_CONN_INFO.getAdRefreshRate()!=null && !Globals.CURRENT_CONN_INFO.getAdRefreshRate().equalsIgnoreCase("")) {

                                    // Integer.valueOf throws NumberFormatException on a
                                    // non-numeric rate; the catch below only logs it.
                                    Globals.AD_MIN_REQ_TIME = Integer.valueOf(Globals.CURRENT_CONN_INFO.getAdRefreshRate().toString());
                                }

                                if (Globals.launchClass.equals(InitLogin.class))
                                {
                                    Globals.removeMenuItemByName(Globals.MENU_ITEM_HOME);
                                }
                            }catch(Exception e){
                                try {
                                    Globals.logIt("Exception on extraneous setting info", "error is:" + e.getMessage());
                                }catch(Exception e2){

                                }
                            }

                            sendMessageToUI(1122, "");
                        }


                        // Passes the id to the application object. If the Application is not an
                        // AppLoad, the cast throws and the exception is only logged.
                        try {
                            Globals.logIt("CONN ID AFTER:", Globals.CONNECTION_ID);
                            ((AppLoad)GeoTalkService.this.getApplication()).setConnId(Globals.CONNECTION_ID);
                        } catch (Exception e) {
                            Globals.logIt("CONN ID AND ACRA SET:", "ERR;" + e.getMessage());

                        }

                        // Preferences are converted and reloaded after the connection info has
                        // been applied, and 1123 follows.
                        Globals.convertOldSettingsCustom(GeoTalkService.this.getApplicationContext());
                        Globals.loadPreferences(GeoTalkService.this.getApplicationContext());

                        sendMessageToUI(1123,"");

                        Globals.logIt("getConnectionID", "POST EXEC END" + Globals.CONNECTION_ID);

                        if (autoContinue)
                        {
                            Globals.logIt("getConnectionID", "POST EXEC - GET NEXT PLAY INFO");
                            getNextPlayInfo();
                        }

                    } else {
                        Globals.logIt("POST EXEC (null):", "result was null");
                        // Clears the in-flight flag on failure so that the next continuePlaylist
                        // can try again, and sends 1126.
                        Globals.STS_PROCESSING = false;
                        sendMessageToUI(1126,"");
                    }
                }


            }
        };

        // Sends the request only while the switch is on or when it does not auto-continue, the
        // same rule the completion handler checks. The application id is set first if it is null
        // or empty.
        if (Globals.MASTER_SWITCH==1 || !autoContinue) {
            if (Globals.APPLICATION_ID == null) {
                Globals.setApplicationID(this);
            } else if (Globals.APPLICATION_ID.equalsIgnoreCase("")) {
                Globals.setApplicationID(this);
            }


            // The "|FORCE|" suffix is used only for requests that do not auto-continue.
            if (autoContinue)
            {
                it.execute("getConnectionIDxml");
            }
            else
            {
                it.execute("getConnectionIDxml|FORCE|");
            }
        }

    }
    else
    {

        Globals.logIt("getConnectionID", "NOT GETTING NEW ID, GETNEXTPLAYINFO");
        getNextPlayInfo();

    }

}

/**
 * Handles a play-info result. When the master switch is on, it clears STS_PROCESSING, adopts the
 * response, updates the where-am-I and detour messages, keeps the heard history and either plays
 * the file or goes back to monitoring. With no clients bound, the service stops. A null result
 * with clients bound is retried through gpfnTries. When the master switch is off, the result is
 * dropped.
 */
private void checkNPIValidity(Object result) {


    if (Globals.MASTER_SWITCH==1) {
        Globals.STS_PROCESSING = false;
        // Results are applied only while a client is bound; the next branch stops the service when
        // none is.
        if (result != null && mClients.size()>0) {


            Globals.CURRENT_RESP = (PlayFileInfo) result;
            sendMessageToUI(1101, "");
            sendMessageToUI(1111, "");
            sendMessageToUI(1102, "Data received.");
            try {
                // The roadway and milepost values are checked for null; an empty location-details
                // value gets no comma prefix.
                if (Globals.WHERE_AM_I_ENABLED && Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getGPSCalcRoadwayName() != null && Globals.CURRENT_RESP.getGPSCalcMilePost() != null) {
                    if (!Globals.CURRENT_RESP.getGPSCalcRoadwayName().equalsIgnoreCase("")) {
                        if (!Globals.CURRENT_RESP.getGPSCalcLocationDetails().equalsIgnoreCase("")) {
                            Globals.CURRENT_RESP.setGPSCalcLocationDetails(", " + Globals.CURRENT_RESP.getGPSCalcLocationDetails());
                        }
                        // For example, roadway "Main St", milepost name "MP 12" and details
                        // "northbound" give "...you were located on or close to Main St near MP
                        // 12, northbound". An empty roadway uses WHERE_AM_I_OFFROAD instead.
                        Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", you were located on or close to " + Globals.CURRENT_RESP.getGPSCalcRoadwayName() + " near " + Globals.CURRENT_RESP.getGPSCalcMilePostName() + Globals.CURRENT_RESP.getGPSCalcLocationDetails();
                        sendMessageToUI(1125, Globals.LAST_WHERE_AM_I);
                    } else {
                        Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", " + Globals.WHERE_AM_I_OFFROAD;
                        sendMessageToUI(1125, Globals.LAST_WHERE_AM_I);
                    }
                }
            } catch (Exception dex) {
            }

            try {
                sendMessageToUI(1129, "");
                if (Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getEvtDetourPoints() != null && !Globals.CURRENT_RESP.getEvtDetourPoints().equalsIgnoreCase("")) {
                    Globals.logIt("DETOUR", "GTS ALERT WITH PTS: " + Globals.CURRENT_RESP.getEvtDetourPoints());
                    sendMessageToUI(1128, Globals.CURRENT_RESP.getEvtDetourPoints());
                }
            } catch (Exception dmx) {

            }


            // Restarts both timers, the seconds test in newLocationAvailable and the minutes test
            // in the monitor, from this response.
            Globals.GPS_LAST_REPORTED = new Date();

            // A file path of "-1" takes the monitoring branch with no playback; any other path is
            // played.
            if (!Globals.CURRENT_RESP.getFilePath().equalsIgnoreCase("-1")) {

                // Only types other than "4", "5" and "-1" enter the three-slot history, with the
                // newest in the last slot.
                if (!Globals.CURRENT_RESP.FileType.equalsIgnoreCase("4") && !Globals.CURRENT_RESP.FileType.equalsIgnoreCase("5")  && !Globals.CURRENT_RESP.FileType.equalsIgnoreCase("-1")) {
                    try {

                        // The first entry creates the array. Later entries shift left and
                        // overwrite the last slot. From [null,null,A], the shift gives [null,A,A]
                        // and B then gives [null,A,B]; from [A,B,C], D gives [B,C,D].
                        if (Globals.LAST_HEARD_ADVS.length == 0) {

                            Globals.logIt("LAST HEARD", "TRYIN TO MAKE");
                            Globals.LAST_HEARD_ADVS = new PlayFileInfo[3];
                            Globals.logIt("LAST HEARD", "DONE MAKING");

                        } else {
                            shiftHeardAdvList();
                        }

                        if (Globals.LAST_HEARD_ADVS.length > 0) {
                            Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] = Globals.CURRENT_RESP;
                        }

                    } catch (Exception e) {
                    }
                }


                Globals.logIt("getNextPlayInfo", "FILE IS NOT -1 AND HAVE A NEW FILE " + Globals.CURRENT_RESP.getFileName());
                sendMessageToUI(1102, "Playing advisories...");

                playMedia();


            } else if (Globals.CURRENT_RESP.getFilePath().equalsIgnoreCase("-1")) {

                // A non-empty newest slot is shifted down and then cleared; for example [A,B,C]
                // becomes [B,C,null]. This stops getNextPlayInfo from resuming a stale entry.
                try {
                    if (Globals.LAST_HEARD_ADVS.length > 0) {
                        if (Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] != null) {
                            shiftHeardAdvList();
                            Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] = null;
                        }
                    }
                } catch (Exception e) {
                }

                sendMessageToUI(1102, "Monitoring...");
                Globals.LAST_DOWNLOAD_TIME = -1;
                // All but the last control flag are switched off while monitoring, and the
                // response is still marked as played.
                this.setMediaCtrlBoolArray(false, false, false, false, true);
                setLastFilePlayed();
            } else {
                sendMessageToUI(1102, "An Error Occurred...");
            }
        } else if (mClients.size()==0){
            // Stops the service when no client is bound, whether or not a result arrived.
            Globals.logIt("back from pfn and no clients", "dying");
            stopSelf();
        }else
        {
            // Retries a failed request only while gpfnTries is under 4. The first request in
            // getNextPlayInfo sets it to 1 and each retry adds one, so each initial request allows
            // three retries.
            if (gpfnTries < 4)
            {
                Globals.logIt("POST EXEC (null)2:", "result was null");
                InitGT it = new InitGT(this) {
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        Globals.logIt("getNextPlayInfo", "GET FILE INFO INNER");
                        checkNPIValidity(result);



                    }

                };
                gpfnTries++;
                it.execute("getPlayFileName");
            }
        }
    }

}

/**
 * Copies the file name, event id and type of CURRENT_RESP into the last-played globals and records
 * them with LAST_DOWNLOAD_TIME. Any exception is swallowed, so callers can use it without
 * checking.
 */
private void setLastFilePlayed()
{
    try {

            Globals.logIt("LFP", "SET " +Globals.CURRENT_RESP.getFileName() + " " +Globals.CURRENT_RESP.getEvtID());
            if (Globals.CURRENT_RESP != null) {
                Globals.LAST_FILE_PLAYED = Globals.CURRENT_RESP.getFileName();
                Globals.LAST_ID_PLAYED = Globals.CURRENT_RESP.getEvtID();
                Globals.LAST_FILE_TYPE = Globals.CURRENT_RESP.getFileType();
                Globals.logIt("LOCALSOUND LASTFP", "GPFN LFP WAS SET TO " + Globals.CURRENT_RESP.getFileName());
                Globals.addLastFilePlayedInfo(Globals.LAST_FILE_PLAYED, Globals.LAST_ID_PLAYED, Globals.LAST_DOWNLOAD_TIME);


            } else {
                Globals.logIt("LOCALSOUND LASTFP", "GPFN LFP WAS NULL");
            }
    }catch(Exception e){}
}

/**
 * Requests the next play info, or resumes the newest heard advisory after a historical replay.
 * Without a connection id, it goes through getConnectionID(true) first, which calls back here once
 * the id arrives.
 */
private void getNextPlayInfo() {
    // Records the current response as played first, so LAST_FILE_PLAYED and LAST_FILE_TYPE reflect
    // it before the new request.
    setLastFilePlayed();


        InitGT it = new InitGT(this) {

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Globals.logIt("getNextPlayInfo", "GET FILE INFO");
                checkNPIValidity(result);


                // After the result is handled, Globals.updateLocalFilePlayedTime is called with
                // the event id of the resulting CURRENT_RESP.
                if (Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getEvtID() != null)
                {
                    Globals.logIt("LFP", "UPDATE LAST PLAYED IF MATCHES " + Globals.CURRENT_RESP.getEvtID());
                    Globals.updateLocalFilePlayedTime(Globals.CURRENT_RESP.getEvtID(), GeoTalkService.this);
                }
            }

        };

        // With an empty id, a forced connection request runs and, because it auto-continues, comes
        // back into this method.
        if (Globals.CONNECTION_ID.equalsIgnoreCase(""))
        {
            getConnectionID(true);
        }
        else
        {

            if (Globals.LAST_HEARD_ADVS.length>0 ) {
                try {
                    // After a historical replay, the newest heard advisory is played again without
                    // a server request, as long as it exists and differs from the one just
                    // replayed.
                    if (Globals.PLAYING_HISTORICAL && Globals.CURRENT_RESP != Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] != null) {

                        Globals.logIt("HISTORICAL HIT", "GOOD");

                        Globals.STS_PROCESSING = false;
                        sendMessageToUI(1102, "Resuming previous playlist file...");
                        Globals.CURRENT_RESP = Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1];
                        playMedia();

                    } else {
                        if (Globals.MASTER_SWITCH==1) {
                            sendMessageToUI(1102, "Requesting new advisory data...");
                            // Resets the retry counter for this request; checkNPIValidity retries
                            // a null result while the counter is under 4.
                            gpfnTries = 1;
                            it.execute("getPlayFileName");

                        }
                    }
                }catch (Exception e){

                }
                }
                else {
                    if (Globals.MASTER_SWITCH==1) {
                        sendMessageToUI(1102, "Requesting new advisory data...");
                        gpfnTries = 1;
                        it.execute("getPlayFileName");
                    }
                }


        }
    // Cleared on every path that returns normally, so the historical flag affects only the first
    // call after playHistoricalFile.
    Globals.PLAYING_HISTORICAL = false;
}

/**
 * Shifts the heard list one slot toward index 0, but only when the last slot is filled. A null
 * entry never overwrites the slot before it, and the last slot keeps its value for the caller to
 * overwrite or clear.
 */
private void shiftHeardAdvList() {


    if (Globals.LAST_HEARD_ADVS.length > 0 && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] != null) {
        for (int i = 0; i < Globals.LAST_HEARD_ADVS.length - 1; i++) {


            if (Globals.LAST_HEARD_ADVS[i + 1] != null) {
                Globals.LAST_HEARD_ADVS[i] = Globals.LAST_HEARD_ADVS[i + 1];
            }
        }
    }
}

/**
 * Decides what plays next. A due local sound or the bundled sound plays at once. Otherwise, when
 * online and idle, it sets STS_PROCESSING and starts the connection and play-info chain. When
 * offline, it sends 1114.
 */
private void continuePlaylist(){
    Globals.logIt("INITGT CONTINUE PLAYLIST", "ENTERED");
    boolean isPlaying = false;

    // A player whose isPlaying throws is treated as not playing and its shared reference is
    // cleared.
    if (Globals.getMediaPlayer()!=null) {
        try {
            isPlaying = Globals.getMediaPlayer().isPlaying();
        } catch (Exception e) {
            Globals.setMediaPlayerNull();
        }
    }

    LocalSound ls = null;
    // Local sounds are checked only after something has been played and while no request is in
    // flight. Otherwise LOCAL_INPROG is cleared, because no local playback will start here.
    if (!Globals.LAST_FILE_PLAYED.equalsIgnoreCase("") && !Globals.STS_PROCESSING) {
        ls = Globals.checkLocalFiles(GeoTalkService.this);
    }else{
        Globals.LOCAL_INPROG=false;
    }

    Globals.logIt("LOCALSOUND LASTFP", "LASTFP SOUND WAS " + Globals.LAST_FILE_PLAYED);

    if (ls != null)
    {
        Globals.logIt("LOCALSOUND LASTFP", "WE HAVE A LOCALSOUND AND LAST FP IS " + Globals.LAST_FILE_PLAYED + " WITH CURRENT LOCAL ID " + ls.getEvtID());
        // A minimal response with only the name and event id is built, so type, path and ad fields
        // stay unset while it plays.
        Globals.CURRENT_RESP = new PlayFileInfo();
        Globals.CURRENT_RESP.setFileName(ls.getFileName());
        Globals.CURRENT_RESP.setEvtID(ls.getEvtID());
        // A local path of "1" selects the bundled resource returned by
        // AndroidItems.getLocalBongSound instead of a file.
        if (ls.getLocalFilePath().equalsIgnoreCase("1"))    //this has the "bong"
        {
            playMedia(null, AndroidItems.getLocalBongSound());
        }
        else {
            playMedia(ls);
        }
    }
    else
    {
        // Offline with nothing local to play: 1114 is sent, no request is made and STS_PROCESSING
        // is left unchanged.
        if (!Globals.isOnline(GeoTalkService.this))
        {
            sendMessageToUI(1114,"");
        }
        else
        {
            // Controls are switched off while the next advisory is being fetched.
            this.setMediaCtrlBoolArray(false, false, false, false, false);

            if (!Globals.STS_PROCESSING && !isPlaying)
            {
                Globals.logIt("continuePlaylist", "GET A NEW FILE");
                // Set before the request so that overlapping calls do not start a second one;
                // checkNPIValidity, or a failed connection request, clears it.
                Globals.STS_PROCESSING=true;


                getConnectionID(false);
            }
        }
    }

}

/**
 * Stores the given control flags in Globals.UI_MEDIA_CONTROLS_VAL and sends them to clients as
 * 1112. A normal call passes five booleans, and that five-element array is stored as it is.
 */
private void setMediaCtrlBoolArray(boolean ... props)
{
    // A null argument, sent by request 160, resends the current flags. The copy has length 10,
    // with the first five copied and positions 5 to 9 false.
    if (props==null)
    {
        boolean[] current = new boolean[10];
        current[0] = Globals.UI_MEDIA_CONTROLS_VAL[0];
        current[1] = Globals.UI_MEDIA_CONTROLS_VAL[1];
        current[2] = Globals.UI_MEDIA_CONTROLS_VAL[2];
        current[3] = Globals.UI_MEDIA_CONTROLS_VAL[3];
        current[4] = Globals.UI_MEDIA_CONTROLS_VAL[4];
        props = current;
    }
    Globals.UI_MEDIA_CONTROLS_VAL = props;
    sendMessageToUI(1112, "");
}

/**
 * Drops the current player and forces a new connection id, which then auto-continues to fetch play
 * info. It runs on request 150 and on a stale monitor tick.
 */
private void reload()
{
    // Skipped while a phone call has paused playback; the call listener resumes it instead.
    if (!Globals.STS_SYSTEM_SUSPENDED)
    {
        this.setMediaCtrlBoolArray(false, false, false, false, false);

        Globals.STS_SUSPENDED=false;
        Globals.STS_USER_SUSPENDED=false;
        if (Globals.getMediaPlayer() !=  null)
        {
            try
            {
                Globals.getMediaPlayer().stop();
            }catch (Exception e)
            {

            }

            try
            {
                Globals.getMediaPlayer().release();
                Globals.setMediaPlayerNull();
            }catch (Exception e)
            {

            }

        }

        getConnectionID(true);

    }
}

/**
 * Turns the service's active behaviour off: it stops and releases playback, switches controls off,
 * optionally drops location updates and stops the monitor. Request 600 reverses it.
 */
private void masterSwitchOff()
{

    // Set first so that InitGT completions still in flight see 0 and drop their results.
    Globals.MASTER_SWITCH=0;
    if (!Globals.launchClass.equals(InitLogin.class))
    {
        Globals.AUTOPLAY_LOCATION_AUDIO=0;
    }

    Globals.STS_SYSTEM_SUSPENDED=false;
    Globals.PLAYING_HISTORICAL=false;
    Globals.STS_PROCESSING=false;
    Globals.STS_PREPPING_AUDIO=false;

    // stopFile only pauses and rewinds and keeps the player, so it is released here and the shared
    // reference is cleared.
    stopFile();
    if (Globals.getMediaPlayer() != null)
    {
        Globals.getMediaPlayer().release();
        Globals.setMediaPlayerNull();;
    }

    this.setMediaCtrlBoolArray(false, false, false, false, false);


    // Location updates are kept while ALWAYS_REQ_LOC is nonzero. Before any 570 there is no manager.
    if (Globals.ALWAYS_REQ_LOC==0 && locationManager!=null) {
        locationManager.removeUpdates(locationListener);
    }
    sendMessageToUI(1102, "Main Switch Powered Off...");

    stopMonitor();

}
/**
 * Turns the service back on, forcing a new connection and an immediate report, and rebuilds
 * location and the monitor.
 */
private void masterSwitchOn()
{
    Globals.logIt("MASTER ON IN SVC", "RUN IT");
    Globals.MASTER_SWITCH=1;
    Globals.AUTOPLAY_LOCATION_AUDIO=1;

    Globals.STS_SYSTEM_SUSPENDED=false;
    Globals.STS_SUSPENDED=false;
    Globals.STS_USER_SUSPENDED=false;
    // Sets the last-report time to 100 ms after the epoch, so the elapsed-time tests in
    // newLocationAvailable and the monitor see a gap of decades. The next fix or tick therefore
    // acts at once unless other flags block it.
    Globals.GPS_LAST_REPORTED = new Date(100);
    // Clears the id here and in CURRENT_CONN_INFO, so the next playlist step requests a new
    // connection.
    Globals.CONNECTION_ID = "";

    if (Globals.CURRENT_CONN_INFO != null)
    {
        Globals.CURRENT_CONN_INFO.setConnectionID("");
    }


    // Has no effect on the subscription if initLocation has not yet created the manager; clients
    // get a status message instead.
    resetLocationSubscription();

    startMonitor();

}

/**
 * Asks for activity-recognition updates. It connects the client, and onConnected makes the request
 * and disconnects. It does nothing without Google Play services, and exceptions such as a null
 * client are swallowed.
 */
public void connectForActivityUpdates() {

    try {
        mRequestType = REQUEST_TYPE.START;

        if (Globals.HAS_GOOGLE_PLAY_SVC) {

            Globals.logIt("ACTUPDATE", "ATTEMPT CONNECT");
            // If a request is not already underway
            if (!checkingActivityState) {
                // Indicate that a request is in progress
                checkingActivityState = true;
                // Request a connection to Location Services
                mActivityRecognitionClient.connect();

            } else {
                // A connect that is already pending is dropped: the client disconnects, the flag
                // is cleared and the method runs again, which now takes the connect branch, so it
                // recurses only once.
                if (mActivityRecognitionClient != null) {
                    mActivityRecognitionClient.disconnect();
                }
                checkingActivityState = false;
                this.connectForActivityUpdates();
            }
        }
        else
        {
            Globals.logIt("ACTUPDATE", "NO GOOGLE SVC, DONT ATTEMPT");
        }

    }catch(Exception e) {}
}

/**
 * Stops activity-recognition updates the same way, by connecting with mRequestType STOP. onDestroy
 * calls it, so the removal itself happens later, in onConnected.
 */
public void stopUpdates() {
try
{


    mRequestType = REQUEST_TYPE.STOP;
    if (Globals.HAS_GOOGLE_PLAY_SVC) {

        Globals.logIt("ACTUPDATE", "ATTEMPT STOP UPDATES");

        // If a request is not already underway
        if (!checkingActivityState) {
            // Indicate that a request is in progress
            checkingActivityState = true;
            // Request a connection to Location Services
            mActivityRecognitionClient.connect();

        } else {
            if (mActivityRecognitionClient != null) {
                mActivityRecognitionClient.disconnect();
            }
            checkingActivityState = false;
            this.stopUpdates();
        }
    }
    }catch (Exception e){
}
}

/**
 * Only clears the pending flag. No retry is made, so the next start or stop attempt begins with a
 * new connect.
 */
@Override
public void onConnectionFailed(ConnectionResult connectionResult) {


    Globals.logIt("ACTUPDATE", "CONN FAILED");

    checkingActivityState = false;

}

/**
 * Makes the single request selected by mRequestType with the shared PendingIntent and then
 * disconnects, so the client is connected only for that one call.
 */
@Override
public void onConnected(Bundle bundle) {

    Globals.logIt("ACTUPDATE", "CONNECTED");

    switch (mRequestType) {
        case START:

            if (mActivityRecognitionClient!=null) {
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                        mActivityRecognitionClient,
                        Globals.ACTIVITY_DETECTION_INTERVAL,
                        mActivityRecognitionPendingIntent);
            }
            break;
        case STOP:
            if (mActivityRecognitionClient!=null) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        mActivityRecognitionClient,
                        mActivityRecognitionPendingIntent);
            }
            break;
    }

    checkingActivityState = false;


    if (mActivityRecognitionClient!=null) {
        mActivityRecognitionClient.disconnect();

    }

}

/**
 * Drops the client; onStartCommand builds a new one. Until then, connect calls throw, and their
 * callers swallow the exception.
 */
@Override
public void onConnectionSuspended(int cause) {

    Globals.logIt("ACTUPDATE", "CONN FAILED");

    Globals.logIt("ACTUPDATE", "DISCONNECTED");
    checkingActivityState = false;

    mActivityRecognitionClient = null;
}



/**
 * Sends msg to the client at clientPos. A RemoteException means the client's process is gone, so
 * the client is removed. Callers walk indices from high to low so that a removal does not shift
 * clients they have not yet visited.
 */
private void sendClientMsg(int clientPos, Message msg)
{
if (mClients != null)
{
if (mClients.get(clientPos) != null)
{
    try {
        mClients.get(clientPos).send(msg);
    } catch (RemoteException e) {
        mClients.remove(clientPos);
    }
}else
{
    Globals.logIt("MSG", "CLIENT NULL");
}
}else
{
    Globals.logIt("MSG", "CLIENTSSSS NULL");
}
}

/**
 * Holds the replyTo Messengers in registration order. Codes 540 and 550 add and remove entries,
 * and sendClientMsg removes dead ones by index.
 */
ArrayList<Messenger> mClients = new ArrayList<Messenger>();    //Flexible way to keep track of bound items
/**
 * Built with the no-argument Handler constructor while the service is constructed, so it runs on
 * the main looper together with lifecycle calls and InitGT completions.
 */
class IncomingHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            Globals.logIt("GTALKSVC", "GOT A MSG: " + String.valueOf(msg.what));
            switch (msg.what) {
                case 100: // play
                    playFile();
                    break;
                case 110: // stop
                    stopFile();
                    break;
                case 130: // pause
                    pauseFile();
                    break;
                case 140: // skip
                    skipFile();
                    break;
                case 150: // reload
                    reload();
                    break;
                case 160: // request media control states

                    Globals.logIt("INCOMING REQ BTN STATUS", "0");
                    // null makes setMediaCtrlBoolArray resend the current flags unchanged.
                    setMediaCtrlBoolArray(null);
                    break;
                case 170: // request status text
                    Globals.logIt("INCOMING REQ TXT", "1");
                    sendMessageToUI(1102, Globals.LAST_UI_STATUS);
                    break;
                case 180: // request ad image url

                    Globals.logIt("INCOMING REQ AD", "2");
                    sendMessageToUI(1101, Globals.LAST_AD_URL);
                    break;
                case 510: // force new connection id, then continue
                    getConnectionID(true);
                    break;
                case 511: // force new connection id only
                    getConnectionID(true, false);
                    break;
                case 530: // continue playlist
                    Globals.logIt("GTALKSVC", "CONTINUING PLAYLIST");
                    continuePlaylist();
                    break;
                case 540: // register client

                        // Registering the same replyTo twice adds it twice, and that client then
                        // receives each message twice.
                        if (msg != null && mClients != null) {
                            try {
                                mClients.add(msg.replyTo);
                                for (int i = 0; i < mClients.size(); i++) {
                                    Globals.logIt("CLIENT " + String.valueOf(i), msg.replyTo.toString());
                                }
                            } catch (Exception e) {
                            }
                        }

                    break;
                case 550: // remove client

                    Globals.logIt("LIFE GTALKSVC", "REMOVE RECEIVED");
                        if (msg != null && mClients != null) {
                            try {
                                // ArrayList.remove(Object) removes only the first matching entry,
                                // so a client registered twice stays once.
                                mClients.remove(msg.replyTo);
                                Globals.logIt("GTALKSVC", "REMOVE RECEIVED");
                                for (int i = 0; i < mClients.size(); i++) {
                                    Globals.logIt("CLIENT " + String.valueOf(i), msg.replyTo.toString());
                                }
                            } catch (Exception e) {
                            }
                        }

                    break;
                case 560: // load map advisories
                    getMapAdvisories();

                    break;
                case 570: // enable location
                    initLocation();
                    break;

                case 590: // stop service
                    Globals.logIt("INCOMING REQ AD", "I WAS TOLD TO STOP MYSELF");
                    GeoTalkService.this.stopSelf();
                    break;
                case 600: // master switch on


                    masterSwitchOn();


                    break;
                case 610: // master switch off


                    masterSwitchOff();


                    break;
                case 620: // request master switch status

                    sendMessageToUI(1120,String.valueOf(Globals.MASTER_SWITCH));
                    break;
                case 630: // reload map advisories

                    reloadMapAdvisories();
                    break;
                case 640: // play historical file
                    playHistoricalFile();
                    break;
                // Only forwards 1127 to clients; the service itself does no cleanup until
                // onDestroy.
                case 650: // prepare shutdown
                    Globals.logIt("LIFE CYCLE SVC", "GOT SHUTDOWN MSG");
                    sendMessageToUI(1127,"");

                break;
                // Unknown codes go to Handler's default handleMessage.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
/**
 * Gives in-process code direct access to the service, but onBind returns the Messenger binder
 * instead of this class.
 */
public class LocalBinder extends Binder {
    GeoTalkService getService() {
        return GeoTalkService.this;
    }
}
/**
 * Sends the code UIAction to every bound client, with a payload bundle for codes that carry data.
 * For most payload codes, opt is the payload, while 1101 and 1111 read their data from the
 * globals.
 */
private void sendMessageToUI(int UIAction, String opt)
{

    // The status is recorded even when no client is bound, so that request 170 can replay the
    // latest status later.
    if (UIAction == 1102)
    {
        Globals.LAST_UI_STATUS = opt.toString();
    }


    // Loops from the last client to the first, because sendClientMsg may remove index j and this
    // order keeps the remaining lower indices valid.
    for (int j=mClients.size()-1; j>=0; j--) {

        switch(UIAction) {

            // opt is ignored; the ad URL comes from CURRENT_RESP when one exists, and otherwise
            // the last URL is resent.
            case 1101:
            {

                if (Globals.CURRENT_RESP != null) {
                    Globals.LAST_AD_URL = Globals.CURRENT_RESP.getAdImgUrl();
                }

                Bundle b = new Bundle();
                b.putString("uiAdBundle", Globals.LAST_AD_URL);


                Message msg = Message.obtain(null, 1101);
                msg.setData(b);
                sendClientMsg(j, msg);


                break;
            }
            case 1102:
            {

                Globals.LAST_UI_STATUS = opt.toString();


                Bundle b = new Bundle();
                b.putString("statusBundle", opt.toString());


                Message msg = Message.obtain(null, 1102);
                msg.setData(b);
                sendClientMsg(j, msg);

                break;
            }
            case 1115:
            {


                sendClientMsg(j, Message.obtain(null, 1115));


                break;
            }
            // opt is ignored and the file name is read from CURRENT_RESP. A null CURRENT_RESP
            // throws NullPointerException out to the caller.
            case 1111:
            {


                Bundle b = new Bundle();
                b.putString("uiCurrFilePlaying", Globals.CURRENT_RESP.getFileName());

                Message msg = Message.obtain(null, 1111);
                msg.setData(b);
                sendClientMsg(j, msg);

                break;
            }
            // The stored array is sent as it is, with length 5 after a normal call or 10 after a
            // null request.
            case 1112:
            {



                Bundle b = new Bundle();
                b.putBooleanArray("uiMediaControlsSet", Globals.UI_MEDIA_CONTROLS_VAL);
                Message msg = Message.obtain(null, 1112);
                msg.setData(b);
                sendClientMsg(j, msg);




                break;
            }


            case 1118:
            {
                Bundle b = new Bundle();
                b.putString("showBundle", opt.toString());


                Message msg = Message.obtain(null, 1118);
                msg.setData(b);
                sendClientMsg(j, msg);



                break;
            }
            case 1119:
            {
                Bundle b = new Bundle();
                b.putString("hideBundle", opt.toString());

                Message msg = Message.obtain(null, 1119);
                msg.setData(b);
                sendClientMsg(j, msg);


                break;
            }
            case 1120:
            {
                Bundle b = new Bundle();
                b.putString("masterStatusBundle", opt.toString());


                Message msg = Message.obtain(null, 1120);
                msg.setData(b);
                sendClientMsg(j, msg);



                break;
            }
            case 1121:
            {
                Bundle b = new Bundle();
                b.putString("loaderBundle", opt.toString());


                Message msg = Message.obtain(null, 1121);
                msg.setData(b);
                sendClientMsg(j, msg);



                break;
            }
            case 1122:
            {
                Bundle b = new Bundle();
                b.putString("loaderBundle", opt.toString());


                Message msg = Message.obtain(null, 1122);
                msg.setData(b);
                sendClientMsg(j, msg);



                break;
            }

            case 1125:
            {
                Bundle b = new Bundle();
                b.putString("whereAmIBundle", opt.toString());


                Message msg = Message.obtain(null, 1125);
                msg.setData(b);
                sendClientMsg(j, msg);

                break;
            }
            case 1128:
            {
                Bundle b = new Bundle();
                b.putString("detourAlertBundle", opt.toString());


                Message msg = Message.obtain(null, 1128);
                msg.setData(b);
                sendClientMsg(j, msg);

                break;
            }
            case 1129:
            {


                sendClientMsg(j, Message.obtain(null, 1129));

                break;
            }

            // Codes without a payload case, such as 1114, 1116, 1123, 1126 and 1127, are sent as
            // bare messages and opt is ignored.
            default:
            {
                sendClientMsg(j,Message.obtain(null, UIAction));

                break;
            }
        }
    }


}

}
