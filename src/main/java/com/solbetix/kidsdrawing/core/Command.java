/*
 * Integer command codes in separate numeric bands: 0 for the NET_ code, 100, 101 and 200 for
 * navigation and adapter codes, 2000 to 2004 for UI toggles and 3000 for a data change. Because
 * they are plain ints, they can be passed and compared like any other number.
 */
package com.solbetix.kidsdrawing.core;

public class Command {
    public static final int NET_GET_IMAGE_LIST = 0;
    public static final int UI_GOTO_MENU = 100;
    public static final int UI_GOTO_MENU2 = 200;

    public static final int UI_SET_IMAGE_ADAPTER = 101;

    public static final int UI_ENABLE_BACKPRESS = 2000;
    public static final int UI_DISABLE_BACKPRESS = 2001;
    public static final int UI_HIDE_TOOLBAR = 2002;
    public static final int UI_HIDE_EXPLAIN = 2003;
    public static final int UI_GOTO_LIST_POSITION = 2004;

    public static final int UI_DATA_SET_CHANGED = 3000;

}
