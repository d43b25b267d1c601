/*
 * Stand-in for the cast companion library's captions preference (cast.tracks.TracksPreferenceManager),
 * written from its caller (SettingsActivity shows whether captions are on): it reads the system
 * captioning settings.
 */
package com.google.android.libraries.cast.companionlibrary.cast.tracks;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

public class TracksPreferenceManager {
    private final Context context;

    public TracksPreferenceManager(Context context) {
        this.context = context;
    }

    /** Whether captions are on. */
    public boolean isCaptionEnabled() {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager != null && captioningManager.isEnabled();
    }
}
