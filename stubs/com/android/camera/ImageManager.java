// Stand-in for the android-crop library's ImageManager: reads a photo's rotation from its EXIF data.
package com.android.camera;

import android.media.ExifInterface;

import java.io.IOException;

public class ImageManager {
    /** Returns 0, 90, 180 or 270; 0 when the file has no readable orientation. */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
