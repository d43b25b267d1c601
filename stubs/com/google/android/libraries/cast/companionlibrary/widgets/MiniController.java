/*
 * Stand-in for the cast companion library's mini controller (widgets.MiniController), written from
 * its callers (MainActivity's layout holds one, BaseCastActivity gives it to the cast manager,
 * MainActivity implements its listener OnMiniControllerChangedListener, which here has no
 * members). It is shown while the cast device plays media, with that media's title and subtitle;
 * a tap opens the cast player screen.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public class MiniController extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;

    /** Listener of the mini controller's changes. */
    public interface OnMiniControllerChangedListener {
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        addView(titleView);
        addView(subtitleView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoCastManager castManager = VideoCastManager.getInstance();
                if (castManager != null) {
                    castManager.startCastControllerActivity(getContext());
                }
            }
        });
    }

    /** Shows the media the device plays, or hides the controller when there is none. */
    public void setMedia(MediaInfo media) {
        if (media == null) {
            setVisibility(GONE);
            return;
        }
        MediaMetadata metadata = media.getMetadata();
        titleView.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null);
        subtitleView.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_SUBTITLE) : null);
        setVisibility(VISIBLE);
    }
}
