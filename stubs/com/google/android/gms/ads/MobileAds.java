/*
 * Stand-in for the ads SDK's com.google.android.gms.ads.MobileAds, written from its caller
 * (Application.onCreate starts the SDK with the app's ad id). It loads and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
