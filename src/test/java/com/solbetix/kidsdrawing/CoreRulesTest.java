/*
 * Robolectric tests of the flood filler and of Util's file helpers. boxArt gives a 20 by 12
 * transparent bitmap with a one-pixel black box outline, so there is a fixed inside, outline and
 * outside. assertRegions checks every pixel of the filler's image against the colour expected for
 * its region. Calls to the filler depend on order, because each fill changes which pixels still
 * match the target.
 */
package com.solbetix.kidsdrawing;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solbetix.kidsdrawing.core.QueueLinearFloodFiller;
import com.solbetix.kidsdrawing.model.ItemServerData;
import com.solbetix.kidsdrawing.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** Rules under jobs 1-4, 7 and 9: the flood filler and Util's file helpers. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private static final int W = 20, H = 12;

    /** Transparent line art with a box outline from (2,2) to (12,8). */
    private static Bitmap boxArt() {
        Bitmap art = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int x = 2; x <= 12; x++) { art.setPixel(x, 2, Color.BLACK); art.setPixel(x, 8, Color.BLACK); }
        for (int y = 2; y <= 8; y++) { art.setPixel(2, y, Color.BLACK); art.setPixel(12, y, Color.BLACK); }
        return art;
    }

    private static void assertRegions(QueueLinearFloodFiller filler, int inside, int outside) {
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Line pixels lie on rows 2 and 8 between columns 2 and 12, or on columns 2 and 12
                // between rows 2 and 8; the inside lies strictly between them.
                boolean line = (x >= 2 && x <= 12 && (y == 2 || y == 8)) || (y >= 2 && y <= 8 && (x == 2 || x == 12));
                boolean in = x > 2 && x < 12 && y > 2 && y < 8;
                // Outline pixels must stay transparent in the filler's image whatever is filled,
                // so no fill ever paints over the lines.
                int expected = line ? Color.TRANSPARENT : in ? inside : outside;
                assertEquals("pixel " + x + "," + y, expected, filler.getImage().getPixel(x, y));
            }
        }
    }

    /** Fills as DrawView does: the region of transparent line-art pixels around (x, y). */
    private static void fill(QueueLinearFloodFiller filler, int x, int y, int color) {
        filler.setTargetColor(Color.TRANSPARENT);
        filler.setFillColor(color);
        filler.floodFill(x, y);
    }

    @Test
    public void floodFillStaysInItsRegionAndUndoesWithTheOldColour() {
        QueueLinearFloodFiller filler = new QueueLinearFloodFiller(boxArt());
        // Filling from (5, 5) must colour only the 9 by 5 interior, columns 3 to 11 and rows 3 to
        // 7.
        fill(filler, 5, 5, Color.RED);
        assertRegions(filler, Color.RED, Color.TRANSPARENT);
        // The outside wraps round the box and reaches every image edge.
        fill(filler, W - 1, H - 1, Color.BLUE);
        assertRegions(filler, Color.RED, Color.BLUE);

        // This reads the red already there, and the fill with it below must restore the region.
        int oldColor = filler.getDestPixelColor(4, 6);
        fill(filler, 4, 6, Color.GREEN);
        assertRegions(filler, Color.GREEN, Color.BLUE);
        // Undo floods the same point with the colour recorded before the fill.
        fill(filler, 4, 6, oldColor);
        assertRegions(filler, Color.RED, Color.BLUE);
        // Filling with transparent empties the interior again. (11, 7) is its bottom-right pixel,
        // so any point in the region reaches all of it.
        fill(filler, 11, 7, Color.TRANSPARENT);
        assertRegions(filler, Color.TRANSPARENT, Color.BLUE);
    }

    @Test
    public void isEnableFillRefusesOutsideOnLinesAndSameColour() {
        QueueLinearFloodFiller filler = new QueueLinearFloodFiller(boxArt());
        fill(filler, 5, 5, Color.RED);
        // -1, W and H lie just outside the bitmap and must be refused.
        assertFalse(filler.isEnableFill(-1, 5, Color.BLUE));
        assertFalse(filler.isEnableFill(W, 5, Color.BLUE));
        assertFalse(filler.isEnableFill(5, H, Color.BLUE));
        assertFalse("on a line", filler.isEnableFill(2, 5, Color.BLUE));
        assertFalse("already that colour", filler.isEnableFill(5, 5, Color.RED));
        assertTrue(filler.isEnableFill(5, 5, Color.BLUE));
        // The outside still holds no colour, so red is allowed there even though the inside is
        // already red; the check applies only to the touched point.
        assertTrue(filler.isEnableFill(0, 0, Color.RED));
    }

    @Test
    public void utilFileHelpers() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        assertNull(Util.readJsonFile(ItemServerData.class, new File(dir, "missing").getPath()));
        File garbled = new File(dir, "garbled");
        try (FileWriter writer = new FileWriter(garbled)) {
            writer.write("{ not json");
        }
        assertNull(Util.readJsonFile(ItemServerData.class, garbled.getPath()));

        // The part after the last slash is expected, and a name with no slash comes back whole.
        assertEquals("color_ball.png", Util.getFileName("http://images.example/drawing/Img/color_ball.png"));
        assertEquals("plain.png", Util.getFileName("plain.png"));

        File big = new File(dir, "big.png");
        Util.saveImageFileFromBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), big.getPath());
        // 2000 by 1000 with a limit of 500 must give 500 by 250: the width is cut to the limit and
        // the aspect ratio is kept.
        Bitmap sampled = Util.decodeFile(big, 500);
        assertEquals(500, sampled.getWidth());
        assertEquals(250, sampled.getHeight());
        assertEquals("a small image is not enlarged", 2000, Util.decodeFile(big, 3000).getWidth());
        assertNull(Util.decodeFile(new File(dir, "missing.png"), 500));
    }
}
