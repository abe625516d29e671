/*
 * Describes one sticker, found either by file paths or by resource ids. It also carries a group id
 * (default 1), a frame type, a modification time and flags for checked and plus items.
 */
package com.solbetix.kidsdrawing.model;

public class ItemSticker {
    public int groupId = 1;
    public String filePath = "";
    public String thumbnail = "";
    public long lastModified = 0;
    public int frameType = 0;
    public boolean bCheck = false;
    public boolean isPlus;

    public int resourceId;
    public int resourceThumbnailId;

    public ItemSticker() {
    }

    /**
     * Copies every field, but the strings are shared by reference. A null source leaves all
     * defaults in place instead of throwing.
     */
    public ItemSticker(ItemSticker itemSticker) {
        if (itemSticker != null) {
            this.groupId = itemSticker.groupId;
            this.isPlus = itemSticker.isPlus;
            this.filePath = itemSticker.filePath;
            this.thumbnail = itemSticker.thumbnail;
            this.resourceId = itemSticker.resourceId;
            this.resourceThumbnailId = itemSticker.resourceThumbnailId;
            this.frameType = itemSticker.frameType;
            this.lastModified = itemSticker.lastModified;
            this.bCheck = itemSticker.bCheck;
        }
    }
}
