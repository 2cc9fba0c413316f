/*
 * Runs the main launch screen. It wires the playback, directions, detour, map, log and
 * cross-launch controls, and turns their clicks into numeric commands sent through the inherited
 * sendMessageToService. Replies come back as messages to the nested IncomingHandler, which updates
 * the status text, the current file label, the history list, the media button states, the master
 * switch, the detour panel and the ad panels. Much of the state lives in static fields on Globals,
 * such as CURRENT_RESP, LAST_HEARD_ADVS, MASTER_SWITCH and the ad flags, so click listeners and
 * handler cases read and write the same values. onCreate must run first: it registers the
 * handler's Messenger through initItems and, when ads are configured, sets up the ad view that
 * later refresh messages load into.
 */
package com.mirotia.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mirotia.GeoTalkCommon.InitGT;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * The initial launch screen activity is managed by this class. It is the top level 
 * activity and will handle menu items as well. 
 **/
public class InitLogin extends ActionBarActivityExt {

    /**
     * Assigned only after onCreate passes the ad checks and stays null otherwise, which is why
     * showAdView and onDestroy test it before use.
     */
    private AdView adView;
    ProgressDialog p = null;

    /**
     * Stores this window's focus in a global flag that showAdView reads, so new ads are requested
     * only while this screen is in front.
     */
    @Override
    public void onWindowFocusChanged(boolean windowHasFocus) {
        super.onWindowFocusChanged(windowHasFocus);
        Globals.STS_ADSCREEN_HAS_FOCUS=windowHasFocus;
    }

    /**
     * Requests at most one ad per interval: the whole seconds between Globals.AD_LAST and now must
     * exceed AD_MIN_REQ_TIME, and AdMob must be enabled. For example, with a minimum of 60, a
     * refresh 45 seconds after the last request does nothing, while one 61 seconds after it builds
     * and loads a request.
     */
    protected void showAdView() {
        // only request a new ad after the minimum interval and while the screen has focus
        if (Seconds.secondsBetween(new DateTime(Globals.AD_LAST), new DateTime(new Date())).getSeconds() >
                Globals.AD_MIN_REQ_TIME
                && Globals.AD_MOB_ENABLED
                && Globals.STS_ADSCREEN_HAS_FOCUS) {
            Globals.logIt("YES ADD ONE","REQUEST AD");


            AdRequest adRequest= null;

            // A location is attached only when Globals.AD_LOCATION is set; apart from that, both
            // branches build the same request with the same test device.
            if (Globals.AD_LOCATION!=null) {
                Globals.logIt("YES","I ADDED A LOCATION");
                adRequest = new AdRequest.Builder().
                        setLocation(Globals.AD_LOCATION).
                        addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                        build();
            } else {
                adRequest = new AdRequest.Builder().
                        addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                        build();
            }

            if (adView!=null && adRequest!=null) {
                Globals.logIt("ADLOAD", "IN TRY");

                adView.loadAd(adRequest);

                Globals.logIt("ADLOAD", "DONE");
            } else {
                Globals.logIt("ADLOAD", "WAS NULL");
            }
            // AD_LAST is reset whenever the gate passes, even when adView is null, so the next
            // request still waits a full interval.
            Globals.AD_LAST= new Date();
        }
    }

    /**
     * Builds the whole screen in order: layout, service link, intent handling, row styling, button
     * listeners and, last, ad setup. The ad section returns early on several conditions, and
     * because it comes after everything else those returns skip only the ad setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Devices below API level 8 get no title bar; newer ones keep theirs.
        if (android.os.Build.VERSION.SDK_INT < 8) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Every view looked up below must exist in Globals.homeLayout; most lookups are
        // null-checked, but the media buttons, the map button and the log button are used
        // directly.
        setContentView(Globals.homeLayout);

        // Create a new Messenger for the communication back
        // From the Service to the Activity
        if (this.getClass().equals(Globals.launchClass)) {
            // Only when this class is the configured launch class does it show an interim title
            // and pass the extra true flag to initItems. Both branches hand initItems a Messenger
            // wrapping a new IncomingHandler, which is how replies reach handleMessage.
            getSupportActionBar().setTitle("Initializing Menu...");
            super.initItems(this,new Messenger(new IncomingHandler()), true);

        } else {
            super.initItems(this,new Messenger(new IncomingHandler()));
        }

        // The launching intent is handled here; onNewIntent passes later intents to the same
        // method.
        checkIntent(getIntent());

        // A weight of 1.0 in debug mode lets the extras scroll area take the spare space of its
        // LinearLayout parent, while 0.0 keeps it only as tall as its content.
        if ((findViewById(AndroidItems.getScrollViewExtrasLayout()))!=null){
            if (Globals.DEBUG_SHOW) {
                findViewById(AndroidItems.getScrollViewExtrasLayout()).
                        setLayoutParams(new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            } else {
                findViewById(AndroidItems.getScrollViewExtrasLayout()).
                        setLayoutParams(new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
            }
        }

        // Setup the buttons that might be used for remote app launches (like other players)
        setUpCrossLaunchButton(AndroidItems.getCrossLaunchAudioIconIB(),
                Globals.REMOTE_LAUNCH_PKG, Globals.REMOTE_LAUNCH_RES_ICON_ID); // Cross App Launch Button
        // Each cross-launch button takes its own package and icon pair from Globals; an empty or
        // unset package leaves that button hidden.
        setUpCrossLaunchButton(AndroidItems.getCrossLaunchAudioIcon2IB(),
                Globals.REMOTE_LAUNCH_PKG_2, Globals.REMOTE_LAUNCH_RES_ICON_ID_2); // Cross App Launch Button 2


        // Setup the row items programmatically
        if ((findViewById(AndroidItems.getMainRowLayoutID())) != null) {
            // Each row gets the same color resource, but only if the row exists, so layouts that
            // lack some rows still load.
            Globals.setItemBackgroundToColorRes("advPlaybackRowColor",
                    (LinearLayout) findViewById(AndroidItems.getMainRowLayoutID()), this);
        }
        if ((findViewById(AndroidItems.getAdvControlsRowLayoutID())) != null) {
            Globals.setItemBackgroundToColorRes("advPlaybackRowColor",
                    (LinearLayout) findViewById(AndroidItems.getAdvControlsRowLayoutID()), this);
        }
        if ((findViewById(AndroidItems.getAdvHorizControlsRowLayoutID())) != null) {
            Globals.setItemBackgroundToColorRes("advPlaybackRowColor",
                    (LinearLayout) findViewById(AndroidItems.getAdvHorizControlsRowLayoutID()), this);
        }
        if ((findViewById(AndroidItems.getCurStatusRowLayoutID())) != null) {
            Globals.setItemBackgroundToColorRes("advPlaybackRowColor",
                    (LinearLayout) findViewById(AndroidItems.getCurStatusRowLayoutID()), this);
        }
        if ((findViewById(AndroidItems.getDetailsRowLayoutID())) != null) {
            Globals.setItemBackgroundToColorRes("advPlaybackRowColor",
                    (LinearLayout) findViewById(AndroidItems.getDetailsRowLayoutID()), this);
        }
        if ((findViewById(AndroidItems.getDirectionsRowLayoutID())) != null) {
            Globals.setItemBackgroundToColorRes("advPlaybackRowColor",
                    (LinearLayout) findViewById(AndroidItems.getDirectionsRowLayoutID()), this);
        }

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


       if ((findViewById(AndroidItems.getMainAdvTitleID())) != null) {
           TextView advTitle = (TextView) findViewById(AndroidItems.getMainAdvTitleID());
           // getIdentifier returns 0 when the app defines no color named advPlaybackRowColor; in
           // that case the title and labels keep their layout colors. Otherwise the title takes
           // the row color and the switch label, switch description and controls label turn white.
           int rowColorResID = getResources().getIdentifier("advPlaybackRowColor", "color", getPackageName());

           if (rowColorResID != 0) {
               advTitle.setTextColor(ContextCompat.getColor(this, rowColorResID));

               ((TextView) findViewById(AndroidItems.getMainSwitchLblID())).setTextColor(Color.WHITE);
               ((TextView) findViewById(AndroidItems.getMainSwitchDescID())).setTextColor(Color.WHITE);

               ((TextView) findViewById(AndroidItems.getAdvCtrlsLblID())).setTextColor(Color.WHITE);
           }
       }

        // Set up the detours buttons
        final Button detourPreviewBtn = (Button) findViewById(AndroidItems.getDetourButtonPreview());
        final Button detourGuidanceBtn = (Button) findViewById(AndroidItems.getDetourButtonGuidance());

        // The two detour buttons differ only in the flag passed with the detour points: true for
        // preview, false for guidance. The points are read from Globals.CURRENT_RESP at click
        // time, so they follow whichever response is current then.
        if (detourPreviewBtn != null) {
            detourPreviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.startGoogleMapsDirections(getApplicationContext(),
                            Globals.CURRENT_RESP.getEvtDetourPoints(), true);
                }
            });
        }
        if (detourGuidanceBtn != null) {
            detourGuidanceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.startGoogleMapsDirections(getApplicationContext(),
                            Globals.CURRENT_RESP.getEvtDetourPoints(), false);
                }
            });
        }

        // Each media button sets Globals.STS_USER_SUSPENDED before sending its code: play, skip
        // and restart clear it, while pause and stop set it. Whether the buttons are clickable is
        // later driven by message 1112.
        ImageButton mainPlayIB = (ImageButton) findViewById(AndroidItems.getMainPlayIBID());
        mainPlayIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.STS_USER_SUSPENDED=false;
                sendMessageToService(100); // play
            }
        });

        ImageButton mainPauseIB = (ImageButton) findViewById(AndroidItems.getMainPauseIBID());
        mainPauseIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.STS_USER_SUSPENDED=true;
                sendMessageToService(130); // pause
            }
        });

        ImageButton mainStopIB = (ImageButton) findViewById(AndroidItems.getMainStopIBID());
        mainStopIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.STS_USER_SUSPENDED=true;
                sendMessageToService(110); // stop
            }
        });

        ImageButton mainSkipIB = (ImageButton) findViewById(AndroidItems.getMainSkipIBID());
        mainSkipIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.STS_USER_SUSPENDED=false;
                sendMessageToService(140); // skip to next
            }
        });

        ImageButton mainRestartIB = (ImageButton) findViewById(AndroidItems.getMainRestartIBID());
        mainRestartIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.STS_USER_SUSPENDED=false;
                sendMessageToService(150); // restart
            }
        });

        // The driving-mode directions block is only ever made visible here, when the flag is on
        // and the layout has it; otherwise its layout default applies.
        if (Globals.usesDirectionsOnDrivMode && findViewById(AndroidItems.getDrivModeDirLL()) !=null) {
            findViewById(AndroidItems.getDrivModeDirLL()).setVisibility(View.VISIBLE);
        }


        Button mainDirectionsBtn = (Button) findViewById(AndroidItems.getMainDirectionsBtnID());

        if (findViewById(AndroidItems.getMainDirectionsBtnID()) != null) {
            mainDirectionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the maps app installed, a directions dialog fragment is shown.
                    // Otherwise the user is sent to its store listing, first through the market
                    // scheme and, if no app handles that, through the web address.
                    if (Globals.appInstalledOrNot(Globals.GOOGLE_MAPS_PKG_ID, InitLogin.this)) {
                        // show the directions dialog

                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction fatran = fm.beginTransaction();
                        GDirectionsFragment dFrag = GDirectionsFragment.newInstance(12);
                        dFrag.show(fatran, "dialog");


                    } else {
                        // send the user to the store to install Google Maps
                        try {

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.apps.maps")));

                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                        }
                    }
                }
            });
        }

        Button mainAdvMapBtn  = (Button) findViewById(AndroidItems.getMainAdvMapBtnID());
        // The map button's visibility follows MAIN_MAP_BTN_VISIBLE, and clicking it starts the
        // inherited map activity.
        mainAdvMapBtn.setVisibility(Globals.MAIN_MAP_BTN_VISIBLE?View.VISIBLE:View.GONE);
        mainAdvMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMapActivity();
            }
        });

        Button mainLogBtn  = (Button) findViewById(AndroidItems.getMainLogBtn());
        // The log viewer button appears only when DEBUG_SHOW is on, the same flag that widens the
        // extras area above.
        mainLogBtn.setVisibility(Globals.DEBUG_SHOW?View.VISIBLE:View.GONE);
        mainLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogViewActivity();
            }
        });


        // The AdMob application id is read from the manifest meta-data. A missing bundle or id
        // makes this block throw, which is caught and ends onCreate; an empty id or ads disabled
        // in Globals also end it. In each of these cases adView stays null.
        Bundle bundle = null;
        try {

            ApplicationInfo ai = getPackageManager().
                    getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            bundle = ai.metaData;
            String value = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");

            if (value.equalsIgnoreCase(""))  { // stop if no AdMob application id is set
                return;
            }

            if (!Globals.AD_MOB_ENABLED) {
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // initiate Google ads
        try {
            // Any exception from the lookup or from MobileAds.initialize is swallowed, so an ad
            // setup problem never stops the screen from opening.
            this.adView = (AdView) findViewById(AndroidItems.getAdView());
            LinearLayout googleAdSpace = (LinearLayout) findViewById(AndroidItems.getMainLLGoogleAdSpaceID());

            MobileAds.initialize(getApplicationContext(), bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));

        } catch (Exception ex) {
            // could not start google ad view
        }

    }

    /**
     * Called for intents that reach the instance already running; these take the same checkIntent
     * path as the first intent.
     */
    @Override
    public void onNewIntent (Intent intent){
        super.onNewIntent(intent);

        Globals.logIt("LIFE CYCLE ON NEW INTENT", "RUN");

        checkIntent(intent);
    }

    /**
     * Acts only when the view exists and the package name is non-null. A click opens the package
     * if it is installed, falls back to its store page, and shows a message dialog if that launch
     * throws. The icon is loaded from the inherited subContext resources using the given id.
     */
    private void setUpCrossLaunchButton (int uiBtnID, final String appPackageName, final int launchIconResID) {
        if ((findViewById(uiBtnID)) != null && appPackageName != null) {

            // Hiding first means an empty package leaves the button hidden rather than showing a
            // button with no target.
            findViewById(uiBtnID).setVisibility(View.GONE); // set as default off

            if (appPackageName.equalsIgnoreCase("")) { // return if no package has been set
                return;
            }

            ImageButton crossLaunchAudioIB = ((ImageButton) findViewById(uiBtnID));
            crossLaunchAudioIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean installed =  Globals.appInstalledOrNot(appPackageName, getApplicationContext());

                    if (installed) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                        startActivityForResult(launchIntent, 0);
                    } else {
                        // try market launch

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="+appPackageName));
                            // The store page is opened in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, 0);
                        } catch (Exception ex) {
                            Globals.showMsgDialog("App Not Installed","" +
                                            "The application could not start, please verify you have it installed before attempting a cross-launch",
                                    InitLogin.this, -1);
                        }
                    }

                }
            });

            crossLaunchAudioIB.setVisibility(View.VISIBLE);
            crossLaunchAudioIB.setBackground(subContext.getResources().getDrawable(launchIconResID));

        }
    }

    /**
     * Opens the log screen with request code 0, the same code the cross launches use.
     */
    private void startLogViewActivity(){
        Intent logIntent  = new Intent(this,LogScreen.class);
        startActivityForResult(logIntent,0);
    }

    /**
     * Sends a master-switch command only when the checked button disagrees with
     * Globals.MASTER_SWITCH. On while it is 0 sends 600 and stores autoplay 1; off while it is 1
     * sends 610 and stores 0. Clicking the button that already matches the state does nothing, and
     * commit writes the preference before returning.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        RadioButton onBtn = (RadioButton) findViewById(AndroidItems.getMainMasterOnRBID());
        RadioButton offBtn = (RadioButton) findViewById(AndroidItems.getMainMasterOffRBID());


        Globals.logIt("MASTER IS", "VAL:" + String.valueOf(Globals.MASTER_SWITCH));

        if (onBtn.isChecked() && Globals.MASTER_SWITCH==0) {
            Globals.logIt("MASTER ON","SEND TO SVC");
            sendMessageToService(600); // master switch on

            SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(Globals.PREF_LBL_AUTOPLAY, 1);
            editor.commit();
        }
        else if (offBtn.isChecked() && Globals.MASTER_SWITCH==1) {
            Globals.logIt("MASTER OFF","SEND TO SVC");
            sendMessageToService(610); // master switch off

            SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(Globals.PREF_LBL_AUTOPLAY, 0);
            editor.commit();
        }
    }

    /**
     * Hides the details layout only when DISPLAY_DETAILED_INFO equals "0", ignoring case; any
     * other value shows it. handleMessage calls this before every message, so a changed option
     * takes effect at the next service message.
     */
    @Override
    protected void checkDisplayOptionValues(){

        if (Globals.DISPLAY_DETAILED_INFO.equalsIgnoreCase("0")) { // 1 is true
            findViewById(AndroidItems.getMainDetailsLinLayID()).setVisibility(View.GONE);
        } else {
            findViewById(AndroidItems.getMainDetailsLinLayID()).setVisibility(View.VISIBLE);
        }

    }


    /**
     * The banner is destroyed before the superclass teardown, and only if it was created.
     */
    @Override
    public void onDestroy() {
        Globals.logIt("ACTIVITY", "DESTROYING THE ACTIVITY");

        if (adView!=null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Only when InitLogin is the launch class does this inflate the main menu and keep it in
     * optMenu, which message 1111 later passes to hideSpinner; otherwise the superclass decides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!Globals.launchClass.equals(InitLogin.class)) {
            return super.onCreateOptionsMenu(menu);
        }

        optMenu=menu; // assign the menu here

        Globals.logIt("ON CREATE MENU", "INSIDE");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AndroidItems.getMainMenuID(), menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Globals.logIt("ON PREP MENU", "INSIDE");

        // The first item is enabled only when Globals.STATES_LIST has entries and the menu is not
        // empty; on API 8 and later the spinner is hidden as well.
        if (Globals.STATES_LIST.length>0 && menu.size()>0) {
            menu.getItem(0).setEnabled(true); // get the first child of this menu

            if (android.os.Build.VERSION.SDK_INT >= 8)
            {
                hideSpinner(menu);

            }

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the quit item is handled here, by showing the quit dialog; every other id goes to
        // the superclass.
        int id = item.getItemId();

        if (id == AndroidItems.getMainMenuQuitItemID()) {
            showQuitDialog();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives every row in the history layout a listener that does nothing and greys its text, so no
     * row can replay an advisory. Each child is cast to TextView, which holds for the rows built
     * by message 1111.
     */
    private void disableHistoryLinks(){
        Globals.logIt("DISABLING", "HIST FUNCTION");
        for (int ctr=0; ctr<((LinearLayout) findViewById(AndroidItems.getLastHeardLayoutID())).getChildCount(); ctr++) {
            Globals.logIt("DISABLING", "CHILD #" + String.valueOf(ctr));
            ((LinearLayout) findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(ctr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // needed to override/disable for audios
                }
            });

            ((TextView) ((LinearLayout) findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(ctr)).setTextColor(Color.parseColor("#5C5C5C"));
        }
    }

    /**
     * Restores the replay listener and white text on each history row. A row's tag holds its index
     * into Globals.LAST_HEARD_ADVS, so a click makes that entry current and sends 640.
     */
    private void enableHistoryLinks() {
        Globals.logIt("ENABLING", "HIST FUNCTION");

        for (int ctr=0; ctr<((LinearLayout) findViewById(AndroidItems.getLastHeardLayoutID())).getChildCount(); ctr++) {
            ((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(ctr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.logIt("CLICKED2", "THE TEXT2");
                    Globals.CURRENT_RESP = Globals.LAST_HEARD_ADVS[Integer.parseInt(v.getTag().toString())];
                    sendMessageToService(640); // play the selected advisory
                }
            });

            ((TextView) ((LinearLayout) findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(ctr)).setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    private void actionBarUpdate() {
        actionBarSetup(this);
    }


    /**
     * Closing the options menu runs no extra action here.
     */
    @Override
    public void onOptionsMenuClosed (Menu menu) {
    }


    /**
     * Handler of incoming messages from service.
     */
    class IncomingHandler extends ActionBarActivityExt.IncomingHandler {

        /**
         * Every message first refreshes the details visibility and is then dispatched by its code.
         * Codes not listed go to the superclass handler, and 1128 and 1129 also pass through it
         * before their own work.
         */
        @Override
         public void handleMessage(Message msg){
             if (msg==null) return; // return if message is empty


            Globals.logIt("LOCAL GETTING MSG FROM SERVICE", String.valueOf(msg.what));

            checkDisplayOptionValues();
        switch (msg.what) {

            case 1101: // refresh the ad views
                // The AdMob space is shown, and an ad requested, only when AdMob is enabled;
                // otherwise it is hidden. Nothing changes if the layout lacks the space.
                if (findViewById(AndroidItems.getMainLLGoogleAdSpaceID())!=null) {
                    if (Globals.AD_MOB_ENABLED) {

                        showAdView();

                        // show the Google Ad view

                        findViewById(AndroidItems.getMainLLGoogleAdSpaceID()).setVisibility(View.VISIBLE);

                    } else {
                        // hide the Google Ad View
                        findViewById(AndroidItems.getMainLLGoogleAdSpaceID()).setVisibility(View.GONE);
                    }
                }

                if (!Globals.AD_SPONSOR_ENABLED) { // if custom local ad is disabled, just get rid of it
                    findViewById(AndroidItems.getMainAdSpaceID()).setVisibility(View.GONE);
                } else {
                    findViewById(AndroidItems.getMainAdSpaceID()).setVisibility(View.VISIBLE);
                }
                // The outer ad container is hidden only when both ad kinds are off. For example,
                // AdMob on with sponsor off keeps the container and the AdMob space visible and
                // hides the sponsor image.
                if (!Globals.AD_MOB_ENABLED && !Globals.AD_SPONSOR_ENABLED) {
                    findViewById(AndroidItems.getMainLLAdSpaceID()).setVisibility(View.GONE);
                } else {
                    findViewById(AndroidItems.getMainLLAdSpaceID()).setVisibility(View.VISIBLE);
                }

                findViewById(AndroidItems.getMainLLAdSpaceID());

                // uiAdBundle carries the sponsor image payload as a string; it is used only when
                // sponsor ads are enabled and the payload is non-null and non-empty.
                String imgData = msg.getData().getString("uiAdBundle");

                Globals.logIt("AD PAYLOAD:", "IS:" + imgData);

                if (imgData != null
                        && Globals.AD_SPONSOR_ENABLED
                        && !imgData.equalsIgnoreCase("")) { // only when there is a sponsor ad payload

                    try {

                        final ImageView botAdView = (ImageView) findViewById(AndroidItems.getMainAdSpaceID());


                        boolean hasURL = false;

                        try {
                            // With a non-empty click URL on the current response, tapping the
                            // image opens it; with an empty URL the listener is replaced by one
                            // that does nothing. Exceptions here are caught, so the image still
                            // loads below.
                            if (Globals.CURRENT_RESP != null && !Globals.CURRENT_RESP.getAdImgClickUrl().equalsIgnoreCase("")) {
                                hasURL = true;
                            }

                            Globals.logIt("URL IS", "VALUE: " + Globals.CURRENT_RESP.getAdImgClickUrl());

                            try {

                                if (hasURL) { // open the attached URL when the image is clicked
                                    Globals.logIt("URL", "YUP");

                                    botAdView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The URL is read again at tap time, so it follows
                                            // whichever response is current when the image is
                                            // tapped.
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.CURRENT_RESP.getAdImgClickUrl()));
                                            startActivity(i);
                                        }
                                    });
                                } else { // no URL, clicking does nothing
                                    Globals.logIt("URL", "NOPE");
                                    botAdView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                }

                            } catch (Exception ex) {
                            }

                        } catch (Exception ex) {
                        }

                        // The payload is passed to an InitGT task as the argument after
                        // "getAdImg"; the Bitmap it returns is set on the image in onPostExecute,
                        // and a null result leaves the previous image in place.
                        new InitGT(InitLogin.this) {
                            @Override
                            protected void onPostExecute(Object result){
                                super.onPostExecute(result);

                                if (result!=null) {
                                    botAdView.setImageBitmap((Bitmap) result);
                                } else {
                                    Globals.logIt("POST EXEC GET MAP ADV (null):", "result was null");
                                }
                            }
                        }.execute("getAdImg",imgData);

                    } catch (Exception ex) {
                        Globals.logIt("UI","Ad image could not be loaded");
                    }
                }

                break;

            case 1111: // name of the file being played
                String uiCurrPlayingAdv = msg.getData().getString("uiCurrFilePlaying");

                // A missing file name shows as an empty label, and "-1" shows as "N/A".
                uiCurrPlayingAdv = uiCurrPlayingAdv==null ? "" : uiCurrPlayingAdv;
                ((TextView) findViewById(AndroidItems.getMainCurrentAdvLblID())).setText(
                        uiCurrPlayingAdv.equalsIgnoreCase("-1")?"N/A":uiCurrPlayingAdv);

                // optMenu is only set in onCreateOptionsMenu when this is the launch class; any
                // failure to hide the spinner is ignored.
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 8)
                    {
                        hideSpinner(optMenu);
                    }
                } catch (Exception ex) {

                }

                // The history is rebuilt only when the array has at least two slots and the
                // second-to-last is filled. The loop starts at length-2, so the last slot is
                // skipped, and walks down. Example: with length 3, index 1 is labelled "Previous
                // Advisory" and index 0 "Two Advisories Ago".
                if (Globals.LAST_HEARD_ADVS.length>1
                        && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length-2]!=null) {
                    ((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).removeAllViews();

                    try {
                        for (int i = Globals.LAST_HEARD_ADVS.length-2; i>-1 ; i--) {

                            if (Globals.LAST_HEARD_ADVS[i]!=null && !Globals.LAST_HEARD_ADVS[i].getFileType().equalsIgnoreCase("4")) { // prevent audio files from entering the list

                                TextView historyRow = new TextView(InitLogin.this);
                                historyRow.setTextSize(14);
                                historyRow.setGravity(Gravity.CENTER_HORIZONTAL);
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                rowParams.setMargins(15, 15, 0, 15);
                                historyRow.setLayoutParams(rowParams);

                                if (i == Globals.LAST_HEARD_ADVS.length-2) { // if this is the first response in the list
                                    historyRow.setText("Previous Advisory" + " - " + Globals.LAST_HEARD_ADVS[i].getFileName());
                                }

                                if (i == Globals.LAST_HEARD_ADVS.length-3) { // if this is the second response in the list
                                    historyRow.setText("Two Advisories Ago" + " - " + Globals.LAST_HEARD_ADVS[i].getFileName());
                                }

                                // The tag holds the array index, so this listener and the one set
                                // by enableHistoryLinks can find the entry again.
                                historyRow.setTag(i);

                                ((LinearLayout) findViewById(AndroidItems.getLastHeardLayoutID())).addView(historyRow);

                                historyRow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Globals.logIt("CLICKED", "THE TEXT");
                                        Globals.CURRENT_RESP = Globals.LAST_HEARD_ADVS[Integer.parseInt(v.getTag().toString())];
                                        sendMessageToService(640); // play the selected advisory
                                    }
                                });

                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                // Once the rows are built, their listeners are reset by the current response's
                // type: types other than "4" and "5" enable replay, and those two disable it. A
                // null response or file type keeps the listeners just assigned.
                if (Globals.CURRENT_RESP!=null && Globals.CURRENT_RESP.getFileType()!=null) {
                    if (!Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("4")
                            && !Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("5")
                            ) {
                        Globals.logIt("ENABLE", "HIST LINKS");
                        enableHistoryLinks();
                    } else { // disable links if audio type or TTS type
                        Globals.logIt("DISABLE", "HIST LINKS");
                        disableHistoryLinks();
                    }
                }

                break;

            case 1102: // status text update
                // The message must carry statusBundle; an empty string shows as "N/A".
                String statusBundle = msg.getData().getString("statusBundle");

                ((TextView) findViewById(AndroidItems.getMainStatusTextLblID())).setText(
                        (statusBundle.equalsIgnoreCase("")?"N/A":statusBundle));
                break;

            case 1112: // media controls state
                // The array carries five flags, in order, for play, pause, stop, skip and restart.
                setMediaControlsEnabled(msg.getData().getBooleanArray("uiMediaControlsSet"));
                break;

            case 1120: // current master switch setting
                // Both buttons are set from masterStatusBundle: "1" checks on, "0" checks off, and
                // any other value leaves neither checked. If Globals.MASTER_SWITCH is 0
                // afterwards, the on button is clicked in code.
                RadioButton onBtn = (RadioButton) findViewById(AndroidItems.getMainMasterOnRBID());
                RadioButton offBtn = (RadioButton) findViewById(AndroidItems.getMainMasterOffRBID());


                Globals.logIt("MASTER SWITCH IS", msg.getData().getString("masterStatusBundle"));
                onBtn.setChecked(msg.getData().getString("masterStatusBundle").equalsIgnoreCase("1"));
                offBtn.setChecked(msg.getData().getString("masterStatusBundle").equalsIgnoreCase("0"));

                if (Globals.MASTER_SWITCH==0) {
                    Globals.logIt("MASTER CHECK", "TURN IT ON");

                    ((RadioButton) findViewById(AndroidItems.getMainMasterOnRBID())).performClick();
                }

                break;

            case 1128: // detours available
                super.handleMessage(msg);

                // The detour panel is shown only if the layout has it and USE_MAP_DETOURS is on,
                // whereas 1129 hides it whenever it is present, whatever the flag.
                if ((findViewById(AndroidItems.getDetourLayout()) != null) && Globals.USE_MAP_DETOURS) {
                    findViewById(AndroidItems.getDetourLayout()).setVisibility(View.VISIBLE);
                }
                break;

            case 1129: // no detours
                super.handleMessage(msg);

                if ((findViewById(AndroidItems.getDetourLayout()) != null)) {
                    findViewById(AndroidItems.getDetourLayout()).setVisibility(View.GONE);
                }

                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Each flag is applied in its own try block, so a short array, a null array or a missing
     * button only skips the affected buttons. For example, a three-element array updates play,
     * pause and stop and leaves skip and restart as they were. A disabled button becomes
     * unclickable and is drawn at alpha 50 of 255, about one fifth opacity; enabling it restores
     * 255.
     */
    private void setMediaControlsEnabled(boolean... enabledFlags ) {
            try {

                boolean enablePlayIB = enabledFlags[0];
                ImageButton mainPlayIB = (ImageButton) findViewById(AndroidItems.getMainPlayIBID());
                mainPlayIB.setClickable(enablePlayIB);
                if (!enablePlayIB)
                    mainPlayIB.setAlpha(50);
                else
                    mainPlayIB.setAlpha(255);

            } catch (Exception ex) {

            }

            try {

                boolean enablePauseIB = enabledFlags[1];
                ImageButton mainPauseIB = (ImageButton) findViewById(AndroidItems.getMainPauseIBID());
                mainPauseIB.setClickable(enablePauseIB);
                if (!enablePauseIB)
                    mainPauseIB.setAlpha(50);
                else
                    mainPauseIB.setAlpha(255);

            } catch (Exception ex) {

            }

            try {
                boolean enableStopIB = enabledFlags[2];
                ImageButton mainStopIB = (ImageButton) findViewById(AndroidItems.getMainStopIBID());
                mainStopIB.setClickable(enableStopIB);
                if (!enableStopIB)
                    mainStopIB.setAlpha(50);
                else
                    mainStopIB.setAlpha(255);

            } catch (Exception ex) {

            }

            try {
                boolean enableSkipIB = enabledFlags[3];
                ImageButton mainSkipIB = (ImageButton) findViewById(AndroidItems.getMainSkipIBID());
                mainSkipIB.setClickable(enableSkipIB);
                if (!enableSkipIB)
                    mainSkipIB.setAlpha(50);
                else
                    mainSkipIB.setAlpha(255);

            } catch (Exception ex) {

            }

            try {
                boolean enableRestartIB = enabledFlags[4];
                ImageButton mainRestartIB = (ImageButton) findViewById(AndroidItems.getMainRestartIBID());
                mainRestartIB.setClickable(enableRestartIB);
                if (!enableRestartIB)
                    mainRestartIB.setAlpha(50);
                else
                    mainRestartIB.setAlpha(255);

            } catch (Exception ex) {

            }
        }

    } // end of IncomingHandler

}
