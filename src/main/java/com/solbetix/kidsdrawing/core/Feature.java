/*
 * A compile-time switch, fixed at false, named for a crayon effect.
 */
package com.solbetix.kidsdrawing.core;

public class Feature {
    public static final boolean ENABLE_CRAYON_EFFECT = false;
}
