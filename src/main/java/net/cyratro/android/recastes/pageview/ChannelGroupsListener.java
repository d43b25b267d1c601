/*
 * Passes the outcome of a channel group load to a PageView and an optional PageLoadListener. On
 * results it clears the view's loadTask, and for a non-null list marks the VideoResult as loaded,
 * stores the groups on it and adds them to the page's collector. It then tells the listener. On
 * error it clears loadTask and reports null, so null means failure.
 */
package net.cyratro.android.recastes.pageview;

import java.util.List;

import net.cyratro.android.videoapputilites.loader.ChannelListListener;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.source.VideoResult;

public final class ChannelGroupsListener implements ChannelListListener {
        final PageView pageView;
        final PageLoadListener listener;
        final VideoResult result;

        public ChannelGroupsListener(PageView pageView, PageLoadListener listener, VideoResult result) {
            this.pageView = pageView;
            this.listener = listener;
            this.result = result;
        }

        @Override
        public final void onStart() {
            if (listener != null) {
                listener.onLoadStarted();
            }

        }

        @Override
        public final void onResults(List<VideoGroup> groups) {
            // Cleared first so a later cancelLoad does not try to cancel a task that has already
            // finished.
            pageView.loadTask = null;
            if (groups != null) {
                result.groupsLoaded = true;
                result.groups = groups;
                pageView.videoPageInfo.addGroups(groups);
            }

            if (listener != null) {
                listener.onLoaded(groups);
            }

        }

        @Override
        public final void onError() {
            pageView.loadTask = null;
            if (listener != null) {
                listener.onLoaded(null);
            }

        }
    }
