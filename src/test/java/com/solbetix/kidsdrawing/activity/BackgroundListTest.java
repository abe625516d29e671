/*
 * Checks the background pickers that the menu opens: the sketchbook list, where drawing starts,
 * and the coloring category and image lists. Each test runs against the stub content server
 * started in setUp. setUp also writes the info file from the stub's list.json and deletes three
 * cached sketch thumbnails, so downloads and cache reuse can be watched. Lists are always opened
 * from a real menu tap and built through `build`, which idles the main looper. Picks are read back
 * as the intents that were started, and the ids are taken from the serialized ItemBackgroundImage
 * extra.
 */
package com.solbetix.kidsdrawing.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.solbetix.kidsdrawing.Host;
import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;
import com.solbetix.kidsdrawing.model.ItemServerData;
import com.solbetix.kidsdrawing.utility.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Jobs 3 and 4: the sketchbook and coloring lists (ListBackgroundActivity) as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundListTest {

    /**
     * Started fresh for each test and stopped in tearDown, so tests do not share a running server.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        Host.registerMedia();
        server = Host.startContentServer();
        // The info file as the splash writes it from the server's list.json.
        try (FileReader in = new FileReader("stubs/content/data/list.json")) {
            // Parses the JSON into ItemServerData and writes it back through Util, so the info
            // file has the format the app writes itself.
            Util.writeJsonFile(new Gson().fromJson(in, ItemServerData.class), Const.PATH_DATA + "/info");
        }
        // These three thumbnails start out missing, so the first test can watch them being
        // downloaded and cached.
        for (String name : new String[]{"sketch_sun_t.png", "sketch_sea_t.png", "sketch_night_t.png"}) {
            new File(Const.PATH_IMAGE, name).delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sketchbookListsBackgroundsCachesThumbnailsAndOpensDrawing() throws Exception {
        Activity list = openFromMenu(R.id.iv_sketchbook);
        // Four rows, which are the blank page plus the three server backgrounds whose thumbnails
        // are cleared in setUp.
        assertEquals(4, listView(list).getAdapter().getItemCount());
        // Waits until all four rows show an image and the three thumbnail files have content,
        // since loading and caching both run off the main thread.
        await(() -> {
            for (int i = 0; i < 4; i++) if (image(list, i).getDrawable() == null) return false;
            return cached("sketch_sun_t.png") && cached("sketch_sea_t.png") && cached("sketch_night_t.png");
        });
        Bitmap served = BitmapFactory.decodeFile("stubs/content/drawing/Img/sketch_night_t.png");
        // A pixel match between the cached file and the stub's source file shows the thumbnail was
        // stored as served.
        assertTrue(served.sameAs(BitmapFactory.decodeFile(Const.PATH_IMAGE + "/sketch_night_t.png")));

        // Blank page first, then highest id first; every pick opens a drawing, not coloring.
        Intent[] picks = new Intent[4];
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            picks[i] = pick(list, i);
            assertEquals(DrawingActivity.class.getName(), picks[i].getComponent().getClassName());
            assertFalse(picks[i].getBooleanExtra("IS_COLORING", true));
            // Reads the id from the serialized ItemBackgroundImage in the intent, so the order is
            // checked by identity rather than by position.
            ids[i] = ((ItemBackgroundImage) picks[i].getSerializableExtra("IMAGE_OBJ")).id;
        }
        assertArrayEquals(new int[]{0, 3, 2, 1}, ids);

        // id 3 is the black-background item: highlighter on black.
        Activity black = Robolectric.buildActivity(DrawingActivity.class, picks[1]).setup().get();
        assertTrue(black.findViewById(R.id.btn_highlighter).isSelected());
        assertFalse(black.findViewById(R.id.btn_crayon).isSelected());
        assertEquals(Color.BLACK, ((ColorDrawable) black.findViewById(R.id.root).getBackground()).getColor());
        Activity plain = Robolectric.buildActivity(DrawingActivity.class, picks[2]).setup().get();
        assertTrue(plain.findViewById(R.id.btn_crayon).isSelected());
        assertFalse(plain.findViewById(R.id.btn_highlighter).isSelected());
    }

    @Test
    public void sketchbookUsesCachedThumbnailsAndRefetchesEmptyOnes() throws Exception {
        // A cached copy is shown instead of the server's; an empty one is fetched again.
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        // The cached sun thumbnail is a 10×10 red square, so keeping it can be told apart from a
        // download.
        Util.saveImageFileFromBitmap(mark, Const.PATH_IMAGE + "/sketch_sun_t.png");
        // An empty sea file must count as not cached (see `cached`), so it should be fetched
        // again.
        assertTrue(new File(Const.PATH_IMAGE, "sketch_sea_t.png").createNewFile());

        Activity list = openFromMenu(R.id.iv_sketchbook);
        await(() -> image(list, 3).getDrawable() != null && cached("sketch_sea_t.png"));
        // A width of 90 shows the empty file was overwritten by a download, and the width of 10 on
        // the next line shows the red square was not replaced.
        assertEquals(90, BitmapFactory.decodeFile(Const.PATH_IMAGE + "/sketch_sea_t.png").getWidth());
        assertEquals(10, BitmapFactory.decodeFile(Const.PATH_IMAGE + "/sketch_sun_t.png").getWidth());

        // Without server data the sketchbook still offers the blank page.
        new File(Const.PATH_DATA, "info").delete();
        Activity empty = openFromMenu(R.id.iv_sketchbook);
        // With the info file gone, the list falls back to the blank page alone, and picking it
        // still opens DrawingActivity.
        assertEquals(1, listView(empty).getAdapter().getItemCount());
        assertEquals(DrawingActivity.class.getName(), pick(empty, 0).getComponent().getClassName());
    }

    @Test
    public void coloringListsCategoriesAndOpensColoring() throws Exception {
        Activity categories = openFromMenu(R.id.iv_coloring);
        assertEquals(2, listView(categories).getAdapter().getItemCount());
        // Only the first category shows the frame overlay, so the test tells the two rows apart by
        // it.
        assertEquals(View.VISIBLE, item(categories, 0).findViewById(R.id.iv_frame_category).getVisibility());
        assertEquals(View.GONE, item(categories, 1).findViewById(R.id.iv_frame_category).getVisibility());

        // Category 1 (three images) opens its images on the same screen, highest id first.
        Intent open = pick(categories, 0);
        assertEquals(ListBackgroundActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ListBackgroundActivity.MODE_COLORING, open.getIntExtra("BACKGROUND", -1));
        // A category pick opens ListBackgroundActivity again, in coloring mode, so the same
        // `build` helper makes the image list.
        Activity images = build(open);
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            Intent drawing = pick(images, i);
            assertEquals(DrawingActivity.class.getName(), drawing.getComponent().getClassName());
            assertTrue(drawing.getBooleanExtra("IS_COLORING", false));
            ids[i] = ((ItemBackgroundImage) drawing.getSerializableExtra("IMAGE_OBJ")).id;
        }
        assertArrayEquals(new int[]{13, 12, 11}, ids);

        // Category 2 holds one image: it opens that image in coloring mode (paint bucket first).
        Intent single = pick(categories, 1);
        assertEquals(DrawingActivity.class.getName(), single.getComponent().getClassName());
        assertTrue(single.getBooleanExtra("IS_COLORING", false));
        assertEquals(21, ((ItemBackgroundImage) single.getSerializableExtra("IMAGE_OBJ")).id);
        Activity coloring = Robolectric.buildActivity(DrawingActivity.class, single).setup().get();
        assertEquals(View.VISIBLE, coloring.findViewById(R.id.btn_paint).getVisibility());
        assertTrue(coloring.findViewById(R.id.btn_paint).isSelected());
    }

    /**
     * Goes through MenuActivity so that the list is opened with the app's own intent extras, and
     * checks that the intent targets ListBackgroundActivity.
     */
    private static Activity openFromMenu(int icon) {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(icon).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ListBackgroundActivity.class.getName(), intent.getComponent().getClassName());
        return build(intent);
    }

    private static Activity build(Intent intent) {
        Activity activity = Robolectric.buildActivity(ListBackgroundActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView listView(Activity list) {
        return list.findViewById(R.id.list_view);
    }

    private static View item(Activity list, int position) {
        return listView(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView image(Activity list, int position) {
        return item(list, position).findViewById(R.id.image_view);
    }

    private static Intent pick(Activity list, int position) {
        // The click goes to the row's ImageView, not the row itself. An assertion fails if the
        // click starts nothing, rather than returning null.
        image(list, position).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static boolean cached(String name) {
        // A file with length 0, or a missing file, counts as not cached. This matches the empty
        // sea file created in the second test.
        return new File(Const.PATH_IMAGE, name).length() > 0;
    }

    /** Polls up to 10 s for the image loader's threads, idling the main looper each time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Checks the condition once more after the loop, so a timeout fails here instead of
        // passing silently.
        assertTrue(done.getAsBoolean());
    }
}
