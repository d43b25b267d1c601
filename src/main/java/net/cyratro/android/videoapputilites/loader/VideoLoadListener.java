/*
 * Callback contract for loading one video's streams: start, a StreamCollection, or failure.
 */
package net.cyratro.android.videoapputilites.loader;

import net.cyratro.android.videoapputilites.media.stream.StreamCollection;

public interface VideoLoadListener {
    void onStart();
    void onResult(StreamCollection videoInfo);
    void onError();
}
