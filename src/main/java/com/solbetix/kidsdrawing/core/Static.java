/*
 * Process-wide mutable settings; enableSound, on by default, gates Misc.playEffectSound.
 */
package com.solbetix.kidsdrawing.core;

public class Static {
    public static boolean enableSound = true;
    public static int lcdGroup = 0;
}
