/*
 * A single mutable static flag named for ads, switched on by default.
 */
package com.solbetix.kidsdrawing.ads;

public class AD_Const {
    public static boolean ENABLE_ADS = true;

}
