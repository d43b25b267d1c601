/*
 * Stand-in for the ads SDK's com.google.android.gms.ads.AdListener, written from its caller
 * (FramesListDialog overrides onAdOpened). The stand-in AdView opens no ad, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }
}
