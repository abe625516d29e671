/*
 * A PhotoView that forwards touches to a linked DrawView after mapping them into that view's
 * scaled and translated coordinates. When no image is set, it installs an invisible drawable the
 * size of the view before drawing.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoView;

public class ScaleView extends PhotoView {
    private DrawView mDrawView;

    public ScaleView(Context context) {
        super(context);
    }

    public ScaleView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ScaleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Installed only while no drawable is set. It has alpha 0, so nothing shows, but the
        // PhotoView still has a drawable the size of the view.
        if (getDrawable() == null) {
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            shapeDrawable.setIntrinsicWidth(getWidth());
            shapeDrawable.setIntrinsicHeight(getHeight());
            shapeDrawable.setAlpha(0);
            setImageDrawable(shapeDrawable);
        }

        super.onDraw(canvas);
    }

    public void setDrawView(DrawView drawView) {
        mDrawView = drawView;
    }

    /**
     * Touches are forwarded only for a single-pointer ACTION_DOWN or while parent interception is
     * blocked. Any other event resets the DrawView's touch state instead.
     */
    @Override
    public void touchEvent(boolean bBlockParentIntercept, MotionEvent event) {
        if (mDrawView != null) {
            if ((event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) || bBlockParentIntercept) {
                // Only scaleX is read and is applied to both axes, so this mapping assumes the
                // DrawView is scaled evenly.
                float scale = mDrawView.getScaleX();
                float translationX = mDrawView.getTranslationX();
                float translationY = mDrawView.getTranslationY();

                MotionEvent motionEvent = MotionEvent.obtain(event);
                // Maps view coordinates into DrawView's own coordinates by removing its
                // translation and dividing by its scaleX on both axes. With scale 2
                // and translationX 100, x 300 maps to 100.
                motionEvent.setLocation((event.getX() - translationX) / scale, (event.getY() - translationY) / scale);
                mDrawView.doTouchEvent(motionEvent);
            } else {
                // Reached for moves or multi-touch events while interception is not blocked. The
                // DrawView's current touch is dropped instead of continued.
                mDrawView.resetTouch();
            }
        }
    }
}
