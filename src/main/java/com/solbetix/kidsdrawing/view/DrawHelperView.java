/*
 * Overlay layer drawn above the drawing area. It first lets the linked DrawView draw its popup
 * onto this view's canvas, then draws a semi-transparent hint icon in the top-right corner for
 * zoom or pipette mode. setMode swaps the icon, recycling the previous one first.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solbetix.kidsdrawing.R;

public class DrawHelperView extends FrameLayout {
    private Paint mPaint;
    private Bitmap mBitmapGuide;
    private DrawView mDrawView;
    private int mMode = DrawView.MODE_NORMAL;

    public DrawHelperView(Context context) {
        super(context);
        init();
    }

    public DrawHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // FrameLayout skips onDraw unless this is cleared, and without onDraw neither the popup
        // nor the guide would appear.
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        // An alpha of 100 out of 255 keeps the guide icon faint over the drawing.
        mPaint.setAlpha(100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawView != null) {
            // The popup is drawn before the guide, so the guide icon sits on top of it.
            mDrawView.drawPopup(canvas);
        }

        if (mBitmapGuide != null ) {
            // Right-aligned at the top: x is the view width minus the icon width.
            canvas.drawBitmap(mBitmapGuide, getWidth() - mBitmapGuide.getWidth(), 0, mPaint);
        }
    }

    public void setDrawView(DrawView drawView) {
        mDrawView = drawView;
    }

    // 0: no guide, 1: expand guide, 2: pipette guide
    public void setMode(int mode) {
        mMode = mode;

        // Each branch recycles the old icon before decoding a new one, so only one guide bitmap is
        // held at a time. A mode that matches no branch is stored but leaves the current icon as
        // it is.
        if (mMode == DrawView.MODE_NORMAL) {
            recycleBitmap();
        } else if (mMode == DrawView.MODE_ZOOM) {
            recycleBitmap();
            mBitmapGuide = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_hand_expand_drawing);
        } else if (mMode == DrawView.MODE_SPOID) {
            recycleBitmap();
            mBitmapGuide = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_hand_pipette_drawing);
        }

        invalidate();
    }

    public void recycleBitmap() {
        if (mBitmapGuide != null) {
            mBitmapGuide.recycle();
            mBitmapGuide = null;
        }
    }
}
