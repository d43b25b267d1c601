package net.cyratro.android.videoapputilites.chromecast.task;

import com.google.android.gms.cast.MediaInfo;

/**
 * Receives the steps of a CastTask: loading starts, the media is ready to cast, or it could not
 * be built.
 */
public interface CastTaskListener {
    void showLoading();

    /**
     * CastTask calls each of these on the main thread.
     */
    void onCastMediaReady(MediaInfo mediaInfo);

    void onCastError();
}
