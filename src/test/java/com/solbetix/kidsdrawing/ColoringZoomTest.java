/*
 * Robolectric tests of the coloring screen: bucket fill and its undo, pinch zoom and pan, the tool
 * panel, zoom mode and the sound button. Before each test, a content server is started, the list
 * json is copied into the data folder as info, and the coloring list's second entry is clicked.
 * The intent that click starts is kept, so the sound test can reopen the same screen. All touches
 * go through send, which builds MotionEvents with pointer ids 0 to n-1 and dispatches them to
 * container_draw. The qualifiers fix the screen size, so the pixel coordinates in the assertions
 * stay stable.
 */
package com.solbetix.kidsdrawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;

import com.solbetix.kidsdrawing.activity.DrawingActivity;
import com.solbetix.kidsdrawing.activity.ListBackgroundActivity;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.GlobalMediaPlayer;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import contentserver.ContentServer;

/** Jobs 9 (paint bucket fill and its undo) and 10 (pinch zoom, pan, tool panel, zoom and sound buttons). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ColoringZoomTest {
    private static final int RED = 40, CYAN = 10; // palette pens: 0xFFFF0000, 0xFF00FFFF
    private ContentServer server;
    private Intent coloringIntent;
    private DrawingActivity activity;

    /** The coloring list's second category holds only the window line art: its pick opens it. */
    @Before
    public void openWindowLineArt() throws Exception {
        // Sound is forced on, so the sound test starts with music playing whatever earlier tests
        // left set.
        Static.enableSound = true;
        Host.registerMedia();
        server = Host.startContentServer();
        File info = new File(Const.PATH_DATA, "info");
        info.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed even when a file is already there.
        Files.copy(new File("stubs/content/data/list.json").toPath(), info.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ListBackgroundActivity list = Robolectric.buildActivity(ListBackgroundActivity.class, new Intent()
                .putExtra("BACKGROUND", ListBackgroundActivity.MODE_COLORING_CATEGORY)).setup().get();
        ((RecyclerView) list.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.image_view).performClick();
        // Only the started intent is captured; open builds DrawingActivity from it now, and again
        // in the sound test.
        coloringIntent = shadowOf(list).getNextStartedActivity();
        activity = open(coloringIntent);
    }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void paintBucketFillsTheTouchedRegionAndUndoRestoresIt() {
        color(RED);
        // A zero-length stroke is a single tap at (120, 200), which must fill the whole pane under
        // it.
        stroke(120, 200, 120, 200);                       // top left pane
        Bitmap red = drawing();
        assertEquals(0xFFFF0000, red.getPixel(120, 200));
        assertEquals(0xFFFF0000, red.getPixel(225, 385));
        assertEquals(Color.BLACK, red.getPixel(240, 200)); // the line art stays on top
        // 0 is fully transparent, so pixels outside the tapped pane must hold nothing.
        assertEquals(0, red.getPixel(360, 200));           // the other panes stay empty
        assertEquals(0, red.getPixel(120, 600));

        color(CYAN);
        stroke(200, 300, 200, 300);
        assertEquals(0xFF00FFFF, drawing().getPixel(120, 200));
        // Two fills are recorded: red, then cyan. The tap on the line adds nothing, so the first
        // undo must bring the drawing back exactly to the red snapshot, and the second must clear
        // the red.
        stroke(240, 200, 240, 200);                       // on a line: no fill, nothing to undo
        click(R.id.iv_undo);
        assertTrue(drawing().sameAs(red));
        click(R.id.iv_undo);
        assertEquals(0, drawing().getPixel(120, 200));
    }

    @Test
    public void pinchZoomMovesBothLayersPanAndDrawingStayUnderTheFinger() {
        View background = activity.findViewById(R.id.iv_draw_background), drawView = activity.findViewById(R.id.draw_view);
        // The spread grows from 100 to 300, a scale of 3. Keeping (240, 300) fixed gives a
        // translation of 240 - 3 * 240 = -480 and 300 - 3 * 300 = -600.
        pinch(240, 300, 50, 150);                          // fingers 100 apart to 300: 3x about (240, 300)
        assertTransform(3, -480, -600, background, drawView);
        assertEquals(0, drawing().getPixel(120, 200));     // the pinch's first finger filled nothing

        // The drag moves by (-200, -100), so the translation must go from (-480, -600) to (-680,
        // -700) while the scale stays 3.
        stroke(300, 300, 100, 200);                       // the paint tool drags the picture
        assertTransform(3, -680, -700, background, drawView);
        assertEquals(0, drawing().getPixel(360, 200));     // nor did the drag

        click(R.id.btn_crayon);
        Host.runClock(1000);
        color(RED);
        stroke(200, 320, 300, 320);                       // the crayon draws instead, under the finger
        assertTransform(3, -680, -700, background, drawView);
        // The point is sampled on container_draw at the screen position (250, 320), because the
        // drawn layer itself is scaled and shifted.
        assertEquals(0xFFFF0000, Util.viewToBitmap(activity.findViewById(R.id.container_draw)).getPixel(250, 320));

        // This spread would multiply the scale by 11.5, yet 7 is asserted, so the zoom is held at
        // 7. The translation is read from the view, so only the scale is checked.
        pinch(240, 300, 20, 230);
        assertTransform(7, drawView.getTranslationX(), drawView.getTranslationY(), background, drawView);
        // Shrinking the spread from 230 to 20 must stop at scale 1 with zero translation, not
        // below it.
        pinch(240, 300, 230, 20);
        assertTransform(1, 0, 0, background, drawView);

        click(R.id.btn_glitter);                          // a pinch that starts on a glitter stroke
        Host.runClock(1000);
        pinch(240, 300, 50, 150);
        Host.runClock(3000);
        // No child views may remain after the pinch, so a pinch begun with glitter leaves no star
        // emitters behind.
        assertEquals(0, ((ViewGroup) drawView).getChildCount()); // leaves no stars emitting
        send(MotionEvent.ACTION_DOWN, coords(240, 300));  // zoomed in, a glitter stroke's stars start under the finger
        Host.runClock(20);
        // ">>> 24" takes the alpha byte. A non-zero value at the touch point shows that the first
        // star view draws under the finger at the zoomed scale.
        assertTrue(Util.viewToBitmap(((ViewGroup) drawView).getChildAt(0)).getPixel(240, 300) >>> 24 > 0);
    }

    @Test
    public void toolPanelZoomAndSoundButtons() throws Exception {
        View tools = activity.findViewById(R.id.container_tool), slider = activity.findViewById(R.id.slider_eraser);
        click(R.id.iv_button_tool);
        Host.runClock(1000);                              // after the slide-out animations
        assertEquals(View.GONE, tools.getVisibility());
        assertEquals(View.GONE, slider.getVisibility());
        click(R.id.iv_button_tool);
        Host.runClock(1000);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(View.VISIBLE, slider.getVisibility());

        click(R.id.btn_zoom);                             // zoom mode: tools away, touches don't paint
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_bottom).getVisibility());
        stroke(120, 200, 120, 200);
        assertEquals(0, drawing().getPixel(120, 200));
        click(R.id.btn_zoom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_bottom).getVisibility());
        stroke(120, 200, 120, 200);
        assertTrue(drawing().getPixel(120, 200) != 0);

        assertTrue(musicPlaying());
        click(R.id.btn_sound);
        assertFalse(musicPlaying());
        assertFalse(Preference.getInstance(activity).getConfig("SOUND", true));
        // enableSound is set back to true first, so the false after Host.launch can only come from
        // the stored setting.
        Static.enableSound = true;                        // a new start reads the setting back
        Host.launch();
        assertFalse(Static.enableSound);
        activity = open(coloringIntent);
        // A selected sound button shows that sound is off.
        assertTrue(activity.findViewById(R.id.btn_sound).isSelected());
        assertFalse(musicPlaying());
        click(R.id.btn_sound);
        assertTrue(musicPlaying());
        assertTrue(Preference.getInstance(activity).getConfig("SOUND", false));
    }

    private static void assertTransform(float scale, float dx, float dy, View... views) {
        // The 0.5 tolerance allows for rounding in the gesture's float arithmetic.
        for (View v : views) assertArrayEquals(new float[]{scale, scale, dx, dy},
                new float[]{v.getScaleX(), v.getScaleY(), v.getTranslationX(), v.getTranslationY()}, 0.5f);
    }

    private static boolean musicPlaying() throws Exception {
        // The player is read by reflection from a static field, and a null player counts as not
        // playing.
        Field field = GlobalMediaPlayer.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        return player != null && player.isPlaying();
    }

    /** Opens the drawing screen; waits (bounded) for the image loader's line art. */
    private static DrawingActivity open(Intent intent) throws InterruptedException {
        DrawingActivity a = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
        View license = a.findViewById(R.id.tv_license);
        // Idles the main looper and sleeps 25 ms up to 800 times (about 20 s) until the licence
        // text becomes visible; the assertion after the loop fails if it never does.
        for (int i = 0; i < 800 && license.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, license.getVisibility());
        return a;
    }

    private Bitmap drawing() {
        return Util.viewToBitmap(activity.findViewById(R.id.draw_view));
    }

    private void color(int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.palette_view)).getChildAt(0)).getChildAt(index).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        send(MotionEvent.ACTION_DOWN, coords(x1, y1));
        for (int i = 1; i <= 10; i++) send(MotionEvent.ACTION_MOVE, coords(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10));
        send(MotionEvent.ACTION_UP, coords(x2, y2));
    }

    /** Two fingers on a horizontal line through (cx, cy), from halfFrom to halfTo either side. */
    private void pinch(float cx, float cy, float halfFrom, float halfTo) {
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT encodes pointer index 1 into the action, so
        // POINTER_DOWN and POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_DOWN, coords(cx - halfFrom, cy));
        send(MotionEvent.ACTION_POINTER_DOWN | second, coords(cx - halfFrom, cy), coords(cx + halfFrom, cy));
        for (int i = 1; i <= 5; i++) {
            // The spread changes linearly in five steps; for 50 to 150, the half spread goes 70,
            // 90, 110, 130, 150.
            float half = halfFrom + (halfTo - halfFrom) * i / 5;
            send(MotionEvent.ACTION_MOVE, coords(cx - half, cy), coords(cx + half, cy));
        }
        send(MotionEvent.ACTION_POINTER_UP | second, coords(cx - halfTo, cy), coords(cx + halfTo, cy));
        send(MotionEvent.ACTION_UP, coords(cx - halfTo, cy));
    }

    private void send(int action, PointerCoords... pointers) {
        PointerProperties[] ids = new PointerProperties[pointers.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with pressure and size 1 and all other fields
        // zero.
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers.length, ids, pointers, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.findViewById(R.id.container_draw).dispatchTouchEvent(event);
        event.recycle();
    }

    private static PointerCoords coords(float x, float y) {
        PointerCoords c = new PointerCoords();
        c.x = x;
        c.y = y;
        return c;
    }
}
