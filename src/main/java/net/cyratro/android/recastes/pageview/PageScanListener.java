package net.cyratro.android.recastes.pageview;

import java.util.List;

import net.cyratro.android.videoapputilites.sources.media.VideoSource;

public interface PageScanListener {
     void onError();
    void onLoaded(List<VideoSource> videoGroups);
}
