/*
 * Draws a track and a round knob, and turns finger drags into knob positions. onTouchEvent updates
 * mRatio and reports to one Callback: pressed state on down and on up or cancel, then on each move
 * either a thickness of 1 minus the ratio or an erase band in window coordinates spanning the
 * knob's movement. setCallback reports the starting thickness only if the type is already 0, so
 * setType normally comes first.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider with one knob. Type 0 sets the thickness: the top is thick (1) and the bottom
 * thin (0). Type 1 is the eraser: its knob starts at the top and wipes the band it is dragged
 * over.
 */
public class SliderView extends View {
    // Type 0 starts at thickness 0.3, so the knob sits at 70% of the way down.
    private static final float START_THICKNESS_RATIO = 0.7f;

    private Paint mPaint;
    private Path mPath = new Path();
    /**
     * A reused buffer for getLocationInWindow, so moves do not allocate.
     */
    private int[] mLocation = new int[2];

    private int mType = 0;
    // Knob position from the top (0) to the bottom (1) of the track.
    private float mRatio = START_THICKNESS_RATIO;
    /**
     * The knob centre's Y minus the finger's Y at touch down, added back on every move.
     */
    private float mTouchOffset;
    private boolean mbPressed = false;
    private Callback mCallback;

    public SliderView(Context context) {
        super(context);
        init();
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = getKnobRadius();
        float cx = getWidth() / 2f;

        // The thickness track is a wedge, wide at the thick top and narrow at the bottom. The
        // eraser track is a plain bar.
        mPaint.setColor(mbPressed ? 0x99000000 : 0x55000000);
        if (mType == 0) {
            mPath.reset();
            mPath.moveTo(cx - radius * 0.7f, radius);
            mPath.lineTo(cx + radius * 0.7f, radius);
            mPath.lineTo(cx, getHeight() - radius);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        } else {
            canvas.drawRect(cx - radius / 3, radius, cx + radius / 3, getHeight() - radius, mPaint);
        }

        float knobY = getKnobY();
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, knobY, radius, mPaint);
        // Idle knobs are blue (thickness) or pink (eraser); a pressed knob turns yellow.
        mPaint.setColor(mbPressed ? 0xFFFFC107 : (mType == 0 ? 0xFF2196F3 : 0xFFE91E63));
        canvas.drawCircle(cx, knobY, radius * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The knob keeps its distance from the finger, so touching the track does not
                // make it jump, and the eraser never skips a band.
                mTouchOffset = getKnobY() - y;
                setKnobPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The knob centre can only travel between points one radius from each end. If the
                // view is no taller than it is wide, the range is 0 or less and moves are ignored,
                // which avoids dividing by zero.
                float range = getHeight() - getKnobRadius() * 2;
                if (range <= 0) break;

                float oldRatio = mRatio;
                // For example, height 200 and width 40 give radius 20 and range 160. A touch at y
                // 140 on a knob at 132 sets the offset to -8. A move to y 60 then gives (60 - 8 -
                // 20) / 160 = 0.2, so thickness 0.8 is reported.
                mRatio = Math.max(0, Math.min(1, (y + mTouchOffset - getKnobRadius()) / range));
                // Moves clamped past either end leave the ratio unchanged, so they fire no redraw
                // and no callback.
                if (mRatio == oldRatio) break;

                invalidate();
                if (mCallback == null) break;

                if (mType == 0) {
                    mCallback.onThicknessChange(1 - mRatio);
                } else {
                    // Window Y positions: the swept band runs over the whole slider height, top
                    // at ratio 0 and bottom at ratio 1, smaller value first.
                    getLocationInWindow(mLocation);
                    float oldY = mLocation[1] + oldRatio * getHeight();
                    float newY = mLocation[1] + mRatio * getHeight();
                    mCallback.onErase(Math.min(oldY, newY), Math.max(oldY, newY), newY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setKnobPressed(false);
                break;
        }

        // Every event is consumed, so after a down anywhere on the view it keeps getting the move
        // and up events.
        return true;
    }

    private void setKnobPressed(boolean bPressed) {
        mbPressed = bPressed;
        invalidate();

        if (mCallback != null) {
            if (mType == 0) {
                mCallback.onThicknessPressed(bPressed);
            } else {
                mCallback.onErasePressed(bPressed);
            }
        }
    }

    private float getKnobRadius() {
        // Half the narrower side, so on a tall slider the knob is as wide as the view.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float getKnobY() {
        // Ratio 0 puts the knob centre one radius below the top, and ratio 1 one radius above the
        // bottom, so the knob never leaves the view.
        return getKnobRadius() + mRatio * (getHeight() - getKnobRadius() * 2);
    }

    /**
     * Type 0 is thickness, type 1 the eraser. Each type starts from its own knob position.
     */
    public void setType(int type) {
        mType = type;
        // No callback is made here. The new start position is reported only by later moves, or by
        // setCallback.
        mRatio = (mType == 0) ? START_THICKNESS_RATIO : 0;
        invalidate();
    }

    /**
     * A thickness slider reports its current value at once, so the sizes are set before the
     * first touch.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;

        if (mCallback != null && mType == 0) {
            mCallback.onThicknessChange(1 - mRatio);
        }
    }

    /**
     * Puts the eraser knob back at the top. The thickness knob keeps its place.
     */
    public void resetPosition() {
        if (mType == 1) {
            mRatio = 0;
            invalidate();
        }
    }

    public interface Callback {
        void onThicknessPressed(boolean bPressed);

        void onThicknessChange(float thickness);

        void onErasePressed(boolean bPressed);

        void onErase(float start, float end, float current);
    }
}
