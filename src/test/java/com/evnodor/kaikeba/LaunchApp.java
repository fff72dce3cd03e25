/*
 * Starts the app as a device would and records what its first screen shows. The launcher activity
 * is found through the package manager's launch intent and set up. After a 1.5 s pause, the
 * visible texts are printed and the screen is drawn to target/launch.png. Any dialog still showing
 * on top is printed and saved the same way. Native graphics mode makes the draw produce real
 * pixels.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in server, then the manifest's launcher activity with the real
 * MyApplication. Prints the texts the first screen shows and saves it as target/launch.png. Not a test:
 * run it with `mvn -B test -Dtest=LaunchApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name is loaded by reflection; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, start).setup().get();
        long settle = System.currentTimeMillis() + 1500;
        // The condition only turns true once the wall clock passes start + 1500 ms, so whatever
        // waitFor runs meanwhile gets that long to settle.
        waitFor(() -> System.currentTimeMillis() > settle);
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + launcher.getSimpleName() + " on " + server.url());
        printTexts(screen);
        save(screen, new File("target/launch.png"));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it");
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), new File("target/launch-dialog.png"));
        }
    }

    private static void printTexts(View v) {
        // A view that is hidden or has no visible area on screen is skipped along with all of its
        // children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void save(View v, File file) throws Exception {
        // Each side is at least 1 px, because createBitmap rejects a zero width or height, which
        // is what a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
