/*
 * Implements a finger-painting surface that turns touch gestures into strokes, glitter,
 * rainbow-masked lines, sticker stamps, flood fills and horizontal erase bands. Committed work
 * lives in a full-size double-buffer bitmap, and a second same-size bitmap is scratch space for
 * composing a stroke before it is shown or committed. Touch events flow through doTouchEvent into
 * touchDown, touchMove and touchUp, which share the current path, touch position and the settings
 * made by setColor, setPenType, setPenSize and setStickerSize. Each committed action is appended
 * to an undo list, and undo rebuilds the double buffer by replaying every remaining entry.
 * onSizeChanged must run before drawing, and setColoringMode must be set before it for the
 * coloring layer to exist.
 */
package com.solbetix.kidsdrawing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.core.QueueLinearFloodFiller;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemUndo;
import com.solbetix.kidsdrawing.utility.Util;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

/**
 * Draw types used below: 1 paints each path twice (main paint, then sub paint), 2 is glitter, 4
 * stamps stickers, 5 flood-fills, 6 and 7 use mask filters, and 8 marks an erase-slider band in
 * the undo list. The color 0x22222222 selects the eraser and 0x11111111 the rainbow mask,
 * overriding the draw type where checked.
 */
public class DrawView extends FrameLayout {
    /**
     * Minimum movement in pixels on either axis before touchMove extends the path; smaller jitters
     * are ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Path of the stroke in progress, reset on every touch down and after it is committed on touch
     * up.
     */
    private Path mPath;

    private Paint mPaint;
    /**
     * Second paint for type 1, stroked over the main paint at a quarter of the pen width, and the
     * paint that tiles the glitter image.
     */
    private Paint mSubPaint;
    private Paint mPopupPaint;
    private Paint mStickerPaint;
    private Paint mDoubleBufferPaint;
    /**
     * Uses SRC_IN so a rainbow image drawn with it survives only where the stroke already has
     * pixels, acting as a mask.
     */
    private Paint mRainbowPaint;
    /**
     * CLEAR transfer mode makes any shape drawn with this paint punch transparent holes in the
     * double buffer.
     */
    private Paint mErasePaint;
    private Paint mColoringPaint;

    /**
     * Last accepted touch point; Float.MIN_VALUE in both fields marks a gesture cancelled by
     * resetTouch, which touchMove and touchUp then ignore.
     */
    private float mTouchPosX;
    private float mTouchPosY;

    //For saving
    private Canvas mDoubleBufferCanvas;
    /**
     * Holds every committed stroke, stamp and erase; undo clears and redraws it from the undo
     * list.
     */
    private Bitmap mDoubleBufferBitmap;

    //For brush to draw
    private Canvas mSubDoubleBufferCanvas;
    /**
     * Cleared and redrawn for each composite stroke (glitter, rainbow, type 1 and types 6 and 7)
     * so that layer effects apply to the stroke alone.
     */
    private Bitmap mSubDoubleBufferBitmap;

    private int mCurrentColor;
    private MaskFilter mBlurFilter;
    private MaskFilter mEmbossFilter;
    private MaskFilter mSprayFilter;

    private Bitmap mPenSizePopupBitmap;
    private NinePatch mPenSizePopupNinePatch;

    private Bitmap mGlitterBitmap;
    private Bitmap[] mRainbowBitmaps = new Bitmap[2];
    /**
     * Toggled between 0 and 1 on every touch down, so consecutive strokes alternate rainbow
     * images; the index is saved in each undo entry.
     */
    private int mCurrentRainbowIndex = 0;

    /**
     * Window offset of this view, refreshed before each particle emission so view-relative touch
     * coordinates become window coordinates.
     */
    private int[] mViewLocationInWindow = new int[2];
    /**
     * Scratch rectangles shared by several drawing helpers; each caller sets both before use, so
     * their contents do not carry over between calls.
     */
    private Rect mSrcRect = new Rect();
    private Rect mDestRect = new Rect();

    private BitmapShader mBitmapShader;
    private Bitmap mCrayonShaderBitmap;
    private Bitmap mCrayonAlphaChannelBitmap;

    private int mDrawType;

    private boolean mbShowPopup = false;
    private boolean mbDrawSticker = false;
    private boolean mbColoringMode = false;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ZOOM = 1;
    public static final int MODE_SPOID = 2;
    private int mMode = MODE_NORMAL;

    private Callback mCallback;

    private Bitmap mStickerBitmap;
    private Bitmap mUndoStickerBitmap;
    private ItemSticker mItemSticker;
    private ItemSticker mUndoItemSticker;
    /**
     * Sticker edge length in pixels, rounded from setStickerSize.
     */
    private int mStickerSize;

    private ParticleSystem mParticleSystem;
    private ParticleSystem mParticleSystemErase;

    private Bitmap mColoringBackgroundBitmap;
    private Canvas mColoringBackgroundCanvas;
    private QueueLinearFloodFiller mFloodFiller;
    /**
     * Line art handed to setColoringBitmap before onSizeChanged created the coloring canvas;
     * applied and cleared there.
     */
    private Bitmap mPendingColoringBitmap;

    /**
     * Ordered history of committed actions; undo removes the last one and replays the rest in
     * order.
     */
    private ArrayList<ItemUndo> mItemUndos = new ArrayList<>();
    /**
     * Vertical extent covered by the erase slider during one press, widened by erase and reset
     * when the press starts.
     */
    private float mEraseSliderMinPosition = Float.MIN_VALUE;
    private float mEraseSliderMaxPosition = 0;
    private int mDefaultBackgroundColor = Color.WHITE;
    private Bitmap mBackgroundBitmap;
    private Canvas mCrayonShaderCanvas;

    private final int[] TWINKLE_STARS = new int[]{
            R.mipmap.star_blue, R.mipmap.star_half_2, R.mipmap.star_half, R.mipmap.star_red, R.mipmap.star_yellow
    };

    private final int[] TWINKLE_HEARTS = new int[]{
            R.mipmap.heart_orange, R.mipmap.heart_orange2, R.mipmap.heart_pink, R.mipmap.heart_puple, R.mipmap.heart_puple2, R.mipmap.heart_yello
    };

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors; setWillNotDraw(false) is needed because a FrameLayout
     * skips onDraw by default.
     */
    private void init() {
        setWillNotDraw(false);

        mbColoringMode = false;

        mDoubleBufferPaint = new Paint();
        mDoubleBufferPaint.setAntiAlias(true);
        mDoubleBufferPaint.setDither(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mSubPaint = new Paint();
        mSubPaint.setAntiAlias(true);
        mSubPaint.setDither(true);
        mSubPaint.setColor(Color.WHITE);
        mSubPaint.setStyle(Paint.Style.STROKE);
        mSubPaint.setStrokeJoin(Paint.Join.ROUND);
        mSubPaint.setStrokeCap(Paint.Cap.ROUND);

        mRainbowPaint = new Paint();
        mRainbowPaint.setAntiAlias(true);
        mRainbowPaint.setDither(true);
        mRainbowPaint.setColor(Color.RED);
        mRainbowPaint.setStyle(Paint.Style.STROKE);
        mRainbowPaint.setStrokeJoin(Paint.Join.ROUND);
        mRainbowPaint.setStrokeCap(Paint.Cap.ROUND);
        mRainbowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mErasePaint = new Paint();
        mErasePaint.setAlpha(0xFF);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setMaskFilter(null);
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);

        mPopupPaint = new Paint();
        mPopupPaint.setAntiAlias(true);
        mPopupPaint.setDither(true);
        mPopupPaint.setFilterBitmap(true);
        mPopupPaint.setColor(Color.BLACK);
        mPopupPaint.setStrokeJoin(Paint.Join.ROUND);
        mPopupPaint.setStrokeCap(Paint.Cap.ROUND);

        mStickerPaint = new Paint();
        mStickerPaint.setAntiAlias(true);
        mStickerPaint.setDither(true);
        mStickerPaint.setFilterBitmap(true);

        mColoringPaint = new Paint();
        mColoringPaint.setAntiAlias(true);
        mColoringPaint.setDither(true);
        mColoringPaint.setFilterBitmap(true);

        // Blur radius goes through Util.getPixel while the spray blur uses a raw 8, so only the
        // former depends on that conversion.
        mBlurFilter = new BlurMaskFilter(Util.getPixel(getContext(), 5), BlurMaskFilter.Blur.NORMAL);
        mEmbossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
        mSprayFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        mPath = new Path();

        mGlitterBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.glitter);
        mRainbowBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.mipmap.rainbow_1);
        mRainbowBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.mipmap.rainbow_3);
        mPenSizePopupBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.popup_brushsize);
        // The popup image is drawn as a nine-patch so it can be stretched to the popup rectangle
        // in drawPopup.
        mPenSizePopupNinePatch = new NinePatch(mPenSizePopupBitmap, mPenSizePopupBitmap.getNinePatchChunk(), "");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Buffers are created only on the first size change; later size changes keep the existing
        // bitmaps and their drawing.
        if (mDoubleBufferBitmap == null) {
            mDoubleBufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mDoubleBufferCanvas = new Canvas(mDoubleBufferBitmap);

            mSubDoubleBufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mSubDoubleBufferCanvas = new Canvas(mSubDoubleBufferBitmap);

            //Coloring
            if (mbColoringMode) {
                mColoringBackgroundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mColoringBackgroundCanvas = new Canvas(mColoringBackgroundBitmap);

                // Line art that arrived before the first layout is applied now.
                if (mPendingColoringBitmap != null) {
                    setColoringBitmap(mPendingColoringBitmap);
                    mPendingColoringBitmap = null;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until onSizeChanged has created the buffers.
        if (mDoubleBufferBitmap != null) {
            //Coloring
            if (mFloodFiller != null && mFloodFiller.getImage() != null) {
                // The flood filler's image is drawn first and the coloring background over it, and
                // both sit beneath the committed drawing.
                canvas.drawBitmap(mFloodFiller.getImage(), 0, 0, mColoringPaint);
                canvas.drawBitmap(mColoringBackgroundBitmap, 0, 0, mColoringPaint);
            }

            Context context = getContext();
            canvas.save();
            // Clips the bottom edge off by the amount Util.getPixel returns for 1, so strokes and
            // the buffer stop short of the last row.
            canvas.clipRect(0, 0, getWidth(), getHeight() - Util.getPixel(context, 1));

            // Eraser strokes are burned into the committed buffer on every frame, so erasing shows
            // immediately while the finger moves; touchUp draws the full path once more.
            if (mCurrentColor == 0x22222222) {
                //When eraser, erase line
                mDoubleBufferCanvas.drawPath(mPath, mErasePaint);
            }

            //Draw saved
            canvas.drawBitmap(mDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);

            if (!mPath.isEmpty() && mCurrentColor != 0x22222222) {
                // Preview branches mirror the commit branches in touchUp, so what shows while
                // dragging matches what is saved on lift.
                if (mDrawType == 1) {
                    mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                    mSubDoubleBufferCanvas.drawPath(mPath, mPaint);
                    mSubDoubleBufferCanvas.drawPath(mPath, mSubPaint);
                    canvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);
                } else if (mDrawType == 2) {
                    mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                    mSubDoubleBufferCanvas.drawPath(mPath, mPaint);
                    // Enough whole tiles to cover the view; for a 1080-wide view and 100-wide
                    // tile, 10 + 1 = 11 columns reach 1100 pixels.
                    int columns = (getWidth() / mGlitterBitmap.getWidth()) + 1;
                    int rows = (getHeight() / mGlitterBitmap.getHeight()) + 1;
                    for (int i = 0; i < columns; i++) {
                        for (int j = 0; j < rows; j++) {
                            // Tiles are drawn with the sub paint, whose SRC_ATOP mode under pen
                            // type 2 keeps glitter only on the stroke's pixels.
                            mSubDoubleBufferCanvas.drawBitmap(mGlitterBitmap, i * mGlitterBitmap.getWidth(), j * mGlitterBitmap.getHeight(), mSubPaint);
                        }
                    }
                    canvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);
                } else if (mDrawType == 6 || mDrawType == 7) {
                    mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                    mSubDoubleBufferCanvas.drawPath(mPath, mPaint);
                    canvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);
                } else if (mCurrentColor == 0x11111111) {
                    //When rainbow, use mask
                    mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                    mSubDoubleBufferCanvas.drawPath(mPath, mPaint);
                    mSrcRect.left = 0;
                    mSrcRect.top = 0;
                    // The whole rainbow image is stretched over the whole scratch bitmap, so the
                    // mask colors depend on screen position, not on the path.
                    mSrcRect.right = mRainbowBitmaps[mCurrentRainbowIndex].getWidth();
                    mSrcRect.bottom = mRainbowBitmaps[mCurrentRainbowIndex].getHeight();
                    mDestRect.left = 0;
                    mDestRect.top = 0;
                    mDestRect.right = mSubDoubleBufferBitmap.getWidth();
                    mDestRect.bottom = mSubDoubleBufferBitmap.getHeight();
                    mSubDoubleBufferCanvas.drawBitmap(mRainbowBitmaps[mCurrentRainbowIndex], mSrcRect, mDestRect, mRainbowPaint);
                    canvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mPaint);
                } else {
                    // Plain strokes need no scratch layer and go straight to the screen canvas.
                    canvas.drawPath(mPath, mPaint);
                }
            }
            canvas.restore();

            // The sticker preview follows the finger at alpha 100 and is drawn after restore, so
            // it is not clipped.
            if (mDrawType == 4 && mCurrentColor != 0x22222222 && mbDrawSticker) {
                drawSticker(canvas, mStickerBitmap, mStickerSize, mTouchPosX, mTouchPosY, true);
            }
        }
    }

    /**
     * Returns false only in zoom mode, leaving the event unconsumed; every other action is
     * reported as handled even when ignored.
     */
    public boolean doTouchEvent(MotionEvent event) {
        boolean ret = true;

        if (mMode == MODE_ZOOM) {
            //Disable play
            ret = false;
        } else {
            float x = event.getX();
            float y = event.getY();

            // In spoid mode each down, move and up reports the color under the finger and nothing
            // is drawn.
            if (mMode == MODE_SPOID) {
                if (mCallback != null) {
                    mCallback.onSpoidColorChange(getSpoidColor(x, y));
                }
            } else {
                // Masking with ACTION_MASK drops the pointer index bits, so secondary-pointer
                // actions fall through without effect.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDown(x, y);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMove(x, y);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp(x, y);
                        invalidate();
                        break;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return doTouchEvent(event);
    }

    private void touchDown(float x, float y) {
        // Fill touches only record the point; the fill itself happens on lift at the lift
        // position.
        if (mDrawType == 5) {
            mTouchPosX = x;
            mTouchPosY = y;
        } else if (mDrawType == 4 && mCurrentColor != 0x22222222) {
            mbDrawSticker = true;
            mTouchPosX = x;
            mTouchPosY = y;
        } else {
            // Any leftover path is dropped so each stroke starts fresh.
            mPath.reset();

            mPath.moveTo(x, y);
            mTouchPosX = x;
            mTouchPosY = y;

            // Adds a tiny curve from the touch point to one pixel further on both axes, so a tap
            // with no movement still leaves a mark; touching at (100, 50) ends the curve at (101,
            // 51).
            mPath.quadTo(mTouchPosX, mTouchPosY, (mTouchPosX + x + 2) / 2, (mTouchPosY + y + 2) / 2);
            mCurrentRainbowIndex = ((mCurrentRainbowIndex == 0) ? 1 : 0);

            if (mCurrentColor != 0x22222222) {
                if (mDrawType == 2) {
                    if (Static.enableSound) {
                        getLocationInWindow(mViewLocationInWindow);
                        // Particles are created only when sound is enabled, yet the effect sound
                        // is requested either way; Misc decides what that call does.
                        mParticleSystem = new ParticleSystem((Activity) getContext(), 200, TWINKLE_STARS[Util.getIntRandom(0, TWINKLE_STARS.length - 1)], 1500, R.id.draw_view);
                        mParticleSystem.setScaleRange(0.7f, 1.3f);
                        mParticleSystem.setSpeedRange(0.05f, 0.1f);
                        mParticleSystem.setRotationSpeedRange(90, 180);
                        mParticleSystem.setFadeOut(200, new AccelerateInterpolator());
                        mParticleSystem.emit((int) x + mViewLocationInWindow[0], (int) y + mViewLocationInWindow[1], 50);
                    }
                    Misc.playEffectSound(getContext(), 0);
                } else {
                    Misc.playEffectSound(getContext(), 1);
                }
            }
        }
    }

    private void touchMove(float x, float y) {
        // Skipped for fill touches and after resetTouch set the sentinel position.
        if (mDrawType != 5 && mTouchPosX != Float.MIN_VALUE && mTouchPosY != Float.MIN_VALUE) {
            if (mDrawType == 4 && mCurrentColor != 0x22222222) {
                //Draw sticker
                if (mbDrawSticker) {
                    mTouchPosX = x;
                    mTouchPosY = y;

                    // Leaving the view bounds cancels the stamp, and touchUp then commits nothing.
                    if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                        //Moved out of the view
                        mbDrawSticker = false;
                    }
                }
            } else {
                float dx = Math.abs(x - mTouchPosX);
                float dy = Math.abs(y - mTouchPosY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Curves toward the midpoint of the last and new points, using the last point
                    // as control, to smooth the line; from (10, 10) to (20, 14) the segment ends
                    // at (15, 12).
                    mPath.quadTo(mTouchPosX, mTouchPosY, (mTouchPosX + x) / 2, (mTouchPosY + y) / 2);
                    mTouchPosX = x;
                    mTouchPosY = y;
                }

                // The glitter particle emitter follows the finger even when the move was below the
                // tolerance.
                if (mDrawType == 2 && mCurrentColor != 0x22222222) {
                    getLocationInWindow(mViewLocationInWindow);
                    if (Static.enableSound && mParticleSystem != null) {
                        mParticleSystem.updateEmitPoint((int) x + mViewLocationInWindow[0], (int) y + mViewLocationInWindow[1]);
                    }
                }
            }
        }
    }

    private void touchUp(float x, float y) {
        // After resetTouch the sentinel position blocks this commit, so a cancelled gesture is
        // never saved.
        if (mTouchPosX != Float.MIN_VALUE && mTouchPosY != Float.MIN_VALUE) {
            if (mDrawType == 5) {
                setFill(x, y);
            } else if (mDrawType == 4 && mCurrentColor != 0x22222222) {
                if (mbDrawSticker) {
                    Misc.playEffectSound(getContext(), 3);
                    // Committed at full alpha to the double buffer, unlike the translucent preview
                    // in onDraw.
                    drawSticker(mDoubleBufferCanvas, mStickerBitmap, mStickerSize, mTouchPosX, mTouchPosY, false);

                    ItemUndo itemUndo = new ItemUndo();
                    itemUndo.drawType = mDrawType;
                    itemUndo.color = mCurrentColor;
                    // The sticker descriptor is copied so later changes to the current sticker do
                    // not affect replay of this entry.
                    itemUndo.itemSticker = new ItemSticker(mItemSticker);
                    itemUndo.stickerSize = mStickerSize;
                    itemUndo.posX = mTouchPosX;
                    itemUndo.posY = mTouchPosY;
                    mItemUndos.add(itemUndo);
                }
                mbDrawSticker = false;
            } else {
                // Ends at the last accepted point rather than the lift point, so a final move
                // under the tolerance is not added.
                mPath.lineTo(mTouchPosX, mTouchPosY);
                if (mCurrentColor == 0x22222222) {
                    //When eraser, erase line
                    mDoubleBufferCanvas.drawPath(mPath, mErasePaint);
                } else if (mDrawType == 1) {
                    mDoubleBufferCanvas.drawPath(mPath, mPaint);
                    mDoubleBufferCanvas.drawPath(mPath, mSubPaint);
                } else if (mDrawType == 2) {
                    mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                    mSubDoubleBufferCanvas.drawPath(mPath, mPaint);
                    int columns = (getWidth() / mGlitterBitmap.getWidth()) + 1;
                    int rows = (getHeight() / mGlitterBitmap.getHeight()) + 1;
                    for (int i = 0; i < columns; i++) {
                        for (int j = 0; j < rows; j++) {
                            mSubDoubleBufferCanvas.drawBitmap(mGlitterBitmap, i * mGlitterBitmap.getWidth(), j * mGlitterBitmap.getHeight(), mSubPaint);
                        }
                    }
                    mDoubleBufferCanvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);

                    if (mParticleSystem != null) {
                        mParticleSystem.stopEmitting();
                    }
                } else if (mCurrentColor == 0x11111111) {
                    //When rainbow, use mask
                    mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                    mSubDoubleBufferCanvas.drawPath(mPath, mPaint);
                    mSrcRect.left = 0;
                    mSrcRect.top = 0;
                    mSrcRect.right = mRainbowBitmaps[mCurrentRainbowIndex].getWidth();
                    mSrcRect.bottom = mRainbowBitmaps[mCurrentRainbowIndex].getHeight();
                    mDestRect.left = 0;
                    mDestRect.top = 0;
                    mDestRect.right = mSubDoubleBufferBitmap.getWidth();
                    mDestRect.bottom = mSubDoubleBufferBitmap.getHeight();
                    mSubDoubleBufferCanvas.drawBitmap(mRainbowBitmaps[mCurrentRainbowIndex], mSrcRect, mDestRect, mRainbowPaint);
                    // Drawing the masked scratch layer with the main paint applies that paint's
                    // alpha and mask filter to the rainbow result.
                    mDoubleBufferCanvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mPaint);
                } else {
                    mDoubleBufferCanvas.drawPath(mPath, mPaint);
                }

                if (mDrawType != 2) {
                    Misc.stopEffectSound(getContext(), 1);
                }

                // Paints and path are copied, not referenced, because mPaint and mPath keep
                // changing after this stroke; undo replays these snapshots.
                ItemUndo itemUndo = new ItemUndo();
                itemUndo.drawType = mDrawType;
                itemUndo.color = mCurrentColor;

                if (itemUndo.color == 0x22222222) {
                    itemUndo.paint = new Paint(mErasePaint);
                } else {
                    itemUndo.paint = new Paint(mPaint);
                }
                itemUndo.subPaint = new Paint(mSubPaint);
                itemUndo.rainbowIndex = mCurrentRainbowIndex;
                itemUndo.path = new Path(mPath);
                itemUndo.posX = mTouchPosX;
                itemUndo.posY = mTouchPosY;
                mItemUndos.add(itemUndo);

                // Clearing the path stops onDraw from previewing a stroke that is already in the
                // buffer.
                mPath.reset();
            }
        }
    }

    /**
     * Skipped when the buffer was never created or was recycled, so it is a no-op after
     * recycleBitmap.
     */
    private void clearDoubleBuffer() {
        if (mDoubleBufferBitmap != null && !mDoubleBufferBitmap.isRecycled()) {
            mDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /**
     * Fits the bitmap into a size-by-size box centered on the point, keeping aspect ratio along
     * the longer side. A 200x100 bitmap at size 80 and center (300, 300) gives left 260 and right
     * 340, factor 0.4, top (int)(300 - 20 + 0.5) = 280 and bottom 320. bPress draws it translucent
     * for previews.
     */
    private void drawSticker(Canvas canvas, Bitmap bitmap, int size, float centerX, float centerY, boolean bPress) {
        if (bitmap != null) {
            // Util.getBitmapSize is used here to fill mSrcRect with the bitmap's own bounds.
            Util.getBitmapSize(bitmap, mSrcRect);

            if (mSrcRect.width() == mSrcRect.height()) {
                mDestRect.left = (int) centerX - (size / 2);
                mDestRect.top = (int) centerY - (size / 2);
                mDestRect.right = mDestRect.left + size;
                mDestRect.bottom = mDestRect.top + size;
            } else if (mSrcRect.width() > mSrcRect.height()) {
                mDestRect.left = (int) centerX - (size / 2);
                mDestRect.right = mDestRect.left + size;

                //Calc src rect
                float factor = (float) mDestRect.width() / (float) mSrcRect.width();
                mDestRect.top = (int) (centerY - ((mSrcRect.height() * factor) / 2) + 0.5f);
                mDestRect.bottom = (int) (mDestRect.top + (mSrcRect.height() * factor));
            } else {
                mDestRect.top = (int) centerY - (size / 2);
                mDestRect.bottom = mDestRect.top + size;

                //Calc src rect
                float factor = (float) mDestRect.height() / (float) mSrcRect.height();
                mDestRect.left = (int) (centerX - ((mSrcRect.width() * factor) / 2) + 0.5f);
                mDestRect.right = (int) (mDestRect.left + (mSrcRect.width() * factor));
            }

            if (!bPress) {
                mStickerPaint.setAlpha(0xFF);
            } else {
                mStickerPaint.setAlpha(100);
            }

            canvas.drawBitmap(bitmap, mSrcRect, mDestRect, mStickerPaint);
        }
    }

    /**
     * Receives the sampled color while the view is in spoid mode.
     */
    public interface Callback {
        void onSpoidColorChange(int color);
    }

    /**
     * Samples in order: committed drawing, then the flood-fill image in coloring mode, then the
     * background bitmap, then the default background color; a zero result moves to the next
     * source.
     */
    private int getSpoidColor(float x, float y) {
        int result = mDefaultBackgroundColor;

        try {
            if (mDoubleBufferBitmap != null) {
                Util.getBitmapSize(mDoubleBufferBitmap, mSrcRect);

                if (mSrcRect.contains((int) x, (int) y)) {
                    result = mDoubleBufferBitmap.getPixel((int) x, (int) y);
                }
            }

            if (result == 0) {
                if (mbColoringMode) {
                    // No bounds check here; an out-of-range point raises an exception that the
                    // catch below absorbs, keeping the result found so far.
                    result = mFloodFiller.getImage().getPixel((int) x, (int) y);
                }
            }

            if (result == 0) {
                if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
                    // Maps view coordinates into background bitmap coordinates; with a 1080-wide
                    // view and 540-wide bitmap the factor is 2, so x = 301 becomes (int)(150.5 +
                    // 0.5) = 151.
                    float pixelFactorX = (float) getWidth() / (float) mBackgroundBitmap.getWidth();
                    float pixelFactorY = (float) getHeight() / (float) mBackgroundBitmap.getHeight();
                    int newPosX = (int) (x / pixelFactorX + 0.5f);
                    int newPosY = (int) (y / pixelFactorY + 0.5f);
                    Util.getBitmapSize(mBackgroundBitmap, mSrcRect);

                    if (mSrcRect.contains(newPosX, newPosY)) {
                        result = mBackgroundBitmap.getPixel(newPosX, newPosY);
                    }
                }
            }

        } catch (Exception e) {
        }

        if (result == 0) {
            //Default color
            result = mDefaultBackgroundColor;
        }

        //Set color full alpha
        result = result | 0xFF000000;

        return result;
    }

    /**
     * Only fills pixels matching the transparent target color; the eraser color fills with
     * transparent instead of itself.
     */
    private void setFill(float x, float y) {
        if (mDrawType == 5 && mFloodFiller != null) {
            mFloodFiller.setTargetColor(Color.TRANSPARENT);

            int currentColor = Color.TRANSPARENT;

            if (mCurrentColor == 0x22222222) {
                mFloodFiller.setFillColor(Color.TRANSPARENT);
            } else {
                mFloodFiller.setFillColor(mCurrentColor);
                currentColor = mCurrentColor;
            }

            Misc.playEffectSound(getContext(), 3);

            // The color under the point before filling is saved so undo can flood the same area
            // back with it.
            if (mFloodFiller.isEnableFill((int) x, (int) y, currentColor)) {
                int oldColor = mFloodFiller.getDestPixelColor((int) x, (int) y);
                mFloodFiller.floodFill((int) x, (int) y);

                ItemUndo itemUndo = new ItemUndo();
                itemUndo.drawType = mDrawType;
                itemUndo.color = mCurrentColor;
                itemUndo.posX = x;
                itemUndo.posY = y;
                itemUndo.oldColor = oldColor;
                mItemUndos.add(itemUndo);
            }
        }
    }

    public void setColoringMode(boolean bColoringMode) {
        mbColoringMode = bColoringMode;
    }

    /**
     * The previous alpha is restored after setColor so a translucent pen type survives a color
     * change; setColor on a Paint would otherwise replace alpha with the new color's.
     */
    public void setColor(int color) {
        mCurrentColor = color;
        int alpha = mPaint.getAlpha();
        mPaint.setColor(mCurrentColor);
        mPaint.setAlpha(alpha);
    }

    public void setPenSize(float size) {
        mPaint.setStrokeWidth(size);
        mPopupPaint.setStrokeWidth(size);
        mErasePaint.setStrokeWidth(size);
        // The sub paint gets a quarter of the pen width, passed through Util.getPixel, so it stays
        // thinner than the main stroke.
        mSubPaint.setStrokeWidth(Util.getPixel(getContext(), size / 4));

        invalidate();
    }

    public void setStickerSize(float size) {
        // Rounds to the nearest pixel, so 12.6 becomes 13.
        mStickerSize = (int) (size + 0.5f);
        invalidate();
    }

    /**
     * Types 0 to 3, 6 and 7 reset the paints; any other value, such as 4 or 5, only changes
     * mDrawType and leaves the paint settings as they were.
     */
    public void setPenType(int penType) {
        if (penType == 0) {
            mPaint.setAlpha(0xFF);
            mPaint.setXfermode(null);
            mPaint.setMaskFilter(null);
            mSubPaint.setXfermode(null);
        } else if (penType == 3) {
            mPaint.setAlpha(125);
            mPaint.setXfermode(null);
            mPaint.setMaskFilter(null);
            mSubPaint.setXfermode(null);
        } else if (penType == 1) {
            mPaint.setAlpha(0xFF);
            mPaint.setXfermode(null);
            mPaint.setMaskFilter(null);
            // The mask filter is cleared first and then set, so only the blur remains.
            mPaint.setMaskFilter(mBlurFilter);
            mSubPaint.setXfermode(null);
        } else if (penType == 2) {
            mPaint.setAlpha(0xFF);
            mPaint.setXfermode(null);
            mPaint.setMaskFilter(null);
            // SRC_ATOP on the sub paint is what keeps tiled glitter inside the stroke in onDraw
            // and touchUp.
            mSubPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        } else if (penType == 6) {
            mPaint.setAlpha(0xFF);
            mPaint.setXfermode(null);
            mPaint.setMaskFilter(mEmbossFilter);
            mSubPaint.setXfermode(null);
        } else if (penType == 7) {
            mPaint.setAlpha(0xFF);
            mPaint.setXfermode(null);
            mPaint.setMaskFilter(mSprayFilter);
            mSubPaint.setXfermode(null);
        }
        mDrawType = penType;
    }

    public void setStickerBitmap(ItemSticker itemSticker, Bitmap stickerBitmap) {
        mItemSticker = itemSticker;
        mStickerBitmap = stickerBitmap;
        // Setting white moves the color off the eraser value, which every sticker branch checks
        // before stamping.
        mCurrentColor = Color.WHITE;
    }

    public void setColoringBitmap(Bitmap bitmap) {
        // Before onSizeChanged has created the coloring bitmap, the image is kept for it. The
        // image is stretched to the full view size before the flood filler is built on it.
        if (mColoringBackgroundBitmap != null) {
            Util.getBitmapSize(bitmap, mSrcRect);
            Util.getBitmapSize(mColoringBackgroundBitmap, mDestRect);

            //Draw background
            mColoringBackgroundCanvas.drawBitmap(bitmap, mSrcRect, mDestRect, mColoringPaint);
            // A new flood filler is built on the coloring background each time line art is
            // applied, replacing any previous filler.
            mFloodFiller = new QueueLinearFloodFiller(mColoringBackgroundBitmap);
        } else {
            mPendingColoringBitmap = bitmap;
        }
    }

    public void onPressEraseButton(boolean bPress) {
        // Each press starts its own band, with sound on or off.
        if (bPress) {
            mEraseSliderMinPosition = Float.MIN_VALUE;
            mEraseSliderMaxPosition = 0;
        }

        // Particles and sound are tied to the sound setting, but the undo entry below is pushed on
        // release regardless.
        if (Static.enableSound) {
            if (bPress) {
                getLocationInWindow(mViewLocationInWindow);
                mParticleSystemErase = new ParticleSystem((Activity) getContext(), 200, TWINKLE_HEARTS[Util.getIntRandom(0, TWINKLE_HEARTS.length - 1)], 1500, R.id.draw_view);
                mParticleSystemErase.setScaleRange(0.7f, 1.3f);
                mParticleSystemErase.setRotationSpeedRange(90, 180);
                mParticleSystemErase.setSpeedByComponentsRange(0, 0,0.05f, 0.3f);
                mParticleSystemErase.setFadeOut(200, new AccelerateInterpolator());
                // Stars start at a random horizontal spot along the top edge of the view.
                mParticleSystemErase.emit(Util.getIntRandom(0, getWidth()) + mViewLocationInWindow[0], mViewLocationInWindow[1], 50);
                Misc.playEffectSound(getContext(), 0);
            } else {
                if (mParticleSystemErase != null) {
                    mParticleSystemErase.stopEmitting();
                }
            }
        }

        //Push undo
        if (!bPress) {
            // One band entry covers the whole press, from the smallest min to the largest max
            // reported by erase; a press with no erase calls saves the reset values.
            ItemUndo itemUndo = new ItemUndo();
            itemUndo.drawType = 8;
            itemUndo.eraseMinPosition = mEraseSliderMinPosition;
            itemUndo.eraseMaxPosition = mEraseSliderMaxPosition;
            mItemUndos.add(itemUndo);
        }
    }

    /**
     * Clears a full-width band between min and max in the committed buffer, switching the eraser
     * paint to fill and back so stroke erasing is unaffected.
     */
    public void erase(float min, float max, float currentPos) {
        if (Static.enableSound && mParticleSystemErase != null) {
            getLocationInWindow(mViewLocationInWindow);
            mParticleSystemErase.updateEmitPoint(Util.getIntRandom(0, getWidth()) + mViewLocationInWindow[0], (int) currentPos + mViewLocationInWindow[1]);
        }

        mErasePaint.setStyle(Paint.Style.FILL);
        mDoubleBufferCanvas.save();
        mDoubleBufferCanvas.drawRect(0, min, getWidth(), max, mErasePaint);
        mDoubleBufferCanvas.restore();
        mErasePaint.setStyle(Paint.Style.STROKE);

        //Save erase min max position
        if (mEraseSliderMinPosition == Float.MIN_VALUE) {
            mEraseSliderMinPosition = min;
        } else {
            if (min < mEraseSliderMinPosition) {
                mEraseSliderMinPosition = min;
            }
        }

        if (max > mEraseSliderMaxPosition) {
            mEraseSliderMaxPosition = max;
        }

        invalidate();
    }

    /**
     * Releases the bitmaps this view owns; the background bitmap and the sticker from
     * setStickerBitmap are not recycled here. onDraw's null check on the double buffer stops
     * drawing afterwards.
     */
    public void recycleBitmap() {
        if (mDoubleBufferBitmap != null) {
            mDoubleBufferBitmap.recycle();
            mDoubleBufferBitmap = null;
        }

        if (mSubDoubleBufferBitmap != null) {
            mSubDoubleBufferBitmap.recycle();
            mSubDoubleBufferBitmap = null;
        }

        if (mColoringBackgroundBitmap != null) {
            mColoringBackgroundBitmap.recycle();
            mColoringBackgroundBitmap = null;
        }

        if (mFloodFiller != null) {
            mFloodFiller.recycleBitmap();
        }

        if (mGlitterBitmap != null) {
            mGlitterBitmap.recycle();
            mGlitterBitmap = null;
        }

        for (int i = 0; i < mRainbowBitmaps.length; i++) {
            if (mRainbowBitmaps[i] != null) {
                mRainbowBitmaps[i].recycle();
                mRainbowBitmaps[i] = null;
            }
        }

        if (mPenSizePopupBitmap != null) {
            // The nine-patch is dropped with its bitmap because it draws from that bitmap.
            mPenSizePopupNinePatch = null;
            mPenSizePopupBitmap.recycle();
            mPenSizePopupBitmap = null;
        }

        if (mUndoStickerBitmap != null) {
            mUndoStickerBitmap.recycle();
            mUndoStickerBitmap = null;
        }
    }

    public void setSoundEnable(boolean bEnableSound) {
        if (!bEnableSound) {
            Misc.stopEffectSound(getContext(), 0);
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void onThicknessPressed(boolean bPressed) {
        mbShowPopup = bPressed;

        invalidate();
    }

    /**
     * Draws the size preview popup centered on the given canvas; it is not called from onDraw, so
     * the caller decides when it appears.
     */
    public void drawPopup(Canvas canvas) {
        if (mbShowPopup) {
            if (mDrawType == 4 && mCurrentColor != 0x22222222) {
                // Sticker mode uses a 350 by 300 popup and shows the sticker at its current size,
                // offset from the center.
                mDestRect.left = (getWidth() / 2) - (Util.getPixel(getContext(), 350) / 2);
                mDestRect.top = (getHeight() / 2) - (Util.getPixel(getContext(), 300) / 2);
                mDestRect.right = mDestRect.left + Util.getPixel(getContext(), 350);
                mDestRect.bottom = mDestRect.top + Util.getPixel(getContext(), 300);
                mPenSizePopupNinePatch.draw(canvas, mDestRect, mPopupPaint);

                //Draw Sticker Thumbnail
                if (mStickerBitmap != null) {
                    drawSticker(canvas, mStickerBitmap, mStickerSize, mDestRect.centerX() + Util.getPixel(getContext(), 10), mDestRect.centerY() - Util.getPixel(getContext(), 10), false);
                }
            } else {
                mDestRect.left = (getWidth() / 2) - (Util.getPixel(getContext(), 254.5f) / 2);
                mDestRect.top = (getHeight() / 2) - (Util.getPixel(getContext(), 213.5f) / 2);
                mDestRect.right = mDestRect.left + Util.getPixel(getContext(), 254.5f);
                mDestRect.bottom = mDestRect.top + Util.getPixel(getContext(), 213.5f);
                mPenSizePopupNinePatch.draw(canvas, mDestRect, mPopupPaint);
                // The point is drawn with the popup paint, whose stroke width is the pen size and
                // cap is round, so it shows the brush thickness.
                canvas.drawPoint(mDestRect.centerX() + Util.getPixel(getContext(), 8), mDestRect.centerY() - Util.getPixel(getContext(), 10), mPopupPaint);
            }
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
    }

    /**
     * Returns false only when the history is empty.
     */
    public boolean undo() {
        boolean bUndoSuccess = false;
        if (mItemUndos.size() > 0) {
            ItemUndo itemRemoveUndo = mItemUndos.remove(mItemUndos.size() - 1);

            // A fill is undone by flooding the same point with the color saved before the fill,
            // without touching the committed buffer.
            if (itemRemoveUndo.drawType == 5) {
                mFloodFiller.setTargetColor(Color.TRANSPARENT);
                mFloodFiller.setFillColor(itemRemoveUndo.oldColor);
                mFloodFiller.floodFill((int) itemRemoveUndo.posX, (int) itemRemoveUndo.posY);

                invalidate();
                bUndoSuccess = true;
            } else {
                // Any other undo clears the buffer and redraws every remaining entry, skipping
                // fills since those live in the flood filler.
                clearDoubleBuffer();

                for (int i = 0; i < mItemUndos.size(); i++) {
                    ItemUndo itemUndo = mItemUndos.get(i);
                    if (itemUndo.drawType == 5) {
                        continue;
                    }

                    // An eraser entry is replayed as the eraser whatever its draw type, as it was
                    // drawn. A rainbow-colored entry is replayed through the mask whatever its draw
                    // type, using the mask image saved with the entry.
                    if (itemUndo.color == 0x22222222) {
                        mDoubleBufferCanvas.drawPath(itemUndo.path, itemUndo.paint);
                    } else if (itemUndo.color == 0x11111111) {
                        //When rainbow, use mask
                        mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                        mSubDoubleBufferCanvas.drawPath(itemUndo.path, itemUndo.paint);
                        mSrcRect.left = 0;
                        mSrcRect.top = 0;
                        mSrcRect.right = mRainbowBitmaps[itemUndo.rainbowIndex].getWidth();
                        mSrcRect.bottom = mRainbowBitmaps[itemUndo.rainbowIndex].getHeight();
                        mDestRect.left = 0;
                        mDestRect.top = 0;
                        mDestRect.right = mSubDoubleBufferBitmap.getWidth();
                        mDestRect.bottom = mSubDoubleBufferBitmap.getHeight();
                        mSubDoubleBufferCanvas.drawBitmap(mRainbowBitmaps[itemUndo.rainbowIndex], mSrcRect, mDestRect, mRainbowPaint);
                        mDoubleBufferCanvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, itemUndo.paint);
                    } else if (itemUndo.drawType == 1) {
                        mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                        mSubDoubleBufferCanvas.drawPath(itemUndo.path, itemUndo.paint);
                        mSubDoubleBufferCanvas.drawPath(itemUndo.path, itemUndo.subPaint);
                        mDoubleBufferCanvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);
                    } else if (itemUndo.drawType == 2) {
                        mSubDoubleBufferBitmap.eraseColor(Color.TRANSPARENT);
                        mSubDoubleBufferCanvas.drawPath(itemUndo.path, itemUndo.paint);
                        int j;
                        // Consecutive non-eraser glitter entries are merged into one scratch layer
                        // so the glitter is tiled once for the group; the loop index then
                        // continues from the last merged entry.
                        for (j = i + 1; j < mItemUndos.size(); j++) {
                            ItemUndo itemGlitterUndo = mItemUndos.get(j);
                            if (itemGlitterUndo.drawType == 2 && itemGlitterUndo.color != 0x22222222) {
                                //Draw many glitter paths
                                i = j;
                                mSubDoubleBufferCanvas.drawPath(itemGlitterUndo.path, itemGlitterUndo.paint);
                            } else {
                                break;
                            }
                        }
                        // j stops either at the first non-glitter entry or at the list end, so i =
                        // j - 1 points at the last merged entry and the outer loop resumes after
                        // it.
                        i = j - 1;

                        int columns = (getWidth() / mGlitterBitmap.getWidth()) + 1;
                        int rows = (getHeight() / mGlitterBitmap.getHeight()) + 1;
                        for (j = 0; j < columns; j++) {
                            for (int k = 0; k < rows; k++) {
                                // The first entry's sub paint tiles glitter for the whole group.
                                mSubDoubleBufferCanvas.drawBitmap(mGlitterBitmap, j * mGlitterBitmap.getWidth(), k * mGlitterBitmap.getHeight(), itemUndo.subPaint);
                            }
                        }
                        mDoubleBufferCanvas.drawBitmap(mSubDoubleBufferBitmap, 0, 0, mDoubleBufferPaint);
                    } else if (itemUndo.drawType == 8) {
                        // Replays an erase band with the shared eraser paint, restoring its stroke
                        // style afterwards.
                        mErasePaint.setStyle(Paint.Style.FILL);
                        mDoubleBufferCanvas.save();
                        mDoubleBufferCanvas.drawRect(0, itemUndo.eraseMinPosition, getWidth(), itemUndo.eraseMaxPosition, mErasePaint);
                        mDoubleBufferCanvas.restore();
                        mErasePaint.setStyle(Paint.Style.STROKE);
                    } else if (itemUndo.drawType == 4) {
                        if (itemUndo.itemSticker != null) {
                            // Only one decoded sticker is kept for replay, matched by
                            // group and lastModified. Consecutive entries with the same sticker reuse it,
                            // while a different sticker causes the old bitmap to be recycled
                            // before decoding. groupId 0 decodes filePath as given, 1 decodes a
                            // resource id, and any other value decodes a file under
                            // Const.PATH_STICKER_IMAGE.
                            if (mUndoItemSticker != null && mUndoItemSticker.groupId == itemUndo.itemSticker.groupId
                                    && mUndoItemSticker.lastModified == itemUndo.itemSticker.lastModified) {
                                //Using old sticker in memory
                                drawSticker(mDoubleBufferCanvas, mUndoStickerBitmap, itemUndo.stickerSize, itemUndo.posX, itemUndo.posY, false);
                            } else {
                                if (mUndoStickerBitmap != null) {
                                    mUndoStickerBitmap.recycle();
                                    mUndoStickerBitmap = null;
                                }

                                mUndoItemSticker = itemUndo.itemSticker;

                                if (mUndoItemSticker.groupId == 0) {
                                    mUndoStickerBitmap = BitmapFactory.decodeFile(mUndoItemSticker.filePath);
                                } else if (mUndoItemSticker.groupId == 1) {
                                    mUndoStickerBitmap = BitmapFactory.decodeResource(getResources(), mUndoItemSticker.resourceId);
                                } else {
                                    mUndoStickerBitmap = BitmapFactory.decodeFile(Const.PATH_STICKER_IMAGE + "/" + mUndoItemSticker.filePath);
                                    // As in the live stamp, the thumbnail stands in for a missing
                                    // full image.
                                    if (mUndoStickerBitmap == null) {
                                        mUndoStickerBitmap = BitmapFactory.decodeFile(Const.PATH_STICKER_IMAGE + "/" + mUndoItemSticker.thumbnail);
                                    }
                                }
                                drawSticker(mDoubleBufferCanvas, mUndoStickerBitmap, itemUndo.stickerSize, itemUndo.posX, itemUndo.posY, false);
                            }
                        }
                    } else {
                        // Plain strokes and types 6 and 7 are replayed straight from the saved
                        // path and paint without the scratch layer.
                        mDoubleBufferCanvas.drawPath(itemUndo.path, itemUndo.paint);
                    }
                }

                invalidate();
                bUndoSuccess = true;
            }
        }

        return bUndoSuccess;
    }

    public void setDefalutBackgroundColor(int color) {
        mDefaultBackgroundColor = color;
    }

    /**
     * Ends the current gesture without saving it. The path is dropped, the stroke sound and the
     * glitter stars stop, and later moves and lifts are ignored until the next touch down.
     */
    public void resetTouch() {
        // Acts only on a live gesture; calling it twice in a row does nothing the second time.
        if (mTouchPosX != Float.MIN_VALUE && mTouchPosY != Float.MIN_VALUE) {
            mTouchPosX = Float.MIN_VALUE;
            mTouchPosY = Float.MIN_VALUE;
            mbDrawSticker = false;
            mPath.reset();

            if (mParticleSystem != null) {
                mParticleSystem.stopEmitting();
            }

            Misc.stopEffectSound(getContext(), 1);
            invalidate();
        }
    }
}
