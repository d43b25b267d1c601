/*
 * Stand-in for the ads SDK's start (com.google.android.gms.internal.ads.zzzc, MobileAds), written
 * from its caller (Application.onCreate). It loads and shows no ads.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class zzzc {
    private static final zzzc instance = new zzzc();

    public static zzzc zzqq() {
        return instance;
    }

    public void zza(Context context, String applicationId, Object settings) {
    }
}
