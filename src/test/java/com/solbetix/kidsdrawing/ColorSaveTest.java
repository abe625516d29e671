/*
 * Robolectric tests of the drawing screen's colour tools and its save and exit flow. Each test
 * opens a drawing activity through static helpers imported from StickerTest and drives it with
 * clicks, touches and clock advances. It then reads the results back from views, the stored
 * preference, the album folder and the next started intent. drawAt is the common probe: it strokes
 * a horizontal line on the canvas and samples the drawn layer, so colour checks compare what the
 * pen really paints. stopServer is called after every test.
 */
package com.solbetix.kidsdrawing;

import static com.solbetix.kidsdrawing.StickerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.activity.MyAlbumActivity;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.dialog.PopupDialog;
import com.solbetix.kidsdrawing.view.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Jobs 8 (colour selector, user colour pen, eyedropper) and 11 (save and exit). */
@RunWith(RobolectricTestRunner.class)
public class ColorSaveTest {

    @After
    public void tearDown() {
        stopServer();
    }

    /** Reachable after a tool change; a grid pick draws and heads the recents; a recent slot only picks. */
    @Test
    public void colourSelectorPicksGridAndRecentColours() throws Exception {
        Activity d = openDrawing(0, false);
        d.findViewById(R.id.btn_brush).performClick();
        Host.runClock(1000);
        d.findViewById(R.id.btn_crayon).performClick();
        Host.runClock(1000);
        // After switching from brush to crayon, the palette, eyedropper and user pen controls must
        // all be on screen.
        for (int id : new int[]{R.id.btn_pallete, R.id.btn_spoid, R.id.iv_user_color})
            assertTrue(d.findViewById(id).isShown());

        Dialog dialog = openColours(d);
        // Child 9 is an arbitrary swatch. Its colour is read before the click, so the test does
        // not depend on the grid's contents.
        ColorSelectorView swatch = (ColorSelectorView) ((AdapterView<?>) dialog.findViewById(R.id.grid_view)).getChildAt(9);
        int picked = swatch.getColor();
        swatch.performClick();
        idle();
        UserColorPenView pen = d.findViewById(R.id.iv_user_color);
        assertEquals(picked, pen.getColor());
        assertTrue(pen.isSelected());
        assertEquals(picked, drawAt(d, 100));

        // After the grid pick, the picked colour must lead the five recent slots, followed by red,
        // blue, green and yellow.
        int[] recents = {picked, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        dialog = openColours(d);
        assertRecents(dialog, recents);
        // Slot 1 holds red, so this click must turn both the pen and the next stroke red. The
        // recents are then checked unchanged, because picking a recent slot does not reorder them.
        dialog.findViewById(R.id.iv_color1).performClick();
        idle();
        assertEquals(Color.RED, pen.getColor());
        assertEquals(Color.RED, drawAt(d, 200));
        assertRecents(openColours(d), recents);
    }

    /** The eyedropper reads the canvas (the picture shown where nothing is drawn) into the user pen. */
    @Test
    public void eyedropperPicksCanvasColourForUserPen() throws Exception {
        Activity d = openDrawing(2, true);
        ImageView background = d.findViewById(R.id.iv_draw_background);
        await(() -> background.getDrawable() != null);
        int drawn = drawAt(d, 100);
        View canvas = d.findViewById(R.id.iv_scale);
        UserColorPenView pen = d.findViewById(R.id.iv_user_color), shown = d.findViewById(R.id.iv_spoid_color);

        d.findViewById(R.id.btn_spoid).performClick();
        assertEquals(View.VISIBLE, shown.getVisibility());
        // These three tap heights are spread down the canvas. At each, the shown colour must equal
        // the background's pixel with full alpha OR-ed in, so the eyedropper must report an opaque
        // colour.
        for (int y : new int[]{5, 200, 460}) {
            tap(canvas, 150, y);
            assertEquals(shot(background).getPixel(150, y) | 0xFF000000, shown.getColor());
        }
        // y 100 is where drawAt painted, so here the drawn stroke, not the picture behind it, is
        // what must be reported.
        tap(canvas, 150, 100);
        assertEquals(drawn, shown.getColor());
        d.onBackPressed();                                 // Back leaves as the zoom button does
        assertEquals(View.GONE, shown.getVisibility());
        // On leaving the eyedropper, its last read colour must be handed to the user pen.
        assertEquals(drawn, pen.getColor());

        // Another palette colour, then back to the user colour pen.
        palettePen(d, 20).performClick();
        assertFalse(pen.isSelected());
        assertNotEquals(drawn, drawAt(d, 200));
        pen.performClick();
        assertEquals(drawn, drawAt(d, 300));
    }

    /** The user colour survives into a new pen view only when set with save. */
    @Test
    public void userColourKeptAcrossNewPenViewOnlyWhenSaved() {
        Context c = RuntimeEnvironment.getApplication();
        // Each assertion reads a freshly built view, so its colour can only come from the
        // preference that init reads. The CYAN set without save must leave MAGENTA stored.
        new UserColorPenView(c).setColor(Color.MAGENTA, true);
        assertEquals(Color.MAGENTA, new UserColorPenView(c).getColor());
        new UserColorPenView(c).setColor(Color.CYAN, false);
        assertEquals(Color.MAGENTA, new UserColorPenView(c).getColor());
    }

    /** Save writes background plus drawing to the album folder and opens that picture. */
    @Test
    public void saveWritesBackgroundAndDrawingAndOpensAlbum() throws Exception {
        // Item 2: a sketchbook background from the server (blank page, then highest id first).
        Activity d = openDrawing(2, true);
        ImageView background = d.findViewById(R.id.iv_draw_background);
        await(() -> background.getDrawable() != null);
        drawAt(d, 100);
        Bitmap want = shot(background);
        // The background pixel must be fully opaque, so the comparison below checks a real picture
        // rather than transparency.
        assertEquals(255, Color.alpha(want.getPixel(160, 300)));
        // The expected image is the drawing layer composited over the background shot with a null
        // paint.
        new Canvas(want).drawBitmap(shot(d.findViewById(R.id.draw_view)), 0, 0, null);

        d.findViewById(R.id.btn_save).performClick();
        Host.runClock(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_yes).performClick();
        idle();

        // Only png names are counted, so other files in the folder are ignored; exactly one must
        // have been written.
        String[] saved = new File(Const.PATH_MYALBUM).list((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("myalbum_\\d{13}\\.png"));
        String path = Const.PATH_MYALBUM + File.separator + saved[0];
        Bitmap file = BitmapFactory.decodeFile(path);
        // Every pixel is compared and the mismatches are counted, so a failure reports how many
        // pixels differ.
        int differ = 0;
        for (int y = 0; y < want.getHeight(); y++)
            for (int x = 0; x < want.getWidth(); x++)
                if (want.getPixel(x, y) != file.getPixel(x, y)) differ++;
        assertEquals(0, differ);

        Intent album = shadowOf(d).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(path, album.getStringExtra("FILEPATH"));
        assertEquals("DRAW", album.getStringExtra("MYALBUM_MODE"));
        assertTrue(d.isFinishing());
    }

    /** The blank page is saved on white where nothing is drawn. */
    @Test
    public void blankPageSavesOnWhite() throws Exception {
        Activity d = openDrawing(0, false);
        int drawn = drawAt(d, 100);
        d.findViewById(R.id.btn_save).performClick();
        Host.runClock(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_yes).performClick();
        idle();
        Bitmap file = BitmapFactory.decodeFile(shadowOf(d).getNextStartedActivity().getStringExtra("FILEPATH"));
        // y 100 lies on the stroke, while y 20 and y 300 lie off it and must be saved as opaque
        // white rather than transparent.
        assertEquals(drawn, file.getPixel(150, 100));
        assertEquals(Color.WHITE, file.getPixel(150, 20));
        assertEquals(Color.WHITE, file.getPixel(150, 300));
    }

    /** Exit and save ask first; no keeps the drawing open and writes nothing, yes on exit leaves. */
    @Test
    public void exitAndSaveAskFirstAndActOnlyOnYes() throws Exception {
        Activity d = openDrawing(0, false);
        drawAt(d, 100);
        // Both buttons must raise a showing PopupDialog, and answering no must leave the activity
        // running.
        for (int button : new int[]{R.id.btn_exit, R.id.btn_save}) {
            d.findViewById(button).performClick();
            Host.runClock(1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PopupDialog && dialog.isShowing());
            dialog.findViewById(R.id.iv_no).performClick();
            idle();
            assertFalse(d.isFinishing());
        }
        File album = new File(Const.PATH_MYALBUM);
        // Nothing was written: the album folder is either absent or empty.
        assertFalse(album.exists() && album.list().length > 0);
        d.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_yes).performClick();
        idle();
        assertTrue(d.isFinishing());
    }

    // --- helpers (the shared ones are in StickerTest) ---

    private static Dialog openColours(Activity d) {
        d.findViewById(R.id.btn_pallete).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Slot i of the five recent views must hold colours[i].
     */
    private static void assertRecents(Dialog dialog, int[] colours) {
        int[] ids = {R.id.iv_color0, R.id.iv_color1, R.id.iv_color2, R.id.iv_color3, R.id.iv_color4};
        for (int i = 0; i < ids.length; i++)
            assertEquals(colours[i], ((ColorSelectorView) dialog.findViewById(ids[i])).getColor());
    }

    private static View palettePen(Activity d, int index) {
        // The palette's first child is the pen row. Pens are matched by getIndex rather than by
        // position, and children that are not ColorPenView are skipped.
        ViewGroup row = (ViewGroup) ((ViewGroup) d.findViewById(R.id.palette_view)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof ColorPenView && ((ColorPenView) row.getChildAt(i)).getIndex() == index)
                return row.getChildAt(i);
        throw new AssertionError("no pen " + index);
    }

    /** Draws a line across the canvas at y and returns the colour in its middle. */
    private static int drawAt(Activity d, float y) {
        View canvas = d.findViewById(R.id.iv_scale);
        touch(canvas, MotionEvent.ACTION_DOWN, 40, y);
        // Moves every 20 px from x 40 to x 280, then samples x 150, which lies well inside the
        // line.
        for (int x = 60; x <= 280; x += 20) touch(canvas, MotionEvent.ACTION_MOVE, x, y);
        touch(canvas, MotionEvent.ACTION_UP, 280, y);
        return shot(d.findViewById(R.id.draw_view)).getPixel(150, (int) y);
    }
}
