/*
 * Shows one saved drawing, loaded from the "FILEPATH" extra, full-screen with exit and share
 * buttons. The "MYALBUM_MODE" extra set to "DRAW" plays a sound effect on open. Exit and back both
 * go to the album list screen.
 */
package com.solbetix.kidsdrawing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.utility.Util;

import java.io.File;

public class MyAlbumActivity extends BaseActivity implements View.OnClickListener
{
    private static int MODE_DRAW = 0;
    private static int MODE_LIST = 1;
    private int mMode;
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_album);
        Intent intent = getIntent();
        // Only the exact string "DRAW" selects draw mode; any other value, or no extra at all,
        // means list mode.
        if ( intent.hasExtra("MYALBUM_MODE") ) {
            String mode = intent.getStringExtra("MYALBUM_MODE");
            if ( mode.equals("DRAW") ) {
                mMode = MODE_DRAW;
            } else {
                mMode = MODE_LIST;
            }
        } else {
            mMode = MODE_LIST;
        }

        mFilePath = intent.getStringExtra("FILEPATH");
        if ( mFilePath != null && mFilePath.length() > 0 ) {
            Bitmap bmp = BitmapFactory.decodeFile(mFilePath);
            ImageView iv = findViewById(R.id.iv_draw);
            iv.setImageBitmap(bmp);

            // The sound plays only when an image path was given and the mode is draw.
            if ( mMode == MODE_DRAW ) {
                Misc.playEffectSound(this, 5);
            }
        }

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        initAds();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if ( id == R.id.btn_exit ) {
            close();
        } else if ( id == R.id.btn_share ) {
            if ( mFilePath != null && mFilePath.length() > 0 ) {
                File path = new File(mFilePath);
                // The authority must match the FileProvider declared in the manifest, or
                // getUriForFile fails.
                Uri uri = FileProvider.getUriForFile(this, "com.solbetix.kidsdrawing.fileprovider", path);
                Util.gotoShareImageFile(this, uri, getString(R.string.select_share_app));
            }
        }
    }

    /**
     * The album list is started before this screen finishes, so leaving always lands on the list
     * whatever screen opened this one.
     */
    private void close() {
        Intent intent = new Intent(this, ListMyAlbumActivity.class);
        startActivity(intent);
        finish();
    }
}
