/*
 * Records one undoable drawing step: a draw type code, colors and a rainbow index, a path with its
 * paints, a sticker with position and size, and two erase bounds.
 */
package com.solbetix.kidsdrawing.model;

import android.graphics.Paint;
import android.graphics.Path;

public class ItemUndo {
    public int drawType;
    public int color, oldColor;
    public int rainbowIndex;
    public Path path;
    public Paint paint, subPaint;
    public ItemSticker itemSticker;
    public float posX, posY;
    public int stickerSize;
    public float eraseMinPosition;
    public float eraseMaxPosition;
}
