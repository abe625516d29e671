/*
 * Shows the user's pen colour as a filled disc behind a pen bitmap, and swaps to a second bitmap
 * while selected. init loads the colour from Preference, setColor replaces it and persists it only
 * when asked, and getColor reads it back. setBitmap supplies the bitmaps and forces a new measure
 * and draw, because onMeasure sizes wrap_content from the normal bitmap. One Paint serves both the
 * disc and the bitmap, so onDraw resets its alpha between them.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solbetix.kidsdrawing.utility.Preference;

/**
 * Shows a colour as a disc under the pen bitmap, so the colour shows through the bitmap's
 * transparent parts.
 */
public class UserColorPenView extends View {
    /**
     * Every instance shares one preference key, so a colour saved through one view is the colour
     * the next constructed view starts with.
     */
    private static final String KEY_USER_PEN_COLOR = "USER_PEN_COLOR";

    private Paint mPaint;
    private Bitmap mBitmapNormal;
    private Bitmap mBitmapSelected;
    private RectF mDestRect = new RectF();

    private int mColor;

    public UserColorPenView(Context context) {
        super(context);
        init();
    }

    public UserColorPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserColorPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // Starts from the stored user colour. With none stored it is red, one of the palette's.
        mColor = Preference.getInstance(getContext()).getConfig(KEY_USER_PEN_COLOR, Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content takes the normal bitmap's size.
        int w = mBitmapNormal != null ? mBitmapNormal.getWidth() : 0;
        int h = mBitmapNormal != null ? mBitmapNormal.getHeight() : 0;
        // resolveSize still honours exact or at-most limits from the parent; with no normal
        // bitmap, the wanted size is 0 by 0.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The selected bitmap is used only when there is one. The activity recycles both bitmaps
        // when it finishes, and a recycled bitmap is not drawn.
        Bitmap bitmap = (isSelected() && mBitmapSelected != null) ? mBitmapSelected : mBitmapNormal;
        if (bitmap == null || bitmap.isRecycled()) return;

        // The bitmap is fitted into the view and centred, keeping its aspect ratio.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        mDestRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);

        mPaint.setColor(mColor);
        // The disc radius is 40% of the shorter drawn side (40 px for that 100 by 100 rect), so
        // the disc stays inside the bitmap's area.
        canvas.drawCircle(mDestRect.centerX(), mDestRect.centerY(), Math.min(w, h) * 0.4f, mPaint);
        // The colour's alpha must not fade the bitmap.
        mPaint.setAlpha(0xFF);
        canvas.drawBitmap(bitmap, null, mDestRect, mPaint);
    }

    /**
     * The selected bitmap may be null: the view then looks the same selected or not.
     */
    public void setBitmap(Bitmap normal, Bitmap selected) {
        mBitmapNormal = normal;
        mBitmapSelected = selected;
        // requestLayout is needed because the measured size comes from the normal bitmap;
        // invalidate redraws with the new bitmaps.
        requestLayout();
        invalidate();
    }

    /**
     * With save true the colour is also stored and shown again at the next start. With save false
     * it is only shown.
     */
    public void setColor(int color, boolean save) {
        mColor = color;

        if (save) {
            Preference.getInstance(getContext()).setConfig(KEY_USER_PEN_COLOR, color);
        }

        invalidate();
    }

    public int getColor() {
        return mColor;
    }
}
