/*
 * Drives a bare SliderView with synthetic touch events and records every callback into lists,
 * which each test then compares with hand-computed values. `slider` lays the view out at a fixed
 * 40×440 size, so the positions can be worked out: the knob centre's y runs from 20 to 420.
 * Thickness is 1 − (centre − 20) / 400. The eraser band is (centre − 20) / 400 × 440, measured
 * over the full height. `drag` always sends down, then moves, then up at the last move's y.
 */
package com.solbetix.kidsdrawing.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SliderView's rules (jobs 5, 6): knob position to a 0..1 thickness, and the band the eraser slider reports. */
@RunWith(RobolectricTestRunner.class)
public class SliderViewTest {
    /**
     * Both slider types report presses into the one `presses` list, so it records every down/up
     * pair in order.
     */
    private final List<Float> thickness = new ArrayList<>();
    private final List<float[]> bands = new ArrayList<>();
    private final List<Boolean> presses = new ArrayList<>();

    @Test
    public void thicknessFollowsTheKnobFromWhereItIsGrabbedAndStaysInRange() {
        SliderView slider = slider(0);                   // starts at 0.3: knob centre at 20 + 0.7 * 400 = 300
        drag(slider, 310, 110, -500, 2000);              // grabbed 10 below the centre, then 200 up, past top, past bottom
        // Worked through the formula: grabbing at 310, 10 below the centre, and moving to 110 puts
        // the centre at 100, so 1 − 80/400 = 0.8. −500 clamps to 20 and gives 1. 2000 clamps to
        // 420 and gives 0. There are four values for three moves, so one report is not tied to a
        // move: the starting 0.3.
        float[] expected = {0.3f, 0.8f, 1f, 0f};
        assertEquals(expected.length, thickness.size());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], thickness.get(i), 1e-4);
        assertEquals(Arrays.asList(true, false), presses);
    }

    @Test
    public void eraserReportsTheSweptBandOverTheWholeHeightAndResetsToTheTop() {
        SliderView slider = slider(1);                   // starts at the top, reports nothing yet
        drag(slider, 20, 220, 120, -100);                // down to half, back to a quarter, to the top
        // Each entry is {start, end, current}. Start and end are the lower and higher of the
        // previous and new positions. 220 gives (220 − 20)/400 × 440 = 220, then 120 gives 110,
        // then −100 clamps to 0.
        assertBands(new float[][]{{0, 220, 220}, {110, 220, 110}, {0, 110, 0}});
        drag(slider, 20, 120);                           // leaves the knob a quarter down
        bands.clear();
        slider.resetPosition();
        // After the reset the knob is back at the top, so grabbing at 20 holds it again. 60 gives
        // 40/400 × 440 = 44.
        drag(slider, 20, 60);                            // from the top again: a tenth
        assertBands(new float[][]{{0, 44, 44}});
        assertEquals(Arrays.asList(true, false, true, false, true, false), presses);
        // An eraser slider never reports a thickness.
        assertEquals(0, thickness.size());
    }

    private void assertBands(float[][] expected) {
        assertEquals(expected.length, bands.size());
        for (int i = 0; i < expected.length; i++) assertArrayEquals(expected[i], bands.get(i), 1e-3f);
    }

    /** 40 x 440: knob radius 20, so the knob centre travels 400 pixels. */
    private SliderView slider(int type) {
        SliderView slider = new SliderView(RuntimeEnvironment.getApplication());
        slider.setType(type);
        // With no measure pass, `layout` alone sets the 40×440 size that every expected value
        // relies on.
        slider.layout(0, 0, 40, 440);
        slider.setCallback(new SliderView.Callback() {
            @Override public void onThicknessPressed(boolean b) { presses.add(b); }
            @Override public void onThicknessChange(float t) { thickness.add(t); }
            @Override public void onErasePressed(boolean b) { presses.add(b); }
            @Override public void onErase(float start, float end, float current) { bands.add(new float[]{start, end, current}); }
        });
        return slider;
    }

    private static void drag(SliderView slider, float downY, float... moveYs) {
        touch(slider, MotionEvent.ACTION_DOWN, downY);
        for (float y : moveYs) touch(slider, MotionEvent.ACTION_MOVE, y);
        touch(slider, MotionEvent.ACTION_UP, moveYs[moveYs.length - 1]);
    }

    private static void touch(SliderView slider, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x = 20 is the horizontal centre of the 40-pixel-wide view. The event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        slider.dispatchTouchEvent(event);
        event.recycle();
    }
}
