/*
 * Stand-in for Play services' com.google.android.gms.common.images.WebImage, written from its
 * caller (CastUtils.buildMediaInfo): an image of cast media, by its URL. The stand-ins show no
 * images, so it keeps nothing.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    public WebImage(Uri url) {
    }
}
