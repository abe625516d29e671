/*
 * Static helpers used across screens: unit and screen-size maths, random numbers, file and JSON
 * storage, HTTP text download, bitmap decoding and saving, and intents for sharing, store links,
 * picking and taking pictures. Byte streams all go through the private copy loop, and the writing
 * helpers create parent folders first. Failures are handled per method: some throw IOException,
 * while others log and return null or nothing.
 */
package com.solbetix.kidsdrawing.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Util {
    private static final Random mRandom = new Random();

    public static int getPixel(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px, and at density 2 gives 6.5, which is cut to 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0 for phones, 1 for small tablets (600dp and up), 2 for large tablets (720dp and up).
     */
    public static int getLCDGroup(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth >= 720) {
            return 2;
        } else if (smallestWidth >= 600) {
            return 1;
        }
        return 0;
    }

    /**
     * Both ends are included.
     */
    public static int getIntRandom(int min, int max) {
        // nextInt needs a positive bound, so max must be at least min. For example, 1 and 3 call
        // nextInt(3), giving 0 to 2, which shifts to 1 to 3.
        return min + mRandom.nextInt(max - min + 1);
    }

    public static void getBitmapSize(Bitmap bitmap, Rect rect) {
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static String getFileName(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string comes back. A trailing slash
        // gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void makeNoMedia(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        try {
            // An existing .nomedia file is left as it is. The empty file tells the media scanner
            // to skip this folder.
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            Log.e("", e);
        }
    }

    public static String httpGetData(String url) throws IOException {
        // The whole body is read into memory and decoded as UTF-8. An error status makes
        // getInputStream throw an IOException to the caller, and the connection is closed either
        // way.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static void writeJsonFile(Object object, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Opening truncates any existing file, so the JSON replaces its earlier content. An
        // IOException goes to the caller.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(object, writer);
        }
    }

    /**
     * Returns null when the file is missing or cannot be parsed.
     */
    public static Object readJsonFile(Class<?> cls, String path) {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            return new Gson().fromJson(reader, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveImageFileFromBitmap(Bitmap bitmap, String path) {
        saveImageFileFromBitmap(bitmap, path, 100);
    }

    public static void saveImageFileFromBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality has no effect on the output. Write errors are logged and
            // not passed on.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            Log.e("", e);
        }
    }

    /**
     * Decodes with a power of two sample size, so the longer side ends up near maxSize. Returns
     * null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // An undecodable file reports a size of -1, so the loop never runs and the second decode
        // returns null.
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // For example, a 4000 px side with maxSize 1000 moves to 2 (2000 px) and then 4 (1000 px,
        // still not below), then stops because 8 would give 500 px, so it decodes at 4 and 1000
        // px. An image at least maxSize long ends at least maxSize and below twice it. maxSize
        // must be positive.
        while (longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap viewToBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        viewToBitmap(view, bitmap);
        return bitmap;
    }

    public static void viewToBitmap(View view, Bitmap bitmap) {
        view.draw(new Canvas(bitmap));
    }

    public static void startFileMediaScan(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void showLineToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void gotoRecommend(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void gotoPlayStore(Context context, String marketUri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
    }

    public static void gotoShareImageFile(Context context, Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static Intent getPickImageIntent(String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return Intent.createChooser(intent, title);
    }

    /**
     * The camera writes to the file through the FileProvider.
     */
    public static Intent getTakePictureIntent(Context context, String path) {
        // The authority must match a FileProvider declared for this app, and the path must lie in
        // a folder it shares, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.solbetix.kidsdrawing.fileprovider", new File(path));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Copies the picked content into dir/name. Returns null when it cannot be copied.
     */
    public static File getGalleryChooseFileForPhoto(Context context, Intent data, File dir, String name) {
        File file = new File(dir, name);
        // An existing file with this name is overwritten.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return file;
        } catch (Exception e) {
            Log.e("", e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 at the end of the stream, which ends the loop. Up to 4096 bytes move on
        // each pass.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
}
