package net.cyratro.android.videoapputilites.base;

import com.google.android.libraries.cast.companionlibrary.cast.a.d;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public final class OneShotCastConsumer extends d {
    final CastManagerProvider application;
    final VideoCastManager castManager;

    public OneShotCastConsumer(CastManagerProvider application, VideoCastManager castManager) {
        this.application = application;
        this.castManager = castManager;
    }

    // handles the first event of type 1, then removes itself from the cast manager
    @Override
    public final void b(int eventType, int status)
    {
        if (eventType == 1)
        {
            if (status == 0) {
                castManager.setActiveTrackIds(new long[0]);
            }
            castManager.removeVideoCastConsumer(this);
        }
    }
}
