/*
 * Sets up what every screen shares: a fullscreen window, a main-thread handler and an analytics
 * instance, all created in onCreate, so subclasses must call super.onCreate before using mHandler
 * or mFirebaseAnalytics. Messages posted to mHandler come back on the main thread through the
 * overridable handleMessage hook. On pause the shared media player is released, and on destroy the
 * whole view tree is recycled. initAds is opt-in and must be called after setting a layout.
 */
package com.solbetix.kidsdrawing.activity.Base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.ads.AD_Const;
import com.solbetix.kidsdrawing.core.GlobalMediaPlayer;
import com.solbetix.kidsdrawing.core.RecycleUtils;
import com.solbetix.kidsdrawing.utility.Util;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {

    /**
     * Holds the activity only weakly, so delayed messages still queued do not keep a finished
     * activity alive.
     */
    protected StaticHandler mHandler;
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mHandler = new StaticHandler(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so playback stops whenever the activity leaves the
        // foreground.
        GlobalMediaPlayer.release();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the framework teardown, using the decor view that is still attached to the
        // window.
        RecycleUtils.recycle(getWindow().getDecorView());
    }

    /**
     * Empty by default; StaticHandler calls it on the main thread for every message posted to
     * mHandler.
     */
    protected void handleMessage(Message msg) {

    }

    /**
     * Does nothing when the current layout has no view with id v_ad.
     */
    protected void initAds() {
        AdView adView = findViewById(R.id.v_ad);
        if (adView != null) {
            ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
            layoutParams.height = Util.getPixel(this, 50);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.tagForChildDirectedTreatment(true);
            builder.addTestDevice("8E21C13D0750602FBD32E9CF0B7F10B8");
            AdRequest adRequest = builder.build();
            // The request is built either way; with ads disabled it is never loaded, and the slot
            // is hidden so it takes no layout space.
            if (AD_Const.ENABLE_ADS) {
                adView.loadAd(adRequest);
            }

            if (!AD_Const.ENABLE_ADS) {
                findViewById(R.id.v_ad).setVisibility(View.GONE);
            }
        }
    }

    public static class StaticHandler extends Handler {
        private final WeakReference<BaseActivity> mActivity;

        public StaticHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, and the message is then dropped.
            BaseActivity targetActivity = mActivity.get();
            if (targetActivity != null) {
                targetActivity.handleMessage(msg);
            }
        }
    }

}
