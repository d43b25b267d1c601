package net.cyratro.android.videoapputilites.chromecast.queue;

/**
 * The app's queue of media for the cast device; there is one per process.
 */
public final class CastQueue {
    private static CastQueue instance;

    private CastQueue() {
    }

    /**
     * Created on the first call and then kept for the process.
     */
    public static CastQueue getInstance() {
        if (instance == null) {
            instance = new CastQueue();
        }
        return instance;
    }
}
