/*
 * Receives one video's streams after a load; null means failure.
 */
package net.cyratro.android.recastes.pageview;

import net.cyratro.android.videoapputilites.media.stream.StreamCollection;

public interface LoadCallback {
    void onLoaded(StreamCollection streams);
    void onLoadStarted();
}
