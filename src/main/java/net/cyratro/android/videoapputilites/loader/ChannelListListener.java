/*
 * Callback contract for a channel list load: start, a list of VideoGroup results, or failure.
 */
package net.cyratro.android.videoapputilites.loader;

import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoGroup;

public interface ChannelListListener {
    void onStart();
    void onResults(List<VideoGroup> results);
    void onError();
}
