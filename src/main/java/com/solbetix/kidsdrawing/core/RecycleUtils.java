/*
 * Walks a view tree depth first and detaches backgrounds, touch and click listeners and ImageView
 * drawables from every view in it.
 */
package com.solbetix.kidsdrawing.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Drops drawables and listeners from a finished view tree. Bitmaps are never recycled, because
 * resource drawables share them with other screens.
 */
public class RecycleUtils {
    public static void recycle(View root) {
        root.setBackground(null);
        root.setOnTouchListener(null);
        // The guard leaves views without a click listener alone, since setOnClickListener also
        // makes a view clickable.
        if (root.hasOnClickListeners()) {
            root.setOnClickListener(null);
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
