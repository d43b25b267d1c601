/*
 * Stand-in for Play services' com.google.android.gms.common.images.WebImage, written from its
 * caller (CastUtils.buildMediaInfo): an image of cast media, by its URL.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
