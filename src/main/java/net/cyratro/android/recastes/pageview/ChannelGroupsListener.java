package net.cyratro.android.recastes.pageview;

import java.util.List;

import net.cyratro.android.videoapputilites.loader.ChannelListListener;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.source.VideoResult;

public final class ChannelGroupsListener implements ChannelListListener {
        final PageView val$pageView;
        final PageLoadListener val$listener;
        final VideoResult val$result;

        public ChannelGroupsListener(PageView pageView, PageLoadListener pageLoadListener, VideoResult videoResult) {
            val$pageView = pageView;
            val$listener = pageLoadListener;
            val$result = videoResult;
        }

        @Override
        public final void onStart() {
            if (val$listener != null) {
                val$listener.onLoadStarted();
            }

        }

        @Override
        public final void onResults(List<VideoGroup> groups) {
            val$pageView.loadTask = null;
            if (groups != null) {
                val$result.drm = true;
                val$result.groups = groups;
                val$pageView.videoPageInfo.addGroups(groups);
            }

            if (val$listener != null) {
                val$listener.onLoaded(groups);
            }

        }

        @Override
        public final void onError() {
            val$pageView.loadTask = null;
            if (val$listener != null) {
                val$listener.onLoaded(null);
            }

        }
    }
