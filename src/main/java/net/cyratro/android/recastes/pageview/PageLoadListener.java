/*
 * Reports a channel group load's start and its groups, null on failure.
 */
package net.cyratro.android.recastes.pageview;

import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoGroup;

public interface PageLoadListener {
    void onLoadStarted();

    void onLoaded(List<VideoGroup> videoGroups);
}
