/*
 * Checks that the startup activity starts the home screen, and when the start.print system
 * property is true, dumps the visible view tree as text and renders it to a PNG. The test builds
 * StartupController, reads the intent it started, builds HomeScreen from it, then walks the decor
 * view with the recursive print helper and draws it onto a bitmap, with any showing dialog drawn
 * centred on top. The fixed w360dp-h640dp qualifiers give the window a real size, and native
 * graphics mode makes drawing produce actual pixels.
 */
package com.mirotia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.generic.HomeScreen;
import com.mirotia.Activities.StartupController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Job 1's start: the launcher opens the home screen. With -Dstart.print=true (the README's start command) it also
 * prints what the screen shows and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        AppHarness.startService();
        Robolectric.buildActivity(StartupController.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        // Boolean.getBoolean reads a system property and is false when it is unset, so a plain run
        // only checks the intent.
        if (Boolean.getBoolean("start.print")) {
            System.out.println("Screen: " + home.getClass().getSimpleName() + " - " + home.getTitle());
            print(home.getWindow().getDecorView(), "  ");
            View root = home.getWindow().getDecorView();
            // The decor view has the size laid out for the configured qualifiers; a zero width or
            // height would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            root.draw(canvas);
            // The latest dialog is whichever one was created most recently, such as the home
            // screen's startup popup; it is drawn only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                System.out.println("Dialog over it:");
                print(top, "  ");
                // Centres the dialog: a 300-pixel-wide dialog over a 360-pixel root is shifted
                // right by 30, and Math.max keeps a taller dialog from starting above the top
                // edge.
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, Math.max(0, (root.getHeight() - top.getHeight()) / 2f));
                top.draw(canvas);
            }
            // The relative path resolves against the working directory; if target does not exist,
            // FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        }
    }

    private static void print(View v, String indent) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = v.getClass().getSimpleName();
        // TextViews, including buttons that extend them, report their text; other views report
        // their content description.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (text != null && text.length() > 0) {
            System.out.println(indent + name + ": " + text);
        } else if (v.isClickable() && !(v instanceof ViewGroup)) {
            System.out.println(indent + name + " (button)");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are printed with the same indent, so the output is a flat list rather
                // than a nested tree.
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
