/*
 * Draws one pen in a palette, tinted with its color. Each redraw fills an offscreen buffer with
 * the color, or with a scaled rainbow bitmap when the color is 0x11111111. It then cuts the buffer
 * with the pen type's mask bitmap through a DST_OUT paint and draws the buffer with the pen
 * artwork on top. Each pen type has a normal and a selected pair of bitmaps, and isSelected picks
 * one of them. Bitmaps must be supplied through the setBitmap setters before setPenType picks a
 * type.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.utility.Util;

public class ColorPenView extends View {
    private Paint mPaint;
    private Paint mErasePaint;

    /**
     * The buffer's size is fixed in init. It is refilled on every onDraw, so the masked-out pixels
     * from earlier frames are replaced.
     */
    private Bitmap mBitmapBuffer;
    private Bitmap mBitmapRainbow;
    private Canvas mBitmapBufferCanvas;

    /**
     * Points at one of the per-type arrays rather than copying it. Setters called after setPenType
     * therefore still take effect. Index 0 is the normal state and 1 the selected state, in this
     * array and in every paired array below.
     */
    private Bitmap[] mBitmapCurrentPenType = null;
    private Bitmap[] mBitmapCrayons = new Bitmap[2];
    private Bitmap[] mBitmapHighLighters = new Bitmap[2];
    private Bitmap[] mBitmapGlitters = new Bitmap[2];
    private Bitmap[] mBitmapBrushes = new Bitmap[2];
    private Bitmap[] mBitmapPaints = new Bitmap[2];
    private Bitmap[] mBitmapEmboss = new Bitmap[2];
    private Bitmap[] mBitmapSpray = new Bitmap[2];
    private Bitmap[] mBitmapCurrentPenTypeInfo = null;
    private Bitmap[] mBitmapCrayonsInfo = new Bitmap[2];
    private Bitmap[] mBitmapHighLightersInfo = new Bitmap[2];
    private Bitmap[] mBitmapGlittersInfo = new Bitmap[2];
    private Bitmap[] mBitmapBrushesInfo = new Bitmap[2];
    private Bitmap[] mBitmapPaintsInfo = new Bitmap[2];
    private Bitmap[] mBitmapEmbossInfo = new Bitmap[2];
    private Bitmap[] mBitmapSprayInfo = new Bitmap[2];

    private Rect mSrcRect = new Rect();
    private Rect mDestRect = new Rect();

    /**
     * Any ARGB color, or the value 0x11111111, which selects the rainbow fill.
     */
    private int mColor;
    private int mIndex;

    public ColorPenView(Context context) {
        super(context);
        init();
    }

    public ColorPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // mErasePaint only erases: with DST_OUT, opaque pixels of the source remove buffer pixels.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // The buffer size comes from Util.getPixel applied to 39 and 54.5. The Info mask bitmaps
        // are drawn at the buffer's origin, so they are expected to line up with this size.
        mBitmapBuffer = Bitmap.createBitmap(Util.getPixel(getContext(), 39), Util.getPixel(getContext(), 54.5f), Bitmap.Config.ARGB_8888);
        mBitmapBufferCanvas = new Canvas(mBitmapBuffer);

        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Pen type 4 sets the current arrays to null, so nothing is drawn. After recycleBitmap the
        // buffer is null, and this check also ends drawing.
        if (mBitmapCurrentPenType == null || mBitmapBuffer == null) return;

        // 0x11111111 marks the rainbow color
        if (mColor == 0x11111111) {
            // Scales the whole rainbow bitmap onto the whole buffer using the rects that setColor
            // filled. setColor(0x11111111) must therefore have run first; it is the only way
            // mColor gets this value.
            mBitmapBufferCanvas.drawBitmap(mBitmapRainbow, mSrcRect, mDestRect, mPaint);
        } else {
            mBitmapBuffer.eraseColor(mColor);
        }

        // When selected, the buffer and pen are bottom-aligned. For example, a view 200 high with
        // a buffer 150 high draws the buffer at y = 50.
        if (isSelected()) {
            // The mask must be cut before the buffer is drawn to the screen. Otherwise the full
            // colored rectangle would show behind the pen artwork.
            mBitmapBufferCanvas.drawBitmap(mBitmapCurrentPenTypeInfo[1], 0, 0, mErasePaint);
            canvas.drawBitmap(mBitmapBuffer, 0, getHeight() - mBitmapBuffer.getHeight(), mPaint);
            canvas.drawBitmap(mBitmapCurrentPenType[1], 0, getHeight() - mBitmapCurrentPenType[1].getHeight(), mPaint);
        } else {
            mBitmapBufferCanvas.drawBitmap(mBitmapCurrentPenTypeInfo[0], 0, 0, mErasePaint);
            // The unselected pen is drawn lower by Util.getPixel(12), so it sits lower than a
            // selected pen. Part of it may fall below the view's bottom edge.
            canvas.drawBitmap(mBitmapBuffer, 0, getHeight() - mBitmapBuffer.getHeight() + Util.getPixel(getContext(), 12), mPaint);
            canvas.drawBitmap(mBitmapCurrentPenType[0], 0, getHeight() - mBitmapCurrentPenType[0].getHeight() + Util.getPixel(getContext(), 12), mPaint);
        }
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Maps 0 to crayon, 1 to highlighter, 2 to glitter, 3 to brush, 5 to paint, 6 to emboss and 7
     * to spray. Type 4 clears the selection, and any other value keeps the previous one. Both
     * slots of the chosen arrays must hold bitmaps before the next onDraw, since they are drawn
     * without null checks.
     */
    public void setPenType(int penType) {
        if (penType == 0) {
            mBitmapCurrentPenType = mBitmapCrayons;
            mBitmapCurrentPenTypeInfo = mBitmapCrayonsInfo;
        } else if (penType == 1) {
            mBitmapCurrentPenType = mBitmapHighLighters;
            mBitmapCurrentPenTypeInfo = mBitmapHighLightersInfo;
        } else if (penType == 2) {
            mBitmapCurrentPenType = mBitmapGlitters;
            mBitmapCurrentPenTypeInfo = mBitmapGlittersInfo;
        } else if (penType == 3) {
            mBitmapCurrentPenType = mBitmapBrushes;
            mBitmapCurrentPenTypeInfo = mBitmapBrushesInfo;
        } else if (penType == 4) {
            mBitmapCurrentPenType = null;
            mBitmapCurrentPenTypeInfo = null;
        } else if (penType == 5) {
            mBitmapCurrentPenType = mBitmapPaints;
            mBitmapCurrentPenTypeInfo = mBitmapPaintsInfo;
        } else if (penType == 6) {
            mBitmapCurrentPenType = mBitmapEmboss;
            mBitmapCurrentPenTypeInfo = mBitmapEmbossInfo;
        } else if (penType == 7) {
            mBitmapCurrentPenType = mBitmapSpray;
            mBitmapCurrentPenTypeInfo = mBitmapSprayInfo;
        }

        invalidate();
    }

    /**
     * Each pen-type setter fills slot 0 with the normal bitmap and slot 1 with the selected one.
     * None of them redraws.
     */
    public void setBitmapCrayon(Bitmap nor, Bitmap sel) {
        mBitmapCrayons[0] = nor;
        mBitmapCrayons[1] = sel;
    }

    public void setBitmapHighLighter(Bitmap nor, Bitmap sel) {
        mBitmapHighLighters[0] = nor;
        mBitmapHighLighters[1] = sel;
    }

    public void setBitmapGlitter(Bitmap nor, Bitmap sel) {
        mBitmapGlitters[0] = nor;
        mBitmapGlitters[1] = sel;
    }

    public void setBitmapBrush(Bitmap nor, Bitmap sel) {
        mBitmapBrushes[0] = nor;
        mBitmapBrushes[1] = sel;
    }

    public void setBitmapPaint(Bitmap nor, Bitmap sel) {
        mBitmapPaints[0] = nor;
        mBitmapPaints[1] = sel;
    }

    public void setBitmapEmboss(Bitmap nor, Bitmap sel) {
        mBitmapEmboss[0] = nor;
        mBitmapEmboss[1] = sel;
    }

    public void setBitmapSpray(Bitmap nor, Bitmap sel) {
        mBitmapSpray[0] = nor;
        mBitmapSpray[1] = sel;
    }

    /**
     * Each Info setter stores the mask pair that onDraw uses to cut the colored buffer, with slot
     * 0 for normal and slot 1 for selected.
     */
    public void setBitmapCrayonInfo(Bitmap nor, Bitmap sel) {
        mBitmapCrayonsInfo[0] = nor;
        mBitmapCrayonsInfo[1] = sel;
    }

    public void setBitmapHighLighterInfo(Bitmap nor, Bitmap sel) {
        mBitmapHighLightersInfo[0] = nor;
        mBitmapHighLightersInfo[1] = sel;
    }

    public void setBitmapGlitterInfo(Bitmap nor, Bitmap sel) {
        mBitmapGlittersInfo[0] = nor;
        mBitmapGlittersInfo[1] = sel;
    }

    public void setBitmapBrushInfo(Bitmap nor, Bitmap sel) {
        mBitmapBrushesInfo[0] = nor;
        mBitmapBrushesInfo[1] = sel;
    }

    public void setBitmapPaintInfo(Bitmap nor, Bitmap sel) {
        mBitmapPaintsInfo[0] = nor;
        mBitmapPaintsInfo[1] = sel;
    }

    public void setBitmapEmbossInfo(Bitmap nor, Bitmap sel) {
        mBitmapEmbossInfo[0] = nor;
        mBitmapEmbossInfo[1] = sel;
    }

    public void setBitmapSprayInfo(Bitmap nor, Bitmap sel) {
        mBitmapSprayInfo[0] = nor;
        mBitmapSprayInfo[1] = sel;
    }

    /**
     * Only stores the color and does not invalidate, so the change appears on the next redraw. For
     * the rainbow value it decodes the rainbow resource and sets the source rect from that bitmap
     * and the destination rect from the buffer.
     */
    public void setColor(int color) {
        mColor = color;

        if (color == 0x11111111) {
            mBitmapRainbow = BitmapFactory.decodeResource(getResources(), R.mipmap.rainbow_pen_color);

            Util.getBitmapSize(mBitmapBuffer, mDestRect);
            Util.getBitmapSize(mBitmapRainbow, mSrcRect);
        }
    }

    /**
     * The buffer is not recreated afterwards, so onDraw returns early from then on. The pen
     * bitmaps passed in through the setters are not recycled here.
     */
    public void recycleBitmap() {
        if (mBitmapBuffer != null) {
            mBitmapBuffer.recycle();
            mBitmapBuffer = null;
        }
        if (mBitmapRainbow != null) {
            mBitmapRainbow.recycle();
            mBitmapRainbow = null;
        }
    }
}
