/*
 * Stand-in for the cast companion library's preferences helper (utils.PreferenceAccessor), written
 * from its caller (CastUtils.checkPlayServices): booleans kept in the app's default
 * SharedPreferences.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceAccessor {
    private final SharedPreferences preferences;

    public PreferenceAccessor(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** Reads a boolean, or the default when the key is not stored. */
    public boolean getBooleanFromPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** Stores a boolean. */
    public void saveBooleanToPreference(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
