package net.cyratro.android.recastes.activity.cast;

import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;

/**
 * The app's cast player screen, on the cast library's controller activity: shows the media on
 * the cast device. Application names it as the screen the cast manager opens.
 */
public class RecasterVideoCastControllerActivity extends VideoCastControllerActivity {
}
