package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AltAdditionalFunctions;
import com.generic.AndroidItems;
import com.generic.Globals;
import com.generic.HomeScreen;
import com.mirotia.Activities.AdditionalFunctions;
import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.ContactUs;
import com.mirotia.Activities.EmergencyNumbers;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.LogScreen;
import com.mirotia.Activities.StartupController;
import com.mirotia.Activities.TextListing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void log() { ShadowLog.stream = System.out; }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app as its user starts it: launcher, EULA agreed, service session up. */
    private static HomeScreen session() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.startService();
        Robolectric.buildActivity(StartupController.class).setup();
        final HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next()).setup().get();
        AppHarness.waitFor("EULA", () -> home.getSupportFragmentManager().findFragmentByTag("popup_msg") != null);
        DialogFragment p = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popup_msg");
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("connection", () -> !Globals.CONNECTION_ID.equals(""));
        return home;
    }

    private static void fix(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    @Test
    public void moreFeaturesButtons() {
        HomeScreen home = session();
        home.findViewById(AndroidItems.getHomeBotBtn()).performClick();
        AltAdditionalFunctions more = Robolectric.buildActivity(AltAdditionalFunctions.class, next()).setup().get();
        for (int id : new int[]{AndroidItems.getAdditlBtn1(), AndroidItems.getAdditlBtn2(), AndroidItems.getAdditlBtn3(), AndroidItems.getAdditlBtn4(), AndroidItems.getContactUsAdditlBarBtn()}) {
            more.findViewById(id).performClick();
            Intent i = next();
            System.out.println("AAF " + i.getComponent().getClassName() + " " + i.getExtras());
        }
    }

    @Test
    public void contactUs() {
        HomeScreen home = session();
        home.findViewById(AndroidItems.getHomeBotBtn()).performClick();
        AltAdditionalFunctions more = Robolectric.buildActivity(AltAdditionalFunctions.class, next()).setup().get();
        more.findViewById(AndroidItems.getContactUsAdditlBarBtn()).performClick();
        final ContactUs cu = Robolectric.buildActivity(ContactUs.class, next()).setup().get();
        cu.findViewById(AndroidItems.getContactUsSubmitButtonID()).performClick();
        System.out.println("CU dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) cu.findViewById(AndroidItems.getContactUsTxtNameID())).setText("Pat Driver");
        ((EditText) cu.findViewById(AndroidItems.getContactUsTxtEmailID())).setText("pat@example.com");
        ((EditText) cu.findViewById(AndroidItems.getContactUsTxtCommentsID())).setText("Great app");
        cu.findViewById(AndroidItems.getContactUsSubmitButtonID()).performClick();
        final TextView res = (TextView) cu.findViewById(AndroidItems.getContactUsLblResultID());
        AppHarness.waitFor("result", () -> res.getText().length() > 0);
        System.out.println("CU result " + res.getText() + " reports " + StubServers.reports());
    }

    @Test
    public void webview() {
        Globals.LAST_LAT = 40.2270;
        Globals.LAST_LNG = -76.7700;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class);
        i.putExtra(Globals.SHARED_INTENT_IDENTIFIER, RuntimeEnvironment.getApplication().getString(AndroidItems.getWebMapUrlText()));
        BaseWebview bw = Robolectric.buildActivity(BaseWebview.class, i).setup().get();
        WebView wv = (WebView) bw.findViewById(AndroidItems.getMainWebview());
        System.out.println("BW url " + shadowOf(wv).getLastLoadedUrl());
        boolean o = shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.toll-road.example/other");
        System.out.println("BW override " + o + " " + shadowOf(wv).getLastLoadedUrl() + " canGoBack " + wv.canGoBack());
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.toll-road.example", (origin, allow, retain) -> System.out.println("GEO " + origin + " " + allow));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("BW geo " + shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bw.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        System.out.println("BW back " + shadowOf(wv).getGoBackInvocations() + " fin " + bw.isFinishing());
        Intent p = new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class);
        p.putExtra(Globals.SHARED_INTENT_IDENTIFIER, "http://www.toll-road.example/doc/rates.pdf");
        BaseWebview bw2 = Robolectric.buildActivity(BaseWebview.class, p).setup().get();
        System.out.println("BW pdf " + shadowOf((WebView) bw2.findViewById(AndroidItems.getMainWebview())).getLastLoadedUrl());
    }

    @Test
    public void additionalFunctions() {
        AdditionalFunctions af = Robolectric.buildActivity(AdditionalFunctions.class).setup().get();
        LinearLayout ll = (LinearLayout) af.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            System.out.println("AF " + v + " " + (v instanceof TextView ? ((TextView) v).getText() : "") + " bg " + v.getBackground());
        }
        ll.getChildAt(0).performClick();
        Intent i = next();
        System.out.println("AF click " + i.getComponent().getClassName() + " " + i.getExtras());
    }

    @Test
    public void logScreen() {
        Globals.DEBUG_SHOW = true;
        HomeScreen home = session();
        home.findViewById(AndroidItems.getHomeTopBtn()).performClick();
        InitLogin il = Robolectric.buildActivity(InitLogin.class, next()).setup().get();
        il.findViewById(AndroidItems.getMainLogBtn()).performClick();
        LogScreen ls = Robolectric.buildActivity(LogScreen.class, next()).setup().get();
        TextView tv = (TextView) ls.findViewById(AndroidItems.getLogTextArea());
        int n1 = tv.getText().length();
        System.out.println("LOG len " + n1 + " buf " + Globals.logBuffer.length());
        ls.findViewById(AndroidItems.getLogRefreshBtn()).performClick();
        System.out.println("LOG len after refresh " + tv.getText().length() + " buf " + Globals.logBuffer.length());
        ls.findViewById(AndroidItems.getLogClearLogBtn()).performClick();
        System.out.println("LOG cleared " + tv.getText() + " buf " + Globals.logBuffer.length());
        Globals.DEBUG_SHOW = false;
    }

    @Test
    public void textListing() {
        StubServers.start();
        com.generic.CustomInit.initGlobals(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TextListing.class);
        i.putExtra(Globals.SHARED_INTENT_OBJ_IDENTIFIER, Globals.mapLayers[1]);
        TextListing tl = Robolectric.buildActivity(TextListing.class, i).setup().get();
        final RecyclerView rv = (RecyclerView) tl.findViewById(AndroidItems.getTextListingRecyclerView());
        AppHarness.waitFor("rows", () -> rv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TL count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        for (int k = 0; k < rv.getChildCount(); k++) {
            View row = rv.getChildAt(k);
            System.out.println("TL row " + ((TextView) row.findViewById(AndroidItems.getTextListingTitle())).getText() + " | " + ((TextView) row.findViewById(AndroidItems.getTextListingSubtitle())).getText());
        }
        System.out.println("TL req " + StubServers.lastRequest("GetInterchangesPlazasMilepostLatLonDS"));
    }
}
