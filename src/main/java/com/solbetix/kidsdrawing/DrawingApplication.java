/*
 * Configures the shared ImageLoader singleton with the library's default settings as the process
 * starts, so any later ImageLoader.getInstance() display call finds it ready.
 */
package com.solbetix.kidsdrawing;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader once per process, before any screen uses it.
 */
public class DrawingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Memory and disk caches; each screen's display options say which it uses.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
