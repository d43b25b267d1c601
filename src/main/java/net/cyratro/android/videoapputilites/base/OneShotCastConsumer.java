/*
 * Cast callback that waits for one queue load result, clears the active track ids when that status
 * is 0, and then removes itself from the cast manager.
 */
package net.cyratro.android.videoapputilites.base;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

public final class OneShotCastConsumer extends VideoCastConsumerImpl {
    final CastManagerProvider application;
    final VideoCastManager castManager;

    public OneShotCastConsumer(CastManagerProvider application, VideoCastManager castManager) {
        this.application = application;
        this.castManager = castManager;
    }

    // handles the first end of a media load, then removes itself from the cast manager
    @Override
    public final void onMediaQueueOperationResult(int eventType, int status)
    {
        if (eventType == VideoCastManager.QUEUE_OPERATION_LOAD)
        {
            if (status == 0) {
                castManager.setActiveTrackIds(new long[0]);
            }
            // Runs for any load status, so the consumer never handles a second load.
            castManager.removeVideoCastConsumer(this);
        }
    }
}
