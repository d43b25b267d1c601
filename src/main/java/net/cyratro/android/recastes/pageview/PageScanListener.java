/*
 * Reports a video list load's start and its sources, null on failure.
 */
package net.cyratro.android.recastes.pageview;

import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoSource;

public interface PageScanListener {
     void onLoadStarted();
    void onLoaded(List<VideoSource> sources);
}
