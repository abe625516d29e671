/*
 * Main menu that opens the sketchbook and coloring lists, the album, the sticker list and the
 * notice page, and plays looping menu music while the screen is in front. Saved "NOTI" settings
 * choose a twinkling or a normal notice icon, whose frame animation runs only while the window has
 * focus. "New" badges appear when any background item is flagged new. Closing needs two back
 * presses, timed by handler messages that flip mbEnableClose.
 */
package com.solbetix.kidsdrawing.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.core.Command;
import com.solbetix.kidsdrawing.core.GlobalMediaPlayer;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;

import java.util.ArrayList;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvNotice;
    /**
     * Set from saved settings, where any value other than "0" means on and a missing key defaults
     * to "0".
     */
    private boolean mbNoti = false;
    private boolean mbStartAD = false;
    /**
     * True only between UI_ENABLE_BACKPRESS and UI_DISABLE_BACKPRESS; while it is set, back closes
     * the activity.
     */
    private boolean mbEnableClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu);

        Preference pref = Preference.getInstance(this);
        mbNoti = !pref.getConfig("NOTI", "0").equals("0");
        mbStartAD = !pref.getConfig("AD", "0").equals("0");

        initAds();

        findViewById(R.id.iv_sketchbook).setOnClickListener(this);
        findViewById(R.id.iv_coloring).setOnClickListener(this);
        findViewById(R.id.iv_album).setOnClickListener(this);
        findViewById(R.id.iv_sticker).setOnClickListener(this);
        mIvNotice = findViewById(R.id.iv_notice);
        mIvNotice.setOnClickListener(this);
        if ( mbNoti )
            mIvNotice.setBackgroundResource(R.drawable.anim_notice_twinkle);
        else
            mIvNotice.setBackgroundResource(R.drawable.anim_notice_normal);

        // Each badge appears if at least one item in its list has bNew set; the loop stops at the
        // first one.
        ArrayList<ItemBackgroundImage> items = Misc.getDrawingBackgroundData();
        for ( ItemBackgroundImage item : items ) {
            if ( item.bNew ) {
                findViewById(R.id.iv_sketchbook_new).setVisibility(View.VISIBLE);
                break;
            }
        }

        items = Misc.getColoringBackgroundData();
        for ( ItemBackgroundImage item : items ) {
            if ( item.bNew ) {
                findViewById(R.id.iv_coloring_new).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music starts on each resume, and only when sound is enabled in Static.
        if ( Static.enableSound ) {
            GlobalMediaPlayer.playSound(this, R.raw.menu3, 0.3F, true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both backgrounds set in onCreate are read as frame animations, so the animation starts
        // when the window gains focus and stops when it loses it.
        AnimationDrawable frameAnimation = (AnimationDrawable)mIvNotice.getBackground();
        if ( frameAnimation != null ) {
            if ( hasFocus )
                frameAnimation.start();
            else
                frameAnimation.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // a second back press within the timeout closes the activity
        if ( mbEnableClose ) {
            super.onBackPressed();
        } else {
            // Removing a pending message first means rapid presses leave only one queued enable.
            mHandler.removeMessages(Command.UI_ENABLE_BACKPRESS);
            mHandler.sendEmptyMessageDelayed(Command.UI_ENABLE_BACKPRESS, 200);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        Misc.playEffectSound(this, 3);

        if ( id == R.id.iv_sketchbook ) {
            Intent intent = new Intent(this, ListBackgroundActivity.class);
            intent.putExtra("BACKGROUND", ListBackgroundActivity.MODE_DRAWING);
            startActivity(intent);
        } else if ( id == R.id.iv_coloring ) {
            Intent intent = new Intent(this, ListBackgroundActivity.class);
            intent.putExtra("BACKGROUND", ListBackgroundActivity.MODE_COLORING_CATEGORY);
            startActivity(intent);
        } else if ( id == R.id.iv_notice ) {
            Intent intent = new Intent(this, NoticeActivity.class);
            startActivity(intent);
        } else if ( id == R.id.iv_album ) {
            Intent intent = new Intent(this, ListMyAlbumActivity.class);
            startActivity(intent);
        } else if ( id == R.id.iv_sticker ) {
            Intent intent = new Intent(this, ListStickerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        try {
            // Trace: first press at 0 ms, toast and close window open at 200 ms, and the disable
            // message closes the window again at 2200 ms.
            if ( msg.what == Command.UI_ENABLE_BACKPRESS ) {
                mbEnableClose = true;
                Util.showLineToast(this, getString(R.string.backpress_one_more), Toast.LENGTH_SHORT);

                // Rescheduling the disable restarts the two-second window each time a new enable
                // arrives.
                mHandler.removeMessages(Command.UI_DISABLE_BACKPRESS);
                mHandler.sendEmptyMessageDelayed(Command.UI_DISABLE_BACKPRESS, 2000);
            } else if ( msg.what == Command.UI_DISABLE_BACKPRESS ) {
                mbEnableClose = false;
            }
        }
        catch (Exception ex) {}

        super.handleMessage(msg);
    }
}
