/*
 * Wraps one private SharedPreferences file named "config" in a singleton with typed getters and
 * setters. Getters return the default when a key is missing. Each setter saves through apply(),
 * which updates memory at once and writes to disk in the background.
 */
package com.solbetix.kidsdrawing.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    private static Preference mInstance;

    private Context mContext;
    private SharedPreferences mPreferences;

    private Preference(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application. A new application context (as in tests) gets a new one.
     */
    public static synchronized Preference getInstance(Context context) {
        // The static instance keeps the application context, not the caller's, so it never holds
        // an activity that was passed in.
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new Preference(appContext);
        }
        return mInstance;
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException instead of returning
     * defValue.
     */
    public String getConfig(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getConfig(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getConfig(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setConfig(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void setConfig(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setConfig(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
