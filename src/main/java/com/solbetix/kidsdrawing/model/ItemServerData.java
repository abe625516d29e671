/*
 * Holds what the server returns: a notice string, an advertisement string and the list of
 * background image entries.
 */
package com.solbetix.kidsdrawing.model;

import java.util.ArrayList;

public class ItemServerData {
    public String noti = "";
    public String adver = "";
    /**
     * Starts as an empty list, so callers can iterate it even when the server sends no images.
     */
    public ArrayList<ItemBackgroundImage> imgList = new ArrayList<>();

    public ItemServerData() {
    }

    @Override
    public String toString() {
        return "ItemServerData{" +
                "noti='" + noti + '\'' +
                ", adver='" + adver + '\'' +
                ", imgList=" + imgList +
                '}';
    }
}
