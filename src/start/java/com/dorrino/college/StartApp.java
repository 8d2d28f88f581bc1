/*
 * Runs the app end to end under Robolectric against the local backend, printing screens rather
 * than asserting. start stores the backend's address as the "host" preference and gives the device
 * a random ANDROID_ID. It then loops: it builds the activity named by the current intent and
 * drives the main looper until that activity starts another one or 5 seconds pass. Each screen
 * then goes through show and print. The loop ends at the first screen that starts nothing within
 * that time.
 */
package com.dorrino.college;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import backend.Backend;

/**
 * The app's start (build/start.sh): starts the backend stand-in on 127.0.0.1, points the app's "host"
 * setting at it, launches the manifest's launcher activity under Robolectric, follows each activity it
 * starts, and prints each screen's visible texts; where the machine draws (NATIVE graphics), a PNG of
 * each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the host is stored before the first activity reads it;
        // the ANDROID_ID set next is 16 lowercase hex digits, e.g. 255 gives "00000000000000ff",
        // and a negative value prints its two's-complement bits, still 16 digits.
        app.getSharedPreferences("userCredentials", 0).edit().putString("host", backend.url()).commit();
        // a fresh install's device id, as Android gives one to each app on a device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        System.out.println("Backend stand-in at " + backend.url());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            // Each pass runs posted main-thread work, then checks for a started activity; the 50
            // ms sleep gives network callbacks on other threads time to post. Only the first
            // activity started is followed.
            for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) Thread.sleep(50);
            }
            // Printed after the wait, so texts filled in from the backend's answers are included.
            show(screen, activity);
        }
        backend.stop();
    }

    private static void show(int screen, Activity activity) throws Exception {
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName()
                + " (" + activity.getTitle() + ")");
        View root = activity.getWindow().getDecorView();
        print(root);
        // Skipped unless the decor view has been laid out with a nonzero width.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Numbered by screen, e.g. 3-RegisterActivity.png; mkdirs creates the folder on first
            // use.
            File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (picture: " + file + ")");
        }
    }

    private static void print(View view) {
        // isShown is false when any ancestor is hidden, so a hidden subtree prints nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint in brackets; with no hint the result is "[null]",
            // which is skipped like empty text.
            CharSequence shown = text.getText().length() > 0 ? text.getText()
                    : view instanceof EditText ? "[" + text.getHint() + "]" : "";
            if (shown != null && shown.length() > 0 && !"[null]".contentEquals(shown)) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
