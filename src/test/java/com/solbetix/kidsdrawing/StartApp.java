/*
 * Runs the whole start path once, as a phone would: local content server, launcher intent, granted
 * permission, drained splash worker and 7 s of clock. It then builds whatever activity the splash
 * started and saves that activity's drawn window as a PNG under target. The class to build is read
 * from the intent rather than fixed, so the picture shows the screen the splash actually went to.
 * The file path is printed at the end, and the server is stopped only on success.
 */
package com.solbetix.kidsdrawing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solbetix.kidsdrawing.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * The start command (mvn -B test -Dtest=StartApp): runs the app as a phone starts it and writes
 * a PNG of the screen the splash hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = Host.startContentServer();
        SplashActivity splash = Host.launch().get();
        Host.answerPermissions(splash, true);
        Host.idleWorker("SplashActivity");
        // 7 s covers the splash's menu timer with room to spare.
        Host.runClock(7000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The activity class is resolved by name from the intent's component and set up with that
        // same intent.
        Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // 500 ms lets posted layout and first-frame work run before the capture.
        Host.runClock(500);
        View decor = menu.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so drawing the decor renders the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/menu.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app is on " + next.getComponent().getShortClassName() + "; its screen is in " + file);
        server.stop();
    }
}
