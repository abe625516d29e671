/*
 * Groups stickers under one group id, with an integer new-marker and a license string.
 */
package com.solbetix.kidsdrawing.model;

import java.util.ArrayList;

public class ItemStickerGroup {
    public int groupId;
    public int isNew;
    public String licence = "";
    public ArrayList<ItemSticker> itemStickers = new ArrayList<>();
}
