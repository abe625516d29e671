/*
 * Draws an image view that, when selected, puts a translucent rounded patch under its image and a
 * rounded stroked frame over it, both sized to the whole view. Unselected, it draws as a plain
 * ImageView. All three constructors go through init, which sets the stroke width that onDraw later
 * derives the frame's inset from.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.utility.Util;

/**
 * A sticker in the palette's sticker row. While selected it sits on a light patch inside an
 * orange frame.
 */
public class StickerView extends ImageView {
    private Paint mPaint;
    private RectF mRect = new RectF();

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(Util.getPixel(getContext(), 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isSelected()) {
            super.onDraw(canvas);
            return;
        }

        // Half the stroke width is inset because a stroke is centred on the rectangle's edge; this
        // keeps the whole frame inside the view. For a 6 px stroke, the rect runs from 3 to the
        // width minus 3.
        float inset = mPaint.getStrokeWidth() / 2;
        float corner = Util.getPixel(getContext(), 8);
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);

        // The patch goes under the sticker and the frame over it.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x66FFEB3B);
        canvas.drawRoundRect(mRect, corner, corner, mPaint);

        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFFF9800);
        canvas.drawRoundRect(mRect, corner, corner, mPaint);
    }
}
