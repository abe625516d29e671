/*
 * Drives the notice screen as the menu opens it and checks what its controls do. It loads the
 * notice page in a JavaScript-enabled WebView, sends a plain-text store link through a share
 * chooser, opens the store's market URI, and finishes on exit. The intent the menu actually starts
 * is fed into the built NoticeActivity, so the menu's side of the hand-off is covered too. Each
 * started intent is taken from the shadow in turn, so every check sees only the start caused by
 * the button just clicked.
 */
package com.solbetix.kidsdrawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.solbetix.kidsdrawing.activity.MenuActivity;
import com.solbetix.kidsdrawing.activity.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notice screen: the notice page, recommend (share chooser) and star (store). */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void noticeLoadsPageSharesAndOpensStore() {
        // Media info is needed because building the menu starts its music.
        Host.registerMedia();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)).setup().get();
        menu.findViewById(R.id.iv_notice).performClick();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        WebView web = notice.findViewById(R.id.webview);
        // The shadow records the last URL passed to the WebView's load call.
        assertEquals("https://notice.example/notice/notice.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        notice.findViewById(R.id.btn_recommend).performClick();
        Intent chooser = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.solbetix.kidsdrawing",
                share.getStringExtra(Intent.EXTRA_TEXT));

        notice.findViewById(R.id.btn_star).performClick();
        Intent store = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.solbetix.kidsdrawing"), store.getData());

        notice.findViewById(R.id.btn_exit).performClick();
        assertTrue(notice.isFinishing());
    }
}
