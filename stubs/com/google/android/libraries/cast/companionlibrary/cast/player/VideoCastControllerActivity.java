/*
 * Stand-in for the cast companion library's cast controller activity
 * (cast.player.VideoCastControllerActivity), written from its callers (CastManagerProvider's
 * default cast player screen, RecasterVideoCastControllerActivity's base). It shows the title and
 * subtitle of the media the cast device holds.
 */
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.R;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public class VideoCastControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccl_cast_activity);

        VideoCastManager castManager = VideoCastManager.getInstance();
        MediaInfo media = castManager != null ? castManager.getRemoteMediaInformation() : null;
        MediaMetadata metadata = media != null ? media.getMetadata() : null;
        if (metadata != null) {
            ((TextView) findViewById(R.id.ccl_title)).setText(metadata.getString(MediaMetadata.KEY_TITLE));
            ((TextView) findViewById(R.id.ccl_subtitle)).setText(metadata.getString(MediaMetadata.KEY_SUBTITLE));
        }
    }
}
