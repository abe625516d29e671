/*
 * Draws a character bitmap centered in the view, and can draw a face bitmap stretched into a given
 * box beneath it. The first draw after a character bitmap exists computes the centered position
 * and reports the view size and offset once through Callback. Callers can read that position back
 * with getImagePosition and use it to place the face with setFace.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.utility.Log;

public class CharacterView extends ImageView {
    private Paint mPaint;
    private Bitmap mCharacterBitmap;
    private Bitmap mFaceBitmap;
    private Point mImagePosition = new Point();
    private Rect mSrcRect = new Rect();
    private Rect mDestRect = new Rect();
    /**
     * Set after the first centered-position calculation in draw and never cleared. As a result,
     * Callback fires at most once per view.
     */
    private boolean mbCalculate = false;
    private Callback mCallback;

    public CharacterView(Context context) {
        super(context);
        init();
    }

    public CharacterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CharacterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CharacterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The face is drawn before the character, so the character bitmap covers any overlapping face
     * pixels.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Centering example: a 400x300 view with a 200x100 bitmap gives x = 100 and y = 100. A
        // bitmap larger than the view gives negative offsets, so it is cropped equally on each
        // side.
        if (!mbCalculate && mCharacterBitmap != null) {
            mImagePosition.x = (getWidth() - mCharacterBitmap.getWidth()) / 2;
            mImagePosition.y = (getHeight() - mCharacterBitmap.getHeight()) / 2;

            if (mCallback != null) {
                mCallback.OnCalculateFinish(getWidth(), getHeight(), mImagePosition.x, mImagePosition.y);
            }

            mbCalculate = true;
        }

        if (mFaceBitmap != null) {
            Log.i("");
            mSrcRect.left = 0;
            mSrcRect.top = 0;
            mSrcRect.right = mFaceBitmap.getWidth();
            mSrcRect.bottom = mFaceBitmap.getHeight();
            // The whole face bitmap is scaled into mDestRect from setFace. The face's own aspect
            // ratio is not kept.
            canvas.drawBitmap(mFaceBitmap, mSrcRect, mDestRect, mPaint);
        }

        if (mCharacterBitmap != null) {
            canvas.drawBitmap(mCharacterBitmap, mImagePosition.x, mImagePosition.y, mPaint);
        }

    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The bitmap must be non-null once the view has a size, because its width is read right away.
     * Before layout, centering is left to the first draw.
     */
    public void setCharacter(Bitmap bitmap) {
        mCharacterBitmap = bitmap;
        if (getWidth() > 0 && getHeight() > 0) {
            mImagePosition.x = (getWidth() - mCharacterBitmap.getWidth()) / 2;
            mImagePosition.y = (getHeight() - mCharacterBitmap.getHeight()) / 2;
        }

        invalidate();
    }

    /**
     * The box runs from (x, y) to (x + maxWidth, y + maxHeight) in view coordinates, and the face
     * is stretched to fill it.
     */
    public void setFace(Bitmap bitmap, int x, int y, int maxWidth, int maxHeight) {
        mFaceBitmap = bitmap;

        mDestRect.left = x;
        mDestRect.top = y;
        mDestRect.right = x + maxWidth;
        mDestRect.bottom = y + maxHeight;

        invalidate();
    }

    /**
     * Returns the field itself, so the caller sees later recentering and any change the caller
     * makes alters where the character draws.
     */
    public Point getImagePosition() {
        return mImagePosition;
    }

    public interface Callback {
        void OnCalculateFinish(int w, int h, int x, int y);
    }
}
