package net.cyratro.android.videoapputilites.base;

import com.google.android.libraries.cast.companionlibrary.cast.a.d;
import com.google.android.libraries.cast.companionlibrary.cast.d_2;

public final class OneShotCastConsumer extends d {
    final CastManagerProvider application;
    final d_2 castManager;

    public OneShotCastConsumer(CastManagerProvider application, d_2 castManager) {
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
                castManager.a(new long[0]);
            }
            castManager.b(this);
        }
    }
}
