/*
 * Helper routines for effect sounds gated by Static.enableSound, and builders that turn the JSON
 * files under Const.PATH_DATA and the sticker directory into sorted lists. Both background lists
 * read the same "info" file: menu 0 items become a flat list, while menu 1 items are grouped into
 * category entries that borrow their thumbnail from their highest-id member. Sticker groups are
 * put together in a fixed order: files saved by the user, then bundled resources, then groups from
 * the server JSON. The Firebase helper logs a select-content event and drops any exception it
 * hits.
 */
package com.solbetix.kidsdrawing.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;
import com.solbetix.kidsdrawing.model.ItemServerData;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemStickerGroup;
import com.solbetix.kidsdrawing.model.ItemStickerServerData;
import com.solbetix.kidsdrawing.utility.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Misc {
    /**
     * The effect plays once (loop 0), and only when sound is enabled; stopping, below, is not
     * gated by that flag.
     */
    public static void playEffectSound(Context context, int effect)
    {
        if (Static.enableSound)
        {
            EffectSound.getInstance(context).startSoundPool(effect, 0);
        }
    }

    public static void stopEffectSound(Context context, int effect)
    {
        EffectSound.getInstance(context).stopSoundPool(effect);
    }

    public static ArrayList<ItemBackgroundImage> getDrawingBackgroundData() {
        // A null read gives an empty list, because the loop is skipped and sorting an empty list
        // does nothing.
        ItemServerData itemServerData = (ItemServerData) Util.readJsonFile(ItemServerData.class, Const.PATH_DATA + "/info");
        ArrayList<ItemBackgroundImage> result = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 1000*60*60*24*14 = 1,209,600,000 ms, which still fits in int arithmetic below
        // 2,147,483,647.
        long weekAgoTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 14;  // 2주전

        if (itemServerData != null) {
            for (ItemBackgroundImage item : itemServerData.imgList) {
                // Only menu 0 entries belong here. The file is read again on each call, so each
                // object gets the URL prefix once.
                if (item.menuNumber == 0) {
                    item.bServerUrl = true;
                    item.thumbnailUrl = "https://images.example/drawing/Img/" + item.thumbnailUrl;
                    item.backgroundUrl = "https://images.example/drawing/Img/" + item.backgroundUrl;
                    try {
                        // An item whose yyyy-MM-dd date falls within the last 14 days is flagged
                        // new, for example one dated 10 days ago. A missing or malformed date
                        // throws, and the flag is simply left unset.
                        Date date = simpleDateFormat.parse(item.regDate);
                        if(date.getTime() > weekAgoTime)
                            item.bNew = true;
                    }  catch (Exception e) { }
                    result.add(item);
                }
            }
        }


        // The list is sorted by id in descending order, so ids 3, 7, 5 come out as 7, 5, 3.
        Collections.sort(result, new Comparator<ItemBackgroundImage>() {
            @Override
            public int compare(ItemBackgroundImage lhs, ItemBackgroundImage rhs) {
                int result = 0;
                if (lhs.id < rhs.id)
                    result = 1;
                else if (lhs.id > rhs.id)
                    result = -1;
                return result;
            }
        });

        return result;
    }

    public static ArrayList<ItemBackgroundImage> getColoringBackgroundData() {
        ItemServerData itemServerData = (ItemServerData) Util.readJsonFile(ItemServerData.class, Const.PATH_DATA + "/info");
        ArrayList<ItemBackgroundImage> result = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long weekAgoTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 14;  // 2주전

        if (itemServerData != null) {

            // Category 추출
            for (ItemBackgroundImage item : itemServerData.imgList) {
                if (item.menuNumber == 1) {
                    ItemBackgroundImage category = getCategoryItemBackgroundImage(result, item.categoryNumber);
                    if (category == null) {
                        category = new ItemBackgroundImage();
                        category.menuNumber = 1;
                        category.categoryNumber = item.categoryNumber;
                        category.bServerUrl = true;
                        result.add(category);
                    }
                }
            }

            // Category 정렬
            Collections.sort(result, new Comparator<ItemBackgroundImage>() {
                @Override
                public int compare(ItemBackgroundImage lhs, ItemBackgroundImage rhs) {
                    int result = 0;
                    if (lhs.categoryNumber < rhs.categoryNumber)
                        result = -1;
                    else if (lhs.categoryNumber > rhs.categoryNumber)
                        result = 1;
                    return result;
                }
            });

            // The second pass adds the URL prefix, sets the new flag and attaches each item to its
            // category. Every menu 1 item finds a category, because the first pass created one for
            // each number.
            for (ItemBackgroundImage item : itemServerData.imgList) {
                if (item.menuNumber == 1) {
                    ItemBackgroundImage category = getCategoryItemBackgroundImage(result, item.categoryNumber);
                    if (category != null) {
                        item.bServerUrl = true;     // Server Data
                        item.thumbnailUrl = "https://images.example/drawing/Img/" + item.thumbnailUrl;
                        item.backgroundUrl = "https://images.example/drawing/Img/" + item.backgroundUrl;
                        try {
                            Date date = simpleDateFormat.parse(item.regDate);
                            if(date.getTime() > weekAgoTime)
                                item.bNew = true;
                        }  catch (Exception e) { }
                        category.itemBackgroundImages.add(item);
                    }
                }
            }

            // 각 카테고리별 정렬 실시
            for(ItemBackgroundImage item: result) {
                Collections.sort(item.itemBackgroundImages, new Comparator<ItemBackgroundImage>() {
                    @Override
                    public int compare(ItemBackgroundImage lhs, ItemBackgroundImage rhs) {
                        int result = 0;
                        if (lhs.id < rhs.id)
                            result = 1;
                        else if (lhs.id > rhs.id)
                            result = -1;
                        return result;
                    }
                });
            }

            // Category 에 썸네일
            for(ItemBackgroundImage item: result) {
                // Every category holds at least one item, since categories are built only from
                // items, so get(0) always has an element. The category copies its display fields
                // from that highest-id item.
                ItemBackgroundImage first = item.itemBackgroundImages.get(0);
                if (first != null) {
                    item.thumbnailUrl = first.thumbnailUrl;
                    item.backgroundUrl = first.backgroundUrl;
                    item.bNew = first.bNew;
                    item.regDate = first.regDate;
                }
            }
        }
        return result;
    }

    /**
     * A linear search that returns the first entry with the given category number, or null if
     * there is none.
     */
    private static ItemBackgroundImage getCategoryItemBackgroundImage(ArrayList<ItemBackgroundImage> itemBackgroundImages, int categoryNumber) {
        ItemBackgroundImage result = null;

        for(ItemBackgroundImage item: itemBackgroundImages) {
            if (item.categoryNumber == categoryNumber) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Collects files whose names start with sticker_ from Const.PATH_STICKER. A missing or empty
     * directory gives an empty list.
     */
    public static ArrayList<ItemSticker> getUserSticker() {
        ArrayList<ItemSticker> result = new ArrayList<>();
        String prefix = "sticker_";
        String extension = ".png";
        File stickerDirectory = new File(Const.PATH_STICKER);
        if (stickerDirectory.exists()) {
            File[] files = stickerDirectory.listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    String filename = f.getName();
                    if (filename.startsWith(prefix)) {
                        ItemSticker itemMySticker = new ItemSticker();
                        itemMySticker.groupId = 0;
                        itemMySticker.filePath = f.getAbsolutePath();
                        // The file's timestamp is the fallback sort key, used when the rest of the
                        // name does not parse as a number.
                        itemMySticker.lastModified = f.lastModified();
                        // Removing the prefix and extension turns sticker_1234.png into "1234".
                        String strTimeNumber = filename.replace(prefix, "").replace(extension, "");
                        try {
                            long timeNumber = Long.parseLong(strTimeNumber);
                            // frameType is the parity of that number, so 1234 gives 0 and 1235
                            // gives 1. The number then replaces the file time as the sort key.
                            itemMySticker.frameType = (int) (timeNumber % 2);
                            itemMySticker.lastModified = timeNumber;
                        } catch (Exception e) {
                        }
                        result.add(itemMySticker);
                    }
                }

                // Stickers are sorted by lastModified in descending order, so the largest value
                // comes first.
                Collections.sort(result, new Comparator<ItemSticker>() {
                    @Override
                    public int compare(ItemSticker lhs, ItemSticker rhs) {
                        int result = 0;
                        if (lhs.lastModified < rhs.lastModified)
                            result = 1;
                        else if (lhs.lastModified > rhs.lastModified)
                            result = -1;
                        return result;
                    }
                });
            }
        }
        return result;
    }

    /**
     * Returns null when there are no user stickers, so getStickerGroupData leaves this group out.
     * Group id 0 matches the groupId given to each user sticker.
     */
    public static ItemStickerGroup getUserStickerGroup() {
        ItemStickerGroup result = null;
        ArrayList<ItemSticker> itemStickers = getUserSticker();
        if (itemStickers.size() > 0) {
            result = new ItemStickerGroup();
            result.itemStickers = itemStickers;
            result.groupId = 0;
        }
        return result;
    }

    /**
     * The bundled stickers use lastModified 1000+i only to give each one a distinct, rising value.
     * RESOURCE_STICKER needs at least as many entries as the thumbnail array, or the indexing
     * throws.
     */
    public static ArrayList<ItemSticker> getStaticSticker() {
        ArrayList<ItemSticker> result = new ArrayList<>();

        for (int i=0; i<Const.RESOURCE_STICKER_THUMBNAIL.length; i++) {
            ItemSticker itemSticker = new ItemSticker();
            itemSticker.lastModified = 1000+i;
            itemSticker.groupId = 1;
            itemSticker.resourceThumbnailId = Const.RESOURCE_STICKER_THUMBNAIL[i];
            itemSticker.resourceId = Const.RESOURCE_STICKER[i];
            result.add(itemSticker);
        }
        return result;
    }

    public static ItemStickerGroup getStaticStickerGroup() {
        ItemStickerGroup result = new ItemStickerGroup();
        result.groupId = 1;
        result.itemStickers = getStaticSticker();
        return result;
    }

    /**
     * The result holds the user group (id 0) if there is one, then the bundled group (id 1), then
     * each server group in file order.
     */
    public static ArrayList<ItemStickerGroup> getStickerGroupData() {
        ArrayList<ItemStickerGroup> result = new ArrayList<>();

        // User Sticker
        ItemStickerGroup userStickerGroupData = getUserStickerGroup();
        if (userStickerGroupData != null)
            result.add(userStickerGroupData);

        // Static Sticker
        result.add(getStaticStickerGroup());

        ItemStickerServerData itemStickerServerData = getItemStickerServerData();
        if (itemStickerServerData != null && itemStickerServerData.itemStickerGroups != null) {
            for (ItemStickerGroup itemStickerGroup : itemStickerServerData.itemStickerGroups) {
                result.add(itemStickerGroup);
            }
        }
        return result;
    }

    /**
     * Rewrites each sticker in place. The paths gain a "groupId/" prefix, and lastModified becomes
     * groupId plus the sticker's position. For group 5, "a.png" becomes "5/a.png", and three
     * stickers get the values 5, 6 and 7.
     */
    public static ItemStickerServerData getItemStickerServerData() {
        ItemStickerServerData itemStickerServerData = (ItemStickerServerData) Util.readJsonFile(ItemStickerServerData.class, Const.PATH_DATA + "/sticker_info");

        if (itemStickerServerData != null) {
            if (itemStickerServerData.itemStickerGroups != null) {
                for (ItemStickerGroup itemStickerGroup : itemStickerServerData.itemStickerGroups) {
                    int idIndex = 0;
                    for (ItemSticker itemSticker : itemStickerGroup.itemStickers) {
                        itemSticker.groupId = itemStickerGroup.groupId;
                        itemSticker.filePath = itemStickerGroup.groupId + "/" + itemSticker.filePath;
                        itemSticker.thumbnail = itemStickerGroup.groupId + "/" + itemSticker.thumbnail;
                        itemSticker.lastModified = itemStickerGroup.groupId + idIndex;
                        idIndex++;
                    }
                }
            }
        }
        return itemStickerServerData;
    }

    /**
     * A linear search that returns the first group with a matching id. An empty list or no match
     * gives null.
     */
    public static ItemStickerGroup findItemStickerGroup(ArrayList<ItemStickerGroup> itemStickerGroups, int groupId) {
        ItemStickerGroup result = null;
        for (ItemStickerGroup itemStickerGroup : itemStickerGroups) {
            if (itemStickerGroup.groupId == groupId) {
                result = itemStickerGroup;
                break;
            }
        }
        return result;
    }

    /**
     * Sends SELECT_CONTENT with the item id, name and content type. Any exception, including one
     * from a null analytics instance, is caught and dropped, so the caller continues either way.
     */
    public static void sendLogEventToFirebase(FirebaseAnalytics firebaseAnalytics, String itemId, String itemName, String contentType) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (NullPointerException e) {

        } catch (Exception e) {
        }
    }
}
