/*
 * Exercises stickers through real clicks and touches. On the drawing screen it covers built-in
 * palette stickers, server stickers fetched and cached as a thumbnail plus a picture, and undo
 * replay. On the my-stickers list it covers stickers created from the gallery or camera via the
 * CropImage screen, and delete mode. The helpers at the bottom run the app from a clean folder
 * through the splash to the menu and onward, with next() building each activity from the intent
 * its parent started. A static ContentServer is shared with ColorSaveTest and stopped after every
 * test. Drawings are checked by rendering the draw view to a bitmap and comparing opaque bounds
 * and centre colours, with a tolerance per channel.
 */
package com.solbetix.kidsdrawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.AdapterView;

import com.android.camera.CropImage;
import com.solbetix.kidsdrawing.activity.SplashActivity;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.view.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Jobs 7 (stickers while drawing) and 14 (my stickers screen). */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    /** Palette row, sticker size, selector dialog's server group (cached thumbnails), undo. */
    @Test
    public void stickerToolStampsPaletteAndServerStickersUndoably() throws Exception {
        Activity d = stickerTool();
        View canvas = d.findViewById(R.id.iv_scale), drawView = d.findViewById(R.id.draw_view);
        assertEquals(View.VISIBLE, d.findViewById(R.id.v_sticker_setting).getVisibility());
        List<View> row = stickerRow(d);
        // Every built-in sticker resource should have exactly one visible view in the palette row.
        assertEquals(Const.RESOURCE_STICKER.length, row.size());

        // Thickness slider to the top: the largest sticker size.
        View slider = d.findViewById(R.id.slider_thickness);
        // Pressing at mid-height, then moving and releasing far above the top, pins the slider at
        // its limit; the expected size is then DRAW_STICKER_SIZE_MAX.
        touch(slider, MotionEvent.ACTION_DOWN, 10, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, 10, -2000);
        touch(slider, MotionEvent.ACTION_UP, 10, -2000);
        int size = Const.DRAW_STICKER_SIZE_MAX;

        // Palette entry 1 is stamped centred on the tap and compared with its resource scaled to
        // the maximum size.
        row.get(1).performClick();
        tap(canvas, 160, 110);
        assertStamp(shot(drawView), 160, 110, BitmapFactory.decodeResource(d.getResources(), Const.RESOURCE_STICKER[1]), size);

        // Server group: thumbnails and pictures are fetched and cached before a pick counts.
        Dialog dialog = openSelector(d);
        AdapterView<?> groups = dialog.findViewById(R.id.list_view_group);
        // Three groups are expected; index 2 is the server group, whose files go under folder 7.
        assertEquals(3, groups.getCount());
        groups.getChildAt(2).performClick();
        idle();
        File thumb = new File(Const.PATH_STICKER_IMAGE + "/7/heart_t.png"), pic = new File(Const.PATH_STICKER_IMAGE + "/7/heart.png");
        // Loader threads write these files, so the test polls until both are non-empty before
        // picking.
        await(() -> thumb.length() > 0 && pic.length() > 0);
        ((AdapterView<?>) dialog.findViewById(R.id.grid_view)).getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Picking the server sticker adds a third visible entry to the palette row.
        assertEquals(3, stickerRow(d).size());
        tap(canvas, 160, 340);
        Bitmap heart = BitmapFactory.decodeFile("stubs/content/sticker/7/heart.png");
        assertStamp(shot(drawView), 160, 340, heart, size);

        // Without its full picture, undo replays a server sticker from its thumbnail, as stamped.
        assertTrue(pic.delete());
        // This third stamp is the one the first undo removes; the heart stamped earlier is redrawn
        // and must keep its centre colour.
        tap(canvas, 160, 200);
        d.findViewById(R.id.iv_undo).performClick();
        assertNear(heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2), shot(drawView).getPixel(160, 340));

        // The next two undos remove the heart and then the built-in stamp; 0 is a fully
        // transparent pixel.
        d.findViewById(R.id.iv_undo).performClick();
        Bitmap after = shot(drawView);
        assertEquals(0, after.getPixel(160, 340));
        assertNear(0xFF2196F3, after.getPixel(160, 110));
        d.findViewById(R.id.iv_undo).performClick();
        assertEquals(0, shot(drawView).getPixel(160, 110));
    }

    /** A my sticker picked after a built-in one is stamped, and replayed by undo, as itself. */
    @Test
    public void myStickerAfterBuiltInStampsItself() throws Exception {
        Activity d = stickerTool();
        View canvas = d.findViewById(R.id.iv_scale), drawView = d.findViewById(R.id.draw_view);
        // A built-in stamp comes first, so the later pick must change the current sticker rather
        // than keep the built-in one.
        stickerRow(d).get(1).performClick();
        tap(canvas, 80, 100);

        Dialog dialog = openSelector(d);
        ((AdapterView<?>) dialog.findViewById(R.id.list_view_group)).getChildAt(0).performClick();
        idle();
        // Newest first: sticker_1001 (purple), then sticker_1000.
        ((AdapterView<?>) dialog.findViewById(R.id.grid_view)).getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Two stamps of the my sticker follow. The undo removes only the one at (160,300), so the
        // built-in stamp and the first my-sticker stamp must keep their colours.
        tap(canvas, 240, 100);
        tap(canvas, 160, 300);
        d.findViewById(R.id.iv_undo).performClick();

        Bitmap b = shot(drawView);
        assertNear(0xFF2196F3, b.getPixel(80, 100));
        assertNear(0xFF7E57C2, b.getPixel(240, 100));
        assertEquals(0, b.getPixel(160, 300));
    }

    /** Gallery picture cropped to a 720x720 circle sticker; an unreadable source adds none. */
    @Test
    public void galleryPictureBecomesCircleSticker() throws Exception {
        Activity list = openMyStickers();
        RecyclerView grid = list.findViewById(R.id.list_view);
        assertEquals(3, grid.getAdapter().getItemCount());

        File picture = new File(list.getCacheDir(), "picture.png");
        // Text bytes under a .png name fail to decode, so no sticker is written and only the two
        // bundled ones remain.
        Files.write(picture.toPath(), "not a picture".getBytes());
        addFromGallery(list, Uri.fromFile(picture));
        assertEquals(2, userStickers().size());

        // A 900x600 opaque picture in one colour. After the crop, the corner at (5,5) must be
        // transparent and the centre at (360,360) must keep the colour, which shows the circular
        // cut.
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addFromGallery(list, Uri.fromFile(picture));

        List<String> names = userStickers();
        names.removeAll(Arrays.asList("sticker_1000.png", "sticker_1001.png"));
        assertTrue(names.size() == 1 && names.get(0).matches("sticker_\\d{13}\\.png"));
        Bitmap sticker = BitmapFactory.decodeFile(Const.PATH_STICKER + "/" + names.get(0));
        assertEquals(720 * 720, sticker.getWidth() * sticker.getHeight());
        assertEquals(0, Color.alpha(sticker.getPixel(5, 5)));
        assertEquals(Color.RED, sticker.getPixel(360, 360));
        // The grid count is the add item plus three stickers, matching the earlier 3 for two
        // stickers.
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    /** The camera writes through the FileProvider; no photo adds no sticker, a photo adds one. */
    @Test
    public void cameraPhotoBecomesSticker() throws Exception {
        Activity list = openMyStickers();
        // Item 0 is the add item; its dialog offers camera and gallery.
        item(list.findViewById(R.id.list_view), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_camera).performClick();
        idle();
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT uri must use the app's FileProvider authority.
        assertEquals("com.solbetix.kidsdrawing.fileprovider", output.getAuthority());
        shadowOf(list).clearNextStartedActivities();
        // The first result comes back with nothing written to the uri, so no crop screen may be
        // started.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        Bitmap photo = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Writing through the content resolver plays the camera's part and fills the file behind
        // the provider uri.
        try (java.io.OutputStream out = list.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop activity is actually run, and the result code and data it recorded are
        // delivered back to the list.
        Intent crop = shadowOf(list).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(list).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // 600 ms lets the list's posted refresh run.
        Host.runClock(600);
        assertEquals(3, userStickers().size());
    }

    /** Long press or garbage enters delete mode; only checked stickers go, and only on yes. */
    @Test
    public void deleteModeRemovesCheckedStickersOnYes() throws Exception {
        Activity list = openMyStickers();
        RecyclerView grid = list.findViewById(R.id.list_view);
        View garbage = list.findViewById(R.id.iv_garbage), erase = list.findViewById(R.id.iv_erase);

        // Garbage with nothing checked: in and out of delete mode, no question asked.
        garbage.performClick();
        assertEquals(View.VISIBLE, erase.getVisibility());
        garbage.performClick();
        assertEquals(View.GONE, erase.getVisibility());
        item(grid, 0).performLongClick();                 // the add item is never checked
        // With only the add item long-pressed, nothing is checked, so garbage just leaves delete
        // mode without a question.
        Host.runClock(600);
        garbage.performClick();
        assertEquals(View.GONE, erase.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // Item 1 is a sticker; long-pressing checks it, so garbage now asks before deleting.
        item(grid, 1).performLongClick();
        Host.runClock(600);
        garbage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_no).performClick();
        idle();
        // Answering no keeps both stickers.
        assertEquals(2, userStickers().size());
        garbage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_yes).performClick();
        Host.runClock(600);
        // Only sticker_1000 remains, so item 1 was sticker_1001: the grid lists the newest first,
        // after the add item.
        assertEquals(Arrays.asList("sticker_1000.png"), userStickers());
        // The add item plus one sticker.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, erase.getVisibility());

        // Outside delete mode a sticker's tap explains where stickers are used.
        item(grid, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, userStickers().size());
    }

    // --- helpers, shared with ColorSaveTest ---

    static ContentServer server;

    /**
     * Runs after every test, failed ones included, so the static server never carries over into
     * the next test.
     */
    @After
    public void tearDown() {
        stopServer();
    }

    static void stopServer() {
        // Safe to call when no server was started or it was already stopped, and always clears the
        // field.
        if (server != null) server.stop();
        server = null;
    }

    /** A clean app folder, then the splash as a phone runs it. */
    static Activity menu(boolean withServer) throws Exception {
        // Wipes the tree, then chooses a real server or the closed-port proxy before the launch,
        // because the splash fetches while it starts.
        deleteAll(new File(Const.PATH_DATA).getParentFile());
        if (withServer) server = Host.startContentServer(); else Host.noContentServer();
        SplashActivity splash = Host.launch().get();
        Host.answerPermissions(splash, true);
        Host.idleWorker("SplashActivity");
        // 7 s passes the splash's menu timer, so next() finds the menu's intent.
        Host.runClock(7000);
        return next(splash);
    }

    /** Menu, sketchbook list, then the list item's drawing screen (item 0: the blank page). */
    static Activity openDrawing(int position, boolean withServer) throws Exception {
        Activity menu = menu(withServer);
        menu.findViewById(R.id.iv_sketchbook).performClick();
        Activity list = next(menu);
        // The click goes to the item's image_view child, not to the item itself.
        item(list.findViewById(R.id.list_view), position).findViewById(R.id.image_view).performClick();
        return next(list);
    }

    private static Activity stickerTool() throws Exception {
        Activity d = openDrawing(0, true);
        d.findViewById(R.id.btn_sticker).performClick();
        // 1000 ms lets the sticker tool's panel settle before the palette is read.
        Host.runClock(1000);
        return d;
    }

    private static Activity openMyStickers() throws Exception {
        Activity menu = menu(false);
        menu.findViewById(R.id.iv_sticker).performClick();
        return next(menu);
    }

    private static Dialog openSelector(Activity d) {
        // Clicking the sticker setting view opens the selector dialog; idle runs the posted show.
        d.findViewById(R.id.v_sticker_setting).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Add item, gallery, the picked uri, then the app's crop screen and its result back. */
    private static void addFromGallery(Activity list, Uri picked) {
        item(list.findViewById(R.id.list_view), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_gallery).performClick();
        idle();
        // The app starts a chooser that wraps GET_CONTENT. Replying to the chooser with the uri as
        // data acts as the user's pick.
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(list).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(list).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Host.runClock(600);
    }

    private static List<String> userStickers() {
        List<String> names = new ArrayList<>();
        // Only names starting with sticker_ count. list() on a missing folder returns null, and
        // the loop would throw.
        for (String n : new File(Const.PATH_STICKER).list()) if (n.startsWith("sticker_")) names.add(n);
        return names;
    }

    private static List<View> stickerRow(Activity d) {
        // The sticker views sit in the palette's first child. Hidden ones are skipped, so the list
        // holds what the user sees.
        ViewGroup row = (ViewGroup) ((ViewGroup) d.findViewById(R.id.palette_view)).getChildAt(0);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof StickerView && row.getChildAt(i).isShown()) views.add(row.getChildAt(i));
        return views;
    }

    /** The stamp around (cx, cy) is src scaled to size: same opaque bounds and centre colour. */
    private static void assertStamp(Bitmap shot, int cx, int cy, Bitmap src, int size) {
        // want is the source's opaque box. got is the opaque box found in a window of the stamp
        // size plus a 4 px margin on each side of the tap. k converts source pixels to stamp
        // pixels, and the right and bottom edges are compared as exclusive, hence the +1, within 2
        // px. Example: size 200 on a 100 px source gives k = 2, so a source opaque edge at x = 10
        // must appear near cx - 100 + 20.
        Rect want = bounds(src, new Rect(0, 0, src.getWidth(), src.getHeight()));
        Rect got = bounds(shot, new Rect(cx - size / 2 - 4, cy - size / 2 - 4, cx + size / 2 + 4, cy + size / 2 + 4));
        float k = size / (float) src.getWidth();
        int left = cx - size / 2, top = cy - size / 2;
        assertEquals(left + want.left * k, got.left, 2);
        assertEquals(left + (want.right + 1) * k, got.right + 1, 2);
        assertEquals(top + want.top * k, got.top, 2);
        assertEquals(top + (want.bottom + 1) * k, got.bottom + 1, 2);
        assertNear(src.getPixel(src.getWidth() / 2, src.getHeight() / 2), shot.getPixel(cx, cy));
    }

    private static Rect bounds(Bitmap b, Rect in) {
        // Each pixel with alpha above zero is unioned in, with the scan clipped to both the bitmap
        // and the window.
        Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = Math.max(0, in.top); y < Math.min(b.getHeight(), in.bottom); y++)
            for (int x = Math.max(0, in.left); x < Math.min(b.getWidth(), in.right); x++)
                if (Color.alpha(b.getPixel(x, y)) > 0) r.union(x, y);
        return r;
    }

    private static void assertNear(int want, int got) {
        // Compares the four 8-bit channels separately, blue at shift 0 up to alpha at shift 24.
        // Each may differ by up to 6 to absorb rounding from scaling and blending, and the message
        // shows the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(Integer.toHexString(got), (want >>> shift) & 0xFF, (got >>> shift) & 0xFF, 6);
    }

    static View item(RecyclerView grid, int position) {
        // A position that is not laid out gives a null holder, and this throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static Activity next(Activity from) throws Exception {
        // Takes the next started intent and builds and sets up the activity class it names, so
        // chains such as menu, list, drawing run as real starts.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View v, int action, float x, float y) {
        // Down and event time are the same, so each event is an instant touch.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled after dispatch because the view handles it synchronously.
        e.recycle();
    }

    static Bitmap shot(View v) {
        // Draws the view alone into a bitmap of its own size; unpainted pixels stay 0, which the
        // undo checks use as "empty".
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void idle() {
        // Runs all main-looper tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Image loading runs on the loader's threads: a bounded poll. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s in all. The main looper is idled between polls
        // so loader callbacks posted there run, and the final assert fails if the condition never
        // held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Same depth-first delete as SplashActivityTest.deleteTree: children before their folder,
     * failures ignored.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }
}
