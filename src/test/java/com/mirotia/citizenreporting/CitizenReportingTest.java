package com.mirotia.citizenreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.generic.Globals;
import com.mirotia.Activities.ShellActivity;
import com.mirotia.AppHarness;
import com.mirotia.citizenreporting.reports.Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CitizenReportingTest {

    @Test
    public void reportGoesFromRegisterToSuccess() throws Exception {
        AppHarness.startService();
        StubServers.reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ShellActivity.class).putExtra(Globals.SHARED_INTENT_IDENTIFIER, "1");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.android.controller.ActivityController<ShellActivity> shellCtl = Robolectric.buildActivity(ShellActivity.class, intent).setup();
        ShellActivity shell = shellCtl.get();
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Register", shadowOf(register).getTitle().toString());
        ((EditText) register.findViewById(R.id.txtName)).setText("Ann Driver");
        ((EditText) register.findViewById(R.id.txtEmail)).setText("ann@example.org");
        register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("CitRepPrefs", 0);
        assertEquals("Ann Driver", prefs.getString("CitRepPrefName", ""));
        assertEquals(36, prefs.getString("CitRepPrefId", "").length());

        AppHarness.waitFor("categories", () -> Report.ITEMS.size() == 3);
        ListView list = (ListView) shell.findViewById(android.R.id.list);
        for (int row = 0; row < 3; row++) {
            shadowOf(list).performItemClick(row);
            Intent open = shadowOf(shell).getNextStartedActivity();
            assertEquals(ReportItemDetailActivity.class.getName(), open.getComponent().getClassName());
            shellCtl.pause();
            ReportItemDetailActivity detail = Robolectric.buildActivity(ReportItemDetailActivity.class, open).setup().get();
            android.widget.RadioGroup rg = (android.widget.RadioGroup) ((android.view.ViewGroup) detail.findViewById(R.id.llInner)).getChildAt(0);
            System.out.println("DETAIL " + detail.getTitle() + " n=" + rg.getChildCount());
            rg.getChildAt(0).performClick();
            assertTrue(detail.isFinishing());
            shellCtl.resume();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("ROW " + ((TextView) list.getChildAt(row).findViewById(android.R.id.text2)).getText() + " / " + ((android.widget.RadioButton) rg.getChildAt(0)).getText());
        }
        shell.findViewById(R.id.btnComments).performClick();
        AlertDialog comments = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) comments.findViewById(R.id.txtComments)).setText("Deep hole near the ramp");
        comments.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.2265);
        fix.setLongitude(-76.8811);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shell.findViewById(R.id.rbUseMyLoc).performClick();
        System.out.println("LOC " + ((TextView) shell.findViewById(R.id.tvLocAvail)).getText() + " " + GenFct.currentReport.lat);

        java.io.File photo = new java.io.File(app.getFilesDir(), "pothole.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff808080);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shell.findViewById(R.id.btnAddImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        shadowOf(shell).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));

        shell.findViewById(R.id.btnSubmitReport).performClick();
        AppHarness.waitFor("report", () -> StubServers.reports().size() == 1 && StubServers.reports().get(0).containsKey("imageBytes"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("REPORT " + StubServers.reports());
        System.out.println("POPUP " + ((Popup) shell.getSupportFragmentManager().findFragmentByTag("popup_msg")).getTitle());
    }
}
