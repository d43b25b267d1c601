/*
 * Callback contract for a video list load: start, a list of VideoSource results, or failure.
 */
package net.cyratro.android.videoapputilites.loader;

import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoSource;

public interface VideoListListener {
    void onStart();
    void onResults(List<VideoSource> results);
    void onError();
}
