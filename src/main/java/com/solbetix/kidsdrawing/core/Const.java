package com.solbetix.kidsdrawing.core;

import android.os.Environment;

import com.solbetix.kidsdrawing.R;

/**
 * Holds app-wide constants: folder paths under one KidsDrawing folder on external storage, drawing
 * size limits, and resource id tables for colours and stickers.
 */
public class Const {
    /**
     * Evaluated once when the class loads, so every path below stays fixed for the life of the
     * process.
     */
    private static final String PATH_APP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KidsDrawing";

    public static final String PATH_DATA = PATH_APP + "/data";
    public static final String PATH_IMAGE = PATH_APP + "/image";
    public static final String PATH_STICKER = PATH_APP + "/sticker";
    public static final String PATH_STICKER_IMAGE = PATH_APP + "/sticker_image";
    public static final String PATH_MYALBUM = PATH_APP + "/myalbum";

    /**
     * Not final and without an initializer, so they read 0 until some code assigns them.
     */
    public static int DRAW_SIZE_MIN;
    public static int DRAW_SIZE_MAX;
    public static int DRAW_STICKER_SIZE_MIN;
    public static int DRAW_STICKER_SIZE_MAX;

    public static final int[] RESOURCE_COLOR = {
            R.color.color_selector_0, R.color.color_selector_1, R.color.color_selector_2, R.color.color_selector_3,
            R.color.color_selector_4, R.color.color_selector_5, R.color.color_selector_6, R.color.color_selector_7,
            R.color.color_selector_8, R.color.color_selector_9, R.color.color_selector_10, R.color.color_selector_11,
            R.color.color_selector_12, R.color.color_selector_13, R.color.color_selector_14, R.color.color_selector_15,
            R.color.color_selector_16, R.color.color_selector_17, R.color.color_selector_18, R.color.color_selector_19
    };

    /**
     * Paired by index with RESOURCE_STICKER_THUMBNAIL, so both arrays must keep the same length
     * and order.
     */
    public static final int[] RESOURCE_STICKER = {
            R.drawable.sticker_0, R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3
    };

    public static final int[] RESOURCE_STICKER_THUMBNAIL = {
            R.drawable.sticker_thumb_0, R.drawable.sticker_thumb_1, R.drawable.sticker_thumb_2, R.drawable.sticker_thumb_3
    };
}
