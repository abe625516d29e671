// Stand-in for the android-crop library's Util: rotates a bitmap.
package com.android.camera;

import android.graphics.Bitmap;

public class Util {
    /**
     * Returns a new bitmap turned clockwise by degrees (a multiple of 90); the same bitmap when
     * degrees is a multiple of 360.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Keeps only whole quarter turns (45 gives none) and never recycles the input bitmap,
        // unlike the library's Util, which turns by any angle and recycles the input when it makes
        // a new bitmap.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        if (bitmap == null || turns == 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] source = new int[width * height];
        bitmap.getPixels(source, 0, width, 0, 0, width, height);
        int newWidth = turns == 2 ? width : height;
        int newHeight = turns == 2 ? height : width;
        int[] target = new int[source.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx = turns == 1 ? height - 1 - y : turns == 2 ? width - 1 - x : y;
                int ny = turns == 1 ? x : turns == 2 ? height - 1 - y : width - 1 - x;
                target[ny * newWidth + nx] = source[y * width + x];
            }
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return Bitmap.createBitmap(target, newWidth, newHeight, config);
    }
}
