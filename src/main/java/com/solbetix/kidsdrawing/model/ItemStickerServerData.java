/*
 * Holds the sticker groups parsed from a server reply, starting as an empty list.
 */
package com.solbetix.kidsdrawing.model;

import java.util.ArrayList;

public class ItemStickerServerData {
    public ArrayList<ItemStickerGroup> itemStickerGroups = new ArrayList<>();

    public ItemStickerServerData() {
    }
}
