/*
 * Stand-in for the ads SDK's com.google.android.gms.ads.AdView, written from its caller
 * (FramesListDialog finds it in its layout, sets a listener and loads a request). It is an empty
 * view: it shows no ad and never opens one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }
}
