/*
 * Stand-in for Play services' com.google.android.gms.cast.MediaMetadata, written from its callers
 * (CastUtils.buildMediaInfo and the cast player screen): the strings (title, subtitle, studio) of
 * the media sent to a cast device. The stand-ins show no images, so addImage keeps none.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    private final Map<String, String> values = new HashMap<>();

    /**
     * Ignores the media type, unlike the real class, which keeps it for getMediaType.
     */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void addImage(WebImage image) {
    }
}
