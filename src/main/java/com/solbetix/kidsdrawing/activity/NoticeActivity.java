/*
 * Shows a remote notice page in a WebView with JavaScript enabled, plus buttons that close the
 * screen, recommend the app through a share chooser, or open its store page.
 */
package com.solbetix.kidsdrawing.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.utility.Util;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notice);

        initAds();

        mWebView = findViewById(R.id.webview);
        // The page is loaded first and the plugin and JavaScript settings are set right after, on
        // the same WebView.
        mWebView.loadUrl("https://notice.example/notice/notice.php");
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_recommend).setOnClickListener(this);
        findViewById(R.id.btn_star).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if ( id == R.id.btn_exit ) {
            finish();
        } else if ( id == R.id.btn_recommend ) {
            // The recommend button shares the web store link through a chooser, while the star
            // button opens the store app through a market URI.
            Util.gotoRecommend(this, "https://play.google.com/store/apps/details?id=com.solbetix.kidsdrawing", getString(R.string.select_recomment_app));
        } else if ( id == R.id.btn_star ) {
            Util.gotoPlayStore(this, "market://details?id=com.solbetix.kidsdrawing");
        }
    }
}
