/*
 * A base activity that the app's screens extend to share a navigation drawer, a footer bar, common
 * dialogs and a Messenger link to GeoTalkService. Whenever window focus changes, it starts the
 * service if needed and binds to it; on connection it sends message 540 with the activity's own
 * Messenger, then runs the startup codes in runInitialServiceCalls. Integer codes travel both
 * ways: sendMessageToService posts outgoing codes while bound, and IncomingHandler maps incoming
 * codes to popups, map launch, permission requests, view visibility and shutdown. Subclasses call
 * initItems to wire the drawer and footer; on the launch class it also checks the EULA and starts
 * the service. Much of the shared state lives in static Globals fields that every screen reads and
 * writes.
 */
package com.mirotia.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mirotia.GeoTalkCommon.GeoTalkService;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.AdditionalMenuItem;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MenuListAdapter;
import com.mirotia.Helpers.NotificationHandler;
import com.mirotia.Helpers.PlayFileInfo;
import com.mirotia.Helpers.Popup;
import com.mirotia.Helpers.StateItem;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class ActionBarActivityExt extends AppCompatActivity {
    /**
     * Set by the drawer click listener when a selection asks this screen to close; onResume checks
     * it and calls finish if the screen comes back.
     */
    boolean dirtyBit = false;
    /**
     * Shared by showProgDialog, hideProgDialog and service messages 1121 and 1122. It is created
     * on subContext in initItems, or in onResume if it is still null.
     */
    ProgressDialog progressDialog;
    /**
     * The title captured when the drawer is set up. The drawer shows "Main Menu" while it is open
     * and restores this title when it closes.
     */
    CharSequence oldTitle = "";

    /**
     * Both dialogs are created in initItems and get their layouts only when shown, by
     * showNetworkErrorLayer and showDrivingWarning. exitProgram sets both to null.
     */
    Dialog netErrDialog;
    Dialog notDrivDialog;

    /**
     * The reply address placed in every outgoing message's replyTo, so the service can send codes
     * back. initItems sets it; otherwise onWindowFocusChanged creates one around an
     * IncomingHandler.
     */
    Messenger mMessenger;

    Popup detourPopup = null;

    /**
     * The activity passed to initItems. Dialogs, the drawer list lookup and the comparisons
     * against Globals.launchClass use it rather than this, so the methods that read it depend on
     * initItems having run.
     */
    Activity subContext;
    /**
     * Keeps showNoLocationProvidersError to one visible location dialog at a time; each of that
     * dialog's buttons clears it.
     */
    boolean isNoGPSShowing = false;
    ArrayList<PlayFileInfo> envResult;
    /**
     * Once true, the next window focus change calls exitProgram instead of rebinding. exitProgram
     * and service message 1127 set it; onCreate clears it.
     */
    protected boolean isExiting = false;
    /**
     * Read reflectively by name through getField, which also finds inherited public fields. A
     * subclass that declares its own public static field of this name and sets it true makes
     * reselecting its drawer entry call reloadActivityParam, and suppresses the drawer highlight.
     */
    public static final boolean NEEDS_MENU_REFRESH = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Globals.logIt("LIFE CYCLE", "ON CREATE");
        super.onCreate(savedInstanceState);
        isExiting = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    Menu optMenu;

    /**
     * After inflating, restyles the footer phone button if the layout contains one: it shows
     * Globals.FOOTER_RESOURCE, or a transparent color when that is null, so no image appears.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        if (this.findViewById(AndroidItems.getFoot511Btn()) != null) {
            if(Globals.FOOTER_RESOURCE != null) {
                ((ImageButton) this.findViewById(AndroidItems.getFoot511Btn())).setImageResource(Globals.FOOTER_RESOURCE);
            } else {
                ((ImageButton) this.findViewById(AndroidItems.getFoot511Btn())).setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onPause() {
        Globals.IS_FROM_FINISHED_ACTIVITY = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // When a drawer selection marked this screen dirty, finish is requested here; the rest of
        // onResume still runs.
        if (dirtyBit) {
            Globals.logIt("DIRTY WAS TRUE", "CLOSE THIS ACTIVITY");
            finish();
        }
        Globals.logIt("LIFE CYCLE", "ON RESUME:" + this.getClass().toString());
        checkDisplayOptionValues();
        // The Settings button of the no-location dialog sets this flag before opening the system
        // location settings. On returning, the flag is cleared and the dialog is shown again, so
        // the user can retry or quit.
        if (Globals.FWD_TO_SETTINGS) {
            Globals.FWD_TO_SETTINGS = false;
            showNoLocationProvidersError();
        }
        // This creates a dialog only when none exists. It is built on subContext, which initItems
        // assigns.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.subContext);
        }

        super.onResume();
    }

    /**
     * Empty here, but onResume calls it on every resume; subclasses may override it.
     */
    protected void checkDisplayOptionValues() {
    }

    /**
     * Empty here. parseSelection calls it with the drawer item's intent string and object when the
     * user picks the entry for the screen already shown and that screen's NEEDS_MENU_REFRESH is
     * true.
     */
    protected void reloadActivityParam(String str, Object obj) {
    }

    @Override
    public void onDestroy() {
        Globals.logIt("LIFE CYCLE", "ON DESTROY " + this.getClass());
        try {
            // Only the launch class clears the ongoing notification. All these steps share one try
            // block, so an exception in one skips the later dismissals, but the unbind and
            // super.onDestroy below still run.
            if (this.getClass().equals(Globals.launchClass)) {
                (new NotificationHandler(this.getApplicationContext(), Globals.launchClass)).killOngoingNotification();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (netErrDialog != null && netErrDialog.isShowing()) {
                netErrDialog.dismiss();
            }

            if (notDrivDialog != null && notDrivDialog.isShowing()) {
                notDrivDialog.dismiss();
            }

        } catch(Exception e) {
        }

        // Sends message 550 and unbinds while the service is still reachable; it does nothing when
        // the activity is not bound.
        doUnbindService();
        super.onDestroy();
    }

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Globals.logIt("LIFE CYCLE", "ON POST CREATE");

        // The toggle exists only if actionBarSetup has built the drawer. Syncing here matches the
        // indicator to the drawer's restored open or closed state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (mDrawerToggle != null) {
                mDrawerToggle.syncState();
            }
        }
    }

    /**
     * Wraps the service binder. It is null until onServiceConnected, and sendMessageToService
     * quietly drops codes while it is null.
     */
    Messenger mService = null;
    /**
     * doBindService sets this as soon as bindService is called, before the connection arrives.
     * doUnbindService and exitProgram clear it.
     */
    private boolean mIsBound = false;

    /**
     * The single connection object used for every bind and unbind. onServiceDisconnected leaves
     * mService unchanged.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Globals.logIt("SVC","CONNECTED");
            mService = new Messenger(service);
            try {
                // The "Initializing with server..." progress dialog from checkEULA is closed on
                // connect only when a connection id is already stored in CONNECTION_ID.
                if (!Globals.CONNECTION_ID.equalsIgnoreCase("")) {
                    hideProgDialog();
                }
            } catch (Exception e) {
            }

            try {
                // Message 540 carries mMessenger as replyTo, which registers this activity with
                // the service; doUnbindService later sends 550 with the same replyTo.
                Message msg = Message.obtain(null,
                        540);
                msg.replyTo = mMessenger;
                mService.send(msg);

                // The startup codes are sent only after the 540 send succeeds; a RemoteException
                // skips them silently.
                runInitialServiceCalls();
            } catch (RemoteException e) {
            }
        }
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs when focus is gained and when it is lost, so the service check and bind happen
        // on both. A second bind is avoided while mIsBound is true.
        Globals.logIt("LIFE CYCLE", "ON WINDOW FOCUS CHANGED " + this.getClass().toString());
        Globals.logIt("LIFE CYCLE", "OWFC " + isExiting);
        // After exitProgram or message 1127 has set isExiting, a focus change finishes the exit
        // instead of reconnecting.
        if (!isExiting) {
            if (mMessenger == null) {
                // This lazily builds a messenger when initItems did not supply one. The handler is
                // created on the calling UI thread, so replies are handled there.
                mMessenger = new Messenger(new IncomingHandler());
            }
            if (!Globals.isMyServiceRunning(this.getApplicationContext())) {
                Globals.logIt("LIFE CYCLE", "SVC NOT SEEN RUNNING");
                checkStartService();
                // Blocks the calling thread, polling once per second, until the service reports
                // running, for at most three seconds; the bind below creates it in any case.
                int tries = 0;
                while (!Globals.isMyServiceRunning(this.getApplicationContext()) && tries++ < 3) {
                    try {
                        Globals.logIt("WATCH OUT", "SLEEPING");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Globals.logIt("THREAD ERROR2", e.getMessage());
                    }
                }
            }

            if (!mIsBound) {
                Globals.logIt("LIFE CYCLE", "BIND TO SVC");
                doBindService();
            }
        } else {
            exitProgram();
        }
    }

    /**
     * Reads the "notificationValue" extra. A value equal to "quit" in any case sends the task to
     * the back and exits. A null intent leaves s empty, and missing extras or a missing key give
     * null; in each of these cases nothing happens.
     */
    protected void checkIntent(Intent thisIntent) {
        Globals.logIt("LIFE CYCLE", "CHECK INTENT");
        String s="";
        if (thisIntent != null) {
            Globals.logIt("QC1", "FROM NOTIF");
            Bundle extras = thisIntent.getExtras();
            if (extras != null) {
                Globals.logIt("QC3", "FROM NOTIF");
                s = extras.getString("notificationValue");
            } else {
                Globals.logIt("QC2", "FROM NOTIF");
                s = null;
            }
        }

        if (s != null) {
            Globals.logIt("QC4", "FROM NOTIF");
            if (s.equalsIgnoreCase("quit")) {
                Globals.logIt("QUIT", "FROM NOTIF");
                moveTaskToBack(true);
                exitProgram();
            }
        }
    }

    /**
     * Called for service message 1129. Setting the field back to null lets a later 1128 build a
     * fresh popup.
     */
    private void hideDetourModal() {
        if(detourPopup != null) {
            detourPopup.dismiss();
            detourPopup = null;
        }
    }

    /**
     * Receives the whole detour bundle string, pipe-separated segments included. The positive
     * button passes it unchanged to startGoogleMapsDirections unless it is empty; the negative
     * button only closes the dialog. The value 14 is passed through to Globals.showMsgDialog.
     */
    private void showDetourModal(final String detourPts) {
        Globals.logIt("DETOUR", "SHOW WITH " + detourPts);

        detourPopup = Globals.showMsgDialog("Detour Route Available","A detour route is available for this advisory.  Would you like to start Google Maps navigation for the detour?", ActionBarActivityExt.this, 14, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Globals.logIt("DETOUR","PTS SENT ARE: " + detourPts);

                if(!detourPts.equalsIgnoreCase("")) {
                    Globals.startGoogleMapsDirections(getApplicationContext(), detourPts, false);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Same as the three-argument form with the action bar drawer built.
     */
    protected void initItems(Activity activity, Messenger msgr) {
        this.initItems(activity, msgr, false);
    }

    /**
     * Uses findViewById, so the caller's content view must already be set. In order, it stores the
     * context and messenger, builds the drawer unless skipActionBar is set, wires or hides the
     * footer, creates the dialogs and, only for the launch class, runs the one-time startup steps.
     */
    protected void initItems(Activity activity, Messenger msgr, boolean skipActionBar) {
        subContext = activity;
        mMessenger = msgr;
        progressDialog = new ProgressDialog(subContext);
        if (!skipActionBar) {
            actionBarSetup(subContext);
        }
        // With the footer on, the home button does nothing on the launch screen and finishes any
        // other screen.
        if (Globals.use511Footer) {
            ImageButton btn = (ImageButton) this.findViewById(AndroidItems.getFootHomeBtn());

            if(btn != null) {
                if (this.getClass().equals(Globals.launchClass)) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    Globals.logIt("HOME BTN2", "CLASS IS " + this.getClass());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionBarActivityExt.this.finish();
                        }
                    });
                }
            }

            ImageButton btn2 = (ImageButton) this.findViewById(AndroidItems.getFoot511Btn());
            if (btn2 != null) {
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Globals.footPhoneNum.equalsIgnoreCase("")) {
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call, so no call permission is involved.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Globals.footPhoneNum));
                            startActivity(callIntent);
                        }
                    }
                });
            }
        } else {
            // Without the footer, the footer layout is hidden and the main layout gets
            // MATCH_PARENT sizes with weight 10, so it takes the freed space.
            if (this.findViewById(AndroidItems.getHomeFootLL()) != null) {
                this.findViewById(AndroidItems.getHomeFootLL()).setVisibility(View.GONE);
            }
            if (this.findViewById(AndroidItems.getHomeMainLL()) != null && this.findViewById(AndroidItems.getHomeFootLL()) != null) {
                Globals.logIt("LAYOUT", "THEY EXIST");
                if (this.findViewById(AndroidItems.getHomeFootLL()).getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams llParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10f);
                    Globals.logIt("LAYOUT", "MAKE FULL");
                    this.findViewById(AndroidItems.getHomeMainLL()).setLayoutParams(llParms);
                }
            }
        }
        progressDialog = new ProgressDialog(subContext);
        // These dialogs are built on subContext so they belong to the calling screen; their
        // layouts are set only when they are shown.
        netErrDialog = new Dialog(subContext);
        notDrivDialog = new Dialog(subContext);

        // Startup work that only the launch screen performs: a Play Services check, screen
        // metrics, early preferences, the application id, then the EULA check.
        if(subContext.getClass().equals(Globals.launchClass)) {
            updateServicesConnected();

            try {
                Globals.logIt("LOADING","CHECK SIZES");

                // Metrics are stored as strings; for example, a screen 1080 pixels wide with
                // density 2.625 gives PHONE_WIDTH "1080" and PHONE_DENSITY "2.625".
                Globals.PHONE_WIDTH = String.valueOf(getResources().getDisplayMetrics().widthPixels);
                Globals.PHONE_HEIGHT = String.valueOf(getResources().getDisplayMetrics().heightPixels);
                Globals.PHONE_DENSITY = String.valueOf(getResources().getDisplayMetrics().density);
            } catch(Exception e) {
                Globals.logIt("SIZE ERROR","ERR:" + e.getMessage());
            }

            try {
                Globals.logIt("LOADING","PREFERENCES EARLY");
                Globals.preLoadedPreferences(subContext);
            } catch(Exception e) {
                Globals.logIt("PREF ERROR","ERR:" + e.getMessage());
            }

            Globals.setApplicationID(this.getApplicationContext());

            // checkEULA ends in startAndBindService, either directly or after the user accepts, so
            // the launch screen also starts the service from here.
            checkEULA();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Globals.logIt("BTN PRESS","CLASS IS " + this.getClass());
        // On the launch screen, Back opens the quit dialog and consumes the event; other screens
        // keep the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getClass().equals(Globals.launchClass)) {
                showQuitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateServicesConnected() {
        // Caches Play Services availability in HAS_GOOGLE_PLAY_SVC; any result other than SUCCESS
        // counts as unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            Globals.HAS_GOOGLE_PLAY_SVC = true;
        } else{
            Globals.HAS_GOOGLE_PLAY_SVC = false;
        }
    }

    /**
     * Minimize only moves the task to the back, so the service keeps running. Quit App calls
     * exitProgram, and Cancel just closes the dialog. Because setCancelable is false, Back and
     * outside touches do not dismiss it.
     */
    protected void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(subContext);
        builder.setMessage("Do you want to minimize this app (advisories will play in the background) or quit this app entirely (no more advisories will play)?")
                .setCancelable(false)
                .setPositiveButton("Minimize", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        moveTaskToBack(true);
                    }
                })
                .setNeutralButton("Quit App", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        exitProgram();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns whether the current screen should close after a drawer pick. The same screen gives
     * false, with an optional reload; the launch class finishes this screen. Map, URL and other
     * entries open their target and return true. The drawer click listener acts on the result only
     * for non-launch screens.
     */
    private boolean parseSelection(int pos, Context context) {
        Class menuClass = Globals.getClassForDrawerPosition(pos);
        AdditionalMenuItem amiInfo = Globals.getIntentInfoForDrawerPosition(pos);

        if(menuClass == context.getClass()) {
            boolean needsRefresh;

            try {
                // getField finds public fields including inherited ones, so a subclass without its
                // own constant reads this class's false. Any lookup or cast failure is also
                // treated as false.
                Field field = menuClass.getField("NEEDS_MENU_REFRESH");

                needsRefresh = (Boolean) field.get(null);
            } catch (Exception e) {
                Globals.logIt("ERR", "PULLING STATIC VAL FOR MENU");
                needsRefresh = false;
            }

            if (needsRefresh) {
                reloadActivityParam(amiInfo.getIntentInfo(), amiInfo.getObjIntentData());
            }

            return false;
        } else if (menuClass == Globals.launchClass) {
            Globals.logIt("MENU CLASS PRESS", "PRESSED LAUNCH CLASS AND NOT IN LAUNCH CLASS");
            // Finishing here and returning true also makes the click listener set dirtyBit for
            // this screen.
            finish();

            return true;
        } else if (menuClass == GMap.class) {
            startMapActivity();
        } else if (menuClass == com.mirotia.Activities.URLLaunch.class) {
            Globals.logIt("THE URL", "TO GOTO IS:" + Globals.getIntentInfoForDrawerPosition(pos));
            // The item's intent string is used as the URI to view, so URL entries must store a
            // parseable address there.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(amiInfo.getIntentInfo()));
            startActivity(intent);
        } else {

            if(!context.getClass().equals(menuClass)) {
                Intent intent = new Intent(this, menuClass);
                if(amiInfo != null) {
                    Bundle extras = new Bundle();
                    // The item's string goes under SHARED_INTENT_IDENTIFIER. Its object goes under
                    // SHARED_INTENT_OBJ_IDENTIFIER when present, and must be Serializable because
                    // of this cast.
                    extras.putString(Globals.SHARED_INTENT_IDENTIFIER, amiInfo.getIntentInfo());
                    if(amiInfo.getObjIntentData() != null) {
                        extras.putSerializable(Globals.SHARED_INTENT_OBJ_IDENTIFIER, (Serializable) amiInfo.getObjIntentData());
                    }

                    intent.putExtras(extras);
                }

                startActivity(intent);
            }
        }

        return true;
    }

    /**
     * Builds the drawer only when subContext's layout contains the drawer list. The early return
     * also skips Globals.resetLaunchClass at the end.
     */
    public void actionBarSetup(final Context context) {
        Globals.logIt("ACTION BAR","SETUP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            final ListView mDrawerList;

            mDrawerList = (ListView)subContext.findViewById(AndroidItems.getDrawerObj());
            if (mDrawerList == null) {
                return;
            }

            // Three parallel arrays, one entry per drawer row, that MenuListAdapter combines into
            // title, subtitle and icon.
            String[] drawerListViewItems = Globals.buildAdditionalItemDrawerNames();
            String[] drawerListViewSubtitles = Globals.buildAdditionalItemDrawerSubTitles();
            int[] drawerListViewIcons = ArrayUtils.toPrimitive(Globals.buildAdditionalItemDrawerIcons());

            Globals.logIt("ACTION BAR DRAWR LAYOUT", drawerListViewItems == null ? "IS NULL" : "IS NOT NULL");

            mDrawerList.setAdapter(new MenuListAdapter(this, drawerListViewItems, drawerListViewSubtitles, drawerListViewIcons));

            mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    boolean killThis = false;

                    Globals.logIt("CLASS IS","AVIEW: " + context.toString() + "--");

                    mDrawerList.setItemChecked(-1, true);

                    killThis = parseSelection(position, context);

                    // mDrawerLayout is assigned further down in this method, before the list can
                    // receive any click.
                    mDrawerLayout.closeDrawers();

                    // The screen closes only when it is not the launch screen and parseSelection
                    // returned true. For example, picking another entry from a settings screen
                    // starts that entry, sets dirtyBit and finishes now, unless the launch class
                    // is InitLogin; then only dirtyBit is set.
                    if(!context.getClass().equals(Globals.launchClass)) {
                        if (killThis) {
                            dirtyBit = true;
                            if (!Globals.launchClass.equals(InitLogin.class)) {
                                finish();
                            }
                        }
                    }
                }
            });

            // Captured before the drawer can open and change the title to "Main Menu".
            oldTitle = getTitle();

            mDrawerLayout = (DrawerLayout)findViewById(AndroidItems.getDrawerLayout());
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, AndroidItems.getOpenDrawerStr(), AndroidItems.getClosedDrawerStr())
            {
                public void onDrawerClosed(View view)
                {
                    getSupportActionBar().setTitle(oldTitle);
                    super.onDrawerClosed(view);
                }

                // Finds which visible row belongs to the current screen and highlights it in cyan,
                // or resets all titles to white. It then may show the driving warning.
                public void onDrawerOpened(View v){

                    getSupportActionBar().setTitle("Main Menu");

                    boolean needsRefresh = false;

                    int index = 0;

                    try {
                        Field field = subContext.getClass().getField("NEEDS_MENU_REFRESH");

                        needsRefresh = (Boolean) field.get(null);
                    } catch (Exception e) {

                    }

                    // As an example, with ADDITIONAL_ITEMS [A in drawer, B not in drawer, C = this
                    // screen], A raises counter to 1, B is skipped, and C matches with val 1, its
                    // row in the drawer. BaseWebview and TextListing are not highlighted, even
                    // when they match.
                    if (!needsRefresh) {
                        int val = -1;
                        int counter = 0;

                        // counter tracks the position of the matching entry among drawer items only
                        for (int i = 0; i < Globals.ADDITIONAL_ITEMS.length; i++) {

                            if (subContext.getClass().equals(Globals.ADDITIONAL_ITEMS[i].getIntentClass()) && !subContext.getClass().equals(BaseWebview.class) && !subContext.getClass().equals(com.mirotia.Activities.TextListing.class)) {
                                val = counter;
                                Globals.logIt("FOUND CLASS", "VAL: " + String.valueOf(i) + "--" + subContext.getClass().toString() + "--" + Globals.ADDITIONAL_ITEMS[i].getIntentClass().toString());
                                index = val;
                                break;
                            } else {
                                if (Globals.ADDITIONAL_ITEMS[i].isInDrawer()) {
                                    counter++;
                                }
                            }
                        }
                        // val is still -1 when no item matches, which leads to the white-reset
                        // branch below.
                        index = val;
                    } else {
                        index = -1;
                    }

                    // getChildAt counts only the rows currently laid out, so a highlight index
                    // beyond the visible rows gives null. The resulting exception is swallowed,
                    // and nothing is colored.
                    try {
                        ListView lv = (ListView) findViewById(AndroidItems.getDrawerObj());
                        View item;

                        if (index != -1) {
                            disableItem(index, (ListView) findViewById(AndroidItems.getDrawerObj()));
                        } else {
                            // No entry to mark: every row's title goes back to white.
                            for (int c = 0; c < lv.getChildCount(); c++) {
                                item = lv.getChildAt(c);
                                TextView tv = (TextView) item.findViewById(AndroidItems.getDrLayoutTitle());
                                tv.setTextColor(Color.WHITE);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Each drawer opening rechecks the driving-warning conditions, which apply
                    // only on the launch screen.
                    showDrivingWarning();

                    super.onDrawerOpened(v);
                }
            };

            Globals.logIt("ACTION BAR","SET TOGGLE LISTENER");

            // Registering the toggle lets it follow drawer slides; home-as-up plus the home button
            // make the action bar icon open the drawer through onOptionsItemSelected.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB"; a value it cannot
            // parse throws IllegalArgumentException.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(AndroidItems.getActionBarColorResId()))));

            mDrawerToggle.syncState();

        }

        Globals.resetLaunchClass();
    }

    /**
     * The warning appears only on the launch screen, when the user has not yet agreed or
     * SHOW_NOT_DRIVING_EVERYTIME is set, and when the device is moving or
     * HIDE_NOT_DRIV_WARNING_WHEN_STILL is off. USE_TEMP_NOT_DRIV_WARNING picks between a plain
     * alert and a timed dialog.
     */
    public void showDrivingWarning() {
        try {
            if(this.subContext.getClass().equals(Globals.launchClass)) {
                if(!Globals.HAS_AGREED_NOT_DRIVING || Globals.SHOW_NOT_DRIVING_EVERYTIME) {
                    if(Globals.isMoving || !Globals.HIDE_NOT_DRIV_WARNING_WHEN_STILL) {
                        if(!Globals.USE_TEMP_NOT_DRIV_WARNING) {
                            try {
                                new AlertDialog.Builder(subContext)
                                        .setMessage(Globals.NOT_DRIVING_MESSAGE)
                                        .setTitle(Globals.NOT_DRIVING_TITLE)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }
                                        )
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // This toggles the drawer, so Cancel on a warning
                                                        // raised by opening the drawer closes it again.
                                                        openTheDrawer();
                                                    }
                                                }
                                        )
                                        .show();


                            } catch (Exception e) {
                                // Failures are reported through InitGT's "sendComments" call; the
                                // labels 110 and 111 separate this inner failure from the outer
                                // one.
                                new InitGT(this).execute("sendComments", "ERROR (soft)", "", "", "ERROR 110 FOR DRAWER OPENING");
                            }
                        } else {
                            try {
                                if (notDrivDialog != null) {
                                    notDrivDialog.setContentView(AndroidItems.getMainNetworkLossLayoutID());
                                    notDrivDialog.setTitle(Globals.NOT_DRIVING_TITLE);
                                    // The timed variant reuses the network-loss layout and cannot
                                    // be dismissed by the user.
                                    notDrivDialog.setCancelable(false);

                                    TextView tv = (TextView) notDrivDialog.findViewById(AndroidItems.getMainNetworkLossTextviewID());
                                    tv.setText(Globals.NOT_DRIVING_MESSAGE);
                                    tv.setTextSize(17);

                                    if (!notDrivDialog.isShowing()) {
                                        notDrivDialog.show();
                                        // The Handler posts to the current thread's looper. After
                                        // 4000 ms it closes the dialog and records
                                        // HAS_AGREED_NOT_DRIVING, so later openings skip the
                                        // warning unless SHOW_NOT_DRIVING_EVERYTIME is set.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (notDrivDialog != null) {
                                                    notDrivDialog.dismiss();
                                                }
                                                Globals.HAS_AGREED_NOT_DRIVING = true;
                                            }
                                        }, 4000);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            new InitGT(this).execute("sendComments", "ERROR (soft)", "", "", "ERROR 111 FOR DRAWER OPENING");
        }
    }

    /**
     * Colors the title and subtitle of one row cyan. The index is a position among the currently
     * laid-out children, and a missing row throws, which the caller catches.
     */
    private void disableItem(int index, ListView lv) {
        View item;
        item = lv.getChildAt(index);
        TextView tv = (TextView) item.findViewById(AndroidItems.getDrLayoutTitle());

        tv.setTextColor(Color.CYAN);

        tv = (TextView) item.findViewById(AndroidItems.getDrLayoutSubtitle());
        tv.setTextColor(Color.CYAN);
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        try {
            super.onConfigurationChanged(config);
            Globals.logIt("ON CONFIG CHANGED", "FIRED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                if (mDrawerToggle != null) {
                    // Lets the toggle recompute its indicator after rotation or other
                    // configuration changes. Any exception, including one from super, is
                    // swallowed.
                    mDrawerToggle.onConfigurationChanged(config);
                }
            }
        } catch(Exception uhOh){

        }
    }

    /**
     * Toggles the drawer open or closed. The transparent scrim keeps the content behind it
     * undimmed.
     */
    protected void openTheDrawer() {
        ListView mDrawerList = (ListView)subContext.findViewById(AndroidItems.getDrawerObj());
        if (mDrawerLayout != null) {
            mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        }

        if (mDrawerList != null) {
            if (mDrawerLayout != null) {
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }

                Globals.logIt("PRESSED MENU", "ACTOIN BAR HOME");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Every action bar item toggles the drawer here, not only the home icon; super still
            // receives the item afterwards.
            openTheDrawer();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown for service message 1113. Retry only closes the dialog; Quit exits the app.
     */
    private void showNetworkErrorRespPopup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You do not appear to have a connection to any networks.  Please enable internet connectivity and try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        exitProgram();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shown for service message 1126. Retry runs runInitialServiceCalls again over the current
     * binding.
     */
    private void showInitialConnectionError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There was an error establishing a connection to the server.  Please ensure you have internet connectivity and try again.  If this error persists, please try again shortly as we may be undergoing maintenance.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        runInitialServiceCalls();
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        exitProgram();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows a lasting "Network Connection Lost" dialog, where cancelling with Back exits the app,
     * then starts an InitGT "tryConnection" task. A result of "1" closes the dialog and sends 530
     * through continuePlaylist. Any other result calls this method again while the service still
     * runs, so attempts repeat until one succeeds.
     */
    private void showNetworkErrorLayer() {
        try {
            if (netErrDialog != null) {
                netErrDialog.setContentView(AndroidItems.getMainNetworkLossLayoutID());
                netErrDialog.setTitle("Network Connection Lost");
                netErrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exitProgram();
                    }
                });

                TextView tv = (TextView) netErrDialog.findViewById(AndroidItems.getMainNetworkLossTextviewID());
                tv.setText("Network connectivity has been lost, please turn on your data connection if it has been disabled and the app will attempt to reconnect as soon as service is available...");

                if (!netErrDialog.isShowing()) {
                    netErrDialog.show();
                }
            }
        } catch(Exception err) {}

        (new InitGT(this) {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // o.toString() needs a non-null result from the task.
                if ("1".equals(o.toString())) {
                    Globals.logIt("RECOVERY", "RECOVERY");
                    if (netErrDialog != null) {
                        try {
                            netErrDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    continuePlaylist();
                } else {
                    Globals.logIt("FAILED RECOVERY", "FAILED RECOVERY, URL IS: " + Globals.SVC_URL_ARRAY[0]);
                    if (Globals.isMyServiceRunning(ActionBarActivityExt.this)) {
                        showNetworkErrorLayer();
                    }
                }
            }
        }).execute("tryConnection");
    }

    /**
     * Each of these wrappers sends one code, and like every send they are dropped while unbound or
     * not yet connected.
     */
    public void getConnectionID() {
        sendMessageToService(510);
    }

    public void continuePlaylist() {
        sendMessageToService(530);
    }

    /**
     * curLatLng is expected as "lat,lng"; for example, "45.5,-122.6" gives curLat "45.5" and
     * curLng "-122.6". Without a comma, both extras are empty strings. A NoClassDefFoundError from
     * the map classes becomes an error dialog.
     */
    public void startGMap (ArrayList<MapAdvisory> alAdv, String curLatLng) {
        try {
            Intent mapViewActivity = new Intent(this, GMap.class);
            mapViewActivity.putExtra("advStr", alAdv);
            if (curLatLng != "" && curLatLng.contains(",")) {
                mapViewActivity.putExtra("curLat", curLatLng.split(",")[0]);
                mapViewActivity.putExtra("curLng", curLatLng.split(",")[1]);
            } else {
                mapViewActivity.putExtra("curLat", "");
                mapViewActivity.putExtra("curLng", "");
            }

            startActivity(mapViewActivity);
        } catch(NoClassDefFoundError err) {
            Globals.showMsgDialog("Error", "An error occurred with the previous operation.  Please try again, or restart the application to attempt to resolve the issue.  If you were attempting to load a map, please ensure your device support integrated Google Maps.", ActionBarActivityExt.this, 99, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null);
        }
    }
    /**
     * When the EULA is unread and SHOW_EULA is set, accepting commits PREF_LBL_EULA to private
     * preferences before the progress dialog and service start, while declining exits. Otherwise
     * the service starts at once.
     */
    protected void checkEULA() {
        Globals.logIt("HAS READ","EULA?: " + Globals.HAS_READ_EULA);
        if(!Globals.HAS_READ_EULA && Globals.SHOW_EULA) {
            Globals.showMsgDialog("END USER LICENSE AGREEMENT", Globals.EULAString, ActionBarActivityExt.this, 11, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(Globals.PREF_LBL_EULA, true);
                    // commit writes synchronously, so the flag is stored before the service
                    // starts.
                    editor.commit();
                    showProgDialog("Initializing with server...");
                    startAndBindService();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitProgram();
                }
            });
        } else {
            showProgDialog("Initializing with server...");
            startAndBindService();
        }
    }

    /**
     * Shown for service message 1117; 250 is only part of the message text. Continue opens the map
     * with the stored advisories and last position anyway.
     */
    private void showTooManyAdvisoriesMapError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have selected to show the map with settings that will attempt to display more than " + String.valueOf(250) + " advisories.  This can cause instability as the application loads and you may encounter \"App Not Responding\" messages if you continue.  Do you wish to continue anyway?")
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startGMap(Globals.alMapAdv, Globals.LAST_LAT + "," + Globals.LAST_LNG);
                    }
                })
                .setNegativeButton("Stop Map Load", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The text depends on REQUIRES_GPS. Retry sends 570 over the service link. Settings sets
     * FWD_TO_SETTINGS so onResume shows this dialog again when the user comes back.
     */
    private void showNoLocationProvidersError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(Globals.REQUIRES_GPS) {
            builder.setMessage("You do not appear to have GPS enabled or you have disallowed this application from accessing your location.  Please enable your GPS and permit this app to access your location and try again.");
        } else {
            builder.setMessage("You do not appear to have any location services enabled or you have disallowed this application from accessing your location.  Please enable a location service and permit this app to access your location and try again.");
        }

        builder.setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        isNoGPSShowing = false;
                        sendMessageToService(570);
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        isNoGPSShowing = false;
                        exitProgram();
                    }
                })
                .setNeutralButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        isNoGPSShowing = false;
                        Globals.FWD_TO_SETTINGS = true;
                        Intent gpsOptionsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsOptionsIntent);
                    }
                });
        final AlertDialog alert = builder.create();
        try {
            // isNoGPSShowing is set only after show returns, so a failing show leaves the flag as
            // it was and a later call can try again.
            if (!isNoGPSShowing) {
                alert.show();
            }
            isNoGPSShowing = true;
        } catch(Exception e) {
        }
    }


    /**
     * This does nothing when the dialog is already showing, so a second call does not replace the
     * visible message. The dialog cannot be cancelled by the user, and failures in show are
     * swallowed.
     */
    protected void showProgDialog(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle("Loading");
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    protected void hideProgDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only logs; it does not change the menu.
     */
    protected void hideSpinner(Menu menu) {
        Globals.logIt("HIDE THE","SPINNER");
    }

    /**
     * Called from checkEULA. Unlike the focus path, it rebinds even when already bound, because it
     * unbinds first.
     */
    public void startAndBindService() {
        Globals.logIt("SANDB","SVC");
        doUnbindService();
        checkStartService();

        // The same one-second polling, for at most three seconds, as in onWindowFocusChanged.
        // doBindService (BIND_AUTO_CREATE) follows either way. The earlier doUnbindService drops
        // any previous binding first, so the rebind starts from a single fresh connection.
        int tries = 0;
        while (!Globals.isMyServiceRunning(this.getApplicationContext()) && tries++ < 3) {
            try {
                Globals.logIt("WATCH OUT", "SLEEPING2");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Globals.logIt("THREAD ERROR",e.getMessage());
            }
        }

        doBindService();
    }

    /**
     * The order matters. 650 goes out first, because sendMessageToService needs mIsBound; then
     * isExiting is set and the binding is dropped. The service is stopped, shared Globals are
     * reset so a later launch starts clean, the home screen is brought forward and this screen
     * finishes.
     */
    public void exitProgram() {
        Globals.logIt("LIFE CYCLE", "ACTION BAR ACTIVITY SUB IS EXITING:" + this.getClass().toString());
        sendMessageToService(650);
        isExiting = true;
        doUnbindService();
        mIsBound = false;

        Intent stopSvcIntent = new Intent(this, GeoTalkService.class);
        int counter = 0;

        Globals.logIt("FIRST STOP SVC RESPONSE WAS:", String.valueOf(stopService(stopSvcIntent) ));
        // Repeats stopService without waiting while the service is still reported running, for at
        // most 100 calls after the first.
        while (Globals.isMyServiceRunning(this) && counter < 100) {
            Globals.logIt("MULTIPLES","KILLED");
            Globals.logIt("STOP SVC RESPONSE WAS:", String.valueOf(stopService(stopSvcIntent) ));
            counter++;
        }

        Globals.HAS_AGREED_NOT_DRIVING = false;
        Globals.CONNECTION_ID = "";
        Globals.LAST_FILE_PLAYED = "";
        Globals.FWD_TO_SETTINGS = false;
        Globals.DISPLAY_VIEW_MAP = "0";
        Globals.STATES_LIST = new StateItem[0];

        // A home intent with FLAG_ACTIVITY_NEW_TASK brings the launcher to the front.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( homeIntent);

        envResult = null;
        netErrDialog = null;
        notDrivDialog = null;

        finish();
    }

    /**
     * The map needs Play Services and at least one selected location, read from a non-empty
     * STATE_PREF; then 560 is sent to the service. Without locations, an OK-only dialog explains
     * why. Without Play Services, a dialog offers the Play Store page.
     */
    public void startMapActivity() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (!Globals.STATE_PREF.equalsIgnoreCase("")) {
                sendMessageToService(560);
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You have no locations selected to present advisories for, so the map will not load.  Select locations in your settings and then reload the map.")
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            Globals.showMsgDialog("Map Unavailable","You must have Google Play Services installed for the map to function correctly.  You can press download below to take you to the Google Play download page, or press cancel and download them on your own.", this, 10, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market: scheme needs a store app; if starting the activity throws, a
                        // dialog asks the user to search the store instead.
                        intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityExt.this);
                        builder.setMessage("We were unable to forward you to the Google Play Services download page.  Please search the Google Play store manually for 'Google Play Services' in order to utilize this feature.")
                                .setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }, null);
        }
    }

    /**
     * Starts the activity named by className for a result. An unknown class name prints the stack
     * trace and shows a generic error dialog.
     */
    private void showCustomActionBarItem(String className) {
        try {
            Globals.logIt("LOADING", "CUSTOM CLASS:" + className);
            Class custClass = Class.forName(className);
            Intent intent = new Intent(this, custClass);
            startActivityForResult(intent, 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            final AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setMessage( "An error occurred, so this feature is not currently available, please try again later or contact our support team with details of the action you were attempting to take." )
                    .setCancelable( false )
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The launch screen and InitLogin send 570, then 511 when MASTER_SWITCH is 0 and no connection
     * id is held. For example, with MASTER_SWITCH 0 and CURRENT_CONN_INFO null, the first test
     * sends 511. With MASTER_SWITCH 1 and it null, the else test stops at MASTER_SWITCH and never
     * dereferences it. InitLogin then sends 620, 160, 170 and 180 in that order.
     */
    public void runInitialServiceCalls() {
        Globals.logIt("SVCCONN","CHECKCLASS " + subContext.getClass().toString());
        if (subContext.getClass().equals(Globals.launchClass) || subContext.getClass().equals(InitLogin.class)) {
            Globals.logIt("SVCCONN","RESET LOC SUB");
            sendMessageToService(570);

            if (Globals.MASTER_SWITCH == 0 && Globals.CURRENT_CONN_INFO == null) {
                Globals.logIt("SVCCONN","RUN CONN ID HALT");
                sendMessageToService(511);
            } else {
                if (Globals.MASTER_SWITCH == 0 && Globals.CURRENT_CONN_INFO.getConnectionID().equalsIgnoreCase("")) {
                    Globals.logIt("SVCCONN", "RUN CONN ID HALT2");
                    sendMessageToService(511);
                }
            }
        }
        if (subContext.getClass().equals(InitLogin.class)) {
            sendMessageToService(620);
            sendMessageToService(160);
            sendMessageToService(170);
            sendMessageToService(180);
        }
    }

    void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. mIsBound becomes true before
        // the connection arrives, so sends made before then are dropped because mService is still
        // null.
        bindService(new Intent(this, GeoTalkService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Sends 550 with the same replyTo used at registration before unbinding. Failures of the send
     * or the unbind are ignored, and mIsBound is cleared either way.
     */
    protected void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            if (mService != null) {
                try {
                    Globals.logIt("LIFE", "REMOVE SENDING " + this.getClass().toString());
                    Message msg = Message.obtain(null,
                            550);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has
                    // crashed.
                }
            }
            // Detach our existing connection.
            try {
                unbindService(mConnection);
            } catch (Exception e) {
            }

            mIsBound = false;
        }
    }

    /**
     * Outgoing codes are dropped silently unless the activity is bound and connected; replyTo lets
     * the service answer this activity.
     */
    public void sendMessageToService(int what) {

        if (mIsBound) {
            if (mService != null) {

                try {
                    Message msg = Message.obtain(null,
                            what);
                    msg.replyTo = mMessenger;
                    mService.send(msg);

                } catch (RemoteException e) {
                    Globals.logIt("MSG SVC", e.getMessage());
                }
            }
        }
    }

    /**
     * Handles codes from the service on the looper of the thread that created it, the UI thread in
     * onWindowFocusChanged, so it can touch views and dialogs directly.
     */
    public class IncomingHandler extends Handler { // Handler of incoming messages from the service.
        protected IncomingHandler() { }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Globals.logIt("ACTION BAR GETTING MSG FROM SERVICE", String.valueOf(msg.what));
                switch (msg.what) {
                    case 1113:
                        showNetworkErrorRespPopup();
                        break;
                    case 1114:
                        showNetworkErrorLayer();
                        break;
                    case 1115:
                        startGMap(Globals.alMapAdv, Globals.LAST_LAT + "," + Globals.LAST_LNG);
                        break;
                    case 1116:

                        // LOC_PERM_TRIES is a shared static, so the permission is requested at
                        // most twice per process. For example, with permission denied, the first
                        // 1116 raises tries from 0 to 1 and requests, the second from 1 to 2, and
                        // the third shows the no-location dialog. Both rationale branches make the
                        // same request, with code 100.
                        if (ContextCompat.checkSelfPermission(subContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && Globals.LOC_PERM_TRIES < 2) {
                            Globals.LOC_PERM_TRIES++;

                            if (ActivityCompat.shouldShowRequestPermissionRationale(subContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(subContext,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                            } else {
                                ActivityCompat.requestPermissions(subContext,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                            }
                        } else {
                            showNoLocationProvidersError();
                        }

                        break;
                    case 1117:
                        showTooManyAdvisoriesMapError();
                        break;
                    case 1118:
                        // showBundle holds a view id as a decimal string; a missing key or
                        // non-numeric text makes Integer.valueOf throw NumberFormatException.
                        if (findViewById(Integer.valueOf(msg.getData().getString("showBundle"))) != null) {
                            findViewById(Integer.valueOf(msg.getData().getString("showBundle"))).setVisibility( View.VISIBLE );
                        }
                        break;
                    case 1119:
                        if (findViewById(Integer.valueOf(msg.getData().getString("hideBundle"))) != null) {
                            findViewById(Integer.valueOf(msg.getData().getString("hideBundle"))).setVisibility( View.GONE );
                        }
                        break;
                    case 1121:
                        // 1121 shows a loading dialog the user can cancel; 1122 closes it and,
                        // when DRIVE_WARNING_ONLOAD is set, shows the driving warning, but only if
                        // the dialog was showing.
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            try {
                                progressDialog.setTitle("Loading");
                                progressDialog.setMessage("Loading map objects...");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 1122:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (Globals.DRIVE_WARNING_ONLOAD) {
                                showDrivingWarning();
                            }
                        }
                        break;
                    case 1123:
                        Globals.logIt("INC MSG AB","UPDATE BAR");
                        // Rebuilds the drawer from the current Globals item lists and sets the
                        // title to appName.
                        actionBarSetup(subContext);
                        getSupportActionBar().setTitle(Globals.appName);
                        break;
                    case 1126:
                        showInitialConnectionError();
                        break;
                    case 1127:
                        Globals.logIt("LIFE CYCLE", "GOT SVC MSG DYING " + this.getClass().toString());
                        // The service is shutting down. The activity unbinds and finishes only
                        // when bound and the service is still reported running; mIsBound keeps its
                        // value here.
                        isExiting = true;
                        if (mIsBound) {
                            if(Globals.isMyServiceRunning( ActionBarActivityExt.this.getApplicationContext()) ) {
                                ActionBarActivityExt.this.unbindService(mConnection);
                                Globals.logIt("LIFE CYCLE", "UNBOUND AND FINISH NOW " + this.getClass().toString());
                                finish();
                            }
                        }
                        break;
                    case 1128:
                        Globals.logIt("DETOUR", "ALERT");
                        Globals.logIt("DETOUR", "ALERT WITH PTS: " + msg.getData().getString("detourAlertBundle"));
                        if (msg.getData().getString("detourAlertBundle") != null) {
                            // The first pipe segment starts with the detour's start point. For
                            // example, "40.1,-75.2,40.3,-75.4|x" gives lat "40.1" and lng "-75.2".
                            // The popup appears when the haversine distance from LAST_LAT,
                            // LAST_LNG is under DETOUR_POPUP_THRESHOLD, and it receives the full
                            // bundle string.
                            String pts = msg.getData().getString("detourAlertBundle").split("\\|")[0];
                            if (pts.split(",").length > 1) {
                                Globals.logIt("DETOUR", "DTR PTS SPLIT: " + pts);
                                String lat = pts.split(",")[0];
                                String lng = pts.split(",")[1];
                                Globals.logIt("DETOUR", "START LL IS " + lat + "," + lng);
                                double dist = Globals.haversine(Globals.LAST_LAT, Globals.LAST_LNG, Double.parseDouble(lat), Double.parseDouble(lng));
                                if (dist < Globals.DETOUR_POPUP_THRESHOLD) { //the user is near enough to the detour
                                    showDetourModal(msg.getData().getString("detourAlertBundle"));
                                }
                            }
                        }
                        break;
                    case 1129:
                        Globals.logIt("DETOUR", "HIDE ALERT");
                        hideDetourModal();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Starts the service only when it is not reported running. A started service outlives
     * unbinding until stopService is called, as exitProgram does.
     */
    public void checkStartService() {
        if (!Globals.isMyServiceRunning(this.getApplicationContext())) {
            startService(new Intent(getBaseContext(), GeoTalkService.class));
        }
    }

    /**
     * Request code 100 matches the requests made for message 1116. A grant sends 570 to the
     * service; a denial or any other request code does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    sendMessageToService(570);
                }
                return;
        }
    }
}
