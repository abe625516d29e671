// Stand-in for the android-crop library's crop screen: without showing anything, it takes the
// largest centred region of the source at the asked aspect, scales it to the output size, masks it
// to a circle when asked, saves it as PNG to the save uri and finishes with RESULT_OK
// (RESULT_CANCELED when the source can't be read or the result can't be written).
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
    static final String EXTRA_ASPECT_X = "aspectX";
    static final String EXTRA_ASPECT_Y = "aspectY";
    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_CIRCLE_CROP = "circleCrop";
    static final String EXTRA_OUTLINE_COLOR = "outlineColor";
    static final String EXTRA_SAVE_URI = "saveUri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        String save = intent.getStringExtra(EXTRA_SAVE_URI);
        boolean ok = false;
        if (source != null && save != null) {
            Uri saveUri = Uri.parse(save);
            try {
                Bitmap cropped = crop(source, intent.getIntExtra(EXTRA_ASPECT_X, 0), intent.getIntExtra(EXTRA_ASPECT_Y, 0),
                        intent.getIntExtra(EXTRA_OUTPUT_X, 0), intent.getIntExtra(EXTRA_OUTPUT_Y, 0),
                        intent.getBooleanExtra(EXTRA_CIRCLE_CROP, false));
                if (cropped != null) {
                    try (OutputStream out = openOutput(saveUri)) {
                        ok = cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception e) {
                ok = false;
            }
            if (ok) {
                setResult(RESULT_OK, new Intent().setData(saveUri));
            }
        }
        if (!ok) {
            setResult(RESULT_CANCELED);
        }
        // Finishing straight from onCreate differs from the library's crop screen, which stays
        // open until the user saves or discards.
        finish();
    }

    private Bitmap crop(Uri source, int aspectX, int aspectY, int outputX, int outputY, boolean circle) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openInput(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Decodes at a reduced size as long as the image stays at least as large as the output.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (outputX > 0 && outputY > 0 && options.outWidth / (options.inSampleSize * 2) >= outputX
                && options.outHeight / (options.inSampleSize * 2) >= outputY) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = openInput(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) Math.max(1, (long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) Math.max(1, (long) width * aspectY / aspectX);
            }
        }
        // The region is always centred here, whereas the library's screen lets the user drag and
        // resize the crop box before saving.
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        int outWidth = outputX > 0 ? outputX : cropWidth;
        int outHeight = outputY > 0 ? outputY : cropHeight;

        Bitmap region = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        Bitmap result = Bitmap.createScaledBitmap(region, outWidth, outHeight, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        if (circle) {
            // Clears every pixel whose centre lies outside the ellipse inscribed in the output.
            int[] pixels = new int[outWidth * outHeight];
            result.getPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
            float rx = outWidth / 2f;
            float ry = outHeight / 2f;
            for (int y = 0; y < outHeight; y++) {
                float dy = (y + 0.5f - ry) / ry;
                for (int x = 0; x < outWidth; x++) {
                    float dx = (x + 0.5f - rx) / rx;
                    if (dx * dx + dy * dy > 1) {
                        pixels[y * outWidth + x] = 0;
                    }
                }
            }
            result.setHasAlpha(true);
            result.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        }
        return result;
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return getContentResolver().openOutputStream(uri);
    }
}
