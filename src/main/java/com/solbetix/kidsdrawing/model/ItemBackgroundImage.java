/*
 * Serializable record for one background image entry, with thumbnail and full-image URLs, a
 * license text, menu and category numbers, and flags. Each entry can also hold a nested list of
 * further entries.
 */
package com.solbetix.kidsdrawing.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemBackgroundImage implements Serializable {
    public int id;
    public String thumbnailUrl = "";
    public String backgroundUrl = "";
    public String license = "";
    public int menuNumber;
    public int categoryNumber;
    public String regDate;
    public boolean bServerUrl;
    public int listFunction = 0;
    public boolean bNew = false;
    /**
     * Starts empty, never null. This lets one entry act as a group that holds child entries of the
     * same type.
     */
    public ArrayList<ItemBackgroundImage> itemBackgroundImages = new ArrayList<>();

    public ItemBackgroundImage() {
    }

    /**
     * Leaves out license and bNew. Nested entries are printed through their own toString.
     */
    @Override
    public String toString() {
        return "ItemBackgroundImage{" +
                "id=" + id +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", backgroundUrl='" + backgroundUrl + '\'' +
                ", menuNumber=" + menuNumber +
                ", categoryNumber=" + categoryNumber +
                ", regDate='" + regDate + '\'' +
                ", bServerUrl=" + bServerUrl +
                ", listFunction=" + listFunction +
                ", itemBackgroundImages=" + itemBackgroundImages +
                '}';
    }
}
