/*
 * Robolectric tests of the menu screen. They cover background music switched by
 * Static.enableSound, the notice icon's animation chosen by the NOTI preference, the new-content
 * badges chosen by registration dates in the info file, the intents of the five icons, and the
 * two-press Back exit. setUp wipes the app folder and grants storage permissions. Each test then
 * writes the info file and preferences before building the menu directly, because the menu reads
 * them when it is created. The music player is checked through a private static field of
 * GlobalMediaPlayer, read by reflection.
 */
package com.solbetix.kidsdrawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import com.solbetix.kidsdrawing.activity.ListBackgroundActivity;
import com.solbetix.kidsdrawing.activity.ListMyAlbumActivity;
import com.solbetix.kidsdrawing.activity.ListStickerActivity;
import com.solbetix.kidsdrawing.activity.MenuActivity;
import com.solbetix.kidsdrawing.activity.NoticeActivity;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.GlobalMediaPlayer;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;
import com.solbetix.kidsdrawing.model.ItemServerData;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Menu: music, notice twinkle, "new" marks, the five icons, double Back to leave. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() {
        // Reuses SplashActivityTest's recursive delete on the tree above the data folder, so info
        // files from earlier tests cannot affect the badges.
        SplashActivityTest.deleteTree(new File(Const.PATH_DATA).getParentFile());
        // Granting storage permissions up front lets the menu read external files as if the splash
        // had already asked for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Host.registerMedia();
        // Static.enableSound is shared by all tests in the process, and the first test turns it
        // off partway through, so it is reset here.
        Static.enableSound = true;
    }

    /** The menu as the splash opens it. */
    private static ActivityController<MenuActivity> openMenu() {
        // An explicit intent with no extras; setup drives the lifecycle up to resumed.
        return Robolectric.buildActivity(MenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)).setup();
    }

    /** Writes the content info with one sketchbook and one coloring image, dated days ago. */
    private static void writeInfo(int sketchDaysAgo, int coloringDaysAgo) throws Exception {
        ItemServerData data = new ItemServerData();
        // Item 1 goes to menu 0 and item 11 to menu 1. The first test expects the sketchbook badge
        // to follow the first date and the coloring badge the second.
        data.imgList.add(image(1, 0, sketchDaysAgo));
        data.imgList.add(image(11, 1, coloringDaysAgo));
        Util.writeJsonFile(data, Const.PATH_DATA + "/info");
    }

    private static ItemBackgroundImage image(int id, int menu, int daysAgo) {
        ItemBackgroundImage item = new ItemBackgroundImage();
        item.id = id;
        item.menuNumber = menu;
        item.categoryNumber = menu;
        // regDate is a yyyy-MM-dd string for now minus whole days. The L suffix makes the product
        // long. For example, 16 days is 1382400000 ms, which still fits in an int, but from 25
        // days an int product would overflow.
        item.regDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        return item;
    }

    private static MediaPlayer music() {
        // Reads the private static mMediaPlayer by reflection; null means no player is held.
        return ReflectionHelpers.getStaticField(GlobalMediaPlayer.class, "mMediaPlayer");
    }

    private static int noticeFrames(Activity menu) {
        // The notice background is an AnimationDrawable, and its frame count tells which animation
        // was set.
        return ((AnimationDrawable) menu.findViewById(R.id.iv_notice).getBackground()).getNumberOfFrames();
    }

    @Test
    public void musicNoticeAndNewMarksFollowSoundFlagAndDates() throws Exception {
        // With NOTI at "1", a sketchbook item 12 days old and a coloring item 16 days old, the
        // checks below expect only the sketchbook badge. So the menu's cutoff lies between 12 and
        // 16 days.
        Preference.getInstance(RuntimeEnvironment.getApplication()).setConfig("NOTI", "1");
        writeInfo(12, 16);
        ActivityController<MenuActivity> controller = openMenu();
        MenuActivity menu = controller.get();
        // The player is expected started and looping right after setup, because enableSound is
        // true.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music()).getState());
        assertTrue(music().isLooping());
        // Two frames mean the twinkle animation; with NOTI "0" below, the count is 1.
        assertEquals("twinkle", 2, noticeFrames(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_sketchbook_new).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_coloring_new).getVisibility());
        // Pausing the menu leaves the static player field null.
        controller.pause();
        assertNull("music stops when the menu is left", music());

        // Sound off, NOTI "0", and the dates the other way round.
        Static.enableSound = false;
        Preference.getInstance(RuntimeEnvironment.getApplication()).setConfig("NOTI", "0");
        writeInfo(16, 12);
        // A new menu instance rereads the swapped dates, so each badge flips.
        menu = openMenu().get();
        assertNull(music());
        assertEquals(1, noticeFrames(menu));
        assertEquals(View.GONE, menu.findViewById(R.id.iv_sketchbook_new).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_coloring_new).getVisibility());
    }

    @Test
    public void eachIconOpensItsScreen() {
        MenuActivity menu = openMenu().get();
        // The three arrays are index-aligned: icon i must start screens[i], and the first two
        // icons must also carry modes[i] in the BACKGROUND extra.
        int[] icons = {R.id.iv_sketchbook, R.id.iv_coloring, R.id.iv_album, R.id.iv_sticker, R.id.iv_notice};
        Class<?>[] screens = {ListBackgroundActivity.class, ListBackgroundActivity.class,
                ListMyAlbumActivity.class, ListStickerActivity.class, NoticeActivity.class};
        int[] modes = {ListBackgroundActivity.MODE_DRAWING, ListBackgroundActivity.MODE_COLORING_CATEGORY};
        for (int i = 0; i < icons.length; i++) {
            assertTrue(menu.findViewById(icons[i]).performClick());
            // getNextStartedActivity removes the intent it returns, so each click is checked only
            // against its own start.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i < 2) {
                assertEquals(modes[i], intent.getIntExtra("BACKGROUND", -1));
            }
            // Each target screen is built from the menu's intent to check that it stays open with
            // the extras it was given.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void backLeavesOnlyOnSecondPressWithinTwoSeconds() {
        MenuActivity menu = openMenu().get();
        // Timeline: the press at 0 s shows the toast, the press at 2.5 s is more than 2 s after
        // the first and does not leave, and the press at 4.3 s is 1.8 s after the previous one and
        // finishes the menu.
        menu.onBackPressed();
        Host.runClock(1000);
        assertFalse("one press does not leave", menu.isFinishing());
        assertEquals(menu.getString(R.string.backpress_one_more), ShadowToast.getTextOfLatestToast());

        Host.runClock(1500); // 2.5 s after the first press
        menu.onBackPressed();
        assertFalse("presses more than two seconds apart do not leave", menu.isFinishing());

        Host.runClock(1800); // 1.8 s after the last press
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
