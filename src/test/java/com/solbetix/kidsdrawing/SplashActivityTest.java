/*
 * Tests the splash start-up path. The splash asks for storage permission. On grant, a worker
 * thread named SplashActivity fetches content info through the proxy, writes the info and
 * sticker_info files and preferences, creates media folders with .nomedia markers and copies the
 * bundled stickers from assets once; a timer then opens the menu. start() performs the steps in
 * the order the checks rely on: launch, answer, discard the starts recorded so far, then drain the
 * worker. Denial finishes the splash with nothing created, and a missing server leaves no content
 * files and NOTI at "0".
 */
package com.solbetix.kidsdrawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solbetix.kidsdrawing.activity.MenuActivity;
import com.solbetix.kidsdrawing.activity.SplashActivity;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.model.ItemServerData;
import com.solbetix.kidsdrawing.model.ItemStickerServerData;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import contentserver.ContentServer;

/** Start (SplashActivity): permission, content fetch, folders, bundled stickers, timers to the menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Const's folders are fixed per test class, so each test starts from an empty app folder. */
    @Before
    public void clearAppFolder() throws Exception {
        // Deletes the whole tree above the data folder, not only the data folder itself.
        deleteTree(new File(Const.PATH_DATA).getParentFile());
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. Failures are ignored, and a
     * missing path gives null children and a no-op delete.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    /** Launches the splash, answers the permission request, lets the worker finish. */
    private static SplashActivity start(boolean grant) {
        SplashActivity splash = Host.launch().get();
        Host.answerPermissions(splash, grant);
        // After this, getNextStartedActivity can only return starts made from here on, such as the
        // menu.
        shadowOf(splash).clearNextStartedActivities(); // the permission dialog
        // Drained after the answer, because the checks that follow read what the worker writes.
        Host.idleWorker("SplashActivity");
        return splash;
    }

    @Test
    public void grantedWithServer_storesContentAndOpensMenuAfterTimers() throws Exception {
        // Started before the launch so the splash's fetch goes through it, and stopped in finally
        // so a failed check does not leave it running.
        ContentServer server = Host.startContentServer();
        try {
            SplashActivity splash = start(true);
            ItemServerData info = (ItemServerData) Util.readJsonFile(ItemServerData.class, Const.PATH_DATA + "/info");
            // Seven images and a first sticker group id of 7 are what the files under
            // stubs/content should produce.
            assertEquals(7, info.imgList.size());
            ItemStickerServerData stickers = (ItemStickerServerData) Util.readJsonFile(ItemStickerServerData.class, Const.PATH_DATA + "/sticker_info");
            assertEquals(7, stickers.itemStickerGroups.get(0).groupId);
            Preference pref = Preference.getInstance(splash);
            assertEquals("1", pref.getConfig("NOTI", ""));
            assertEquals("0", pref.getConfig("AD", ""));
            // Each media folder must hold a .nomedia marker.
            for (String dir : new String[]{Const.PATH_STICKER, Const.PATH_IMAGE, Const.PATH_STICKER_IMAGE}) {
                assertTrue(dir, new File(dir, ".nomedia").exists());
            }
            String[] bundled = splash.getAssets().list("my_sticker");
            assertEquals(2, bundled.length);
            for (String name : bundled) {
                try (InputStream in = splash.getAssets().open("my_sticker/" + name)) {
                    // Each asset is compared byte for byte with its copy in the sticker folder.
                    assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(Const.PATH_STICKER, name).toPath()));
                }
            }

            // The menu waits for the 3.5 s timer.
            Host.runClock(3000);
            assertNull(shadowOf(splash).getNextStartedActivity());
            Host.runClock(600);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // Stickers are copied once: a deleted one is not brought back on the next start.
            File first = new File(Const.PATH_STICKER, bundled[0]);
            assertTrue(first.delete());
            // Second launch: permission is already held by the application, so no request is
            // recorded and no answer is needed before draining.
            SplashActivity again = Host.launch().get();
            Host.idleWorker("SplashActivity");
            assertNull("permission is asked only once", shadowOf(again).getLastRequestedPermission());
            // The deleted sticker stays gone while the other one remains, so the copy runs once
            // and does not restore missing files.
            assertFalse(first.exists());
            assertTrue(new File(Const.PATH_STICKER, bundled[1]).exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void denied_closesWithoutOpeningMenu() {
        SplashActivity splash = start(false);
        assertTrue(splash.isFinishing());
        // 10 s is well past the menu timer, so no delayed menu start is left over after a denial.
        Host.runClock(10000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After a denial the splash must stop before the sticker folder is created.
        assertFalse(new File(Const.PATH_STICKER).exists());
    }

    @Test
    public void noServer_opensMenuWithNoServerContent() throws Exception {
        // Content left from an earlier start must not survive a start without the server.
        ItemServerData stale = new ItemServerData();
        // Both files are written with noti "1", so a surviving file or a kept NOTI value would
        // fail the checks below.
        stale.noti = "1";
        Util.writeJsonFile(stale, Const.PATH_DATA + "/info");
        Util.writeJsonFile(stale, Const.PATH_DATA + "/sticker_info");
        Host.noContentServer();

        SplashActivity splash = start(true);
        // 3.6 s passes the 3.5 s timer.
        Host.runClock(3600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new File(Const.PATH_DATA, "info").exists());
        assertFalse(new File(Const.PATH_DATA, "sticker_info").exists());
        assertEquals("0", Preference.getInstance(splash).getConfig("NOTI", ""));

        // The menu is built from the splash's own intent, to check that it opens with no content
        // and no badges.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        assertFalse(menu.isFinishing());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_sketchbook_new).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_coloring_new).getVisibility());
    }
}
