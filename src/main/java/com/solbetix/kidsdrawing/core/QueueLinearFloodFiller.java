/*
 * Fills the connected region of the line art's target colour with a fill colour, painting whole
 * row runs instead of single pixels. setTargetColor and setFillColor must be called before
 * floodFill. floodFill reads the copied line pixels, writes mFillPixels, then copies that array
 * into the bitmap that getImage returns. Fills accumulate in mFillPixels, so earlier regions keep
 * their colour.
 */
package com.solbetix.kidsdrawing.core;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Fills regions of the line art into a separate image of the same size. The line art is read once,
 * and the fill image's pixels are kept in an array that is written back after each fill.
 */
public class QueueLinearFloodFiller {
    private Bitmap mImage;
    private int mWidth;
    private int mHeight;
    private int[] mLinePixels;
    private int[] mFillPixels;
    /**
     * Marks the pixels painted by the current fill so each is queued only once. It is cleared at
     * the start of every floodFill, which lets the same region be filled again with a new colour.
     */
    private boolean[] mChecked;
    private int mTargetColor;
    private int mFillColor;
    /**
     * Each entry is {left, right, y}: a painted run whose rows above and below still need
     * checking.
     */
    private ArrayDeque<int[]> mRanges = new ArrayDeque<>();

    public QueueLinearFloodFiller(Bitmap lineArt) {
        mWidth = lineArt.getWidth();
        mHeight = lineArt.getHeight();
        mLinePixels = new int[mWidth * mHeight];
        lineArt.getPixels(mLinePixels, 0, mWidth, 0, 0, mWidth, mHeight);
        mFillPixels = new int[mWidth * mHeight];
        mChecked = new boolean[mWidth * mHeight];
        mImage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setTargetColor(int targetColor) {
        mTargetColor = targetColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getDestPixelColor(int x, int y) {
        // There is no bounds check, so x and y must lie inside the image.
        return mFillPixels[y * mWidth + x];
    }

    /**
     * False outside the image, on a line, or where the fill image already holds the color.
     */
    public boolean isEnableFill(int x, int y, int color) {
        if (x < 0 || y < 0 || x >= mWidth || y >= mHeight) {
            return false;
        }
        int index = y * mWidth + x;
        return mLinePixels[index] == mTargetColor && mFillPixels[index] != color;
    }

    /**
     * Fills each horizontal run, then queues it and checks the rows above and below it, so no
     * recursion is needed.
     */
    public void floodFill(int x, int y) {
        Arrays.fill(mChecked, false);
        // linearFill always paints the seed pixel, so the seed is expected to pass isEnableFill
        // first.
        linearFill(x, y);

        while (!mRanges.isEmpty()) {
            int[] range = mRanges.poll();
            for (int i = range[0]; i <= range[1]; i++) {
                if (range[2] > 0 && isFillable(i, range[2] - 1)) {
                    linearFill(i, range[2] - 1);
                }
                if (range[2] < mHeight - 1 && isFillable(i, range[2] + 1)) {
                    linearFill(i, range[2] + 1);
                }
            }
        }

        mImage.setPixels(mFillPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /**
     * Afterwards getImage returns null and floodFill has no bitmap to write into, so this must be
     * the last call.
     */
    public void recycleBitmap() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    private boolean isFillable(int x, int y) {
        int index = y * mWidth + x;
        return !mChecked[index] && mLinePixels[index] == mTargetColor;
    }

    private void linearFill(int x, int y) {
        int left = x;
        // For example, with width 5, a seed at x 2 and target pixels at x 1 to 3 in this row, left
        // stops at 1 and right at 3. Three pixels are painted and {1, 3, y} is queued.
        while (left > 0 && isFillable(left - 1, y)) {
            left--;
        }
        int right = x;
        while (right < mWidth - 1 && isFillable(right + 1, y)) {
            right++;
        }

        int row = y * mWidth;
        for (int i = left; i <= right; i++) {
            mFillPixels[row + i] = mFillColor;
            mChecked[row + i] = true;
        }
        mRanges.add(new int[]{left, right, y});
    }
}
