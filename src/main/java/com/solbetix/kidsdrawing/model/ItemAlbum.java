/*
 * Holds one album entry: a file path, a frame type code, a modification time and a selection flag.
 */
package com.solbetix.kidsdrawing.model;

public class ItemAlbum {
    public String filePath;
    public int frameType = 0;
    public long lastModified = 0;
    public boolean bCheck = false;
}
