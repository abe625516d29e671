/*
 * Shows a horizontally scrolling strip of colour pens and sticker thumbnails and reports the
 * user's pick to a Callback. The constructors decode the shared tool bitmaps, then init builds one
 * ColorPenView per COLORS entry, followed by the sticker views, in a single LinearLayout, with the
 * stickers hidden at first. After an animated switch, pen type 4 shows only the stickers and any
 * other type shows only the pens. setPenType runs a slide-out animation, and onAnimationEnd swaps
 * visibility, re-reports the selection and slides the strip back in. Selection lives in each
 * view's own selected flag, and the host context is cast to DrawingActivity to ask whether its
 * eraser is active.
 */
package com.solbetix.kidsdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.DrawingActivity;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemStickerGroup;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the click listener for every pen and sticker view it creates and as the listener for
 * its own slide-out and slide-in animations; only the end of the slide-out animation triggers any
 * work.
 */
public class PaletteView extends HorizontalScrollView implements View.OnClickListener, Animation.AnimationListener {

    /**
     * View id given to every sticker view, so onClick can tell a sticker apart from a pen; the
     * ItemSticker itself travels in the view tag.
     */
    private final int ID_MY_STICKER = 101;

    private LinearLayout mContainer;

    private Animation mOutAnimation;
    private Animation mInAnimation;

    /**
     * Current tool type: -1 until setPenType is first called, 4 selects the sticker strip, and 0
     * is the only type for which animated switches keep the pen at position 0 visible.
     */
    private int mPenType = -1;
    /**
     * Filled once in init; afterwards the pen at list position i has index i and colour COLORS[i],
     * and the list order matches the order in the container.
     */
    private ArrayList<ColorPenView> mColorPenViews = new ArrayList<ColorPenView>();
    /**
     * Views for the current sticker group in the group's order, rebuilt by createStickerView; init
     * and onAnimationEnd read get(0), so the list is expected to be non-empty.
     */
    private ArrayList<ImageView> mStickerViews = new ArrayList<ImageView>();

    public Callback mCallback;
    /**
     * Last non-null group passed to createStickerView, returned by getItemStickerGroup.
     */
    private ItemStickerGroup mCurrentStickerGroup;
    /**
     * Built in init before the first createStickerView call, which passes it to every ImageLoader
     * request.
     */
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Plain and selected images for each of the seven pen tools, plus matching info variants, 28
     * in all; they are decoded once per palette and handed by reference to every pen, and
     * recycleBitmap releases them.
     */
    Bitmap bitmapCrayon,bitmapCrayonSelect,bitmapHighlight,bitmapHighlightSelect,bitmapGlitter,bitmapGlitterSelect,
            bitmapBrush,bitmapBrushSelect,bitmapPaint,bitmapPaintSelect,bitmapEmboss,bitmapEmbossSelect,
            bitmapSpray,bitmapSpraySelect,bitmapCrayonInfo,bitmapCrayonSelectInfo,bitmapHighlightInfo,
            bitmapHighlightSelectInfo,bitmapGlitterInfo,bitmapGlitterSelectInfo,bitmapBrushInfo,bitmapBrushSelectInfo,
            bitmapPaintInfo,bitmapPaintSelectInfo,bitmapEmbossInfo,bitmapEmbossSelectInfo,
            bitmapSprayInfo,bitmapSpraySelectInfo;

    /**
     * One pen is created per entry, 61 in all, and a pen's index is its position here, so
     * COLORS[index] is the colour sent to the callback. Entry 0 belongs to the pen that animated
     * switches show only under type 0, and entry 1 is the default chosen by setCallback and
     * whenever pen 0 is hidden.
     */
    private final int[] COLORS = new int[]{
            0x11111111, 0xFF9AAFFF, 0xFF5171FF, 0xFF324CFF, 0xFF001FB5, 0xFF0030E4, 0xFF208EFF, 0xFF4EAEFF,
            0xFF3AD1FF, 0xFF85F9FF, 0xFF00FFFF, 0xFF02FFD1, 0xFF00DBA3, 0xFF00CC6C, 0xFF00A84E, 0xFF005F07, 0xFF009919,
            0xFF00C400, 0xFF00FB00, 0xFF8DFF5C, 0xFFD5FFB0, 0xFFFFFFC0, 0xFFFEFFB5, 0xFFFFFF3F, 0xFFFEF64A, 0xFFE2D700, 0xFFBD9600, 0xFF8F4500,
            0xFF683200, 0xFF431F00, 0xFFA54E00, 0xFFDD6D00, 0xFFFF8000, 0xFFFFA742, 0xFFFFCE97, 0xFFFFE5C6, 0xFFFFBA8A, 0xFFFF966F, 0xFFFF7F47, 0xFFFF442C,
            0xFFFF0000, 0xFFD30000, 0xFF850015, 0xFF580019, 0xFF8B0036, 0xFFE23860, 0xFFEF68A5, 0xFFFD98C6, 0xFFF4BBFF, 0xFFFF88FF, 0xFFFF36FF,
            0xFFD900E4, 0xFFAE36FF, 0xFF8219FA, 0xFF5D1599, 0xFF33007F, 0xFF000000, 0xFF3B3B3B, 0xFF6E6E6E, 0xFFAEAEAE, 0xFFFFFFFF
    };

    /**
     * Each constructor decodes the same 28 bitmaps before calling init, because init hands them to
     * every pen it creates; calling init first would give the pens null images.
     */
    public PaletteView(Context context) {
        super(context);

        bitmapCrayon = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_transparency);
        bitmapCrayonSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_transparency_click);
        bitmapHighlight = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_transparency);
        bitmapHighlightSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_transparency_click);
        bitmapGlitter = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_transparency);
        bitmapGlitterSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_transparency_click);
        bitmapBrush = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_transparency);
        bitmapBrushSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_transparency_click);
        bitmapPaint = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_transparency);
        bitmapPaintSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_transparency_click);
        bitmapEmboss = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_unclick);
        bitmapEmbossSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_click);
        bitmapSpray = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_unclick);
        bitmapSpraySelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_click);
        //위치 안내창
        bitmapCrayonInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_info);
        bitmapCrayonSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_info_click);
        bitmapHighlightInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_info);
        bitmapHighlightSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_info_click);
        bitmapGlitterInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_info);
        bitmapGlitterSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_info_click);
        bitmapBrushInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_info);
        bitmapBrushSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_info_click);
        bitmapPaintInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_info);
        bitmapPaintSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_info_click);
        bitmapEmbossInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_info_unclick);
        bitmapEmbossSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_info_click);
        bitmapSprayInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_info_unclick);
        bitmapSpraySelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_info_click);

        init();
    }

    /**
     * Used when the palette is inflated from layout XML; the attributes reach only the superclass,
     * and the setup otherwise matches the one-argument constructor.
     */
    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapCrayon = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_transparency);
        bitmapCrayonSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_transparency_click);
        bitmapHighlight = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_transparency);
        bitmapHighlightSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_transparency_click);
        bitmapGlitter = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_transparency);
        bitmapGlitterSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_transparency_click);
        bitmapBrush = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_transparency);
        bitmapBrushSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_transparency_click);
        bitmapPaint = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_transparency);
        bitmapPaintSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_transparency_click);
        bitmapEmboss = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_unclick);
        bitmapEmbossSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_click);
        bitmapSpray = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_unclick);
        bitmapSpraySelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_click);
        //위치 안내창
        bitmapCrayonInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_info);
        bitmapCrayonSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_info_click);
        bitmapHighlightInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_info);
        bitmapHighlightSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_info_click);
        bitmapGlitterInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_info);
        bitmapGlitterSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_info_click);
        bitmapBrushInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_info);
        bitmapBrushSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_info_click);
        bitmapPaintInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_info);
        bitmapPaintSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_info_click);
        bitmapEmbossInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_info_unclick);
        bitmapEmbossSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_info_click);
        bitmapSprayInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_info_unclick);
        bitmapSpraySelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_info_click);

        init();
    }


    /**
     * Same setup, with a default style attribute also passed to the superclass.
     */
    public PaletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapCrayon = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_transparency);
        bitmapCrayonSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_transparency_click);
        bitmapHighlight = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_transparency);
        bitmapHighlightSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_transparency_click);
        bitmapGlitter = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_transparency);
        bitmapGlitterSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_transparency_click);
        bitmapBrush = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_transparency);
        bitmapBrushSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_transparency_click);
        bitmapPaint = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_transparency);
        bitmapPaintSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_transparency_click);
        bitmapEmboss = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_unclick);
        bitmapEmbossSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_click);
        bitmapSpray = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_unclick);
        bitmapSpraySelect = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_click);
        //위치 안내창
        bitmapCrayonInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_info);
        bitmapCrayonSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpencil_drawing_info_click);
        bitmapHighlightInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_info);
        bitmapHighlightSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_neon1_drawing_info_click);
        bitmapGlitterInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_info);
        bitmapGlitterSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_glitter_drawing_info_click);
        bitmapBrushInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_info);
        bitmapBrushSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_brush_drawing_info_click);
        bitmapPaintInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_info);
        bitmapPaintSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_paint_drawing_info_click);
        bitmapEmbossInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_info_unclick);
        bitmapEmbossSelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_pen1_tool_drawing_info_click);
        bitmapSprayInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_info_unclick);
        bitmapSpraySelectInfo = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_spray_tool_drawing_info_click);
        init();
    }

    private void init() {
        // Hides the scroll bar and turns off the over-scroll effect, so the strip scrolls only by
        // dragging.
        setHorizontalScrollBarEnabled(false);

        setOverScrollMode(OVER_SCROLL_NEVER);

        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // The container is as wide as its children and as tall as one pen; its bottom-left gravity
        // aligns any child shorter than the container to the bottom edge.
        addView(mContainer, LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.pen_view_height));

        int i, len;
        // Creates one pen per entry in COLORS.
        for (i = 0, len = COLORS.length; i < len; i++) {
            // All 61 pens share the same bitmap objects instead of decoding their own copies.
            final ColorPenView colorView = new ColorPenView(getContext());
            colorView.setBitmapCrayon(bitmapCrayon, bitmapCrayonSelect);
            colorView.setBitmapHighLighter(bitmapHighlight, bitmapHighlightSelect);
            colorView.setBitmapGlitter(bitmapGlitter, bitmapGlitterSelect);
            colorView.setBitmapBrush(bitmapBrush, bitmapBrushSelect);
            colorView.setBitmapPaint(bitmapPaint, bitmapPaintSelect);
            colorView.setBitmapEmboss(bitmapEmboss, bitmapEmbossSelect);
            colorView.setBitmapSpray(bitmapSpray, bitmapSpraySelect);

            colorView.setBitmapCrayonInfo(bitmapCrayonInfo, bitmapCrayonSelectInfo);
            colorView.setBitmapHighLighterInfo(bitmapHighlightInfo, bitmapHighlightSelectInfo);
            colorView.setBitmapGlitterInfo(bitmapGlitterInfo, bitmapGlitterSelectInfo);
            colorView.setBitmapBrushInfo(bitmapBrushInfo, bitmapBrushSelectInfo);
            colorView.setBitmapPaintInfo(bitmapPaintInfo, bitmapPaintSelectInfo);
            colorView.setBitmapEmbossInfo(bitmapEmbossInfo, bitmapEmbossSelectInfo);
            colorView.setBitmapSprayInfo(bitmapSprayInfo, bitmapSpraySelectInfo);
            mColorPenViews.add(colorView);
        }

        // move the last pen to the front
        ColorPenView colorView = mColorPenViews.remove(mColorPenViews.size() - 1);
        mColorPenViews.add(0, colorView);

        // Index and colour are assigned by list position after the reorder, so position, index and
        // COLORS entry always agree; for example the pen at position 1 gets index 1 and colour
        // COLORS[1].
        for (i = 0, len = COLORS.length; i < len; i++) {
            colorView = mColorPenViews.get(i);
            colorView.setIndex(i);
            colorView.setColor(COLORS[i]);
            colorView.setOnClickListener(this);
            // Every pen gets the same fixed size from pen_view_width and pen_view_height and is
            // added before any sticker, so the pens always come first in the strip.
            mContainer.addView(colorView, getResources().getDimensionPixelSize(R.dimen.pen_view_width), getResources().getDimensionPixelSize(R.dimen.pen_view_height));
        }

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // An inSampleSize of 8 makes the decoder keep every eighth pixel in each direction, so an
        // 800 by 800 thumbnail decodes to 100 by 100, a 64th of the pixels.
        decodingOptions.inSampleSize = 8;

        // Universal Image Loader caches loaded thumbnails in memory and on disk, and it applies
        // the EXIF orientation stored in the file when decoding.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(decodingOptions)
                .considerExifParams(true)
                .build();

        ArrayList<ItemStickerGroup> itemStickerGroups = Misc.getStickerGroupData();
        // The stored group id defaults to 1 when none has been saved; the group found by that id
        // is used only if it has at least one sticker, otherwise the static group is shown.
        int stickerGroupId = Preference.getInstance(getContext()).getConfig("SELECT_STICKER_GROUP_ID", 1);
        ItemStickerGroup itemStickerGroup = Misc.findItemStickerGroup(itemStickerGroups, stickerGroupId);

        if (itemStickerGroup != null && itemStickerGroup.itemStickers.size() > 0) {
            createStickerView(itemStickerGroup);
        } else {
            createStickerView(Misc.getStaticStickerGroup());
        }

        // Stickers start hidden because the palette opens on the pens; they become visible only
        // when onAnimationEnd handles pen type 4.
        for (ImageView stickerView : mStickerViews) {
            stickerView.setVisibility(GONE);
        }

        // Preselects the first sticker so that switching to pen type 4 has a sticker to report
        // even if the user never tapped one; this needs at least one sticker view.
        mStickerViews.get(0).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Pens are recognised by type and stickers by the shared ID_MY_STICKER id; clicks on any
        // other view do nothing.
        if (v instanceof ColorPenView) {
            // The effect sound plays only when the tapped view was not already selected, so
            // tapping the current pen again is silent but still re-reports its colour.
            if (!v.isSelected()) {
                Misc.playEffectSound(getContext(), 3);
            }

            // resetSelected clears the stickers under type 4 and the pens under any other type,
            // before the tapped pen is marked selected.
            resetSelected();
            v.setSelected(true);

            if (mCallback != null) {
                final ColorPenView colorView = (ColorPenView) v;
                int index = colorView.getIndex();
                mCallback.onColorChange(COLORS[index]);
            }
        } else if (v.getId() == ID_MY_STICKER) {
            if (!v.isSelected()) {
                Misc.playEffectSound(getContext(), 3);
            }

            // Sticker selection is cleared directly here, and resetSelected then also clears the
            // pens when the type is not 4, so only the tapped sticker stays selected.
            for (ImageView stickerView : mStickerViews) {
                stickerView.setSelected(false);
            }

            resetSelected();

            v.setSelected(true);

            // This branch calls the callback without a null check, so a non-null callback must be
            // set through setCallback before stickers can be tapped.
            mCallback.onStickerChange((ItemSticker) v.getTag());
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The slide-in animation shares this listener but fails this check, so only the slide-out
        // does work here. mPenType already holds the new type, because setPenType stores it as
        // soon as the animation starts.
        if (animation.equals(mOutAnimation)) {
            // Type 4 hides all pens and shows all stickers; any other type passes the new type to
            // every pen, shows the pens and hides the stickers.
            if (mPenType == 4) {
                for (ColorPenView colorView : mColorPenViews) {
                    colorView.setVisibility(GONE);
                }

                for (ImageView stickerView : mStickerViews) {
                    stickerView.setVisibility(VISIBLE);
                }
            } else {
                for (ColorPenView colorView : mColorPenViews) {
                    colorView.setPenType(mPenType);
                    colorView.setVisibility(VISIBLE);
                }

                for (ImageView stickerView : mStickerViews) {
                    stickerView.setVisibility(GONE);
                }

                // Leaving type 0 hides pen 0. If pen 0 was selected, selection moves to pen 1 and
                // COLORS[1] is reported, so a hidden pen is never the active one.
                if (mPenType != 0) {
                    if (mColorPenViews.get(0).isSelected()) {
                        mColorPenViews.get(0).setSelected(false);

                        if (mCallback != null) {
                            mColorPenViews.get(1).setSelected(true);
                            mCallback.onColorChange(COLORS[1]);
                        }
                    }

                    mColorPenViews.get(0).setVisibility(GONE);
                } else {
                    mColorPenViews.get(0).setVisibility(VISIBLE);
                }
            }

            // The current choice is re-reported unless the DrawingActivity says its eraser is
            // selected; in that case the selection in the visible strip is cleared. The cast needs
            // the view's context to be a DrawingActivity.
            if (mPenType == 4) {
                if (!((DrawingActivity) getContext()).isEraserSelected()) {
                    boolean bSelected = false;
                    for (ImageView stickerView : mStickerViews) {
                        if (stickerView.isSelected()) {
                            // For stickers, white is reported as the colour before the sticker
                            // itself.
                            mCallback.onColorChange(Color.WHITE);
                            mCallback.onStickerChange((ItemSticker) stickerView.getTag());
                            bSelected = true;
                            break;
                        }
                    }

                    // If no sticker is selected, the first one is selected and reported, so type 4
                    // with the eraser off always ends with a sticker active.
                    if (!bSelected) {
                        mStickerViews.get(0).setSelected(true);
                        mCallback.onColorChange(Color.WHITE);
                        mCallback.onStickerChange((ItemSticker) mStickerViews.get(0).getTag());
                    }
                } else {
                    resetSticker();
                }
            } else {
                //지우개 표시가 안되여있는 경우
                if (!((DrawingActivity) getContext()).isEraserSelected()) {
                    boolean bSelected = false;

                    // Reports the colour of the first selected pen in list order, which is also
                    // index order.
                    for (ColorPenView colorView : mColorPenViews) {
                        if (colorView.isSelected()) {
                            mCallback.onColorChange(COLORS[colorView.getIndex()]);
                            bSelected = true;
                            break;
                        }
                    }

                    // With no pen selected, type 0 falls back to pen 0 and every other type to pen
                    // 1, the first pen those types keep visible; for example, switching to type 2
                    // selects position 1 and reports COLORS[1].
                    if (!bSelected) {
                        if (mPenType == 0) {
                            mColorPenViews.get(0).setSelected(true);
                            mCallback.onColorChange(COLORS[mColorPenViews.get(0).getIndex()]);
                        } else {
                            mColorPenViews.get(1).setSelected(true);
                            mCallback.onColorChange(COLORS[mColorPenViews.get(1).getIndex()]);
                        }
                    }

                } else {
                    resetColor();
                }
            }

            // Tells the host that the out animation has finished and the strip now shows the new
            // tool, before the slide-in starts.
            if (mCallback != null) {
                mCallback.onToolChangeOutAnimationEnd();
            }

            // The slide-in animation is loaded once and reused; reset lets the same instance play
            // again from the start.
            if (mInAnimation == null) {
                mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_to_top);
            }

            mInAnimation.reset();
            mInAnimation.setAnimationListener(this);
            startAnimation(mInAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * A non-null callback causes pen 1 to be selected and COLORS[1] to be reported at once, so the
     * host starts with a colour; selections made earlier are not cleared. Passing null only stores
     * null.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;

        if (mCallback != null) {
            mColorPenViews.get(1).setSelected(true);
            mCallback.onColorChange(COLORS[1]);
        }
    }

    /**
     * Receiver in the host. onColorChange gets an ARGB value from COLORS or white, onStickerChange
     * gets the ItemSticker from a view tag, and onToolChangeOutAnimationEnd fires once per
     * completed animated tool switch.
     */
    public interface Callback {
        void onColorChange(int color);

        void onStickerChange(ItemSticker itemSticker);

        void onToolChangeOutAnimationEnd();
    }

    /**
     * Clears only the selection of the strip that the current type uses: stickers for type 4, pens
     * for any other type.
     */
    public void resetSelected() {
        if (mPenType == 4) {
            resetSticker();
        } else {
            resetColor();
        }
    }

    public void resetColor() {
        for (ColorPenView colorView : mColorPenViews) {
            colorView.setSelected(false);
        }
    }

    public void resetSticker() {
        for (ImageView stickerView : mStickerViews) {
            stickerView.setSelected(false);
        }
    }

    /**
     * A call with the current type does nothing. The first call applies the type at once without
     * animation; later calls store the new type and start the slide-out, leaving the visibility
     * swap and reselection to onAnimationEnd.
     */
    public void setPenType(int penType) {
        if (mPenType != penType) {
            if (mPenType != -1) {
                if (mOutAnimation == null) {
                    mOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top_to_bottom);
                }

                mOutAnimation.reset();
                mOutAnimation.setAnimationListener(this);
                startAnimation(mOutAnimation);

                // The type is stored right after the animation starts, so getPenType and
                // resetSelected already see the new type while the strip is still sliding out.
                mPenType = penType;
            } else {
                mPenType = penType;

                for (ColorPenView colorView : mColorPenViews) {
                    colorView.setPenType(mPenType);
                }

                // On the first call, pen 0 is hidden only for types 5 and 1; under any other first
                // type it stays visible until a later animated switch.
                if (mPenType == 5 || mPenType == 1) {
                    mColorPenViews.get(0).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Recycles each shared tool bitmap once and nulls its field, so a second call skips it, then
     * asks each pen to release its bitmaps. Call it only when the palette is being discarded: the
     * pens were handed these same bitmaps, and a recycled bitmap cannot be drawn.
     */
    public void recycleBitmap() {
        if (bitmapCrayon != null) {
            bitmapCrayon.recycle();
            bitmapCrayon = null;
        }

        if (bitmapCrayonSelect != null) {
            bitmapCrayonSelect.recycle();
            bitmapCrayonSelect = null;
        }

        if (bitmapHighlight != null) {
            bitmapHighlight.recycle();
            bitmapHighlight = null;
        }

        if (bitmapHighlightSelect != null) {
            bitmapHighlightSelect.recycle();
            bitmapHighlightSelect = null;
        }

        if (bitmapGlitter != null) {
            bitmapGlitter.recycle();
            bitmapGlitter = null;
        }

        if (bitmapGlitterSelect != null) {
            bitmapGlitterSelect.recycle();
            bitmapGlitterSelect = null;
        }

        if (bitmapBrush != null) {
            bitmapBrush.recycle();
            bitmapBrush = null;
        }

        if (bitmapBrushSelect != null) {
            bitmapBrushSelect.recycle();
            bitmapBrushSelect = null;
        }

        if (bitmapPaint != null) {
            bitmapPaint.recycle();
            bitmapPaint = null;
        }

        if (bitmapPaintSelect != null) {
            bitmapPaintSelect.recycle();
            bitmapPaintSelect = null;
        }

        if (bitmapEmboss != null) {
            bitmapEmboss.recycle();
            bitmapEmboss = null;
        }

        if (bitmapEmbossSelect != null) {
            bitmapEmbossSelect.recycle();
            bitmapEmbossSelect = null;
        }

        if (bitmapSpray != null) {
            bitmapSpray.recycle();
            bitmapSpray = null;
        }

        if (bitmapSpraySelect != null) {
            bitmapSpraySelect.recycle();
            bitmapSpraySelect = null;
        }
        //위치 안내
        if (bitmapCrayonInfo != null){
            bitmapCrayonInfo.recycle();
            bitmapCrayonInfo = null;
        }

        if (bitmapCrayonSelectInfo != null) {
            bitmapCrayonSelectInfo.recycle();
            bitmapCrayonSelectInfo = null;
        }

        if (bitmapHighlightInfo != null){
            bitmapHighlightInfo.recycle();
            bitmapHighlightInfo = null;
        }

        if (bitmapHighlightSelectInfo != null) {
            bitmapHighlightSelectInfo.recycle();
            bitmapHighlightSelectInfo = null;
        }

        if (bitmapGlitterInfo != null){
            bitmapGlitterInfo.recycle();
            bitmapGlitterInfo = null;
        }

        if (bitmapGlitterSelectInfo != null) {
            bitmapGlitterSelectInfo.recycle();
            bitmapGlitterSelectInfo = null;
        }

        if (bitmapBrushInfo != null){
            bitmapBrushInfo.recycle();
            bitmapBrushInfo = null;
        }

        if (bitmapBrushSelectInfo != null) {
            bitmapBrushSelectInfo.recycle();
            bitmapBrushSelectInfo = null;
        }

        if (bitmapPaintInfo != null){
            bitmapPaintInfo.recycle();
            bitmapPaintInfo = null;
        }

        if (bitmapPaintSelectInfo != null) {
            bitmapPaintSelectInfo.recycle();
            bitmapPaintSelectInfo = null;
        }

        if (bitmapEmbossInfo != null){
            bitmapEmbossInfo.recycle();
            bitmapEmbossInfo = null;
        }

        if (bitmapEmbossSelectInfo != null) {
            bitmapEmbossSelectInfo.recycle();
            bitmapEmbossSelectInfo = null;
        }

        if (bitmapSprayInfo != null){
            bitmapSprayInfo.recycle();
            bitmapSprayInfo = null;
        }

        if (bitmapSpraySelectInfo != null) {
            bitmapSpraySelectInfo.recycle();
            bitmapSpraySelectInfo = null;
        }

        for (ColorPenView colorView : mColorPenViews) {
            colorView.recycleBitmap();
        }
    }

    /**
     * Returns -1 until setPenType has been called once.
     */
    public int getPenType() {
        return mPenType;
    }

    /**
     * A null group is ignored and leaves the current stickers in place. Otherwise the group is
     * remembered and all of its sticker views are rebuilt. The new views start visible; init hides
     * them immediately after its own call.
     */
    public void createStickerView(ItemStickerGroup itemStickerGroup) {
        if (itemStickerGroup == null) {
            return;
        }

        // Stored even when mContainer is null, although init creates the container before its own
        // call, so that case does not arise through the constructors.
        mCurrentStickerGroup = itemStickerGroup;

        if (mContainer != null) {
            // Only the previous sticker views are removed; the pens stay in the container, so the
            // new stickers are appended after them.
            for (ImageView oldStickerView : mStickerViews) {
                mContainer.removeView(oldStickerView);
            }

            mStickerViews.clear();

            ImageView stickerView;
            for (ItemSticker itemSticker : itemStickerGroup.itemStickers) {
                stickerView = new StickerView(getContext());
                stickerView.setTag(itemSticker);
                // All stickers share this id and are told apart by their tag.
                stickerView.setId(ID_MY_STICKER);
                stickerView.setOnClickListener(this);
                stickerView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // Group 0 loads thumbnails from local file paths, group 1 uses bundled drawable
                // resources, and every other group downloads each thumbnail by name from the
                // remote sticker service.
                if (itemStickerGroup.groupId == 0) {
                    ImageLoader.getInstance().displayImage("file:///" + itemSticker.filePath, stickerView, mDisplayImageOptions, null);
                } else if (itemStickerGroup.groupId == 1) {
                    stickerView.setImageResource(itemSticker.resourceThumbnailId);
                } else {
                    // Only a completed load does any work; started, failed and cancelled loads
                    // write nothing.
                    ImageLoader.getInstance().displayImage("https://stickers.example/sticker/" + itemSticker.thumbnail, stickerView, mDisplayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The tag on the loaded view identifies whose thumbnail arrived.
                            ItemSticker loadedSticker = (ItemSticker) view.getTag();

                            if (loadedSticker != null) {
                                // cache the downloaded thumbnail locally
                                File file = new File(Const.PATH_STICKER_IMAGE + "/" + loadedSticker.thumbnail);

                                // The file name comes from the sticker data, so the target must
                                // resolve inside the sticker folder before anything is written; a
                                // name that climbs out of the folder is not saved.
                                if (!isInsideFolder(new File(Const.PATH_STICKER_IMAGE), file)) {
                                    return;
                                }

                                // A file is written only when it is missing or zero bytes long; a
                                // zero-length leftover is deleted first, and an existing non-empty
                                // file is kept.
                                if (!file.exists() || file.length() == 0) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Util.saveImageFileFromBitmap(bitmap, file.getAbsolutePath());
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                mStickerViews.add(stickerView);

                // Each thumbnail gets a fixed 45 by 45 slot converted by Util.getPixel; layout is
                // requested and the strip scrolled back to its start after each sticker is added.
                mContainer.addView(stickerView, Util.getPixel(getContext(), 45), Util.getPixel(getContext(), 45));
                mContainer.requestLayout();
                requestLayout();
                scrollTo(0, 0);
            }
        }
    }

    /**
     * Clears all sticker selections, then selects every view whose sticker has the same
     * lastModified value as the argument, so matching goes by that value and not by object. The
     * callback receives the argument even when no view matches; both itemSticker and mCallback
     * must be non-null.
     */
    public void setSticker(ItemSticker itemSticker) {
        resetSticker();

        for (ImageView stickerView : mStickerViews) {
            ItemSticker tag = (ItemSticker) stickerView.getTag();
            if (tag != null && tag.lastModified == itemSticker.lastModified) {
                stickerView.setSelected(true);
            }
        }

        mCallback.onStickerChange(itemSticker);
    }

    public ItemStickerGroup getItemStickerGroup() {
        return mCurrentStickerGroup;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a separator to the
     * folder so a sibling with a shared prefix does not pass. With folder /data/st, /data/st/a.png
     * passes; /data/st2/a.png fails against "/data/st/"; /data/st/../a.png resolves to /data/a.png
     * and fails. An IOException while resolving either path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }
}
