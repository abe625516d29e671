/*
 * Drives the album screens through Robolectric against real PNG files and checks their behaviour
 * end to end. setUp rebuilds the album folder with three saved drawings and one unrelated PNG
 * before every test, and the tests then reach each screen the way the app does: MenuActivity
 * starts the list, and a tap on the list starts MyAlbumActivity. The static helpers all share one
 * rule: after building an activity or clicking, they idle the main looper so that posted work has
 * run before anything is asserted. The `drawings` array holds the files in the order the list is
 * expected to show them.
 */
package com.solbetix.kidsdrawing.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.Host;
import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.utility.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Jobs 12 and 13: the album list (ListMyAlbumActivity) and the album viewer (MyAlbumActivity). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** The saved drawings, newest first. */
    private File[] drawings;

    @Before
    public void setUp() throws Exception {
        Host.registerMedia();
        // Const's paths are fixed by the run's first test: make that the storage the FileProvider maps.
        ShadowEnvironment.setExternalStorageDirectory(new File(Const.PATH_MYALBUM).getParentFile().getParentFile().toPath());
        // FileProvider keeps each authority's path mapping in a private static cache. Clearing it
        // makes the next lookup rebuild the mapping against the storage directory set above.
        // Without this, a mapping cached by an earlier test could resolve share uris under a
        // different root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Deletes every file already in the album folder, so item counts depend only on what this
        // setUp saves; `listFiles` gives null when the folder is missing, and the loop is then
        // skipped.
        File dir = new File(Const.PATH_MYALBUM);
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        // The numbers in the names set the expected order, 3000, then 2000, then 1001, so
        // `drawings[i]` is the file at list position i.
        drawings = new File[]{save("myalbum_3000.png", Color.RED), save("myalbum_2000.png", Color.GREEN),
                save("myalbum_1001.png", Color.BLUE)};
        // The list tests expect exactly 3 items, which only holds if this file is left out of the
        // list.
        save("other.png", Color.BLACK);     // not a saved drawing
    }

    @Test
    public void listShowsDrawingsNewestFirstAndTapOpensOne() throws Exception {
        Intent listIntent = listIntentFromMenu();
        for (int i = 0; i < 3; i++) {
            // A fresh list is built on each pass, because tapping an item finishes the list
            // (checked at the end of the loop).
            Activity list = build(ListMyAlbumActivity.class, listIntent);
            assertEquals(3, listView(list).getAdapter().getItemCount());
            // The picture shows in the frame the time's parity picks (odd: the second).
            View item = item(list, i);
            // Worked through the parity rule for the three names: 3000 and 2000 are even and use
            // iv_picture1, while 1001, at position 2, is odd and uses iv_picture2.
            ImageView picture = item.findViewById(i == 2 ? R.id.iv_picture2 : R.id.iv_picture1);
            assertEquals(View.VISIBLE, picture.getVisibility());
            // The picture loads off the main thread. This waits up to 200 × 50 ms = 10 s and idles
            // the looper each time, so the result that was posted back can reach the view.
            for (int t = 0; t < 200 && picture.getDrawable() == null; t++) {
                Thread.sleep(50);
                idle();
            }
            assertNotNull(picture.getDrawable());
            item.performClick();
            // `getNextStartedActivity` removes the intent it returns, so each pass sees only the
            // start caused by its own tap.
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(MyAlbumActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(drawings[i].getAbsolutePath(), open.getStringExtra("FILEPATH"));
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void deleteModeDeletesCheckedDrawingsOnlyAfterYes() {
        Activity list = build(ListMyAlbumActivity.class, listIntentFromMenu());
        View garbage = list.findViewById(R.id.iv_garbage);
        View erase = list.findViewById(R.id.iv_erase);

        // The garbage icon enters delete mode; tapped again with nothing checked it just leaves.
        garbage.performClick();
        idle();
        assertEquals(View.VISIBLE, erase.getVisibility());
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.iv_check).getVisibility());
        // If the latest dialog is still the same object after the second tap, leaving delete mode
        // with nothing checked showed no confirmation.
        Dialog before = ShadowDialog.getLatestDialog();
        garbage.performClick();
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, erase.getVisibility());
        assertFalse(list.isFinishing());
        assertAllExist(drawings);

        // A long press enters delete mode with that drawing checked; a tap checks another.
        assertTrue(item(list, 0).performLongClick());
        idle();
        assertEquals(View.VISIBLE, erase.getVisibility());
        assertTrue(item(list, 0).findViewById(R.id.iv_check).isSelected());
        item(list, 2).performClick();
        idle();
        assertTrue(item(list, 2).findViewById(R.id.iv_check).isSelected());
        assertFalse(item(list, 1).findViewById(R.id.iv_check).isSelected());
        // In delete mode a tap only toggles the check, so no viewer intent may have been started.
        assertNull(shadowOf(list).getNextStartedActivity());

        // No keeps everything; yes deletes the checked ones.
        answerDelete(list, garbage, R.id.iv_no);
        assertAllExist(drawings);
        answerDelete(list, garbage, R.id.iv_yes);
        assertFalse(drawings[0].exists());
        assertFalse(drawings[2].exists());
        assertAllExist(drawings[1]);
        // After the yes answer the adapter must already hold only the one surviving drawing,
        // without the activity being rebuilt.
        assertEquals(1, listView(list).getAdapter().getItemCount());
        assertEquals(View.GONE, erase.getVisibility());
    }

    @Test
    public void viewerShowsSharesAndReturnsToList() throws Exception {
        Intent open = openFromList(0);
        Activity viewer = build(MyAlbumActivity.class, open);
        // The cast relies on the viewer setting a BitmapDrawable. The `sameAs` check below
        // compares pixels, and the solid colours make each drawing distinct.
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_draw)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(drawings[0].getAbsolutePath())));

        // Share: a chooser around ACTION_SEND with a FileProvider uri that reads the drawing.
        viewer.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.solbetix.kidsdrawing.fileprovider", uri.getAuthority());
        // Reading the uri back through the content resolver shows that the provider maps it to the
        // drawing's file, which depends on the cache cleared in setUp.
        try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
            assertTrue(shown.sameAs(BitmapFactory.decodeStream(in)));
        }

        // Exit and Back both go to the album list.
        viewer.findViewById(R.id.btn_exit).performClick();
        assertReturnedToList(viewer);
        // A second viewer is built from the same intent because the first one is already
        // finishing.
        Activity again = build(MyAlbumActivity.class, open);
        again.onBackPressed();
        assertReturnedToList(again);
    }

    /**
     * Writes a 40×30 bitmap filled with one colour. The File it returns is built from the name
     * alone, so whether the save worked is only seen later through `exists()` and pixel checks.
     */
    private static File save(String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Util.saveImageFileFromBitmap(bitmap, Const.PATH_MYALBUM + "/" + name);
        return new File(Const.PATH_MYALBUM, name);
    }

    /**
     * Takes the intent from a real tap on the menu's album icon, so the list gets whatever extras
     * the app itself sends, and checks that the intent targets the list.
     */
    private static Intent listIntentFromMenu() {
        Activity menu = build(MenuActivity.class, null);
        menu.findViewById(R.id.iv_album).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ListMyAlbumActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent openFromList(int position) {
        Activity list = build(ListMyAlbumActivity.class, listIntentFromMenu());
        item(list, position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * The caller must already be in delete mode with a drawing checked. A new dialog object proves
     * that the garbage tap asked for confirmation, and the final check proves the chosen button
     * closed it.
     */
    private static void answerDelete(Activity list, View garbage, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        garbage.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static void assertReturnedToList(Activity viewer) {
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ListMyAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    private static void assertAllExist(File... files) {
        // The file name is the assertion message, so a failure names the missing drawing.
        for (File f : files) assertTrue(f.getName(), f.exists());
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // `setup()` runs the activity through create, start and resume. The idle afterwards runs
        // work posted while the activity was starting, such as the first adapter layout.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static RecyclerView listView(Activity list) {
        return list.findViewById(R.id.list_view);
    }

    private static View item(Activity list, int position) {
        // Gives a NullPointerException if that position has no laid-out view holder, so callers
        // only use positions that fit on screen.
        return listView(list).findViewHolderForAdapterPosition(position).itemView;
    }
}
