/*
 * Static helpers that play the device's side for Robolectric tests. They give every media source a
 * fixed duration, point the HTTPS proxy at a local ContentServer or at a closed port, start the
 * launcher activity, answer the pending permission request, and drain loopers. Tests usually call
 * them in this order: a server helper, then launch, then answerPermissions on the launched
 * activity, then idleWorker so the splash's background thread runs, and runClock to advance
 * main-looper time so delayed posts fire. The proxy choice is a JVM-wide system property, so it
 * lasts for the rest of the process until it is set again.
 */
package com.solbetix.kidsdrawing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;


import com.solbetix.kidsdrawing.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import contentserver.ContentServer;

/**
 * The host's part that a phone plays for the app: media info for the raw clips, the content
 * server stand-in behind the proxy setting, the launcher, the permission answer and the clock.
 */
public class Host {

    public static void registerMedia() {
        // Every data source reports a 1000 ms duration and a 0 ms preparation delay, so
        // MediaPlayer calls on the app's raw clips have media info to work from.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static ContentServer startContentServer() throws Exception {
        // Callers own the returned server and must stop it; the tests do this in finally blocks or
        // in tearDown.
        ContentServer server = new ContentServer(0, new File("stubs/content"));
        server.useAsProxy();
        return server;
    }

    /** No server: the proxy points at a closed port. */
    public static void noContentServer() {
        // Both properties are needed together: HTTPS connections that honour them are sent to
        // local port 9 and fail, instead of reaching a real host.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    /** Launches the manifest's LAUNCHER activity. */
    public static ActivityController<SplashActivity> launch() {
        // Media info is registered before setup so any MediaPlayer the activity prepares during
        // its lifecycle finds it.
        registerMedia();
        // The intent comes from the package manager's launch lookup, as a home screen would build
        // it, so the activity starts with the main action and launcher category.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solbetix.kidsdrawing");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Answers the app's permission request as a user would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Reads the last request the shadow recorded; if the activity never asked, this is null
        // and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Every requested permission gets the same answer, so a mixed grant cannot be
            // simulated here.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // On grant, the application is given the permissions as well, so later permission
            // checks agree with the result delivered to the activity.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The handler is called directly with the original request code and names, as after a real
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits for the splash's worker thread to finish what it was given. */
    public static void idleWorker(String name) {
        // Scans all live threads for a HandlerThread with the given name; if none is found,
        // nothing happens.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && name.equals(thread.getName())) {
                Looper looper = ((HandlerThread) thread).getLooper();
                // getLooper returns null once the thread is no longer alive, and such a thread is
                // skipped.
                if (looper != null) {
                    // Runs everything already due on the worker's looper; work posted with a delay
                    // stays queued.
                    shadowOf(looper).idle();
                }
            }
        }
    }

    public static void runClock(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that span, in
        // time order. Calls add up: runClock(3000) then runClock(600) reaches 3.6 s after the
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
