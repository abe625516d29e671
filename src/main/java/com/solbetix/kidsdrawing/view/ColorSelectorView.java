/*
 * Draws one colour swatch as a rounded rectangle with an outline, measured square to its width.
 * setColor stores the colour and redraws. Presses and releases also redraw through
 * drawableStateChanged, and onDraw reads isPressed on every pass to pick the smaller rectangle and
 * the thicker dark outline.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solbetix.kidsdrawing.utility.Util;

/**
 * A colour swatch for the colour selector. A pressed swatch shrinks and gets a dark frame.
 */
public class ColorSelectorView extends View {
    private Paint mPaint;
    private RectF mRect = new RectF();

    /**
     * Starts at 0, which is fully transparent, so only the outline shows until setColor is called.
     */
    private int mColor;

    public ColorSelectorView(Context context) {
        super(context);
        init();
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A grid cell gives no height, so the swatch is made as tall as it is wide.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredWidth(), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The pressed look is drawn in onDraw, so a press change must redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on the rectangle's edge, so half of it lies outside. A 3 dp inset
        // leaves room for the 1 dp line, and 6 dp for the 3 dp line, which keeps the outline
        // inside the view.
        float inset = Util.getPixel(getContext(), isPressed() ? 6 : 3);
        float corner = Util.getPixel(getContext(), 6);
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawRoundRect(mRect, corner, corner, mPaint);

        // The frame keeps white visible on a white dialog.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Util.getPixel(getContext(), isPressed() ? 3 : 1));
        mPaint.setColor(isPressed() ? 0xFF333333 : 0xFFAAAAAA);
        canvas.drawRoundRect(mRect, corner, corner, mPaint);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }
}
