/*
 * Boots the app under Robolectric from the package's launcher intent, so the activity built is
 * whichever one the manifest marks as launcher, with a stub settings server running for the whole
 * class. It renders the window's decor view twice, once as started and once with the navigation
 * drawer open, and writes each render as a PNG. It asserts nothing.
 */
package com.GarteNo.FishDiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.SettingsServer;

/**
 * Starts the app as Android would: the manifest's Application, then the activity of the launcher
 * intent, with the remote settings replacement running; saves PNGs of the screen under target/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static SettingsServer settings;

    @BeforeClass
    public static void startServers() throws Exception {
        // The stub serves files from this relative directory, which resolves against the working
        // directory the tests run in.
        settings = new SettingsServer(new File("stubs/server/applications"));
        // Set before any activity is built, so startup code that reads this property gets the
        // stub's address.
        System.setProperty("fishdiary.settings.url", settings.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        settings.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs whatever the activity posted during setup, so the first render shows its result.
        ShadowLooper.idleMainLooper();
        save(activity, "target/start-main.png");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is fully open once the looper is
        // idled.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        save(activity, "target/start-drawer.png");
        System.out.println("Started " + launcher.getName() + "; screens saved as target/start-main.png and target/start-drawer.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 pixels, the bitmap's size,
        // so the drawing fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
