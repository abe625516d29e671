/*
 * Runs the launch screen: it plays an intro animation, loads the display group and sound setting,
 * and, once both storage permissions are held, starts a server sync, prepares folders, copies
 * bundled stickers and schedules the move to the menu. The sync runs on a private HandlerThread
 * through MainWorkerHandler, which sets mbSyncComplete when it ends. The main-thread handler
 * checks that flag after 3.5 s; if the sync is still running it waits 3 s more and opens the menu
 * regardless. Denying either permission closes the activity.
 */
package com.solbetix.kidsdrawing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.core.Command;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.EffectSound;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.model.ItemServerData;
import com.solbetix.kidsdrawing.model.ItemStickerServerData;
import com.solbetix.kidsdrawing.utility.Log;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends BaseActivity {

    private ImageView mIvAnimation;

    /**
     * Started in onCreate before its looper is taken, and quit in onDestroy.
     */
    private HandlerThread mHandlerThread = new HandlerThread("SplashActivity");
    private MainWorkerHandler mMainWorkerHandler;
    /**
     * Written on the worker thread once both downloads end, read on the main thread when
     * UI_GOTO_MENU arrives.
     */
    private boolean mbSyncComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored globally; BackgroundAdapter reads it to scale its thumbnail corner radius.
        Static.lcdGroup = Util.getLCDGroup(this);
        Log.i("lcdGroup : " + Static.lcdGroup);

        // Must come before getLooper, which returns null for a thread that has not been started.
        mHandlerThread.start();
        mMainWorkerHandler = new MainWorkerHandler(mHandlerThread.getLooper());

        setContentView(R.layout.layout_splash);

        mIvAnimation = findViewById(R.id.iv_animation);
        // Only assigned here; onWindowFocusChanged starts and stops it, so the animation runs only
        // while the window has focus.
        mIvAnimation.setBackgroundResource(R.drawable.anim_intro);

        Static.enableSound = Preference.getInstance(this).getConfig("SOUND", true);

        EffectSound.getInstance(this);

        // When permissions are missing, isPermissionGranted has already sent the request, and
        // startup continues in onRequestPermissionsResult.
        if (isPermissionGranted()) {
            processAfterPermissionGranted();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        AnimationDrawable animationDrawable = (AnimationDrawable) mIvAnimation.getBackground();
        if (hasFocus) {
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Removes navigation messages still queued, so a delayed UI_GOTO_MENU or UI_GOTO_MENU2
        // cannot open the menu after the splash has closed, for example after a permission denial.
        mHandler.removeMessages(Command.UI_GOTO_MENU);
        mHandler.removeMessages(Command.UI_GOTO_MENU2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Quitting the looper drops any work still queued for the worker.
        mHandlerThread.quit();
        mHandlerThread.interrupt();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both results must be granted, in the order requested in isPermissionGranted; a shorter
        // array, as from a cancelled dialog, counts as denial.
        if (grantResults.length >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) { // 동의 후 시작
            processAfterPermissionGranted();
        } else { // 미동의시 종료
            finish();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Example: permission granted at t=0 posts UI_GOTO_MENU for 3.5 s; if the sync has ended
        // by then the menu opens at 3.5 s, otherwise UI_GOTO_MENU2 opens it at 6.5 s whether or
        // not the sync has finished.
        if (msg.what == Command.UI_GOTO_MENU) {
            if (mbSyncComplete) {
                gotoMenu();
            } else {
                mHandler.sendEmptyMessageDelayed(Command.UI_GOTO_MENU2, 3 * 1000);
            }
        } else if (msg.what == Command.UI_GOTO_MENU2) {
            gotoMenu();
        }

        super.handleMessage(msg);
    }

    /**
     * finish also removes any navigation message still queued, so the menu is started once.
     */
    private void gotoMenu() {
        Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Calls Util.makeNoMedia for each of the sticker, image and sticker-image paths.
     */
    private void setNoMedia() {
        Util.makeNoMedia(Const.PATH_STICKER);
        Util.makeNoMedia(Const.PATH_IMAGE);
        Util.makeNoMedia(Const.PATH_STICKER_IMAGE);
    }

    private class MainWorkerHandler extends Handler {

        public MainWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Command.NET_GET_IMAGE_LIST) {

                try {
                    // NOTI and AD are reset to "0" and the old info files deleted first, so a
                    // failed download leaves no earlier server data behind.
                    Preference preference = Preference.getInstance(SplashActivity.this);
                    preference.setConfig("NOTI", "0");
                    preference.setConfig("AD", "0");

                    File fInfo = new File(Const.PATH_DATA + "/info");
                    if (fInfo.exists()) {
                        fInfo.delete();
                    }

                    File fStickerInfo = new File(Const.PATH_DATA + "/sticker_info");
                    if (fStickerInfo.exists()) {
                        fStickerInfo.delete();
                    }

                    String data = Util.httpGetData("https://drawing-server.example/data/list.json");
                    Gson gson = new Gson();
                    // Gson returns null for empty or null input, in which case the flags stay "0"
                    // and no info file is written.
                    ItemServerData itemServerData = gson.fromJson(data, ItemServerData.class);
                    if (itemServerData != null) {
                        preference.setConfig("NOTI", itemServerData.noti);
                        preference.setConfig("AD", itemServerData.adver);

                        Util.writeJsonFile(itemServerData, Const.PATH_DATA + "/info");
                    }

                    data = Util.httpGetData("https://drawing-server.example/data/list_sticker.json");
                    ItemStickerServerData itemServerDataSticker = gson.fromJson(data, ItemStickerServerData.class);
                    if (itemServerDataSticker != null) {
                        Util.writeJsonFile(itemServerDataSticker, Const.PATH_DATA + "/sticker_info");
                    }
                } catch (Exception e) {
                    Log.e("", e);
                }

                // Set after a failure too, so the flag means the sync has finished, not that it
                // succeeded.
                mbSyncComplete = true;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Runs once: MY_STICKER is set after the attempt even when listing or copying failed, so a
     * failed copy is not retried on later launches.
     */
    private void copyMySticker() {
        Preference preference = Preference.getInstance(this);
        if (!preference.getConfig("MY_STICKER", false)) {

            try {
                String[] my_sticker_list = getAssets().list("my_sticker");
                File dest = new File(Const.PATH_STICKER);
                if (!dest.exists()) {
                    dest.mkdirs();
                }
                for (int i = 0; i < my_sticker_list.length; i++) {
                    File f = new File(dest.getAbsolutePath() + "/" + my_sticker_list[i]);
                    // Files already present at the destination are left untouched.
                    if (!f.exists()) {
                        fileCopyFromAsset(
                                "my_sticker/" + my_sticker_list[i],
                                f.getAbsolutePath());
                    }
                }
            } catch (IOException e) {
                Log.i("" + e);
            }

            preference.setConfig("MY_STICKER", true);
        }
    }

    /**
     * Copies in 4 KB chunks until read returns no more bytes; errors are only logged.
     */
    private void fileCopyFromAsset(String src, String dst) {
        Log.i(src + ":" + dst);
        File dstFile = new File(dst);
        try {
            InputStream in = getAssets().open(src);
            OutputStream out = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024*4];
            int len = 0;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Log.i("" + e);
        }
    }

    private boolean isPermissionGranted() {
        // Below API level M the runtime check is skipped and access is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                Log.i("Permission is granted");
                return true;
            } else {
                Log.i("Permission is revoked");
                // Returns false straight away; the user's answer arrives later in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.i("Permission is granted");
            return true;
        }
    }

    /**
     * The sync is queued on the worker first so it overlaps the 3.5 s splash delay; folder setup
     * and the sticker copy then run on the main thread.
     */
    private void processAfterPermissionGranted() {
        mMainWorkerHandler.sendEmptyMessage(Command.NET_GET_IMAGE_LIST);

        mHandler.sendEmptyMessageDelayed(Command.UI_GOTO_MENU, 3500);

        setNoMedia();

        copyMySticker();
    }

}
